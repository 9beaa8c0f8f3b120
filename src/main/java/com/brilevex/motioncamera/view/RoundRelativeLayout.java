/*
 * While littleView is true, clips the drawing of the children to the view's rectangle with 8 dp
 * corners, and draws them unclipped otherwise. setLittleView stores the flag and redraws.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that clips its children to rounded corners while it holds the small preview, and
 * draws them square when full screen.
 */
public class RoundRelativeLayout extends RelativeLayout {

    private boolean littleView = true;
    private final float radius;
    private final Path clipPath = new Path();

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    public void setLittleView(boolean littleView) {
        this.littleView = littleView;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!littleView) {
            super.dispatchDraw(canvas);
            return;
        }
        clipPath.reset();
        // The path is rebuilt on every draw from the current size, so a resize needs no extra
        // step.
        clipPath.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        // save and restore bracket the clip so it does not reach whatever draws after the
        // children.
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
