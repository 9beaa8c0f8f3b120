package com.brilevex.motioncamera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brilevex.common.model.motioncamera.MotioncameraAccount;

/**
 * The shutter / record button: a white ring around a disc, white in photo modes and red in video
 * modes. While shooting, the disc shrinks into a red rounded square (the stop sign).
 */
public class RecoderStartStopBt extends View {
    private static final int RED = Color.rgb(0xF6, 0x54, 0x4D);

    private Paint ringPaint;
    private Paint fillPaint;
    private RectF rectF = new RectF();
    private boolean isVideoModel;
    private boolean isStart;
    /** 0 shows the idle disc, 1 the stop square; animated in between. */
    private float startFraction;
    private ValueAnimator animator;

    public RecoderStartStopBt(Context context) {
        this(context, null);
    }

    public RecoderStartStopBt(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecoderStartStopBt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    /**
     * Shows the idle button of the current shooting mode.
     */
    public void initStartrecoderBt() {
        updateStartrecoderBt(false, true);
    }

    /**
     * @param isStart true while the camera is shooting
     * @param isInit  true when the state comes from the camera's parameters: the button is shown
     *                at once, without the change animation
     */
    public void updateStartrecoderBt(boolean isStart, boolean isInit) {
        isVideoModel = MotioncameraAccount.getInstance().userInfo.isVideoModel;
        this.isStart = isStart;
        if (animator != null) {
            animator.cancel();
        }
        float target = isStart ? 1f : 0f;
        if (isInit) {
            clearAnimation();
            setVisibility(VISIBLE);
            startFraction = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(startFraction, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = size / 16f;
        ringPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, size / 2f - stroke / 2f, ringPaint);

        // The disc (radius 0.38 of the size) turns into a square of side 0.36 with small corners.
        float discHalf = size * 0.38f;
        float squareHalf = size * 0.18f;
        float half = discHalf + (squareHalf - discHalf) * startFraction;
        float corner = half + (size * 0.05f - half) * startFraction;
        fillPaint.setColor(isVideoModel || isStart ? RED : Color.WHITE);
        rectF.set(cx - half, cy - half, cx + half, cy + half);
        canvas.drawRoundRect(rectF, corner, corner, fillPaint);
    }
}
