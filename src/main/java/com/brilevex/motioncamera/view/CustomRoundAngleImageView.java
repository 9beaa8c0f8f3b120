/*
 * Clips the ImageView's normal drawing to a rounded rectangle the size of the view, and the
 * rectangle is rebuilt on every draw so it follows size changes.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to rounded corners.
 */
public class CustomRoundAngleImageView extends ImageView {
    private float radius;
    private Path path = new Path();
    private RectF rectF = new RectF();

    public CustomRoundAngleImageView(Context context) {
        this(context, null);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Six dp in pixels; at density 3 the corner radius is 18 px.
        radius = 6 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        rectF.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        // Save and restore keep the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
