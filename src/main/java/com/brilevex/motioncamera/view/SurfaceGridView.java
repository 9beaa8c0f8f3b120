/*
 * Overlays a video surface with a composition grid, an animated tap-to-focus ring and a tracking
 * rectangle the user drags out, and converts between view pixels, surface pixels, video pixels and
 * a fixed 426x240 tracking space. Touches flow through onTouchEvent into two gesture detectors; a
 * tap becomes a focus request through sendFocus, and a large enough drag becomes a rectangle
 * handed to the listener by trackCoordinate_grid. Tracking results come back through the three
 * trackFrame overloads, which map them into trackingRectF and schedule a redraw. Sizes are read at
 * call time from the Communication singleton and display options from the MotioncameraAccount
 * settings. The setTracking, initTracking and closeTracking calls gate what is drawn and which
 * string messages are accepted.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.codeModel.TrackObject;
import com.brilevex.motioncamera.communication.Communication;

import java.math.BigDecimal;

public class SurfaceGridView extends View {

    private static final String TAG = "SurfaceGridView";
    /**
     * Semicolon-separated fields of the latest string tracking message.
     */
    private String[] trackData;
    /**
     * Reused buffer holding the text after ':' for each field; it only grows, so a field without
     * ':' keeps the value left by an earlier message.
     */
    private String[] trackValue;

    /**
     * Centre of the focus ring in view pixels, taken from the last single tap.
     */
    private float focusX,focusY;
    /**
     * True from a tap until a focus result arrives; both focusResultReturn overloads do nothing
     * unless it is set.
     */
    private boolean foucusDrawing = false;
    /**
     * Frames left to show the static result ring; drawFocus decrements it once per draw and stops
     * redrawing at zero.
     */
    private int focusStopCount;
    /**
     * True while the pulsing ring is animating; drawFocus keeps rescheduling itself while it is
     * set.
     */
    private boolean foucusStart = false;
    /**
     * Pulse direction: true grows the ring, false shrinks it; flipped each time focusCount passes
     * focusTotalCount.
     */
    private boolean zoomFousc = false;
    private boolean foucusResultSucceed = false;
    private int focusCount = 0;
    private  static final int focusTotalCount = 50;
    /**
     * Scratch value used only to round scale factors to three decimals.
     */
    private BigDecimal bigDecimal;

    private float videoWidth,videoHeight;//视频宽高
    private float surfaceWidth,surfaceHeight;//surface宽高
    private float renderMarginLeft,renderMarginTop;//surface左边距和底边距(不使用)
    private float scaleX,scaleY;//surface/video的比例
    private float resultWidth,resultHeight;//surfaceView显示视频画面的宽高
    /**
     * Half the difference between a larger displayed size and a smaller one, added to or
     * subtracted from coordinates to undo centring.
     */
    private int offestHeight,offsetWidth;//surfaceView显示视频画面宽高超过用户显示宽高的一半

    private Paint paintGrid, painTrack;
    private GestureDetector gestureDetector;

    private RectF rectF;
    private float trackLeft,trackTop,trackWidth,trackHeight;
    private float endX, endY, downX, downY;
    /**
     * Set when a second finger lands; stops ACTION_MOVE from resizing the rectangle until the next
     * ACTION_DOWN.
     */
    private boolean cancleDrawTrackFram;
    /**
     * When true, trackFrame(String) ignores incoming messages.
     */
    private boolean isCleanTrack;//初始化失败，不保存框

    /**
     * Area of the selfie-mode switch button; a touch that starts inside it is not consumed here.
     */
    private RectF forwardRectF;//自拍模式转换按钮所占位置区域
    /**
     * Rectangle drawn from tracking results; trackCoordinate_grid also fills it with 426x240
     * coordinates before passing it to the listener.
     */
    private RectF trackingRectF;
    private boolean isTracking;//是否状态为跟踪状态
    /**
     * Values outside 0 to 4 draw nothing; 2 and 4 can only be set through setGridType.
     */
    private int gridType = 0;//网格的显示状态(0表示未显示，1表示井字格,2表示斜线,3表示井字格与斜线,4表示圆)

    private Paint paintFocus;
    /**
     * Length of each yellow corner bracket; a box narrower or shorter than twice this gets only
     * the faint outline.
     */
    private final int frameleng = dip2px(20);

    /**
     * Size from onMeasure, used by the grid and by the focus ring radius.
     */
    private int width;
    private int height;
    private int textx = 500;
    private int texty = 500;
    private int textwidth = 500;
    private int textheight = 500;
    /**
     * Counts "f:0" fields across string messages; reset only by initTracking or closeTracking on
     * status "0".
     */
    private int trackFailCount;//跟踪失败次数
    /**
     * Factors into the 426x240 tracking space; onMeasure sets them from the view size and the
     * tracking methods overwrite them from the video size.
     */
    private float proportion_width,proportion_height;//src/dest的比例

    private Context mContext;
    /**
     * The four sizes below are used only by sendFocus and must be set before a tap gives useful
     * coordinates.
     */
    private int playVideoWidth;//播放视频的宽
    private int playVideoHeight;//播放视频的高
    private int oldDisplayWidth;//显示的宽
    private int oldDisplayHeight;//显示的高

    private SurfaceGridViewLisener surfaceGridViewLisener;
    private String temps []; //切割后的键值对

    /**
     * Every callback is invoked only after a null check, so leaving the listener unset silently
     * drops all events.
     */
    public interface SurfaceGridViewLisener {
        /**
         * Receives the tapped point converted by sendFocus into video pixels.
         */
        void onClick(int x,int y);
        void ontouch();
        void trackFailed();
        /**
         * Receives either surface-pixel coordinates or 426x240 tracking coordinates, depending on
         * the trackFromMobilePhone setting.
         */
        void trackCoordinate(RectF rectF);
        void trackDrawFailed();
        void trackInitFailed();
        void trackCloseFailed();
    }

    /**
     * Each constructor stores the context and then calls init, so paints and detectors exist
     * before the first draw or touch.
     */
    public SurfaceGridView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SurfaceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public SurfaceGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public SurfaceGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }


    /**
     * Creates the paints and both gesture detectors, then picks the starting grid from the saved
     * settings: plain grid wins over grid-plus-diagonals when both flags are set. Later setting
     * changes reach the view only through setGridType.
     */
    private void init() {
        paintGrid = new Paint();
        paintGrid.setColor(Color.WHITE);
        paintGrid.setAntiAlias(true);
        paintGrid.setStyle(Paint.Style.FILL_AND_STROKE);
        paintGrid.setStrokeWidth(1);

        paintFocus = new Paint();
        paintFocus.setColor(Color.WHITE);
        paintFocus.setAntiAlias(true);
        paintFocus.setStyle(Paint.Style.STROKE);
        paintFocus.setStrokeWidth(3);

        painTrack = new Paint();
        painTrack.setAntiAlias(true);
        painTrack.setStyle(Paint.Style.STROKE);
        // This colour is replaced on every box drawn by drawTrackFram, which sets its own colours
        // and widths.
        painTrack.setColor(Color.parseColor("#F8E71C"));
        painTrack.setStrokeWidth(3);

        rectF = new RectF();//跟踪框位置
        trackingRectF = new RectF();//来自车控的跟踪数据

        // The tap listener starts focus; the scale listener only accumulates a zoom factor.
        gestureDetector = new GestureDetector(mContext, new MyGestureDetector());//单击对焦
        mScaleDetector = new ScaleGestureDetector(mContext, mScaleListener); //触屏缩放(实现了缩放功能，但是不完善)

        /**
         * 初始化时设置网格显示样式
         */
        if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGridding) {
            setGridType(1);
        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGriddingAddDiagonal) {
            setGridType(3);
        } else {
            setGridType(0);
        }
    }

    /**
     * Stores any value and requests a redraw; drawGridLine decides what the value means.
     */
    public void setGridType(int gridType) {
        this.gridType = gridType;
        invalidate();
    }

    /**
     * Ends the pulse and shows a static ring, white on success and grey on failure. With
     * immediately set, focusStopCount is 0, so the next draw shows no ring at all; otherwise the
     * ring stays for 30 frames.
     */
    public void focusResultReturn(boolean result, boolean immediately) {
        if (!foucusDrawing) {
            return;
        }
        foucusDrawing = false;
        foucusResultSucceed = result;
        foucusStart = false;
        if (immediately) {
            focusStopCount = 0;
        } else {
            focusStopCount = 30;
        }
        invalidate();
    }

    /**
     * Always treated as success: the ring turns white and stays 30 frames, and the reported region
     * is stored.
     */
    public void focusResultReturn(int x, int y, int width, int height) {
        if (!foucusDrawing) {
            return;
        }
        foucusDrawing = false;
        foucusResultSucceed = true;
        foucusStart = false;
        focusStopCount = 30;
        textx = x;
        texty = y;
        textwidth = width;
        textheight = height;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event first, so taps and pinches are recognised whatever the
        // switch below returns.
        gestureDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        // Masking drops the pointer index bits so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // for any finger.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                cancleDrawTrackFram = false;
                //自拍模式时
                if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.selfieSwitch){
                    // In selfie mode the button area comes from Communication; returning false on
                    // a down inside it means this view receives none of the rest of that gesture.
                    forwardRectF = Communication.getInstance().forwardCanvasRectF;
                } else {
                    forwardRectF = null;
                }
                if (forwardRectF != null && event.getX() >= forwardRectF.left
                        && event.getX() <= forwardRectF.right
                        && event.getY() >= forwardRectF.top
                        && event.getY() <= forwardRectF.bottom) {
                    return false;
                }
                // Start points are clamped 30 px inside the view; for a width of 1080 an x of 1070
                // becomes 1050.
                downX = event.getX();
                if(downX < 30){
                    downX = 30;
                }else if(downX > getWidth() - 30){
                    downX = getWidth() - 30;
                }
                downY = event.getY();
                if(downY < 30){
                    downY = 30;
                }else if(downY > getHeight() - 30){
                    downY = getHeight() - 30;
                }
                // The box starts with zero size at the down point, and drawTrackFram skips
                // zero-size boxes, so nothing shows until the finger moves.
                endX = downX;
                endY = downY;
                rectF.left = downX;
                rectF.top = downY;
                rectF.right = downX;
                rectF.bottom = downY;
                invalidate();
                // With a listener attached the gesture is consumed here so the move and up events
                // keep arriving.
                if(surfaceGridViewLisener != null) {
                    surfaceGridViewLisener.ontouch();
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes a finger being lifted, so lifting one of two
                // fingers also clears the box and blocks further resizing.
                if(event.getPointerCount() > 1) {
                    rectF.left = 0;
                    rectF.top = 0;
                    rectF.right = 0;
                    rectF.bottom = 0;
                    postInvalidate();
                    cancleDrawTrackFram = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The end point is clamped like the start, then the corners are ordered so left is
                // never past right: down at (500,400) and move to (300,600) gives left 300, top
                // 400, right 500, bottom 600.
                if(!cancleDrawTrackFram) {
                    endX = event.getX();
                    endY = event.getY();
                    if(endX < 30) {
                        endX = 30;
                    }else if(endX > getWidth() - 30) {
                        endX = getWidth() - 30;
                    }
                    if(endY < 30) {
                        endY = 30;
                    }else if(endY > getHeight() - 30) {
                        endY = getHeight() - 30;
                    }


                    rectF.left = endX > downX ? downX :endX;
                    rectF.top = endY > downY ? downY :endY;
                    rectF.right = endX > downX ? endX :downX;
                    rectF.bottom = endY > downY ? endY :downY;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both sides must exceed 40 dp, about 120 px at density 3. After a two-finger
                // cancel endX and endY still hold the last single-finger values.
                if ((Math.abs(endX - downX) > dip2px(40)) && (Math.abs(endY - downY) > dip2px(40))) {
                    // Outside tracking mode a large box is not submitted, and drawTrackFram never
                    // shows it.
                    if(isTracking) {
                        rectF.left = endX > downX ? downX :endX;
                        rectF.top = endY > downY ? downY :endY;
                        rectF.right = endX > downX ? endX :downX;
                        rectF.bottom = endY > downY ? endY :downY;
                        trackCoordinate_grid();
                    }
                } else {
                    // A too-small box is cleared. Movement over 20 dp on either axis counts as a
                    // failed box and is reported in tracking mode; smaller movement is treated as
                    // a tap, which the gesture detector handles.
                    rectF.left = 0;
                    rectF.top = 0;
                    rectF.right = 0;
                    rectF.bottom = 0;
                    postInvalidate();
                    cancleDrawTrackFram = false;
                    if (Math.abs(endX - downX) > dip2px(20) || Math.abs(endY - downY) > dip2px(20)) {
                        if (surfaceGridViewLisener != null && isTracking) {
                            surfaceGridViewLisener.trackDrawFailed();
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Converts dp to pixels rounded to nearest: 40 dp at density 2.75 is 110 + 0.5, truncated to
     * 110. Without a context the dp value is returned unscaled.
     */
    private int dip2px(int dpValue) {
        Context context = getContext();
        if (context == null) {
            return dpValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Later layers paint over earlier ones: focus ring, drawn box, received box, then the grid on
     * top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFocus(canvas);
        drawTrackFram(canvas,rectF);
        drawTrackFram(canvas,trackingRectF);
        drawGridLine(canvas);
    }

    /**
     * While pulsing, focusCount runs 0 to 50 and then flips direction. For a height of 1200 the
     * shrinking phase goes from 1200/12 = 100 down to 90 and the growing phase from 90 up to 100.
     * Four 15 px ticks point inward from the circle, and a redraw is requested every 5 ms.
     */
    private void drawFocus(Canvas canvas) {
        if (foucusStart) {
            paintFocus.setColor(Color.GRAY);
            focusCount++;
            if (focusCount > focusTotalCount) {
                focusCount = 0;
                zoomFousc = !zoomFousc;
            }
            float radius;
            if (zoomFousc) {//out
                radius = height * 9f / 120 + (focusCount * 1.0f/focusTotalCount) * height / 120f;
            } else {//in
                radius = height / 12 - (focusCount * 1.0f/focusTotalCount) * height / 120f;
            }
            canvas.drawCircle(focusX, focusY, radius, paintFocus);
            canvas.drawLine(focusX - radius, focusY, focusX - radius + 15, focusY, paintFocus);
            canvas.drawLine(focusX, focusY - radius, focusX, focusY - radius + 15, paintFocus);
            canvas.drawLine(focusX + radius, focusY, focusX + radius - 15, focusY, paintFocus);
            canvas.drawLine(focusX, focusY + radius, focusX, focusY + radius - 15, paintFocus);
            postInvalidateDelayed(5);
        } else {
            // After a result the ring is drawn at the fixed radius height/12 for focusStopCount
            // frames; once the count reaches zero no redraw is scheduled and the ring disappears
            // on the next draw.
            if (foucusResultSucceed) {
                paintFocus.setColor(Color.WHITE);
            } else {
                paintFocus.setColor(Color.GRAY);
            }
            if (focusStopCount > 0) {
                float radius = height / 12;
                canvas.drawCircle(focusX, focusY, radius, paintFocus);
                canvas.drawLine(focusX - radius, focusY, focusX - radius + 15, focusY, paintFocus);
                canvas.drawLine(focusX, focusY - radius, focusX, focusY - radius + 15, paintFocus);
                canvas.drawLine(focusX + radius, focusY, focusX + radius - 15, focusY, paintFocus);
                canvas.drawLine(focusX, focusY + radius, focusX, focusY + radius - 15, paintFocus);
                focusStopCount--;
                postInvalidateDelayed(5);
            }
        }
    }

    /**
     * 画跟踪框
     * @param canvas
     * @param rectF
     */
    private void drawTrackFram(Canvas canvas,RectF rectF) {
        // Boxes are drawn only when non-empty and in tracking mode. A faint rounded outline is
        // always drawn, and yellow corner brackets are added only when both sides are at least 2 *
        // frameleng.
        if(rectF.width() != 0&&rectF.height() != 0&&isTracking) {
            painTrack.setStyle(Paint.Style.STROKE);
            // Colours are parsed on every draw and the shared paint is changed in place, so each
            // box sets every property it needs.
            painTrack.setColor(Color.parseColor("#33ffffff"));//透明白色边框
            painTrack.setStrokeWidth(1.5f);
            canvas.drawRoundRect(rectF, 8,8, painTrack);  //圆角矩形框
            painTrack.setStrokeWidth(5);
            painTrack.setColor(Color.parseColor("#F8E71C"));
            if(Math.abs(rectF.right - rectF.left) < frameleng * 2 || Math.abs(rectF.bottom - rectF.top) < frameleng * 2) {
                return;
            }

            // Each path draws one corner: a straight run of frameleng, a 3 px curve round the
            // corner, then a run along the other side.
            Path path = new Path();
            path.moveTo(rectF.right - frameleng, rectF.top);
            path.lineTo(rectF.right - 3, rectF.top);
            path.quadTo(rectF.right - 3, rectF.top, rectF.right, rectF.top + 3);
            path.lineTo(rectF.right , rectF.top + frameleng);
            canvas.drawPath(path, painTrack);
            path.reset();

            path.moveTo(rectF.right - frameleng, rectF.bottom);
            path.lineTo(rectF.right - 3, rectF.bottom);
            path.quadTo(rectF.right - 3, rectF.bottom, rectF.right, rectF.bottom - 3);
            path.lineTo(rectF.right , rectF.bottom - frameleng);
            canvas.drawPath(path, painTrack);
            path.reset();

            path.moveTo(rectF.left, rectF.bottom - frameleng);
            path.lineTo(rectF.left, rectF.bottom - 3);
            path.quadTo(rectF.left, rectF.bottom - 3, rectF.left + 3, rectF.bottom);
            path.lineTo(rectF.left + frameleng , rectF.bottom);
            canvas.drawPath(path, painTrack);
            path.reset();

            path.moveTo(rectF.left, rectF.top + frameleng);
            path.lineTo(rectF.left, rectF.top + 3);
            path.quadTo(rectF.left, rectF.top + 3, rectF.left + 3, rectF.top);
            path.lineTo(rectF.left + frameleng , rectF.top);
            canvas.drawPath(path, painTrack);
        }
        }

    /**
     * 初始化跟踪
     */
    public void initTracking(String trackStatus) {
        // Calling setTracking with the current value clears both boxes and resets isCleanTrack
        // before the status decides it. Status "0" accepts messages and resets the failure count;
        // any other value blocks messages and reports failure. trackStatus must not be null.
        setTracking(isTracking);
        if (trackStatus.equals("0")) {
            isCleanTrack = false;
            trackFailCount = 0;
        } else {
            isCleanTrack = true;
            if (null != surfaceGridViewLisener) {
                surfaceGridViewLisener.trackInitFailed();
            }
        }
    }

    /**
     * 关闭跟踪
     */
    public void closeTracking(String stopStatus) {
        // Status "0" means tracking stopped, so further messages are blocked and the failure count
        // is reset; any other status leaves messages flowing and reports the failure. stopStatus
        // must not be null.
        setTracking(isTracking);
        if (stopStatus.equals("0")) {
            isCleanTrack = true;
            trackFailCount = 0;
        } else {
            isCleanTrack = false;
            if (null != surfaceGridViewLisener) {
                surfaceGridViewLisener.trackCloseFailed();
            }
        }
    }

    /**
     * 设置是否状态为跟踪状态
     * @param isTracking:true状态为跟踪,flase状态为普通浏览模式
     */
    public void setTracking(boolean isTracking) {
        // Every call clears both boxes, including the user's box, and blocks string messages
        // whenever tracking is off.
        this.isTracking = isTracking;
        isCleanTrack = !isTracking;
        rectF.left = 0;
        rectF.top = 0;
        rectF.right = 0;
        rectF.bottom = 0;
        trackingRectF.set(0,0,0,0);
        invalidate();
    }

    public boolean getTracking() {
        return isTracking;
    }

    /**
     * 用户设置绘制跟踪框的坐标点
     */
    private void trackCoordinate_grid() {
        surfaceWidth = Communication.getInstance().renderWidth;
        surfaceHeight = Communication.getInstance().renderHeight;
        videoWidth = Communication.getInstance().videoWidth;
        videoHeight = Communication.getInstance().videoHeight;

        if(videoWidth == 0 || videoHeight == 0||surfaceWidth == 0||surfaceHeight == 0) {
            setTracking(isTracking);
            isCleanTrack = true;
            if (null != surfaceGridViewLisener) {
                surfaceGridViewLisener.trackInitFailed();
            }
            Log.e(TAG, "trackCoordinate_grid: videoWidth = "+videoWidth+" , videoHeight = "+videoHeight+" , surfaceWidth = "+surfaceWidth+" , surfaceHeight = "+surfaceHeight);
            return;
        }

        //跟踪坐标系(426x240)与视频原始宽高的比例   dest / src
        proportion_width = 426 / videoWidth;
        // For 1920x1080 video these give about 0.2219 and 0.2222.
        proportion_height = 240 / videoHeight;

        Log.d(TAG, "trackCoordinate_grid: "+ MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.trackFromMobilePhone);
        /**
         * 采用手机识别跟踪时，跟踪框的位置是surface的偏移+手动选择的位置
         */
        if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.trackFromMobilePhone) {
            // In phone tracking the box is only shifted from view to surface pixels: a 2400 px
            // surface in a 2340 px view gives offsetWidth 30. trackingRectF is cleared so only the
            // user's box stays on screen.
            offsetWidth = (int)((surfaceWidth - getWidth()) / 2f);
            offestHeight = (int)((surfaceHeight - getHeight()) / 2f);
            RectF mobileRectF = new RectF();
            mobileRectF.left = rectF.left + offsetWidth;
            mobileRectF.top = rectF.top + offestHeight;
            mobileRectF.right = rectF.right + offsetWidth;
            mobileRectF.bottom = rectF.bottom + offestHeight;
            if(null != surfaceGridViewLisener) {
                surfaceGridViewLisener.trackCoordinate(mobileRectF);
            }
            trackingRectF.set(0, 0, 0, 0);
            postInvalidate();
            return;
        }

        /**
         * resultWidth:surfaceView显示视频画面实际宽度
         * videoWidth:视频画面宽度
         * surfaceWidth:surfaceView显示的宽度
         *
         * resultHeight:surfaceView显示视频画面实际高度
         * videoHeight:视频画面高度
         * surfaceHeight:surfaceView显示的高度
         *
         * OffsetWidth：显示画面与surfaceView宽度之差的一半
         * OffestHeight：显示画面与surfaceView高度之差的一半
         *
         * 显示视频画面宽高大于SurfaceView显示的宽高
         */
        if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen) {

            // Full screen scales the video to cover the surface. Video 1920x1080 on a 2400x1080
            // surface: resultHeight = 2400*1080/1920 = 1350, which is not below 1080, so the
            // result is 2400x1350 with offsets 0 and 135.
            if (videoWidth > videoHeight) {   //横屏情况
                resultHeight = surfaceWidth * videoHeight / videoWidth;
                resultWidth = surfaceWidth;
                if (resultHeight < surfaceHeight) {
                    resultHeight = surfaceHeight;
                    resultWidth = videoWidth * surfaceHeight / videoHeight;
                }
            } else {
                resultWidth = videoWidth * surfaceHeight / videoHeight;
                resultHeight = surfaceHeight;
                if(resultWidth < surfaceWidth) {
                    resultWidth = surfaceWidth;
                    resultHeight = videoHeight * surfaceWidth / videoWidth;
                }
            }
            offsetWidth = (int) ((resultWidth - surfaceWidth) / 2f);  //显示画面与surfaceView宽度之差的一半
            offestHeight = (int) ((resultHeight - surfaceHeight) / 2f);  //offsetY

            // Continuing the example, scaleX = 1920/2400 = 0.800 and scaleY = 1080/1350 = 0.800
            // after rounding to three places.
            bigDecimal = new BigDecimal(Communication.getInstance().videoWidth * 1f / resultWidth); //视频画面实际宽度
            scaleX = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();

            bigDecimal = new BigDecimal(Communication.getInstance().videoHeight * 1f / resultHeight); //视频画面实际高度
            scaleY = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();

            // The point (1200,540) maps to 1200*0.8*0.2219 ≈ 213 and (540+135)*0.8*0.2222 ≈ 120,
            // the centre of the 426x240 space.
            trackingRectF.left = ((rectF.left + offsetWidth) * scaleX * proportion_width);
            trackingRectF.top = ((rectF.top + offestHeight) * scaleY * proportion_height);
            trackingRectF.right = ((rectF.right + offsetWidth) * scaleX * proportion_width);
            trackingRectF.bottom = ((rectF.bottom + offestHeight) * scaleY * proportion_height);
            if (null != surfaceGridViewLisener) {
                surfaceGridViewLisener.trackCoordinate(trackingRectF);
            }
        }else{
            // Without full screen the offsets are stored, while the box is scaled straight from
            // view coordinates by the video-to-view ratio and the tracking-space factors.
            offsetWidth = (int)((surfaceWidth - getWidth()) / 2f);
            offestHeight = (int)((surfaceHeight - getHeight()) / 2f);

            bigDecimal = new BigDecimal(Communication.getInstance().videoWidth / getWidth());
            scaleX = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();

            bigDecimal = new BigDecimal(Communication.getInstance().videoHeight / getHeight());
            scaleY = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();

            trackingRectF.left = ( rectF.left * scaleX * proportion_width );
            trackingRectF.top = ( rectF.top * scaleY * proportion_height);
            trackingRectF.right = (  rectF.right * scaleX * proportion_width);
            trackingRectF.bottom = (  rectF.bottom  * scaleY * proportion_height);
            if (null != surfaceGridViewLisener) {
                surfaceGridViewLisener.trackCoordinate(trackingRectF);
            }
        }
    }

    /**
     * 车控识别回调的跟踪数据
     * @param trackObject:跟踪对象的封装
     * @param scale：src/dest的比例
     */
    public void trackFrame(TrackObject trackObject , float scale) {
        if(trackObject == null||scale == 0) {
            Log.e(TAG, "trackFrame: trackObject = "+trackObject+" , frameScale = "+scale );
            return;
        }

        Log.d(TAG, "trackFrame: trackObject.toString() = "+ trackObject.toString() );

        surfaceWidth = Communication.getInstance().renderWidth;
        surfaceHeight = Communication.getInstance().renderHeight;
        videoWidth = Communication.getInstance().videoWidth;
        videoHeight = Communication.getInstance().videoHeight;

        offsetWidth = (int)((surfaceWidth - getWidth()) / 2f);
        offestHeight = (int)((surfaceHeight - getHeight()) / 2f);

        if(videoWidth == 0 || videoHeight == 0||surfaceWidth == 0||surfaceHeight == 0) {
            Log.e(TAG, "trackFrame: videoWidth = "+videoWidth+" , videoHeight = "+videoHeight+" , surfaceWidth = "+surfaceWidth+" , surfaceHeight = "+surfaceHeight);
            return;
        }
        trackingRectF.left = (trackObject.x - trackObject.width/2f)/ scale - offsetWidth;
        trackingRectF.top = (trackObject.y - trackObject.height/2f)/ scale- offestHeight;
        trackingRectF.right = (trackObject.x + trackObject.width/2f)/ scale - offsetWidth;
        trackingRectF.bottom = (trackObject.y + trackObject.height/2f)/ scale - offestHeight;

        Log.d(TAG, "trackFrame222: " + trackingRectF.toString());

        postInvalidate();

        if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen) {
            if (videoWidth > videoHeight) {
                resultHeight = surfaceWidth * videoHeight / videoWidth;
                resultWidth = surfaceWidth;
                if(resultHeight < surfaceHeight) {
                    resultHeight = surfaceHeight;
                    resultWidth = videoWidth * surfaceHeight / videoHeight;
                }
            } else {
                resultWidth = videoWidth * surfaceHeight / videoHeight;
                resultHeight = surfaceHeight;
                if(resultWidth < surfaceWidth) {
                    resultWidth = surfaceWidth;
                    resultHeight = videoHeight * surfaceWidth / videoWidth;
                }
            }

            bigDecimal = new BigDecimal(videoWidth * 1f / resultWidth);
            scaleX = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            bigDecimal = new BigDecimal(videoHeight * 1f / resultHeight);
            scaleY = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();

        } else {
            bigDecimal = new BigDecimal(videoWidth * 1f / getWidth());
            scaleX = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            bigDecimal = new BigDecimal(videoHeight * 1f / getHeight());
            scaleY = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
        }

    }

    /**
     * 车控的坐标系转换为本地的坐标系并绘制跟踪框
     * @param rectF:跟踪的属性
     */
    public void trackFrame(RectF rectF){
        if (rectF == null) {
            Log.e(TAG, "trackFrame: rectF = null");
            return;
        }
        surfaceWidth = Communication.getInstance().renderWidth;
        surfaceHeight = Communication.getInstance().renderHeight;
        offsetWidth = (int)((surfaceWidth - getWidth()) / 2f);
        offestHeight = (int)((surfaceHeight - getHeight()) / 2f);
        trackingRectF.left = rectF.left - offsetWidth;
        trackingRectF.top = rectF.top - offestHeight;
        trackingRectF.right = rectF.right - offsetWidth;
        trackingRectF.bottom = rectF.bottom - offestHeight;
        postInvalidate();

    }

    /**
     * 初始化跟踪框
     * @param message
     */
    public void trackFrame(final String message){
        /**
         * 根据跟踪框显示是否显示/隐藏
         */
        if(isCleanTrack) {
            android.util.Log.e(TAG, "trackFrame: isCleanTrack = true" );
            return;
        }
        if (TextUtils.isEmpty(message)) {
            Log.e(TAG, "trackFrame: message = " + message);
            return;
        }
            trackData = message.split(";");//切割
            if(trackData.length < 5) {
                Log.e(TAG, "trackFrame: trackData.length = " + trackData.length+" , trackMessage = "+message);
                return;
            }
            // The buffer is reallocated only when a message has more fields than any earlier one.
            if(trackValue == null||trackValue.length < trackData.length){
                trackValue = new String[trackData.length];
            }
            for(int i = 0;i < trackData.length;i++) {
                temps = trackData[i].split(":");
                if (temps.length > 1) {
                    trackValue[i] = temps[1];
                }
                // Failures add up across messages and are counted even when coordinates are still
                // drawn.
                if(trackData[i].trim().equals("f:0")) {        //f:0表示跟踪失败

                    trackFailCount ++;
                }
            }

            videoWidth = Communication.getInstance().videoWidth;
            videoHeight = Communication.getInstance().videoHeight;

            // These run before the zero check; float division by zero gives Infinity rather than
            // throwing, and the check then returns.
            proportion_width = 426/videoWidth;
            proportion_height = 240/videoHeight;

            // surfaceWidth and surfaceHeight are not read here; they keep the values from the last
            // trackCoordinate_grid or trackFrame call, and stay 0 if none ran, so the message is
            // dropped.
            if (videoWidth == 0 || videoHeight == 0 || surfaceWidth == 0 || surfaceHeight == 0) {
                Log.e(TAG, "trackFrame trackMessage: videoWidth = " + videoWidth + " , videoHeight = " + videoHeight + " , surfaceWidth = " + surfaceWidth + " , surfaceHeight = " + surfaceHeight);
                return;
            }

            if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen) {
                if (videoWidth > videoHeight) {   //横屏情况
                    resultHeight = surfaceWidth * videoHeight / videoWidth;
                    resultWidth = surfaceWidth;
                    if (resultHeight < surfaceHeight) {
                        resultHeight = surfaceHeight;
                        resultWidth = videoWidth * surfaceHeight / videoHeight;
                    }
                } else {
                    resultWidth = videoWidth * surfaceHeight / videoHeight;
                    resultHeight = surfaceHeight;
                    if(resultWidth < surfaceWidth) {
                        resultWidth = surfaceWidth;
                        resultHeight = videoHeight * surfaceWidth / videoWidth;
                    }
                }
                offsetWidth = (int) ((resultWidth - surfaceWidth) / 2f);
                offestHeight = (int) ((resultHeight - surfaceHeight) / 2f);

                if (resultWidth == 0 || resultHeight == 0) {
                    Log.e(TAG, "trackFrame: resultWidth = "+resultWidth+" , resultHeight = "+resultHeight );
                    return;
                }
                bigDecimal = new BigDecimal(Communication.getInstance().videoWidth * 1f / resultWidth);
                scaleX = bigDecimal.setScale(3,BigDecimal.ROUND_HALF_UP).floatValue();

                bigDecimal = new BigDecimal(Communication.getInstance().videoHeight * 1f / resultHeight);
                scaleY = bigDecimal.setScale(3,BigDecimal.ROUND_HALF_UP).floatValue();

                if(proportion_width == 0 || proportion_height == 0) {
                    Log.e(TAG, "trackFrame: proportion_width = "+proportion_width+" , proportion_height = "+proportion_height );
                    return;
                }
                if(scaleX == 0 || scaleY == 0) {
                    Log.e(TAG, "trackFrame: scaleX = "+scaleX+" , scaleY = "+scaleY );
                    return;
                }

                // Reverses the full-screen mapping: with the earlier example a left of 213 gives
                // 213/0.2219/0.8 ≈ 1200, and a top of 120 gives 675 - 135 = 540. Width and height
                // are only scaled, never offset.
                trackLeft = ((Float.parseFloat(trackValue[0])) / proportion_width/scaleX ) - offsetWidth ;
                trackTop = ((Float.parseFloat(trackValue[1])) / proportion_height/scaleY ) - offestHeight;
                trackWidth = ((Float.parseFloat(trackValue[2])) / proportion_width/scaleX );
                trackHeight = ((Float.parseFloat(trackValue[3])) / proportion_height/scaleY );

                trackingRectF.left = trackLeft;
                trackingRectF.top = trackTop;
                trackingRectF.right = trackLeft + trackWidth;
                trackingRectF.bottom = trackTop + trackHeight;
            }else {
                if (getWidth() == 0 || getHeight() == 0) {
                    Log.e(TAG, "trackFrame: getWidth() = "+getWidth()+" , getHeight() = "+getHeight() );
                    return;
                }
                bigDecimal = new BigDecimal(Communication.getInstance().videoWidth / getWidth());
                scaleX = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
                bigDecimal = new BigDecimal(Communication.getInstance().videoHeight / getHeight());
                scaleY = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();

                if(proportion_width == 0 || proportion_height == 0) {
                    Log.e(TAG, "trackFrame: proportion_width = "+proportion_width+" , proportion_height = "+proportion_height );
                    return;
                }


                if(scaleX == 0 || scaleY == 0) {
                    Log.e(TAG, "trackFrame: scaleX = "+scaleX+" , scaleY = "+scaleY );
                    return;
                }

                // Same inverse without centring offsets, using the video-to-view scale.
                trackLeft = (Float.parseFloat(trackValue[0])) / proportion_width/scaleX ;
                trackTop = (Float.parseFloat(trackValue[1])) / proportion_height/scaleY;
                trackWidth = (Float.parseFloat(trackValue[2]) ) / proportion_width/scaleX;
                trackHeight = (Float.parseFloat(trackValue[3])) / proportion_height/scaleY;

                trackingRectF.left = trackLeft;
                trackingRectF.top = trackTop;
                trackingRectF.right = trackLeft + trackWidth;
                trackingRectF.bottom = trackTop + trackHeight;
            }

            postInvalidate();
            // From the second counted failure on, the box just computed is still drawn once, then
            // later messages are blocked and the listener is told.
            if (trackFailCount >= 2) {
                isCleanTrack = true;
                if (null != surfaceGridViewLisener) {
                    surfaceGridViewLisener.trackFailed();
                }
            }
    }

    /**
     * 显示网格样式
     * @param canvas
     */
    private void drawGridLine(Canvas canvas) {
        switch (gridType) {
            case 0://not show
                break;
            case 1://井字格
                float points [] = new float[16];
                points [0] = (width / 3);
                points [1] = 0;
                points [2] = (width / 3);
                points [3] = height;

                points [4] = (width * 2 / 3);
                points [5] = 0;
                points [6] = (width * 2 / 3);
                points [7] = height;

                points [8] = (0);
                points [9] = (height / 3);
                points [10] = (width);
                points [11] = (height / 3);

                points [12] = (0);
                points [13] = (height * 2 / 3);
                points [14] = (width);
                points [15] = (height * 2 / 3);
                canvas.drawLines(points,paintGrid);
                break;
            case 2://斜线(斜X)
                canvas.drawLine(0,0,width,height,paintGrid);
                canvas.drawLine(width,0,0,height,paintGrid);
                break;
            case 3://井字格加斜线(斜X)
                canvas.drawLine(0,0,width,height,paintGrid);
                canvas.drawLine(width,0,0,height,paintGrid);

                float point2 [] = new float[16];
                point2 [0] = (width / 3);
                point2 [1] = 0;
                point2 [2] = (width / 3);
                point2 [3] = height;

                point2 [4] = (width * 2 / 3);
                point2 [5] = 0;
                point2 [6] = (width * 2 / 3);
                point2 [7] = height;

                point2 [8] = (0);
                point2 [9] = (height / 3);
                point2 [10] = (width);
                point2 [11] = (height / 3);

                point2 [12] = (0);
                point2 [13] = (height * 2 / 3);
                point2 [14] = (width);
                point2 [15] = (height * 2 / 3);
                canvas.drawLines(point2,paintGrid);
                break;
            case 4://圆,十字
                // The radii 80 and 15 are raw pixels, not dp. The style is restored afterwards so
                // the other grid types keep FILL_AND_STROKE.
                paintGrid.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(width / 2,height / 2,80,paintGrid);
                paintGrid.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(width / 2,height / 2,15,paintGrid);
                break;
            default:
                break;
        }
    }

    /**
     * A single tap restarts the pulse from its shrinking phase and sends the point for focus. The
     * same tap also runs through onTouchEvent, where its small movement only clears the box.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            foucusStart = true;
            foucusDrawing = true;
            focusX = e.getX();
            focusY = e.getY();
            zoomFousc = false;
            focusCount = 0;
            invalidate();
            sendFocus(focusX, focusY);
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Converts a tap in display pixels into video pixels using the sizes given to the setters. In
     * full screen the video covers the display, so the overflowing axis gets a centring offset;
     * otherwise both axes are scaled directly.
     */
    private void sendFocus(float x, float y) {
        int focusX;
        int focusY;

        if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen) {
            int videoWidth = playVideoWidth;
            int videoHeight = playVideoHeight;
            int displayWidth = oldDisplayWidth;
            int displayHeight = oldDisplayHeight;
            float videoRatio = videoWidth * 1f / videoHeight;
            float dispRatio = displayWidth * 1f / displayHeight;
            // The aspect ratios are compared as exact floats; any difference selects one of the
            // cropped branches.
            if(videoRatio == dispRatio) {
                focusX = (int) (x * videoWidth * 1f / displayWidth);
                focusY = (int) (y * videoHeight * 1f / displayHeight);
            }else if(videoRatio > dispRatio){
                // The video is wider than the display, so it is stretched to the display height
                // and cropped at the sides; the offset is computed in integer arithmetic before
                // becoming a float.
                int extendWidth = (int)(videoRatio * displayHeight);
                float offset = (extendWidth - displayWidth) / 2;
                focusX = (int) ((x + offset) * videoWidth * 1f / extendWidth);
                focusY = (int) (y * videoHeight * 1f / displayHeight);
            }else{
                // The video is taller than the display. Video 1920x1080 on a 2400x1080 display
                // gives extendHigh 1350 and offset 135, so a tap at (1200,540) becomes (960,
                // (540+135)*1080/1350 = 540).
                int extendHigh = (int)(displayWidth * videoHeight * 1f / videoWidth * 1f);
                float  offset = (extendHigh - displayHeight) / 2;
                focusX = (int) (x * videoWidth * 1f / displayWidth);
                focusY = (int) ((y + offset) * videoHeight * 1f / extendHigh);
            }

        }else{
            focusX = (int) (x * this.playVideoWidth * 1f / oldDisplayWidth);
            focusY = (int) (y * this.playVideoHeight * 1f / oldDisplayHeight);
        }

        if (null != surfaceGridViewLisener) {
            surfaceGridViewLisener.onClick(focusX,focusY);
        }
    }

    /**
     * Stores the measured size for the grid and focus ring and sets the tracking-space factors
     * from it; the tracking methods later replace those factors using the video size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = measureWidth(widthMeasureSpec);
        height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        proportion_width = 426f/width;
        proportion_height = 240f/height;
    }

    /**
     * EXACTLY returns the spec size; AT_MOST returns the larger of padding plus minimum width and
     * the spec size, so it fills the space offered; UNSPECIFIED returns padding plus minimum
     * width.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        result = getPaddingLeft() + getPaddingRight();
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result += getSuggestedMinimumWidth();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.max(result, size);
            }
        }
        return result;
    }

    /**
     * Same rules as measureWidth, applied to height with top and bottom padding.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        result = getPaddingBottom() + getPaddingTop();
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result += getSuggestedMinimumHeight();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.max(result, size);
            }
        }
        return result;
    }

    /**
     * Fed every touch event from onTouchEvent; each step's factor is multiplied into mScale, and
     * nothing in this view reads it beyond the log.
     */
    private ScaleGestureDetector mScaleDetector;
    private float mScale = 1.0f;
    private ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            //标记缩放中
            float scaleFactor = detector.getScaleFactor();
            // NaN or infinite factors are skipped so mScale cannot become unusable; returning
            // false keeps the detector comparing against its previous baseline.
            if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                return false;
            // Returning true below makes the detector report each later factor relative to this
            // event, so multiplying the steps together gives the total pinch.
            mScale *= scaleFactor;

            Log.e(TAG, "onScale: mScale ="+mScale+",scaleFactor ="+scaleFactor);
            return true;
        }

        // Returning true lets the detector go on to report scale steps for this gesture.
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            //标记开始缩放
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            //标记缩放结束
        }
    };

    /**
     * The four setters below only store sizes; sendFocus reads them on each tap, so they must be
     * set before focus coordinates make sense.
     */
    public void setOldDisplayWidth(int oldDisplayWidth) {
        this.oldDisplayWidth = oldDisplayWidth;
    }

    public void setOldDisplayHeight(int oldDisplayHeight) {
        this.oldDisplayHeight = oldDisplayHeight;
    }

    public void setPlayVideoWidth(int playVideoWidth) {
        this.playVideoWidth = playVideoWidth;
    }

    public void setPlayVideoHeight(int playVideoHeight) {
        this.playVideoHeight = playVideoHeight;
    }

    /**
     * Passing null is allowed; every callback site checks for null.
     */
    public void setSurfaceGridViewLisener(SurfaceGridViewLisener surfaceGridViewLisener) {
        this.surfaceGridViewLisener = surfaceGridViewLisener;
    }

}
