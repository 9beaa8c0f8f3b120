/*
 * While littleView is true, draws a white rounded-rectangle outline 2 dp wide with 8 dp corners
 * around the view, and draws nothing when the flag is false. setLittleView stores the flag and
 * redraws.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rounded frame drawn over the playback while it shows the small preview; nothing when full screen.
 */
public class RoundFrame extends View {

    private boolean littleView = true;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundFrame(Context context) {
        this(context, null);
    }

    public RoundFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 8 * density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
    }

    public boolean isLittleView() {
        return littleView;
    }

    public void setLittleView(boolean littleView) {
        this.littleView = littleView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (littleView) {
            // The stroke is centred on the path, so insetting by half its width keeps the whole
            // line inside the view.
            float inset = paint.getStrokeWidth() / 2;
            canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset, radius, radius, paint);
        }
    }
}
