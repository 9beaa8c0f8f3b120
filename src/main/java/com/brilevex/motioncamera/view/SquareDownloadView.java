/*
 * Covers the whole view in half-transparent black, then draws a centred square whose side is a
 * third of the smaller dimension. The square is filled from the bottom to currentProgress /
 * totalProgress and outlined in white. Both setters only store their value and redraw, so they can
 * be called in any order.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress over an album grid cell: the cell is dimmed and a centred square fills from
 * the bottom as the current progress approaches the total.
 */
public class SquareDownloadView extends View {

    private long totalProgress;
    private long currentProgress;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SquareDownloadView(Context context) {
        this(context, null);
    }

    public SquareDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.parseColor("#80000000"));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        fillPaint.setColor(Color.parseColor("#F6544D"));
    }

    public void setTotalProgress(long totalProgress) {
        this.totalProgress = totalProgress;
        invalidate();
    }

    public void setCurrentProgress(long currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, dimPaint);
        float side = Math.min(w, h) / 3f;
        float left = (w - side) / 2;
        float top = (h - side) / 2;
        // A total of zero or less shows an empty square, and the ratio is capped at 1, so 30 of
        // 100 fills 30% and 150 of 100 shows full.
        float ratio = totalProgress <= 0 ? 0 : Math.min(1f, currentProgress / (float) totalProgress);
        // The fill's top rises from the square's bottom as the ratio grows; a 90 px square at
        // ratio 0.3 fills its lower 27 px.
        canvas.drawRect(left, top + side * (1 - ratio), left + side, top + side, fillPaint);
        // The frame is drawn last so the fill does not cover it.
        canvas.drawRect(left, top, left + side, top + side, framePaint);
    }
}
