package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that clips its children to rounded corners while it shows the small preview, and draws
 * them square when full screen.
 */
public class RoundFrame extends FrameLayout {

    private boolean littleView = true;
    private final float radius;
    private final Path clipPath = new Path();

    public RoundFrame(Context context) {
        this(context, null);
    }

    public RoundFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    public boolean isLittleView() {
        return littleView;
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
        clipPath.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
