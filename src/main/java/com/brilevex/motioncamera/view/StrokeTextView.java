/*
 * Draws the text twice with the same TextPaint and Layout: first as a translucent black stroke,
 * moved to where TextView puts the text for its vertical gravity, then TextView's own filled pass
 * on top. TextView uses this paint too, so its style must go back to FILL before super.onDraw
 * runs.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView whose text has a dark outline, so it stays readable over the camera preview.
 */
public class StrokeTextView extends TextView {
    /**
     * Black at alpha 0xAA (170 of 255), about two-thirds opaque, so the preview shows slightly
     * through the outline.
     */
    private static final int STROKE_COLOR = Color.argb(0xAA, 0, 0, 0);
    private float strokeWidth;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Two density-independent pixels. The stroke is centred on the glyph edge, so about half
        // of it shows outside the fill. On an xhdpi screen (density 2) this is 4 px.
        strokeWidth = 2 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // getLayout returns null until the view has a layout; in that case only the normal text is
        // drawn.
        if (layout != null) {
            // Draw the outline with the text's own layout where TextView will draw the text,
            // then let TextView draw the filled text over it.
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(STROKE_COLOR);
            // Height left for the text inside the extended paddings, which is the box TextView
            // aligns the layout in.
            int boxHeight = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
            int top = getExtendedPaddingTop();
            // With top gravity, top stays at the padding. Example: a 100 px box and a 40 px layout
            // move the text down 30 px when centred and 60 px at the bottom. Math.max keeps text
            // taller than the box pinned to the top instead of shifting it up.
            switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    top += Math.max(0, (boxHeight - layout.getHeight()) / 2);
                    break;
                case Gravity.BOTTOM:
                    top += Math.max(0, boxHeight - layout.getHeight());
                    break;
            }
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), top);
            layout.draw(canvas);
            canvas.restore();
            // Without this reset, super.onDraw would draw the text as a second outline instead of
            // filling it.
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
