/*
 * Draws three stroked chevrons side by side in the view's width. While states is nonzero,
 * stepRunnable moves the highlighted chevron every 300 ms. setStates and attaching start that
 * chain, and detaching stops it. Each draw lights the chevron at step fully and dims the others.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The live-stream indicator: three chevrons pointing forward that light one after another.
 * setStates: 0 off (grey, still), 1 connecting (yellow), 2 streaming (red).
 */
public class LiveStreamForwardView extends View {
    private static final int COUNT = 3;
    private static final long STEP_TIME = 300;
    private Paint paint;
    private Path path = new Path();
    /**
     * Any value other than 1 or 2 draws grey, and any nonzero value still animates.
     */
    private int states;
    private int step;

    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            // Cycles 0, 1, 2, then back to 0.
            step = (step + 1) % COUNT;
            invalidate();
            postDelayed(this, STEP_TIME);
        }
    };

    public LiveStreamForwardView(Context context) {
        this(context, null);
    }

    public LiveStreamForwardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveStreamForwardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setStates(int states) {
        this.states = states;
        // Removing first keeps a single chain when setStates is called repeatedly, and each call
        // restarts from the first chevron.
        removeCallbacks(stepRunnable);
        step = 0;
        if (states != 0) {
            postDelayed(stepRunnable, STEP_TIME);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the chain after reattaching, because detaching removed it, without queueing a
        // second one.
        removeCallbacks(stepRunnable);
        if (states != 0) {
            postDelayed(stepRunnable, STEP_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(stepRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        int color = states == 2 ? Color.RED : states == 1 ? Color.YELLOW : Color.GRAY;
        // Example: a width of 90 gives 30 px slots, a 6 px stroke, and a first chevron from x 7.5
        // to 22.5.
        float slot = w / COUNT;
        paint.setStrokeWidth(Math.max(1f, slot / 5f));
        for (int i = 0; i < COUNT; i++) {
            paint.setColor(color);
            // In state 0 every chevron stays at the dim alpha of 110.
            paint.setAlpha(states != 0 && i == step ? 255 : 110);
            float left = i * slot + slot * 0.25f;
            float right = i * slot + slot * 0.75f;
            path.reset();
            path.moveTo(left, h * 0.25f);
            path.lineTo(right, h / 2f);
            path.lineTo(left, h * 0.75f);
            canvas.drawPath(path, paint);
        }
    }
}
