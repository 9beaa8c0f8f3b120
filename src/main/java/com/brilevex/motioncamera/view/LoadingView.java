/*
 * Draws twelve rounded spokes around the centre of the padded area. start queues stepRunnable,
 * which moves the bright spoke every 80 ms and reposts itself while isRunning holds. stop clears
 * the flag and the queue. Detaching removes the queued step but keeps the flag, so attaching again
 * resumes the chain.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinning busy indicator: twelve spokes whose brightness turns around the centre while started.
 */
public class LoadingView extends View {
    private static final int SPOKE_COUNT = 12;
    private static final long STEP_TIME = 80;

    private Paint paint;
    private int step;
    /**
     * The running flag outlives detaching; the step runnable checks it, so a step already queued
     * after stop does nothing.
     */
    private boolean isRunning;

    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunning) {
                return;
            }
            step = (step + 1) % SPOKE_COUNT;
            invalidate();
            postDelayed(this, STEP_TIME);
        }
    };

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        // A second start is ignored so that only one chain of steps runs.
        if (isRunning) {
            return;
        }
        isRunning = true;
        // The first step runs at once instead of after 80 ms.
        post(stepRunnable);
    }

    public void stop() {
        isRunning = false;
        removeCallbacks(stepRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(stepRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A start() before attaching has already queued a step: keep a single chain.
        removeCallbacks(stepRunnable);
        if (isRunning) {
            post(stepRunnable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the smaller side of the area inside the padding; a view with no room draws nothing.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float outer = size / 2f;
        paint.setStrokeWidth(Math.max(2f, size / 12f));
        // Pulls the spokes in by half the stroke so the round caps stay inside the area.
        outer -= paint.getStrokeWidth() / 2f;
        float inner = outer / 2f;
        for (int i = 0; i < SPOKE_COUNT; i++) {
            // The spoke at the current step is brightest; the ones behind it fade out.
            int age = (step - i + SPOKE_COUNT) % SPOKE_COUNT;
            // Age 0 gives alpha 255, and age 11 gives 255 - 2200/12 = 255 - 183 = 72 with integer
            // division.
            paint.setAlpha(255 - age * 200 / SPOKE_COUNT);
            canvas.save();
            // Each spoke is turned 30 degrees from the one before, around the centre.
            canvas.rotate(i * 360f / SPOKE_COUNT, cx, cy);
            canvas.drawLine(cx, cy - inner, cx, cy - outer, paint);
            canvas.restore();
        }
    }
}
