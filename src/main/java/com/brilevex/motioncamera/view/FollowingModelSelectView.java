/*
 * Draws a corner button for picking one of six follow modes, named by the strings "0" to "5", and
 * lets the user choose one by pressing the button and dragging around it. A press inside the
 * corner hit area sets visible, which makes onDraw fill the view, show the mode's name and draw a
 * quarter ring with six icons. Each move turns the finger's angle around mCenterPoint into a mode
 * and redraws. Release or cancel hides the overlay and passes the mode to the listener. onMeasure
 * must run before the overlay is drawn or a move is handled, since it builds mRectF, mCenterPoint
 * and mRingWidth, and the showleft attribute mirrors the whole layout to the bottom-left corner.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brilevex.motioncamera.R;

public class FollowingModelSelectView extends View {

    /**
     * Size in pixels. These defaults apply only until onMeasure replaces them, and every drawing
     * and hit-test position is computed from them.
     */
    public int measuredWidth = 1920;
    public int measuredHeight = 1080;
    /**
     * True from an accepted press until release or cancel. onDraw draws the overlay only while it
     * is set, and onTouchEvent keeps consuming events only while it is set.
     */
    private boolean visible;
    public Context mContext;

    public FollowingModelSelectView(Context context) {
        super(context);
        this.mContext = context;
        init(null);
    }

    public FollowingModelSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(attrs);
    }

    public FollowingModelSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(attrs);
    }

    public FollowingModelSelectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init(attrs);
    }

    /**
     * Prepares the paints, decodes a normal and a selected bitmap for each of the six modes, and
     * reads showleft. With no attributes, as in the one-argument constructor, showLeft stays false
     * and the view uses the bottom-right corner.
     */
    private void init(AttributeSet attrs) {
        mFolloingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFolloingPaint.setAntiAlias(true);

        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Text size is in raw pixels and is not passed through dip2px.
        mPaint.setTextSize(72);

        quickfollowBtm = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_quickfollow_c);
        lockmodeBtm = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_lockmode_c);
        fullfollowBtm = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_fullfollow_c);
        quickfullfollowBtm = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_quickfullfollow_c);
        levelfollowBtm = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_levelfollow_c);
        quicklevelfollowBtm = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_quicklevelfollow_c);

        quickfollowBtm_P = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_quickfollow_seclected_c);
        lockmodeBtm_P = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_lockmode_seclected_c);
        fullfollowBtm_P = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_fullfollow_seclected_c);
        quickfullfollowBtm_P = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_quickfullfollow_seclected_c);
        levelfollowBtm_P = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_levelfollow_seclected_c);
        quicklevelfollowBtm_P = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_quicklevelfollow_seclected_c);
        // The corner button starts with the level-follow icon, although followingModel starts as
        // "5".
        mSelectBitmap = levelfollowBtm;

        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.FollowingModelSelectView);
            showLeft = arr.getBoolean(R.styleable.FollowingModelSelectView_showleft, false);
            arr.recycle();
        }
    }

    /**
     * Sets the mode from outside and puts its normal icon on the corner button. A null or
     * unchanged value returns with no redraw, so, because followingModel starts as "5", a first
     * call with "5" leaves mSelectBitmap at the level-follow icon. A string other than "0" to "5"
     * is stored but leaves the bitmap as it was.
     */
    public void setSelectPosition(String position) {
        if(position!=null&&!position.equals(followingModel)){
            followingModel = position;
            switch (followingModel){
                case "0":
                    mSelectBitmap=levelfollowBtm;
                    break;
                case "1":
                    mSelectBitmap=fullfollowBtm;
                    break;
                case "3":
                    mSelectBitmap=quicklevelfollowBtm;
                    break;
                case "2":
                    mSelectBitmap=lockmodeBtm;
                    break;
                case "4":
                    mSelectBitmap=quickfullfollowBtm;
                    break;
                case "5":
                    mSelectBitmap=quickfollowBtm;
                    break;
            }
            invalidate();
        }
    }


    /**
     * Shared by the corner button, the icons and the ring. The ring methods change its style,
     * stroke width and colour on every overlay draw.
     */
    private Paint mFolloingPaint;
    private TextPaint mPaint;
    /**
     * Point that touches are turned into angles around. onMeasure sets it 37 dp in from both edges
     * of the chosen corner.
     */
    private Point mCenterPoint;
    private float mRingWidth;
    /**
     * Bounds of the ring's full circle, set in onMeasure. Most of the circle lies outside the
     * view.
     */
    private RectF mRectF;
    /**
     * Icon drawn on the corner button. setSelectPosition sets it, and so do the icon-drawing
     * methods on each overlay draw.
     */
    private Bitmap mSelectBitmap;
    /**
     * Each mode has a normal bitmap and a _P bitmap. For the current mode, the _P one is drawn
     * over the normal one at the same spot.
     */
    private Bitmap quickfollowBtm;
    private Bitmap quickfollowBtm_P;
    private Bitmap lockmodeBtm;
    private Bitmap lockmodeBtm_P;
    private Bitmap fullfollowBtm;
    private Bitmap fullfollowBtm_P;
    private Bitmap quickfullfollowBtm;
    private Bitmap quickfullfollowBtm_P;
    private Bitmap levelfollowBtm;
    private Bitmap levelfollowBtm_P;
    private Bitmap quicklevelfollowBtm;
    private Bitmap quicklevelfollowBtm_P;
    /**
     * Current mode. setSelectPosition and dragging write it, and drawing and the up callback read
     * it.
     */
    private String followingModel = "5";
    /**
     * Mode that the last redraw during a move was made for, so moves within one segment do not
     * redraw again.
     */
    private String oldselectPosition;
    private boolean showLeft;

    /**
     * dp 转成 px
     *
     * @param dpValue dp大小
     * @return px
     */
    private int dip2px(int dpValue) {
        // Without a context the dp value comes back unconverted and is used as pixels.
        if (mContext == null) {
            return dpValue;
        }
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 14 dp at density
        // 2.75 gives 38.5 + 0.5, cast to 39.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Draws the overlay, when shown, beneath the corner button. The icon methods run before the
     * button is drawn and set mSelectBitmap to the current mode's icon, so during a drag the
     * button shows the new mode in the same frame. The button sits 60 dp up from the bottom edge,
     * and either 14 dp from the left or 60 dp in from the right.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (showLeft) {
            if (visible) {
                // Fills the whole view first so the label, ring and icons are drawn on top of it.
                canvas.drawColor(Color.parseColor("#66202020"));
                drawText(canvas);
                leftDrawNormalRing(canvas, followingModel);
                leftDrawNormalIcom(canvas, followingModel);
            }
            canvas.drawBitmap(mSelectBitmap, dip2px(14), measuredHeight - dip2px(60), mFolloingPaint);

        } else {
            if (visible) {
                canvas.drawColor(Color.parseColor("#66202020"));
                drawText(canvas);
                rightDrawNormalRing(canvas, followingModel);
                rightDrawNormalIcom(canvas, followingModel);
            }
            canvas.drawBitmap(mSelectBitmap, measuredWidth - dip2px(60), measuredHeight - dip2px(60), mFolloingPaint);

        }
    }


    /**
     * Shows the current mode's name as a label in the middle of the view, wrapped in a
     * StaticLayout 400 dp wide and centred within that width. An unknown mode leaves the text
     * empty.
     */
    private void drawText(Canvas canvas) {
        String text = "";
        switch (followingModel) {
            case "0":
                text = mContext.getString(R.string.m_levelfollowmodel);
                break;
            case "1":
                text = mContext.getString(R.string.m_allfollowingmodel);
                break;
            case "3":
                text = mContext.getString(R.string.m_fastlevelfollowmodel);
                break;
            case "2":
                text = mContext.getString(R.string.m_locksmodel);
                break;
            case "4":
                text = mContext.getString(R.string.m_fastallfollowingmodel);
                break;
            case "5":
                text = mContext.getString(R.string.m_fastmodel);
                break;
        }
        StaticLayout layout = new StaticLayout(text, 0, text.length(), mPaint, dip2px(400), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true, null, 0);
        // Saving and restoring keeps the translation from moving the ring, icons and button drawn
        // afterwards.
        canvas.save();
// 文本画图起始位置（居中对齐）
        canvas.translate((measuredWidth - layout.getWidth()) / 2, (measuredHeight - layout.getHeight()) / 2 - 30);
        layout.draw(canvas);
        canvas.restore();
    }


    /**
     * Draws three passes on mRectF: a Cffffff_28 disc filled to its center, a full red1 outline,
     * then a 20-degree red2 arc that marks the current mode. Angles follow Canvas, with 0 at three
     * o'clock and growing clockwise, and they match the left-layout bands in onTouchEvent. For
     * example, "0" starts at 355 and sweeps to 15.
     */
    private void leftDrawNormalRing(Canvas canvas, String followingModel) {
        mFolloingPaint.setStrokeWidth(mRingWidth);
        mFolloingPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFolloingPaint.setColor(mContext.getResources().getColor(R.color.Cffffff_28));
        canvas.drawArc(mRectF, 0, 360, true, mFolloingPaint);
        // From here the paint only strokes, so the next arcs are drawn as bands mRingWidth wide.
        mFolloingPaint.setStyle(Paint.Style.STROKE);
        mFolloingPaint.setColor(mContext.getResources().getColor(R.color.red1));
        canvas.drawArc(mRectF, 0, 360, false, mFolloingPaint);
        mFolloingPaint.setColor(mContext.getResources().getColor(R.color.red2));
        switch (followingModel) {
            case "0":
                canvas.drawArc(mRectF, 355, 20, false, mFolloingPaint);
                break;
            case "1":
                canvas.drawArc(mRectF, 335, 20, false, mFolloingPaint);
                break;
            case "3":
                canvas.drawArc(mRectF, 295, 20, false, mFolloingPaint);
                break;
            case "2":
                canvas.drawArc(mRectF, 315, 20, false, mFolloingPaint);
                break;
            case "4":
                canvas.drawArc(mRectF, 275, 20, false, mFolloingPaint);
                break;
            case "5":
                canvas.drawArc(mRectF, 255, 20, false, mFolloingPaint);
                break;
        }
    }


    /**
     * Draws all six normal icons along the ring, then the current mode's selected bitmap over its
     * normal icon, and as a side effect sets mSelectBitmap to that mode's normal icon. Vertical
     * offsets use each bitmap's own height, so the icons rise from "0" resting on the bottom edge
     * to "5", whose bottom is 165 dp up.
     */
    private void leftDrawNormalIcom(Canvas canvas, String followingModel) {
        canvas.drawBitmap(levelfollowBtm, dip2px(165), measuredHeight - levelfollowBtm.getHeight(), mFolloingPaint);
        canvas.drawBitmap(fullfollowBtm, dip2px(162), measuredHeight - dip2px(50) - fullfollowBtm.getHeight(), mFolloingPaint);
        canvas.drawBitmap(lockmodeBtm, dip2px(142), measuredHeight - dip2px(98) - lockmodeBtm.getHeight(), mFolloingPaint);
        canvas.drawBitmap(quicklevelfollowBtm, dip2px(105), measuredHeight - dip2px(138) - quicklevelfollowBtm.getHeight(), mFolloingPaint);
        canvas.drawBitmap(quickfullfollowBtm, dip2px(53), measuredHeight - dip2px(158) - quickfullfollowBtm.getHeight(), mFolloingPaint);
        canvas.drawBitmap(quickfollowBtm, 0, measuredHeight - dip2px(165) - quickfollowBtm.getHeight(), mFolloingPaint);

        switch (followingModel) {
            case "0":
                canvas.drawBitmap(levelfollowBtm_P, dip2px(165), measuredHeight - levelfollowBtm.getHeight(), mFolloingPaint);
                mSelectBitmap = levelfollowBtm;
                break;
            case "1":
                canvas.drawBitmap(fullfollowBtm_P, dip2px(162), measuredHeight - dip2px(50) - fullfollowBtm.getHeight(), mFolloingPaint);
                mSelectBitmap = fullfollowBtm;
                break;
            case "3":
                canvas.drawBitmap(quicklevelfollowBtm_P, dip2px(105), measuredHeight - dip2px(138) - quicklevelfollowBtm.getHeight(), mFolloingPaint);
                mSelectBitmap = quicklevelfollowBtm;
                break;
            case "2":
                canvas.drawBitmap(lockmodeBtm_P, dip2px(142), measuredHeight - dip2px(98) - lockmodeBtm.getHeight(), mFolloingPaint);
                mSelectBitmap = lockmodeBtm;

                break;
            case "4":
                canvas.drawBitmap(quickfullfollowBtm_P, dip2px(53), measuredHeight - dip2px(158) - quickfullfollowBtm.getHeight(), mFolloingPaint);
                mSelectBitmap = quickfullfollowBtm;

                break;
            case "5":

                canvas.drawBitmap(quickfollowBtm_P, 0, measuredHeight - dip2px(165) - quickfollowBtm.getHeight(), mFolloingPaint);
                mSelectBitmap = quickfollowBtm;

                break;
        }

    }

    /**
     * Same layout as leftDrawNormalIcom, mirrored to the right. Each x position is measured back
     * from measuredWidth, from "5" at 48 dp in to "1" farthest in at 216 dp, and mSelectBitmap is
     * updated in the same way.
     */
    private void rightDrawNormalIcom(Canvas canvas, String followingModel) {
        canvas.drawBitmap(levelfollowBtm, measuredWidth - dip2px(213), measuredHeight - levelfollowBtm.getHeight(), mFolloingPaint);
        canvas.drawBitmap(fullfollowBtm, measuredWidth - dip2px(216), measuredHeight - dip2px(50) - fullfollowBtm.getHeight(), mFolloingPaint);
        canvas.drawBitmap(lockmodeBtm, measuredWidth - dip2px(190), measuredHeight - dip2px(98) - lockmodeBtm.getHeight(), mFolloingPaint);
        canvas.drawBitmap(quicklevelfollowBtm, measuredWidth - dip2px(153), measuredHeight - dip2px(138) - quicklevelfollowBtm.getHeight(), mFolloingPaint);
        canvas.drawBitmap(quickfullfollowBtm, measuredWidth - dip2px(101), measuredHeight - dip2px(158) - quickfullfollowBtm.getHeight(), mFolloingPaint);
        canvas.drawBitmap(quickfollowBtm, measuredWidth - dip2px(48), measuredHeight - dip2px(165) - quickfollowBtm.getHeight(), mFolloingPaint);

        switch (followingModel) {
            case "0":
                canvas.drawBitmap(levelfollowBtm_P, measuredWidth - dip2px(213), measuredHeight - levelfollowBtm.getHeight(), mFolloingPaint);
                mSelectBitmap = levelfollowBtm;
                break;
            case "1":
                canvas.drawBitmap(fullfollowBtm_P, measuredWidth - dip2px(216), measuredHeight - dip2px(50) - fullfollowBtm.getHeight(), mFolloingPaint);
                mSelectBitmap = fullfollowBtm;
                break;
            case "3":
                canvas.drawBitmap(quicklevelfollowBtm_P, measuredWidth - dip2px(153), measuredHeight - dip2px(138) - quicklevelfollowBtm.getHeight(), mFolloingPaint);
                mSelectBitmap = quicklevelfollowBtm;
                break;
            case "2":
                canvas.drawBitmap(lockmodeBtm_P, measuredWidth - dip2px(190), measuredHeight - dip2px(98) - lockmodeBtm.getHeight(), mFolloingPaint);
                mSelectBitmap = lockmodeBtm;

                break;
            case "4":
                canvas.drawBitmap(quickfullfollowBtm_P, measuredWidth - dip2px(101), measuredHeight - dip2px(158) - quickfullfollowBtm.getHeight(), mFolloingPaint);
                mSelectBitmap = quickfullfollowBtm;

                break;
            case "5":

                canvas.drawBitmap(quickfollowBtm_P, measuredWidth - dip2px(48), measuredHeight - dip2px(165) - quickfollowBtm.getHeight(), mFolloingPaint);
                mSelectBitmap = quickfollowBtm;
                break;
        }

    }

    /**
     * Same three passes as leftDrawNormalRing. Here the highlighted arc starts at 165 for "0" and
     * moves in 20-degree steps to 265 for "5", matching the right-layout bands in onTouchEvent.
     */
    private void rightDrawNormalRing(Canvas canvas, String followingModel) {
        mFolloingPaint.setStrokeWidth(mRingWidth);
        mFolloingPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFolloingPaint.setColor(mContext.getResources().getColor(R.color.Cffffff_28));
        canvas.drawArc(mRectF, 0, 360, true, mFolloingPaint);
        mFolloingPaint.setStyle(Paint.Style.STROKE);
        mFolloingPaint.setColor(mContext.getResources().getColor(R.color.red1));
        canvas.drawArc(mRectF, 0, 360, false, mFolloingPaint);
        mFolloingPaint.setColor(mContext.getResources().getColor(R.color.red2));
        switch (followingModel) {
            case "0":
                canvas.drawArc(mRectF, 165, 20, false, mFolloingPaint);
                break;
            case "1":
                canvas.drawArc(mRectF, 185, 20, false, mFolloingPaint);
                break;
            case "3":
                canvas.drawArc(mRectF, 225, 20, false, mFolloingPaint);
                break;
            case "2":
                canvas.drawArc(mRectF, 205, 20, false, mFolloingPaint);
                break;
            case "4":
                canvas.drawArc(mRectF, 245, 20, false, mFolloingPaint);
                break;
            case "5":
                canvas.drawArc(mRectF, 265, 20, false, mFolloingPaint);
                break;
        }
    }


    /**
     * Distance in pixels from the last touch to mCenterPoint. getRockerPositionPoint writes it,
     * and onTouchEvent reads it right after that call.
     */
    private float lenXY;

    /**
     * Returns the touch's angle around the center in whole degrees, in the range 0 to under 360,
     * measured like Canvas arcs. acos of the x offset over the distance gives 0 to 180, and the
     * sign flips for touches above the center. For example, a touch straight above gives acos(0) =
     * 90, negated to -90 and returned as 270, while a touch straight left gives 180.
     */
    private double getRockerPositionPoint(Point RockerPoint, Point touchPoint) {
        // 两点在X轴的距离
        float lenX = (float) (touchPoint.x - RockerPoint.x);
        // 两点在Y轴距离
        float lenY = (float) (touchPoint.y - RockerPoint.y);
        // 两点距离
        lenXY = (float) Math.sqrt((double) (lenX * lenX + lenY * lenY));
        // 计算弧度
        double radian = Math.acos(lenX / lenXY) * (touchPoint.y < RockerPoint.y ? -1 : 1);
        // 计算角度
        double angle = (radian / Math.PI * 180);
        // The result is a whole number, so band edges such as 275 can be hit exactly, and the
        // caller's order of checks decides which mode gets them.
        angle = Math.round(angle);
        if (angle >= 0) {
            return angle;
        } else {

            return (360 + angle);
        }


    }


    /**
     * Runs the pick gesture. DOWN is accepted only inside the hit area, and returning false there
     * leaves the rest of the gesture to other views. MOVE maps the angle to a mode while the
     * overlay shows, and UP or CANCEL report the mode and hide the overlay. Most branches return
     * true only while visible is set and the view itself is VISIBLE.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (showLeft) {
                    // The left hit area scales with the view through integer math. In a 1920 by
                    // 1080 view, x must be below 1920*62/206 = 577 and y above 1080*144/206 = 754.
                    if (event.getX() < measuredWidth * 62 / 206 && event.getY() > measuredHeight * 144 / 206) {
                        visible = true;
                        invalidate();
                        if (listener != null)
                            listener.ontouchDown();
                    } else {
                        return false;
                    }
                } else {
                    // The right hit area is the 60 dp square at the bottom-right, the same square
                    // the corner button is drawn in.
                    if (event.getX() > measuredWidth - dip2px(60) && event.getY() > measuredHeight - dip2px(60)) {
                        visible = true;
                        invalidate();
                        if (listener != null)
                            listener.ontouchDown();
                    } else {
                        return false;
                    }

                }
                if (visible && getVisibility() == VISIBLE) {
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                if (visible) {
                    double touchAngle = getRockerPositionPoint(mCenterPoint, new Point((int) event.getX(), (int) event.getY()));
                    // Touches within 20 dp of the center are not consumed and change no mode, so
                    // the unstable angles close to the center never pick one.
                    if (lenXY < dip2px(20)) {
                        return false;
                    }

                    if (showLeft) {
                        // Left layout: 20-degree bands from 255 to 355 give "5" down to "1", and
                        // 355 through 15 give "0". Checks run in order, so a shared edge such as
                        // 275 goes to the earlier band ("5"), and angles from 16 to 254 leave the
                        // mode unchanged.
                        if (touchAngle >= 255 && touchAngle <= 275) {

                            followingModel = "5";
                        } else if (touchAngle >= 275 && touchAngle <= 295) {
                            followingModel = "4";
                        } else if (touchAngle >= 295 && touchAngle <= 315) {
                            followingModel = "3";
                        } else if (touchAngle >= 315 && touchAngle <= 335) {
                            followingModel = "2";

                        } else if (touchAngle >= 335 && touchAngle <= 355) {
                            followingModel = "1";
                        } else if (touchAngle >= 355 || touchAngle <= 15) {
                            followingModel = "0";
                        }
                    } else {
                        // Right layout covers every angle: up to 185 gives "0", bands up to 265
                        // give "1" to "4", and anything above 265 gives "5". For example, 185
                        // gives "0" and 190 gives "1".
                        if (touchAngle <= 185) {
                            followingModel = "0";
                        } else if (touchAngle >= 185 && touchAngle <= 205) {
                            followingModel = "1";
                        } else if (touchAngle >= 205 && touchAngle <= 225) {
                            followingModel = "2";

                        } else if (touchAngle >= 225 && touchAngle <= 245) {
                            followingModel = "3";
                        } else if (touchAngle >= 245 && touchAngle <= 265) {
                            followingModel = "4";
                        } else if (touchAngle >= 265) {
                            followingModel = "5";
                        }
                    }
                    // Redraws only when the mode differs from the one last redrawn for.
                    if (followingModel == null || !followingModel.equals(oldselectPosition)) {
                        oldselectPosition = followingModel;
                        invalidate();
                    }
                    if (visible && getVisibility() == VISIBLE) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (visible && getVisibility() == VISIBLE) {
                        return true;
                    } else {
                        return false;
                    }
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Reports the mode on release or cancel even if the overlay is already hidden,
                // then hides it. There is no break, so control falls into default, which returns
                // false once visible is cleared.
                if (listener != null)
                    listener.ontouchUp(followingModel);
                if (visible) {
                    visible = false;
                    invalidate();
                }
            default:
                if (visible && getVisibility() == VISIBLE) {
                    return true;
                } else {
                    return false;
                }
        }
    }

    /**
     * Gets press and release notices. It may be null, in which case touches still work but nothing
     * is reported.
     */
    private OnSelectFollowingModelListener listener;

    public void setOnSelectFollowingModelListener(OnSelectFollowingModelListener listener) {
        this.listener = listener;
    }

    /**
     * Sizes the view and derives all ring and touch geometry from that size. The ring width is
     * 9/667 of the width, for example 1920*9/667, about 25.9 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = measureWidth(widthMeasureSpec);
        measuredHeight = measureHeight(heightMeasureSpec);
        mRingWidth = measuredWidth * 9 * 1.0F / 667;
        if (showLeft) {
            // The bounds extend past the left and bottom edges, so only the quarter of the ring
            // inside the view shows. Insetting by half the stroke width keeps the stroke within
            // those bounds.
            mRectF = new RectF(
                    -dip2px(120) + mRingWidth / 2,
                    measuredHeight - dip2px(165) + mRingWidth / 2,
                    dip2px(165) - mRingWidth / 2,
                    measuredHeight + dip2px(120) - mRingWidth / 2);

        } else {
            // Same construction mirrored to the right corner: the bounds run from 165 dp inside
            // the right and bottom edges to 120 dp past them, inset by half the stroke.
            mRectF = new RectF(
                    measuredWidth - dip2px(165) + mRingWidth / 2,
                    measuredHeight - dip2px(165) + mRingWidth / 2,
                    measuredWidth + dip2px(120) - mRingWidth / 2,
                    measuredHeight + dip2px(120) - mRingWidth / 2);

        }
        setMeasuredDimension(measuredWidth, measuredHeight);
        if (showLeft) {
            // Angles are measured from this point, 37 dp in from both corner edges, not from the
            // center of mRectF.
            mCenterPoint = new Point(dip2px(37), measuredHeight - dip2px(37));
        } else {
            mCenterPoint = new Point(measuredWidth - dip2px(37), measuredHeight - dip2px(37));

        }
    }

    /**
     * EXACTLY takes the given size. AT_MOST takes the larger of padding plus suggested minimum and
     * the given size, so the view fills the space offered, and UNSPECIFIED gives padding plus the
     * suggested minimum. For example, AT_MOST 1080 with no padding and no minimum yields 1080.
     */
    private int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int result = getPaddingLeft() + getPaddingRight();
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result += getSuggestedMinimumWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.max(result, specSize);
            }
        }
        return result;
    }

    /**
     * Same rule as measureWidth, applied to the height and the vertical padding.
     */
    private int measureHeight(int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int result = getPaddingBottom() + getPaddingTop();
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result += getSuggestedMinimumHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.max(result, specSize);
            }
        }
        return result;
    }

    /**
     * Callback for the pick gesture. ontouchDown runs when a press is accepted, and ontouchUp gets
     * the current mode string on release or cancel.
     */
    public interface OnSelectFollowingModelListener {
        void ontouchDown();

        void ontouchUp(String followingModel);
    }

}
