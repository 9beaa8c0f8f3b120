/*
 * A vertical slider view drawn on a Canvas: two bitmaps mark the top and bottom ends, and the
 * track between them is split at the current progress into an upper and a lower rounded bar.
 * onMeasure caches viewWidth and viewHeight, and onDraw and onTouchEvent both use them to map
 * progress to a y position between 26/230 and 206/230 of the height. A down on the track side sets
 * isTouching, drags set progress and redraw, and release clears it. While touching, the bars widen
 * and a text label beside the gap shows the value. isLeftHand puts all of this against the right
 * or the left edge, and an optional listener is told of start, move and stop.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brilevex.motioncamera.R;

import java.text.DecimalFormat;

public class VerticalFocusSeekBar extends View {
    /**
     * Progress bounds are not checked against each other here; progress is clamped into them only
     * in onDraw and in ACTION_MOVE.
     */
    private int maxProgress = 100;
    private int minProgress = 0;
    private int progress = 50;
    private Paint paint;
    /**
     * rectFtop is the bar above the thumb gap and rectFbottom the bar below it; both are reused on
     * every draw rather than reallocated.
     */
    private RectF rectFtop, rectFbottom;
    /**
     * Y of the thumb centre, recomputed on each draw from progress; the text label is drawn 25 px
     * above it.
     */
    private float marginTop;
    private Context context;
    private Bitmap icon_focus_a, icon_focus_b;
    // 宽度：view的宽度，高度：view的高度
    private int viewWidth, viewHeight;
    /**
     * isTouching switches onDraw between the narrow idle bars and the wide bars with a label.
     * isLeftHand stays true when the view is built without attributes, but reads as false when the
     * attribute is absent from XML.
     */
    private boolean isTouching, isLeftHand = true;
    private OnVerticalSeekBarChangeListener onStateChangeListener;
    /**
     * mPaint draws only the value label; paint is shared by the bitmaps and both bars, and its
     * colour is reset before each bar is drawn.
     */
    private TextPaint mPaint;
    /**
     * Formats the label to two decimals, for example 512 / 1023 = 0.50048 gives "0.50".
     */
    DecimalFormat format = new DecimalFormat("0.00");

    public VerticalFocusSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * The value is stored unclamped; onDraw clamps it to the bounds before use. invalidate
     * schedules the redraw.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Neither bound setter redraws, so a new range shows only at the next draw.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    public VerticalFocusSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VerticalFocusSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * All three constructors end here, so the paints, bitmaps, rects and the hand flag are set up
     * before any measure or draw.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.CF5F5F5_60));
        // The typeface is loaded from an asset on every construction, and only the label paint
        // uses it.
        Typeface fontFace =Typeface.createFromAsset(context.getAssets(), "abc.ttf");
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.CF5F5F5));
        mPaint.setTextSize(54);
        mPaint.setTypeface(fontFace);
        icon_focus_a = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_focus_a);
        icon_focus_b = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_focus_b);
        rectFtop = new RectF();
        rectFbottom = new RectF();
        if (attrs != null) {
            // The TypedArray must be recycled after the flag is read, which the next lines do.
            TypedArray t = getContext().obtainStyledAttributes(attrs,
                    R.styleable.VerticalFocusSeekBar);
            isLeftHand = t.getBoolean(
                    R.styleable.VerticalFocusSeekBar_focusshowleft, false);
            t.recycle();
        }
    }

    /**
     * Converts dp to px with rounding, for example density 2.75 and 11 dp give 30.25 + 0.5 =
     * 30.75, truncated to 30. Without a context it falls back to a fixed factor of 3.
     */
    private int dip2px(int dpValue) {
        if (context == null) {
            return 3 * dpValue;
        } else {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Results are cached in fields because onDraw and onTouchEvent need them and do not query
        // getWidth or getHeight.
        viewWidth = measureWidth(widthMeasureSpec);
        viewHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // View的尺寸最终来源于MeasureSpec测量规则确定的，
        // Measurespec从它的parent View那里继承过来之后，参与计算，修正后得到LayoutParams(MeasureParams),
        // 最终得到一个layout参数witdth和height,再结合两个属性atMeasure,onLayout确定View的尺寸。
        // 这个result即是我们所说的确定View的最终尺寸的布局参数，计算条件。
        /* 左右Padding总和 */
        int padding = getPaddingLeft() + getPaddingRight();
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            // Under AT_MOST the larger of the minimum and the offered size wins, so the view fills
            // all the space it is offered. Under UNSPECIFIED it gets only padding plus the
            // suggested minimum.
            default:
                result = padding + getSuggestedMinimumWidth();
                //取出MesureSpec参数和系统建议值中取最大值
                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.max(result, specSize);
                }
                break;
        }
        return result;
    }

    // 代码逻辑和measureWidth()一致,所以不详细注释
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        /* 上下Padding总和 */
        int padding = getPaddingBottom() + getPaddingTop();

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                result = padding + getSuggestedMinimumHeight();
                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.max(result, specSize);
                }
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clamping here also writes the clamped value back into progress, so later reads see it in
        // range.
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (progress < minProgress) {
            progress = minProgress;
        }
        // The bitmaps are decoded again if null, so the drawBitmap calls below always get an
        // instance.
        if (icon_focus_a == null) {
            icon_focus_a = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_focus_a);
        }
        if (icon_focus_b == null) {
            icon_focus_b = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_focus_b);
        }
        if (isLeftHand) {
            // Icons sit 11 dp in from the right edge, one at the top and one flush with the
            // bottom.
            canvas.drawBitmap(icon_focus_a, viewWidth - dip2px(11) - icon_focus_a.getWidth(), 0, paint);
            canvas.drawBitmap(icon_focus_b, viewWidth - dip2px(11) - icon_focus_b.getWidth(), viewHeight - icon_focus_b.getHeight(), paint);
            // The track runs from 26/230 to 206/230 of the height, with high progress at the top.
            // With height 230, range 0..100 and progress 50: 206 - 0.5 * 180 = 116.
            marginTop = 1.0f * viewHeight * 206 / 230 - (1.0f * progress - minProgress) / (1.0f * (maxProgress - minProgress)) * viewHeight * 180 * 1.0f / 230;
            rectFtop.top = 1.0f * viewHeight * 26 / 230;
            rectFbottom.bottom = 1.0f * viewHeight * 206 / 230;
            // An 8 px margin on each side of the thumb leaves a 16 px gap; at y = 116 the upper
            // bar ends at 108 and the lower starts at 124.
            rectFtop.bottom = marginTop - 8;
            // At the ends the gap would run past the track. At progress 100, marginTop is 26, so
            // 18 is raised to 26 and the upper bar has zero height.
            if (rectFtop.bottom < 1.0f * viewHeight * 26 / 230) {
                rectFtop.bottom = 1.0f * viewHeight * 26 / 230;
            } else if (rectFtop.bottom > 1.0f * viewHeight * 206 / 230) {
                rectFtop.bottom = 1.0f * viewHeight * 206 / 230;
            }
            rectFbottom.top = marginTop + 8;
            if (rectFbottom.top > 1.0f * viewHeight * 206 / 230) {
                rectFbottom.top = 1.0f * viewHeight * 206 / 230;
            } else if (rectFbottom.top < 1.0f * viewHeight * 26 / 230) {
                rectFbottom.top = 1.0f * viewHeight * 26 / 230;
            }

            if (isTouching) {
                // While touching, both bars cover the rightmost 37/93 of the width, flush with the
                // right edge.
                rectFtop.left = viewWidth - viewWidth * 37 * 1.0f / 93;
                rectFbottom.left = viewWidth - viewWidth * 37 * 1.0f / 93;
                rectFtop.right = viewWidth;
                rectFbottom.right = viewWidth;
                //需要自动换行
                mPaint.setTextSize(54);
                paint.setColor(getResources().getColor(R.color.CF5F5F5));
                String verticalStr;
                // A progress of exactly 0 shows AUTO rather than a number; other values are
                // divided by 1023 before formatting.
                if (progress == 0) {
                    verticalStr = "AUTO";
                } else {
                    verticalStr = format.format(1.0f * progress / 1023);
                }
                /**
                 * 1.text       要显示的文字
                 * 2.textPaint  画笔
                 * 3.width      文本的宽度，一般文本显示的view的宽度
                 * 4.align      文字对齐方式
                 * 5.spacingmult文本的缩放比，与下面的spacingadd组成一对
                 * 6.spacingadd 上下行的间距缩放比，即为行高
                 * 7.includepad
                 */
                StaticLayout myStaticLayout = new StaticLayout(verticalStr, 0, verticalStr.length(), mPaint, dip2px(46), Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0f, true, null, 0);
                // save and restore keep the translate from shifting the bars drawn after it.
                canvas.save();
                canvas.translate(0, marginTop - 25);
                myStaticLayout.draw(canvas);
                canvas.restore();

                paint.setColor(getResources().getColor(R.color.CFFFFFF_20));
                canvas.drawRoundRect(rectFtop, 15, 15, paint);

                paint.setColor(getResources().getColor(R.color.CF5F5F5_60));
                canvas.drawRoundRect(rectFbottom, 15, 15, paint);
            } else {
                // Idle bars are a thin strip from 21/93 to 15/93 of the width in from the right
                // edge, with a smaller corner radius of 9.
                rectFtop.left = viewWidth - viewWidth * 21 * 1.0f / 93;
                rectFbottom.left = viewWidth - viewWidth * 21 * 1.0f / 93;
                rectFtop.right = viewWidth - viewWidth * 15 * 1.0f / 93;
                rectFbottom.right = viewWidth - viewWidth * 15 * 1.0f / 93;

                paint.setColor(getResources().getColor(R.color.CFFFFFF_20));
                canvas.drawRoundRect(rectFtop, 9, 9, paint);

                paint.setColor(getResources().getColor(R.color.CF5F5F5_60));
                canvas.drawRoundRect(rectFbottom, 9, 9, paint);
            }

        } else {
            // The mirrored layout puts the icons 11 dp from the left edge; the track maths below
            // is the same as above.
            canvas.drawBitmap(icon_focus_a, dip2px(11), 0, paint);
            canvas.drawBitmap(icon_focus_b, dip2px(11), viewHeight - icon_focus_b.getHeight(), paint);
            marginTop = 1.0f * viewHeight * 206 / 230 - (1.0f * progress - minProgress) / (1.0f * (maxProgress - minProgress)) * viewHeight * 180 * 1.0f / 230;
            rectFtop.top = 1.0f * viewHeight * 26 / 230;
            rectFbottom.bottom = 1.0f * viewHeight * 206 / 230;
            rectFtop.bottom = marginTop - 8;
            if (rectFtop.bottom < 1.0f * viewHeight * 26 / 230) {
                rectFtop.bottom = 1.0f * viewHeight * 26 / 230;
            } else if (rectFtop.bottom > 1.0f * viewHeight * 206 / 230) {
                rectFtop.bottom = 1.0f * viewHeight * 206 / 230;
            }
            rectFbottom.top = marginTop + 8;
            if (rectFbottom.top > 1.0f * viewHeight * 206 / 230) {
                rectFbottom.top = 1.0f * viewHeight * 206 / 230;
            } else if (rectFbottom.top < 1.0f * viewHeight * 26 / 230) {
                rectFbottom.top = 1.0f * viewHeight * 26 / 230;
            }

            if (isTouching) {
                // While touching, both bars cover the leftmost 37/93 of the width.
                rectFtop.left = 0;
                rectFbottom.left = 0;
                rectFtop.right = viewWidth * 37 * 1.0f / 93;
                rectFbottom.right = viewWidth * 37 * 1.0f / 93;
                //需要自动换行
                mPaint.setTextSize(54);
                paint.setColor(getResources().getColor(R.color.CF5F5F5));
                String verticalStr;
                if (progress == 0) {
                    verticalStr = "AUTO";
                } else {
                    verticalStr = format.format(1.0f * progress / 1023);
                }
                /**
                 * 1.text       要显示的文字
                 * 2.textPaint  画笔
                 * 3.width      文本的宽度，一般文本显示的view的宽度
                 * 4.align      文字对齐方式
                 * 5.spacingmult文本的缩放比，与下面的spacingadd组成一对
                 * 6.spacingadd 上下行的间距缩放比，即为行高
                 * 7.includepad
                 */
                StaticLayout myStaticLayout;
                // Here the label is left-aligned and starts at 45/93 of the width, just right of
                // the wide bars. That x uses integer division before the float conversion.
                myStaticLayout = new StaticLayout(verticalStr, 0, verticalStr.length(), mPaint, dip2px(46), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, true, null, 0);
                canvas.save();
                canvas.translate(viewWidth * 45 / 93, marginTop - 25);
                myStaticLayout.draw(canvas);
                canvas.restore();
                paint.setColor(getResources().getColor(R.color.CFFFFFF_20));
                canvas.drawRoundRect(rectFtop, 15, 15, paint);

                paint.setColor(getResources().getColor(R.color.CF5F5F5_60));
                canvas.drawRoundRect(rectFbottom, 15, 15, paint);
            } else {
                // Idle bars are a thin strip from 15/93 to 21/93 of the width from the left edge.
                rectFtop.left = viewWidth * 15 * 1.0f / 93;
                rectFbottom.left = viewWidth * 15 * 1.0f / 93;
                rectFtop.right = viewWidth * 21 * 1.0f / 93;
                rectFbottom.right = viewWidth * 21 * 1.0f / 93;

                paint.setColor(getResources().getColor(R.color.CFFFFFF_20));
                canvas.drawRoundRect(rectFtop, 9, 9, paint);

                paint.setColor(getResources().getColor(R.color.CF5F5F5_60));
                canvas.drawRoundRect(rectFbottom, 9, 9, paint);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // The start callback fires before the hit test, so it also runs for a down that is
            // then rejected.
            case MotionEvent.ACTION_DOWN:
                if (onStateChangeListener != null) {
                    onStateChangeListener.onStartTrackingTouch();
                }
                if (isLeftHand) {
                    // A down outside the vertical track, or on the side away from the bars,
                    // returns false. The view then gets none of the following move or up events
                    // for that gesture.
                    if (event.getY() < 1.0f * viewHeight * 26 / 230 || event.getY() > 1.0f * viewHeight * 206 / 230) {
                        return false;
                    }
                    // In left-hand mode only touches right of 43/80 of the width count, and in the
                    // other mode only those left of 37/80, so the middle of the view ignores
                    // touches.
                    if (event.getX() < viewWidth * 43 * 1.0f / 80) {
                        return false;
                    } else {
                        isTouching = true;
                    }
                } else {
                    if (event.getY() < 1.0f * viewHeight * 26 / 230 || event.getY() > 1.0f * viewHeight * 206 / 230) {
                        return false;
                    }
                    if (event.getX() > viewWidth * 37 * 1.0f / 80) {
                        return false;
                    } else {
                        isTouching = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Converts y to progress. For viewHeight 230 and range 0..100, y = 116 gives 100 -
                // 100 * (116 - 26) / 180 = 50. The int cast truncates toward zero.
                progress = (int) (maxProgress - (maxProgress - minProgress) * (event.getY() - 1.0f * viewHeight * 26 / 230) / (viewHeight * 180 * 1.0f / 230));
                // A drag above or below the track gives a value outside the range, which is
                // clamped. For example y = 0 with height 230 gives 100 + 14.4, truncated to 114,
                // then capped at 100.
                if (progress > maxProgress) {
                    progress = maxProgress;
                } else if (progress < minProgress) {
                    progress = minProgress;
                }

                // The listener gets the clamped value on every move event, before the redraw.
                if (onStateChangeListener != null) {
                    onStateChangeListener.OnMoveListener(progress);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The stop callback receives the last progress, and clearing isTouching returns
                // the bars to their idle look on the redraw.
                if (onStateChangeListener != null) {
                    onStateChangeListener.onStopTrackingTouch(progress);
                }
                isTouching = false;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Only one listener is held; a later call replaces it, and passing null stops all callbacks.
     */
    public void setVerticalSeekBarChangeListener(OnVerticalSeekBarChangeListener listener) {
        this.onStateChangeListener = listener;
    }

    /**
     * Callbacks run on the thread delivering touch events, in the order start on down, move for
     * each drag step, and stop on up or cancel.
     */
    public interface OnVerticalSeekBarChangeListener {
        void onStartTrackingTouch();

        void OnMoveListener(int progress);

        void onStopTrackingTouch(int progress);
    }
}
