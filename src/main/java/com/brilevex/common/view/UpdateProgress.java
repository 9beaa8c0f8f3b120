/*
 * Draws a rounded horizontal progress bar. A track is painted across the whole measured size, then
 * a fill whose width is the share currentProgress / maxProgress of that width. The fill takes one
 * colour when progress equals the maximum and another colour otherwise. onMeasure caches the width
 * and height that onDraw uses. setCurrentProgress stores a new value and calls invalidate to
 * schedule a redraw.
 */
package com.brilevex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class UpdateProgress extends View {
    private Context context;
    private Paint paint;
    /**
     * Fixed at 100, so progress values are in percent.
     */
    private int maxProgress = 100;
    /**
     * Starts equal to maxProgress, so before any call to setCurrentProgress the bar draws full and
     * in the "complete" colour.
     */
    private int currentProgress = 100;
    private int viewWidth,viewHeight;

    public UpdateProgress(Context context) {
        super(context);
        init(context);
    }

    public UpdateProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UpdateProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public UpdateProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    /**
     * The value is used as given, with no clamping. Only a value exactly equal to maxProgress
     * switches the fill to the complete colour.
     */
    public void setCurrentProgress(int current_progress) {
        currentProgress = current_progress;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.parseColor("#33f5f5f5"));
        // The corner radius is an integer division of the height, for example 40 px high gives a
        // radius of 5.
        canvas.drawRoundRect(0, 0, viewWidth, viewHeight,viewHeight/8,viewHeight/8, paint);
        if (currentProgress == maxProgress){
            paint.setColor(Color.parseColor("#0BAE40"));
        }else {
            paint.setColor(Color.parseColor("#fff5f5f5"));
        }
        // The multiply happens before the integer divide, and the result is cast afterwards. For
        // example, width 300 and progress 37 give 11100 / 100 = 111 px.
        canvas.drawRoundRect(0, 0, (float) (viewWidth * currentProgress / maxProgress), viewHeight,viewHeight/8,viewHeight/8, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // onDraw reads these cached sizes instead of getWidth and getHeight.
        viewWidth = measureWidth(widthMeasureSpec);
        viewHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(viewWidth,viewHeight);
    }

    /**
     * EXACTLY uses the parent's size. AT_MOST takes the larger of the padding plus minimum width
     * and the size offered, so wrap_content fills the space available. UNSPECIFIED gets only the
     * padding plus the minimum width.
     */
    private int measureWidth(int measureSpec) {
        int specsize;
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        specsize = MeasureSpec.getSize(measureSpec);
        int padding = getPaddingLeft() + getPaddingRight();
        if (specMode == MeasureSpec.EXACTLY) {
            result = specsize;
        } else {
            result = padding + getSuggestedMinimumWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.max(result, specsize);
            }
        }
        return result;
    }

    /**
     * Follows the same rules as measureWidth, applied to the top and bottom padding and the
     * minimum height.
     */
    private int measureHeight(int measureSpec) {
        int specsize;
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        specsize = MeasureSpec.getSize(measureSpec);
        int padding = getPaddingBottom() + getPaddingTop();
        if (specMode == MeasureSpec.EXACTLY) {
            result = specsize;
        } else {
            result = padding + getSuggestedMinimumHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.max(result, specsize);
            }
        }
        return result;
    }
}
