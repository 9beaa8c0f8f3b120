/*
 * Draws a red filled circle, the largest that fits the view, and toggles it on and off through a
 * runnable that reposts itself on the view's queue every BLINK_TIME ms. Attaching and visibility
 * changes restart the cycle in the lit state, and the runnable is posted only while the view is
 * attached and shown. Detaching removes the pending post, which ends the chain.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The red dot beside the recording time: it blinks once a second while it is shown.
 */
public class RecoderBlinkPointView extends View {
    /**
     * This is half of one blink period, 500 ms lit and then 500 ms dark, which gives one blink a
     * second.
     */
    private static final long BLINK_TIME = 500;
    private Paint paint;
    private boolean isLit = true;

    private final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            isLit = !isLit;
            invalidate();
            // The runnable reposts itself, so the cycle runs until removeCallbacks breaks the
            // chain.
            postDelayed(this, BLINK_TIME);
        }
    };

    public RecoderBlinkPointView(Context context) {
        this(context, null);
    }

    public RecoderBlinkPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecoderBlinkPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
    }

    /** Blinks while attached and shown; starts lit each time it appears. */
    private void updateBlink() {
        // Removing first leaves at most one pending post, so repeated visibility callbacks do not
        // speed up the blink.
        removeCallbacks(blinkRunnable);
        // The cycle starts lit so the dot appears as soon as the view is shown.
        isLit = true;
        invalidate();
        // isShown also checks the ancestors' visibility, so a hidden parent stops the blink as
        // well.
        if (isAttachedToWindow() && isShown()) {
            postDelayed(blinkRunnable, BLINK_TIME);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateBlink();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateBlink();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending toggle so no repost outlives the window.
        removeCallbacks(blinkRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dark phase draws nothing.
        if (!isLit) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
