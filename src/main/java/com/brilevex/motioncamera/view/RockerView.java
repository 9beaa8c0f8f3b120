/*
 * Draws a floating joystick and reports its deflection to an OnRockerViewListener. When idle, the
 * view paints the area circle, four arrow images and a center icon at a home point that
 * measurement places near the left or right edge. A touch-down within one and a half area radii of
 * home moves the center under the finger. Once the finger passes the dead zone, the view draws a
 * rotated direction frame, clamps the knob inside the area and starts a 30 ms timer that reports
 * scaled x/y values. The touch handler, the drawing code and the timer callback all share moveX,
 * moveY, mCenterPoint, angle and moveLength.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brilevex.common.utils.RxTimer;
import com.brilevex.motioncamera.R;

/**
 * 摇杆控件
 */
public class RockerView extends View {
    private static final String TAG = "RockerView";
    private static final int DEFAULT_AREA_RADIUS = 200;
    private static final int DEFAULT_ROCKER_RADIUS = 50;
    private static final int DEFAULT_SIZE = 400;
    /**
     * Distance in raw pixels from the touch-down point that a drag must exceed before the knob
     * moves and non-zero values are reported.
     */
    private static final float deadZoneLength = 30;
    /**
     * Half-width in degrees of the bands around 0, 90, 180 and 270 where the timer zeroes the
     * cross-axis component.
     */
    private static final float deadZoneAngle = 5;
    private int viewWidth;
    private int viewHeight;
    private Context mContext;
    private Paint mRockerPaint;
    /**
     * 摇杆中心位置
     */
    private Point mCenterPoint;
    /**
     * 摇杆原点位置
     */
    private Point mOriginalPoint;
    /**
     * 摇杆位置
     */
    private Point mRockerPosition;
    /**
     * 摇杆内圆半径
     */
    private int mRockerRadius;
    /**
     * 摇杆内圆颜色
     */
    private int mRockerColor;
    /**
     * 摇杆摇动区域外圆半径
     */
    private int mAreaRadius;
    /**
     * 摇杆摇动区域外圆颜色
     */
    private int mAreaColor;

    private Bitmap mRockerCenterBitmap;
    private Bitmap btmLN;
    private Bitmap mRockerFrameBitmap;
    private Bitmap btmTN;
    private Bitmap btmRN;
    private Bitmap btmBN;
    private Bitmap btmoverturn;
    private Bitmap btmoverturnselect;
    /**
     * When true, home sits near the left edge and the overturn button appears to the right at
     * angle 0; otherwise home sits near the right edge and the button appears to the left at angle
     * 180.
     */
    private boolean showLeft;
    /**
     * Set when the touch-down lands within 50 px of home. It suppresses drawing and moving until
     * the drag leaves the dead zone, and it gates the doubleClick callback.
     */
    private boolean isDoingDouble;
    private RxTimer sendRockerDataTimer;
    /**
     * Becomes true once a drag exceeds deadZoneLength and stays true until release, even if the
     * finger returns toward the center.
     */
    private boolean isStartDrawing;
    private float moveX, moveY;
    private GestureDetector gestureDetector;
    private float moveLength;
    private boolean startSend;
    /**
     * Direction in whole degrees in [0, 360]: 0 is right, 90 is down and 270 is up, because screen
     * y grows downward.
     */
    private double angle;
    private boolean isSelectOverturn;
    private boolean isTouching;

    public RockerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initAttribute(context, attributeSet);

        mCenterPoint = new Point();
        mOriginalPoint = new Point();
        mRockerPosition = new Point();

        mRockerPaint = new Paint();
        mRockerPaint.setAntiAlias(true);
        mRockerPaint.setColor(mRockerColor);
        mRockerCenterBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_backto_c);
        btmLN = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_rocker_left_c);
        btmTN = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_rocker_up_c);
        btmRN = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_rocker_right_c);
        btmBN = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_rocker_down_c);
        mRockerFrameBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.direction_c);
        btmoverturn = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_overturn_c);
        btmoverturnselect = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_toverturn_selected_c);
        // The detector only supplies double-tap detection; onTouchEvent ignores its return value.
        gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                // A second tap more than 50 px from home cancels the pending double click, even if
                // the first tap qualified.
                if (getMoveLength(mOriginalPoint, new Point((int) moveX, (int) moveY)) > 50) {
                    isDoingDouble = false;
                }
                if (isDoingDouble && onRockerViewListener != null) {
                    onRockerViewListener.doubleClick();
                    isDoingDouble = false;
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        });
    }

    /**
     * Colors can come only from color values, because each drawable is cast to ColorDrawable.
     * Missing radii fall back to the pixel defaults, and getDimensionPixelOffset truncates the
     * converted sizes.
     */
    private void initAttribute(Context mContext, AttributeSet attributeSet) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attributeSet, R.styleable.RockerView);

        Drawable area_background = typedArray.getDrawable(R.styleable.RockerView_areaBackground);
        if (area_background != null) {
            mAreaColor = ((ColorDrawable) area_background).getColor();
        }

        Drawable rocker_background = typedArray.getDrawable(R.styleable.RockerView_rockerBackground);
        if (rocker_background != null) {
            mRockerColor = ((ColorDrawable) rocker_background).getColor();
        }

        mRockerRadius = typedArray.getDimensionPixelOffset(R.styleable.RockerView_rockerRadius, DEFAULT_ROCKER_RADIUS);
        mAreaRadius = typedArray.getDimensionPixelOffset(R.styleable.RockerView_areaRadius, DEFAULT_AREA_RADIUS);
        showLeft = typedArray.getBoolean(R.styleable.RockerView_rockershowleft, false);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRocker(canvas);
    }

    /**
     * There are two modes. While touching, it draws the overturn button, then the frame once
     * dragging, then the knob. Otherwise it draws the idle background and the center icon. The
     * paint color is reset to opaque white before bitmaps so they draw without a tint.
     */
    private void drawRocker(Canvas canvas) {
        mRockerPaint.setColor(0xFFFFFFFF);
        if (isTouching) {
            if (showLeft) {
                // The button becomes visible within 15 degrees of its direction, which is wider
                // than the 5-degree band that onTouchEvent needs to mark it selected.
                if (angle >= 0 && angle < 15 || angle > 345 && angle <= 360) {
                    if (isSelectOverturn) {
                        // The button's right edge sits 170 dp right of the center; its x and y
                        // offsets come from the unselected bitmap's size.
                        canvas.drawBitmap(btmoverturnselect, mCenterPoint.x + dip2px(170) - btmoverturn.getWidth(), mCenterPoint.y - btmoverturn.getHeight() / 2, mRockerPaint);
                    } else {
                        canvas.drawBitmap(btmoverturn, mCenterPoint.x + dip2px(170) - btmoverturn.getWidth(), mCenterPoint.y - btmoverturn.getHeight() / 2, mRockerPaint);
                    }
                }
            } else {
                if (angle > 165 && angle < 195) {
                    if (isSelectOverturn) {
                        // Here the button's left edge sits 170 dp left of the center.
                        canvas.drawBitmap(btmoverturnselect, mCenterPoint.x - dip2px(170), mCenterPoint.y - btmoverturn.getHeight() / 2, mRockerPaint);
                    } else {
                        canvas.drawBitmap(btmoverturn, mCenterPoint.x - dip2px(170), mCenterPoint.y - btmoverturn.getHeight() / 2, mRockerPaint);
                    }
                }
            }
            if (isStartDrawing) {
                final Rect src = new Rect(0, 0, mRockerFrameBitmap.getWidth(), mRockerFrameBitmap.getHeight());
                // The frame's width is used for both dimensions, so the target is a square around
                // the center, grown by the knob radius on every side.
                final Rect dst = new Rect(
                        mCenterPoint.x - mRockerFrameBitmap.getWidth() / 2 - mRockerRadius,
                        mCenterPoint.y - mRockerFrameBitmap.getWidth() / 2 - mRockerRadius,
                        mCenterPoint.x + mRockerFrameBitmap.getWidth() / 2 + mRockerRadius,
                        mCenterPoint.y + mRockerFrameBitmap.getWidth() / 2 + mRockerRadius
                );
                canvas.save();
                // Rotating by angle - 180 leaves the bitmap unrotated when dragging straight left;
                // dragging right turns it half a turn.
                canvas.rotate((float) (angle) - 180, mCenterPoint.x, mCenterPoint.y);
                canvas.drawBitmap(mRockerFrameBitmap, src, dst, mRockerPaint);
                canvas.restore();
            }
            mRockerPaint.setColor(mRockerColor);
            canvas.drawCircle(mRockerPosition.x, mRockerPosition.y, mRockerRadius, mRockerPaint);
        } else {
            drawAreaBackgroun(canvas);
            final Rect src = new Rect(0, 0, mRockerCenterBitmap.getWidth(), mRockerCenterBitmap.getHeight());
            final Rect dst = new Rect(
                    mCenterPoint.x - mRockerCenterBitmap.getWidth() / 2,
                    mCenterPoint.y - mRockerCenterBitmap.getHeight() / 2,
                    mCenterPoint.x + mRockerCenterBitmap.getWidth() / 2,
                    mCenterPoint.y + mRockerCenterBitmap.getHeight() / 2
            );
            mRockerPaint.setColor(0xFFFFFFFF);
            canvas.drawBitmap(mRockerCenterBitmap, src, dst, mRockerPaint);
        }
    }

    /**
     * The arrow images sit 30 dp from the center. Both side arrows use the left arrow's height,
     * and both vertical arrows use the top arrow's width.
     */
    private void drawAreaBackgroun(Canvas canvas) {
        mRockerPaint.setColor(mAreaColor);
        canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mAreaRadius, mRockerPaint);
        mRockerPaint.setColor(0xFFFFFFFF);
        try {
            float w1 = btmLN.getWidth();
            float h1 = btmLN.getHeight();
            float tw = btmTN.getWidth();
            float th = btmTN.getHeight();
            canvas.drawBitmap(btmLN, mCenterPoint.x - dip2px(30) - w1, mCenterPoint.y - h1 / 2, mRockerPaint);
            canvas.drawBitmap(btmTN, mCenterPoint.x - tw / 2, mCenterPoint.y - dip2px(30) - th, mRockerPaint);
            canvas.drawBitmap(btmRN, mCenterPoint.x + dip2px(30), mCenterPoint.y - h1 / 2, mRockerPaint);
            canvas.drawBitmap(btmBN, mCenterPoint.x - tw / 2, mCenterPoint.y + dip2px(30), mRockerPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Coordinates are stored before dispatch so the double-tap callback and the timer read the
     * latest position.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        moveX = event.getX();
        moveY = event.getY();
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping first makes a new press end any previous reporting, even when the press
                // is then rejected.
                stoptSendTimer();
                float length = getMoveLength(mOriginalPoint, new Point((int) moveX, (int) moveY));
                // This is integer math: with mAreaRadius 200 the limit is 300 px from home.
                // Returning false declines the rest of this gesture.
                if (length > mAreaRadius * 3 / 2) {
                    return false;
                }
                if (onRockerViewListener != null) {
                    onRockerViewListener.touchDown();
                }
                // The 50 px test is measured from home, not from the finger, so it checks whether
                // the tap lands on the idle center icon.
                isDoingDouble = length < 50;
                angle = 0;
                isTouching = true;
                isStartDrawing = false;
                isSelectOverturn = false;
                mCenterPoint.set((int) moveX, (int) moveY);
                mRockerPosition.set((int) moveX, (int) moveY);
                // A press on the center icon skips the redraw, so a possible double tap leaves the
                // idle image in place.
                if (!isDoingDouble) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the touch-down point, which is now mCenterPoint, not
                // from home.
                moveLength = getMoveLength(mCenterPoint, new Point((int) moveX, (int) moveY));
                if (moveLength > deadZoneLength) {
                    isStartDrawing = true;
                    isDoingDouble = false;
                }
                if (isDoingDouble || !isStartDrawing) {
                    return true;
                }

                // This call also updates angle and starts the timer, so the overturn test below
                // sees this move's angle.
                mRockerPosition = getRockerPositionPoint(mCenterPoint, new Point((int) moveX, (int) moveY), mAreaRadius, mRockerRadius);

                // The button is selected only in a ring between 120 dp and 170 dp out and within 5
                // degrees of its direction; anywhere else clears the selection.
                if (moveLength > dip2px(120) && moveLength < dip2px(170)) {
                    if (showLeft) {
                        if (angle > 355 || angle < 5) {
                            isSelectOverturn = true;
                        } else {
                            isSelectOverturn = false;
                        }
                    } else {
                        if (angle > 175 && angle < 185) {
                            isSelectOverturn = true;
                        } else {
                            isSelectOverturn = false;
                        }
                    }
                } else {
                    isSelectOverturn = false;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                stoptSendTimer();
                // Only a real lift can trigger the overturn action; a cancel merely resets the
                // state.
                if (event.getAction() == MotionEvent.ACTION_UP && isStartDrawing && isSelectOverturn) {
                    if (onRockerViewListener != null) {
                        onRockerViewListener.isSelectOverturn();
                    }
                }

                // A press rejected on ACTION_DOWN never set isTouching, so it produces no touchup.
                if (isTouching) {
                    if (onRockerViewListener != null) {
                        onRockerViewListener.touchup();
                    }
                }
                isTouching = false;
                isStartDrawing = false;
                isSelectOverturn = false;
                angle = 0;
                // The center returns home so the idle drawing and the next timer values start from
                // rest.
                mCenterPoint.set(mOriginalPoint.x, mOriginalPoint.y);
                mRockerPosition.set(mOriginalPoint.x, mOriginalPoint.y);
                invalidate();
                break;
        }
        return true;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stoptSendTimer();
    }

    /**
     * Repeated calls from each move are no-ops while a timer exists. Each tick converts the finger
     * offset into listener values. With mAreaRadius 200 the factor is 2000 / 400 = 5, so a finger
     * 100 px right of center sends cx = 500, and values clamp to ±2000 at two area radii. y is
     * flipped so up is positive. The fallback factor applies only to a zero radius, which would
     * otherwise divide by zero.
     */
    private void startSendTimer() {
        if (sendRockerDataTimer != null) return;
        startSend = true;
        sendRockerDataTimer = new RxTimer();
        sendRockerDataTimer.interval(30, new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                if (onRockerViewListener != null) {
                    int x = (int) (moveX - mCenterPoint.x);
                    int y = (int) (mCenterPoint.y - moveY);
                    int cx, cy;
                    if (mAreaRadius == 0) {
                        cx = (int) (x * (4000f / 650f));
                        cy = (int) (y * (4000f / 650f));
                    } else {
                        cx = (int) ((2000f / (mAreaRadius * 2)) * x);
                        cy = (int) ((2000f / (mAreaRadius * 2)) * y);
                    }
                    if (cx > 2000) cx = 2000;
                    if (cx < -2000) cx = -2000;
                    if (cy > 2000) cy = 2000;
                    if (cy < -2000) cy = -2000;
                    // The last matching band wins. Inside the dead zone both axes are zero. Near
                    // vertical (86 to 94 or 266 to 274) cx is dropped, and near horizontal cy is
                    // dropped. For example, angle 92 keeps only cy.
                    if (moveLength < deadZoneLength) {
                        cx = 0;
                        cy = 0;
                    } else if (angle > 90 - deadZoneAngle && angle < 90 + deadZoneAngle) {
                        cx = 0;
                    } else if (angle > 180 - deadZoneAngle && angle < 180 + deadZoneAngle) {
                        cy = 0;
                    } else if (angle > 270 - deadZoneAngle && angle < 270 + deadZoneAngle) {
                        cx = 0;
                    } else if (angle > 360 - deadZoneAngle || angle < 0 + deadZoneAngle) {
                        cy = 0;
                    }
                    onRockerViewListener.angle(cx, cy, startSend);
                }
            }
        });
    }

    /**
     * The final (0, 0, false) report is sent only if a timer was running, so the listener gets one
     * stop signal per reporting session.
     */
    private void stoptSendTimer() {
        startSend = false;
        if (sendRockerDataTimer != null) {
            if (onRockerViewListener != null) onRockerViewListener.angle(0, 0, startSend);
            sendRockerDataTimer.cancel();
        }
        sendRockerDataTimer = null;
    }

    private float getMoveLength(Point point1, Point point2) {
        float dx = point2.x - point1.x;
        float dy = point2.y - point1.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Computes the angle from acos of the normalized x offset, negated when the touch is above the
     * center. A touch 100 px straight up gives -90 degrees, which becomes 270. The knob follows
     * the finger while it fits inside the area; otherwise it is pinned at regionRadius -
     * rockerRadius along the same direction. With 200 and 50, a touch 300 px right lands the knob
     * 150 px right.
     */
    private Point getRockerPositionPoint(Point mCenterPoint, Point touchPoint, float regionRadius, float rockerRadius) {
        float x = (float) (touchPoint.x - mCenterPoint.x);
        float y = (float) (touchPoint.y - mCenterPoint.y);
        float xie = (float) Math.sqrt(x * x + y * y);
        float cos = x / xie;
        double radian = Math.acos(cos) * ((touchPoint.y < mCenterPoint.y) ? -1 : 1);
        angle = radian2Angle(radian);
        startSendTimer();
        if (xie + rockerRadius <= regionRadius) {
            return touchPoint;
        } else {
            int x2 = (int) (mCenterPoint.x + (regionRadius - rockerRadius) * Math.cos(radian));
            int y2 = (int) (mCenterPoint.y + (regionRadius - rockerRadius) * Math.sin(radian));
            return new Point(x2, y2);
        }
    }

    /**
     * Rounds to whole degrees and shifts negatives up by 360, so -45 becomes 315.
     */
    private double radian2Angle(double radian) {
        double angle = Math.round(180 * radian / Math.PI);
        if (angle < 0) {
            angle = 360 + angle;
        }
        return angle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.viewWidth = measureWidth(widthMeasureSpec);
        this.viewHeight = measureHeight(heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);
        // During a touch mCenterPoint follows the finger, so a layout pass must not move it back
        // to home.
        if (!isTouching) {
            initData();
        }
    }


    /**
     * Home sits 2 * mAreaRadius + 34 dp from the chosen edge, centered vertically. With radius 200
     * and density 2 that is 468 px from the edge.
     */
    private void initData() {
        if (showLeft) {
            mCenterPoint.set(mAreaRadius * 2 + dip2px(34), viewHeight / 2);
            mOriginalPoint.set(mAreaRadius * 2 + dip2px(34), viewHeight / 2);
        } else {
            mCenterPoint.set(viewWidth - mAreaRadius * 2 - dip2px(34), viewHeight / 2);
            mOriginalPoint.set(viewWidth - mAreaRadius * 2 - dip2px(34), viewHeight / 2);
        }
    }

    /**
     * AT_MOST takes the larger of the offered size and the minimum, so the view fills whatever
     * width its parent offers.
     */
    private int measureWidth(int measureSpec) {
        int mMeasureWidth;
        int mMode = MeasureSpec.getMode(measureSpec);
        int mSize = MeasureSpec.getSize(measureSpec);
        int mPadding = getPaddingLeft() + getPaddingRight();
        switch (mMode) {
            case MeasureSpec.EXACTLY:
                mMeasureWidth = mSize;
                break;
            case MeasureSpec.AT_MOST:
                mMeasureWidth = Math.max(mPadding + getSuggestedMinimumWidth(), mSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                mMeasureWidth = mPadding + getSuggestedMinimumWidth();
                break;

        }
        return mMeasureWidth;
    }

    private int measureHeight(int measureSpec) {
        int mMeasureHeight;
        int mMode = MeasureSpec.getMode(measureSpec);
        int mSize = MeasureSpec.getSize(measureSpec);
        int mPadding = getPaddingBottom() + getPaddingTop();
        switch (mMode) {
            case MeasureSpec.EXACTLY:
                mMeasureHeight = mSize;
                break;
            case MeasureSpec.AT_MOST:
                mMeasureHeight = Math.max(mPadding + getSuggestedMinimumHeight(), mSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                mMeasureHeight = mPadding + getSuggestedMinimumHeight();
                break;
        }
        return mMeasureHeight;
    }

    /**
     * The +0.5 rounds to the nearest pixel: 30 dp at density 2.75 is 82.5 + 0.5, which truncates
     * to 83.
     */
    private int dip2px(int dpValue) {
        if (mContext == null) {
            return dpValue;
        }
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * angle receives clamped values in [-2000, 2000] with positive y meaning up; its startSend
     * flag is false only on the final zero report.
     */
    public interface OnRockerViewListener {
        void angle(int x, int y, boolean startSend);

        void touchDown();

        void touchup();

        void doubleClick();

        void isSelectOverturn();
    }

    private OnRockerViewListener onRockerViewListener;

    public void setOnRockerViewListener(OnRockerViewListener onRockerViewListener) {
        this.onRockerViewListener = onRockerViewListener;
    }
}
