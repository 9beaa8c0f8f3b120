package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ripple shown while searching for the camera: rings spread from a centre dot to the view's edge
 * and fade, for as long as the view is drawn. The little form, for a small dialog, has a smaller
 * dot and fewer rings.
 */
public class DiffuseView extends View {

    private static final long PERIOD_MS = 2400;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean little;

    public DiffuseView(Context context) {
        this(context, null);
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x3F, 0x8E, 0xFC));
    }

    public void setLittle(boolean little) {
        this.little = little;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        float dotRadius = maxRadius * (little ? 0.12f : 0.2f);
        int rings = little ? 2 : 3;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < rings; i++) {
            float fraction = ((now + i * PERIOD_MS / rings) % PERIOD_MS) / (float) PERIOD_MS;
            paint.setAlpha((int) (150 * (1 - fraction)));
            canvas.drawCircle(cx, cy, dotRadius + (maxRadius - dotRadius) * fraction, paint);
        }
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, dotRadius, paint);
        postInvalidateOnAnimation();
    }
}
