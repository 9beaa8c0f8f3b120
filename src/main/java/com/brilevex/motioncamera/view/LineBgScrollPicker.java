package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A scroll picker over a ruler: a tick for every item, a longer one every tenth, and a bar that
 * marks the chosen value. setLineModel picks where the bar starts: 0 at the first item (a
 * quantity, such as ISO), 1 at the middle item (a value around zero, such as EV), 2 no bar.
 */
public class LineBgScrollPicker extends MyScrollPickerView {
    private static final int BAR_COLOR = Color.rgb(0xF6, 0x54, 0x4D);
    private Paint linePaint;
    private int lineModel;

    public LineBgScrollPicker(Context context) {
        this(context, null);
    }

    public LineBgScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineBgScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        visibleCount = 5;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setLineModel(int lineModel) {
        this.lineModel = lineModel;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!data.isEmpty()) {
            drawRuler(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * The ruler runs along the picker's edge (bottom when horizontal, right when vertical); the
     * tick of item i sits where that item's text is drawn.
     */
    private void drawRuler(Canvas canvas) {
        boolean horizontal = isHorizontal();
        float itemSize = getItemSize();
        float length = horizontal ? getWidth() : getHeight();
        float depth = horizontal ? getHeight() : getWidth();
        float middle = length / 2f;
        float shortTick = depth / 8f;
        float longTick = depth / 4f;
        int first = Math.max(0, selectedPosition - visibleCount);
        int last = Math.min(data.size() - 1, selectedPosition + visibleCount);

        if (lineModel == 0 || lineModel == 1) {
            int startItem = lineModel == 0 ? 0 : (data.size() - 1) / 2;
            float from = middle + (startItem - selectedPosition) * itemSize + offset;
            linePaint.setColor(BAR_COLOR);
            linePaint.setStrokeWidth(longTick / 3f);
            float barAt = depth - longTick / 6f;
            drawAlong(canvas, horizontal, Math.max(0, Math.min(from, length)), middle, barAt, barAt);
            linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        }
        linePaint.setColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
        for (int i = first; i <= last; i++) {
            float at = middle + (i - selectedPosition) * itemSize + offset;
            float tick = i % 10 == 0 ? longTick : shortTick;
            drawAlong(canvas, horizontal, at, at, depth - tick, depth);
        }
        // The pointer in the middle.
        linePaint.setColor(Color.WHITE);
        drawAlong(canvas, horizontal, middle, middle, depth - longTick * 1.5f, depth);
    }

    /**
     * Draws a line from (a1, d1) to (a2, d2), a along the picker and d across it.
     */
    private void drawAlong(Canvas canvas, boolean horizontal, float a1, float a2, float d1, float d2) {
        if (horizontal) {
            canvas.drawLine(a1, d1, a2, d2, linePaint);
        } else {
            canvas.drawLine(d1, a1, d2, a2, linePaint);
        }
    }
}
