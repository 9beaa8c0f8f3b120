package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water-level progress shape: a circle or square filled from the bottom up to the water level
 * ratio, with two sine waves on the surface (a paler one behind) that WaveHelper moves sideways.
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    /**
     * Wave height as a share of the view height.
     */
    private static final float AMPLITUDE_RATIO = 0.05f;
    private ShapeType shapeType = ShapeType.CIRCLE;
    private boolean showBehindLine = true;
    private float waterLevelRatio = 0.5f;
    private float waveShiftRatio;
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final Path wavePath = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setWaveColor(Color.parseColor("#28FFFFFF"), Color.parseColor("#3CFFFFFF"));
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    /**
     * Whether the outline of the shape is drawn.
     */
    public void setShowBehindLine(boolean showBehindLine) {
        this.showBehindLine = showBehindLine;
        invalidate();
    }

    /**
     * The behind wave is drawn at half the alpha of its colour, under the front wave.
     */
    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindPaint.setColor(behindWaveColor);
        behindPaint.setAlpha(Color.alpha(behindWaveColor) / 2);
        frontPaint.setColor(frontWaveColor);
        linePaint.setColor(frontWaveColor);
        invalidate();
    }

    /**
     * 0 is empty, 1 is full.
     */
    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = Math.max(0f, Math.min(1f, waterLevelRatio));
        invalidate();
    }

    /**
     * Sideways shift of the waves as a share of one wave length (0 to 1).
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) return;
        float half = linePaint.getStrokeWidth() / 2;
        clipPath.reset();
        if (shapeType == ShapeType.CIRCLE) {
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - half, Path.Direction.CW);
        } else {
            clipPath.addRect(half, half, w - half, h - half, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clipPath);
        drawWave(canvas, w, h, waveShiftRatio + 0.25f, behindPaint);
        drawWave(canvas, w, h, waveShiftRatio, frontPaint);
        canvas.restore();
        if (showBehindLine) {
            canvas.drawPath(clipPath, linePaint);
        }
    }

    private void drawWave(Canvas canvas, int w, int h, float shift, Paint paint) {
        float level = h * (1 - waterLevelRatio);
        float amplitude = h * AMPLITUDE_RATIO;
        wavePath.reset();
        wavePath.moveTo(0, h);
        for (int x = 0; x <= w; x += 2) {
            double angle = 2 * Math.PI * (x / (double) w + shift);
            wavePath.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        canvas.drawPath(wavePath, paint);
    }
}
