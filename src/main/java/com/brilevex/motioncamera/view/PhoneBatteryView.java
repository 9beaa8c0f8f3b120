/*
 * Draws a battery icon inside the padded area: a rounded outline, a filled cap on the right, and a
 * fill bar whose width is the level's share of the inner body. setCurentProgress clamps the level,
 * stores the status, clears isDisconnect and redraws. onDraw reads these three fields to choose
 * the outline colour, the fill colour and the fill width. A subclass can set isDisconnect to get a
 * grey outline with no fill.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery icon: an outline with a cap, filled to the level. The fill is green while charging,
 * red at 20% or less, white otherwise.
 */
public class PhoneBatteryView extends View {
    /**
     * When the battery is not charging, levels at or below this fill red, so 20 itself draws red
     * and 21 draws white.
     */
    protected static final int LOW_LEVEL = 20;
    protected Paint paint;
    protected int progress = 100;
    protected int status = BatteryManager.BATTERY_STATUS_DISCHARGING;
    /** Grey outline and no fill: the level is not known. */
    protected boolean isDisconnect;
    private RectF rectF = new RectF();

    public PhoneBatteryView(Context context) {
        this(context, null);
    }

    public PhoneBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * @param level  0-100
     * @param status a BatteryManager.BATTERY_STATUS_* value (2 charging)
     */
    public void setCurentProgress(int level, int status) {
        // Clamped to 0..100, so a level of -5 draws empty and 130 draws full.
        this.progress = Math.max(0, Math.min(100, level));
        this.status = status;
        // Any new reading clears the disconnected look.
        isDisconnect = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout, or when the padding takes up the whole view.
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // The stroke is a tenth of the height but at least 1 px, so a 30 px tall icon gets a 3 px
        // stroke.
        float stroke = Math.max(1f, h / 10f);
        // The cap takes the right twelfth of the width and the body ends where the cap starts;
        // with w 60 the cap is 5 px and the body ends at left + 55.
        float capWidth = w / 12f;
        float bodyRight = left + w - capWidth;
        int outline = isDisconnect ? Color.GRAY : Color.WHITE;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(outline);
        // Each edge is inset by half the stroke so the centred stroke stays inside the body
        // bounds.
        rectF.set(left + stroke / 2, top + stroke / 2, bodyRight - stroke / 2, top + h - stroke / 2);
        canvas.drawRoundRect(rectF, stroke, stroke, paint);

        paint.setStyle(Paint.Style.FILL);
        // The cap is filled in the outline colour across the middle third of the height.
        canvas.drawRect(bodyRight, top + h / 3, left + w, top + h * 2 / 3, paint);

        if (isDisconnect) {
            return;
        }
        // Charging takes priority over the low-level red.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            paint.setColor(Color.GREEN);
        } else if (progress <= LOW_LEVEL) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.WHITE);
        }
        // The fill keeps two strokes of gap inside the body; with a 55 px body and a 3 px stroke
        // the inner width is 43 px, so a level of 50 fills 21.5 px.
        float inset = stroke * 2;
        float fillWidth = (bodyRight - left - inset * 2) * progress / 100f;
        canvas.drawRect(left + inset, top + inset, left + inset + fillWidth, top + h - inset, paint);
    }
}
