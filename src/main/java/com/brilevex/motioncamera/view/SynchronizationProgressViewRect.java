/*
 * Draws a grey pill across the whole view and, over it, a red pill whose width is currentProgress
 * divided by totalProgress of the view width. Each setter only stores its count and redraws. The
 * ratio is computed in onDraw, so the two counts can be set in any order.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sync progress bar: a rounded track filled from the left by the share of files done.
 */
public class SynchronizationProgressViewRect extends View {

    private long totalProgress;
    private long currentProgress;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SynchronizationProgressViewRect(Context context) {
        this(context, null);
    }

    public SynchronizationProgressViewRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#545458"));
        progressPaint.setColor(Color.parseColor("#F6544D"));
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
        // A radius of half the height turns both ends into full semicircles.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // A zero or negative total gives an empty bar instead of a division by zero. The cap at 1
        // stops overshoot from filling past the end. Example: 3 of 12 files gives 0.25.
        float ratio = totalProgress <= 0 ? 0 : Math.min(1f, currentProgress / (float) totalProgress);
        if (ratio > 0) {
            // Any progress fills at least one height's width, so a small share shows as a round
            // dot instead of a squashed sliver. For example, width 300, height 20 and ratio 0.01
            // give 20, not 3.
            rect.right = Math.max(getHeight(), getWidth() * ratio);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
