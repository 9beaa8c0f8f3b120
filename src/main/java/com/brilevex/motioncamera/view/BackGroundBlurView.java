package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Panel whose background is a blurred, dimmed copy of what the root view shows behind it: the
 * part of the root view under the panel is drawn at 1/8 size over the frame clear drawable,
 * stretched back with filtering, and covered with the overlay colour. While an open or close
 * animation runs the last copy is reused instead of being drawn again.
 */
public class BackGroundBlurView extends RelativeLayout {

    private static final int DOWN_SCALE = 8;
    private Drawable frameClearDrawable;
    private int overlayColor = Color.TRANSPARENT;
    private View blurRootView;
    private boolean animationDoing;
    private boolean capturing;
    private Bitmap blurBitmap;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect drawRect = new Rect();
    private final int[] ownLocation = new int[2];
    private final int[] rootLocation = new int[2];

    public BackGroundBlurView(Context context) {
        this(context, null);
    }

    public BackGroundBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Drawn first under the copy of the root view, as the window background would be.
     */
    public void setFrameClearDrawable(Drawable frameClearDrawable) {
        this.frameClearDrawable = frameClearDrawable;
        invalidate();
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidate();
    }

    /**
     * The view that is blurred; it should contain this panel.
     */
    public void setRootView(View rootView) {
        this.blurRootView = rootView;
        invalidate();
    }

    public void setAnimationDoing(boolean animationDoing) {
        this.animationDoing = animationDoing;
        if (!animationDoing) {
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // While the root view is copied it draws this panel too: that copy leaves the panel out.
        if (capturing) return;
        if (blurRootView != null && (!animationDoing || blurBitmap == null)) {
            captureRootView();
        }
        if (blurBitmap != null) {
            drawRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurBitmap, null, drawRect, bitmapPaint);
        }
        canvas.drawColor(overlayColor);
        super.draw(canvas);
    }

    private void captureRootView() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) return;
        int bitmapWidth = Math.max(1, width / DOWN_SCALE);
        int bitmapHeight = Math.max(1, height / DOWN_SCALE);
        if (blurBitmap == null || blurBitmap.getWidth() != bitmapWidth || blurBitmap.getHeight() != bitmapHeight) {
            blurBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        blurBitmap.eraseColor(Color.TRANSPARENT);
        Canvas blurCanvas = new Canvas(blurBitmap);
        getLocationInWindow(ownLocation);
        blurRootView.getLocationInWindow(rootLocation);
        blurCanvas.scale(bitmapWidth / (float) width, bitmapHeight / (float) height);
        blurCanvas.translate(rootLocation[0] - ownLocation[0], rootLocation[1] - ownLocation[1]);
        if (frameClearDrawable != null) {
            // The drawable is the window's own background: its bounds are put back after use.
            Rect bounds = frameClearDrawable.copyBounds();
            frameClearDrawable.setBounds(0, 0, blurRootView.getWidth(), blurRootView.getHeight());
            frameClearDrawable.draw(blurCanvas);
            frameClearDrawable.setBounds(bounds);
        }
        capturing = true;
        try {
            blurRootView.draw(blurCanvas);
        } finally {
            capturing = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        blurBitmap = null;
    }
}
