/*
 * Draws eight bars of rising height along the bottom of the padded area: the first litBars() in
 * opaque white and the rest in faint white. The caller feeds the range through setMinVoice and
 * setMaxVoice, and each reading through setCurrentVoice. Each setter redraws, and the lit count is
 * worked out only at draw time, so these calls can come in any order.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The microphone level meter: a row of rising bars, lit in proportion to where the current volume
 * lies between the lowest and highest volumes met in this recording.
 */
public class VoiceJumpyView extends View {
    private static final int BAR_COUNT = 8;
    private Paint paint;
    private int minVoice;
    private int maxVoice;
    private int currentVoice;

    public VoiceJumpyView(Context context) {
        this(context, null);
    }

    public VoiceJumpyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceJumpyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setMinVoice(int minVoice) {
        this.minVoice = minVoice;
        invalidate();
    }

    public void setMaxVoice(int maxVoice) {
        this.maxVoice = maxVoice;
        invalidate();
    }

    public void setCurrentVoice(int currentVoice) {
        this.currentVoice = currentVoice;
        invalidate();
    }

    /** How many bars are lit, 0 to BAR_COUNT. */
    private int litBars() {
        // An empty or inverted range, or a reading at or below the minimum, lights no bars. This
        // check also keeps the division below from dividing by zero.
        if (maxVoice <= minVoice || currentVoice <= minVoice) {
            return 0;
        }
        // Scales the reading's place in the range to 0..8 and rounds it. Example: min 10, max 50
        // and current 30 give 8 × 20 / 40 = 4 bars. A reading above max would exceed 8, so it is
        // capped.
        int lit = Math.round(BAR_COUNT * (float) (currentVoice - minVoice) / (maxVoice - minVoice));
        return Math.min(BAR_COUNT, lit);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float slot = w / BAR_COUNT;
        // Each bar takes 60% of its slot; the remaining 40% is the gap before the next bar.
        float barWidth = slot * 0.6f;
        int lit = litBars();
        for (int i = 0; i < BAR_COUNT; i++) {
            // Bar i is (i + 1) / 8 of the height, so all bars share one bottom line and the last
            // one reaches the top padding.
            float barHeight = h * (i + 1) / BAR_COUNT;
            float left = getPaddingLeft() + i * slot;
            float bottom = getPaddingTop() + h;
            paint.setColor(i < lit ? Color.WHITE : Color.argb(0x50, 0xFF, 0xFF, 0xFF));
            canvas.drawRect(left, bottom - barHeight, left + barWidth, bottom, paint);
        }
    }
}
