package com.brilevex.motioncamera.communication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.view.Display;
import android.view.WindowManager;

import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.model.motioncamera.motioncameramodel.FirmWareVersionInfo;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.RxTimer;
import com.brilevex.common.utils.SharedPreferencesUtils;
import com.brilevex.common.utils.UrlUtils;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.BatterycapacityEvent;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.MyPoint;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.NetworkSwitcherEvent;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.SdstatusEvent;
import com.brilevex.motioncamera.oksocket.common.interfaces.utils.TextUtils;
import com.brilevex.motioncamera.parameter.ParseResult;
import com.brilevex.motioncamera.utils.MotionCameraUpdateUtils;
import com.brilevex.motioncamera.utils.ParameterListUtils;
import com.brilevex.motioncamera.utils.UtilFunction;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 通讯数据处理：发送指令并解析云台/相机的指令回复
 */
public class Communication {

    private static final String TAG = "Communication";
    /**
     * The single shared instance; getInstance creates it on first use and nothing in this class
     * replaces it afterwards.
     */
    private static Communication mHelper;
    public RectF forwardRectF;
    public RectF forwardDeviceRectF;
    public RectF forwardCanvasRectF;
    public String forwardVideoPath;
    public boolean IJKIsPreviewing;
    public boolean forwardIsVideo;

    public float videoWidth;
    public float videoHeight;
    public float renderDisplayWidth;
    public float renderDisplayHeight;
    public float renderWidth;
    public float renderHeight;
    public int screenRotation;
    public int phoneleve;
    public int phonelevestatus;

    /**
     * Application context stored by initContent; it stays null until then, which is why the
     * code-529 case and the gimbal reversal and reset cases check it before use, while the wifi
     * key and authentication parsers pass it straight to SharedPreferencesUtils.
     */
    private Context context;

    /**
     * 云台wifi验证状态
     */
    private boolean hasAuthenticationWifi;
    /**
     * Cleared by mainActivityCreate, mainActivityDestroy and wifiDissConect; nothing in this class
     * sets it to true.
     */
    public boolean isUpdating;
    /**
     * Plain shared flags with getters and setters; both are reset to false when the main activity
     * is created or destroyed.
     */
    private boolean leftBlurViewVisible;
    private boolean rightBlurViewVisible;
    /**
     * Set to true by parse_SP_GET_SYSTEM_TIME once the first time reply has been handled, and back
     * to false when authentication is cleared; while true, SP_GET_SYSTEM_TIME only re-posts its
     * event instead of querying the device.
     */
    public boolean hasInitSystemTime;

    /**
     * Counts server firmware requests; requestFirmwareInfo acts only while it is 0, and
     * mainActivityDestroy and wifiDissConect put it back to 0 so the next connection may ask
     * again.
     */
    private int requestSeverFirmWareVersionNum;

    /**
     * Set by parseSP_PUSH_PANO_NUM when a panorama run starts and cleared by preview stop and by
     * activity create and destroy; a panorama stop reply posts its file path only while it is
     * true.
     */
    private boolean needCompoundPicture;
    /**
     * Remaining panorama shots: SP_SET_PHOTO_RECORD_STATUS seeds it with the total for the current
     * angle, each pushed count overwrites it, and a panorama stop reply returns
     * CameraRecoderStatus to PictureInit only when it holds 1.
     */
    private int panoRemainPicture;

    /**
     * 手机屏幕宽高
     */
    private int screenWidth;
    /**
     * Screen size in pixels, filled by mainActivityCreate from the default display; both stay 0
     * until then.
     */
    private int screenHeight;

    /**
     * Cached event objects posted repeatedly instead of new ones, so a subscriber holding a
     * reference sees later updates; the SD and battery objects are dropped on destroy and wifi
     * loss and rebuilt lazily, while the track event, once created, is reused for every track-box
     * push.
     */
    private BatterycapacityEvent batterycapacityEvent;
    private SdstatusEvent sdstatusEvent;
    private BroadcastActionEvent trackActionEvent;
    /**
     * Polling timers owned by startElectricTimer and startMemoryTimer; each is null whenever no
     * timer is running, because the stop methods cancel and clear them.
     */
    private RxTimer electricTimer;
    private RxTimer memoryTimer;

    // 是否已获取云台固件版本
    private boolean hasGetDeviceVersion;
    /**
     * Set from the preview-allow push, true when its state is 0, and cleared on wifi loss.
     */
    public boolean yuntaiStopPushData;
    /**
     * Set only by a camera-attribute reply with Ret 0; within this class only ijkPreviewStop(true)
     * clears it. While false, sendOrder refuses every code outside its exempt list and
     * sendTrackOrder sends nothing.
     */
    public boolean hasInitCamera = false;
    /**
     * Already-fetched markers for the three video parameter sets and the photo set;
     * SP_GET_VEDIO_ATTR and SP_GET_PHOTO_ATTR skip the request while the matching flag is true,
     * and ijkPreviewStop(true) clears all four.
     */
    public boolean hasInitOrdinaryVideo = false;
    public boolean hasInitDelayVideo = false;
    public boolean hasInitSlowMotionVideo = false;
    public boolean hasInitPicture = false;
    private FirmWareVersionInfo yuntaifirmWareVersionInfo;
    private FirmWareVersionInfo latestFirmWareVersionInfo;
    /**
     * Values used by this class: VideoRecoding and VideoInit from video replies, PictureRecoding
     * and PictureInit from photo replies.
     */
    public int CameraRecoderStatus = CMD.VideoInit;
    /**
     * Reset to 0 on activity create and destroy; other code reads and writes it directly.
     */
    public int liveStreamStatus = 0;
    public int sourceForm = 2;

    /**
     * wifi秘钥请求是否由自己发送
     */
    public boolean isSelfRequestWifiKey;

    /**
     * 首次拍摄页面提示字段
     */
    public boolean showHintRecoderIsFirst;
    /**
     * All five hint flags are loaded from SharedPreferences by initContent; this class does not
     * read them afterwards.
     */
    public boolean showHintShootingModelIsFirst;
    public boolean showHintParameterFirstPageIsFirst;
    public boolean showHintParameterSecondPageIsFirst;
    public boolean neverShowHintParameterPromoteModel;


    public boolean isHasAuthenticationWifi() {
        return hasAuthenticationWifi;
    }

    /**
     * Clearing authentication also clears hasInitSystemTime, so the next successful authentication
     * runs the device time check again instead of just re-posting the time event.
     */
    public void setHasAuthenticationWifi(boolean hasAuthenticationWifi) {
        this.hasAuthenticationWifi = hasAuthenticationWifi;
        if (!hasAuthenticationWifi) {
            hasInitSystemTime = false;
        }
    }

    private Communication() {
    }

    /**
     * Double-checked creation: the first call builds the instance under the class lock, and later
     * calls return it without taking the lock.
     */
    public static Communication getInstance() {
        if (mHelper == null) {
            synchronized (Communication.class) {
                if (mHelper == null) {
                    mHelper = new Communication();
                }
            }
        }
        return mHelper;
    }

    public FirmWareVersionInfo getYuntaifirmWareVersionInfo() {
        return yuntaifirmWareVersionInfo;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public boolean isLeftBlurViewVisible() {
        return leftBlurViewVisible;
    }

    public void setLeftBlurViewVisible(boolean leftBlurViewVisible) {
        this.leftBlurViewVisible = leftBlurViewVisible;
    }

    public boolean isRightBlurViewVisible() {
        return rightBlurViewVisible;
    }

    public void setRightBlurViewVisible(boolean rightBlurViewVisible) {
        this.rightBlurViewVisible = rightBlurViewVisible;
    }

    /**
     * 开始预览
     * 1、按需获取文件数量
     * 2、获取相机参数
     */
    public void ijkPreviewStart(boolean isNeedGetFileCount) {
        Log.d(TAG, "ijkPreviewStart: needGetFileCount =" + isNeedGetFileCount);
        // Set before the attribute request so that, if sendOrder refuses a later command because
        // hasInitCamera is still false, it knows preview is running and asks for camera attributes
        // again.
        IJKIsPreviewing = true;
        if (isNeedGetFileCount) {
            MediaFileUtils.getInstance().getYuntaifileCount();
        }
        // SP_GET_CAMERA_ATTR is exempt from the hasInitCamera check, so it goes out even on a
        // fresh connection; its reply is what sets hasInitCamera and starts the polling timers.
        SP_GET_CAMERA_ATTR();
    }

    /**
     * 停止预览
     * 1、停止电量、内存定时器
     * 2、按需重置相机初始化状态
     */
    public void ijkPreviewStop(boolean needRest) {
        Log.d(TAG, "ijkPreviewStop: " + " needRest =" + needRest);
        IJKIsPreviewing = false;
        // Both timers stop whether or not the state is reset, so no battery or SD queries are sent
        // while the preview is down.
        stopElectricTimer();
        stopMemoryTimer();
        if (needRest) {
            // PictureRecoding, which is set by a working photo state or a pano start, survives a
            // reset. Every other value returns to VideoInit.
            if (CameraRecoderStatus != CMD.PictureRecoding) {
                CameraRecoderStatus = CMD.VideoInit;
            }
            // Clearing these flags makes the next SP_GET_VEDIO_ATTR and SP_GET_PHOTO_ATTR calls
            // query the device again, and clearing hasInitCamera makes sendOrder refuse non-exempt
            // codes until a new camera-attribute reply arrives.
            hasInitOrdinaryVideo = false;
            hasInitDelayVideo = false;
            hasInitSlowMotionVideo = false;
            hasInitPicture = false;
            hasInitCamera = false;

        }
        // Panorama compounding is dropped on every stop, with or without reset.
        needCompoundPicture = false;
    }

    /**
     * App启动时获取手机屏幕宽高，并重置相关状态
     */
    public void mainActivityCreate(Activity startActivity) {
        WindowManager wm = startActivity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Raw default-display size in pixels, taken when the main activity starts; getScreenWidth
        // and getScreenHeight return these values.
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        leftBlurViewVisible = false;
        rightBlurViewVisible = false;
        liveStreamStatus = 0;
        needCompoundPicture = false;
        isUpdating = false;
    }

    /**
     * App关闭时停止回显定时器并重置参数
     */
    public void mainActivityDestroy() {
        Log.d(TAG, "mainActivityDestroy: ");
        // Timers stop first so no poll fires after teardown; the fields below return firmware, SD,
        // battery and hint state to what a fresh start expects, while hasInitCamera and
        // hasAuthenticationWifi are left as they are.
        stopElectricTimer();
        stopMemoryTimer();
        isUpdating = false;
        leftBlurViewVisible = false;
        rightBlurViewVisible = false;
        sdstatusEvent = null;
        batterycapacityEvent = null;
        requestSeverFirmWareVersionNum = 0;
        hasGetDeviceVersion = false;
        yuntaifirmWareVersionInfo = null;
        latestFirmWareVersionInfo = null;
        IJKIsPreviewing = false;
        needCompoundPicture = false;
        // These hint counters are static fields on SharedPreferencesUtils, reset here in memory.
        SharedPreferencesUtils.Hint8Count = 0;
        SharedPreferencesUtils.Hint9Count = 0;
        liveStreamStatus = 0;
    }

    /**
     * wifi断开时重置设备相关数据
     */
    public void wifiDissConect() {
        // Drops what was learned from the device so the next connection fetches version, SD and
        // battery data again; the timers and hasInitCamera are not touched here.
        hasGetDeviceVersion = false;
        sdstatusEvent = null;
        batterycapacityEvent = null;
        requestSeverFirmWareVersionNum = 0;
        hasGetDeviceVersion = false;
        yuntaifirmWareVersionInfo = null;
        latestFirmWareVersionInfo = null;
        IJKIsPreviewing = false;
        isUpdating = false;
        // Written through getInstance(), which returns this same object.
        Communication.getInstance().yuntaiStopPushData = false;
    }

    public void initContent(Context context) {
        // Only the application context is kept, so the singleton does not keep the passed context,
        // which could be an Activity, alive.
        this.context = context.getApplicationContext();
        showHintRecoderIsFirst = SharedPreferencesUtils.getFisrtShootingVideoHint(this.context);
        showHintShootingModelIsFirst = SharedPreferencesUtils.getHintShootingModel(this.context);
        showHintParameterFirstPageIsFirst = SharedPreferencesUtils.getHint8(this.context);
        showHintParameterSecondPageIsFirst = SharedPreferencesUtils.getHint9(this.context);
        neverShowHintParameterPromoteModel = SharedPreferencesUtils.getPromoreModel(this.context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * 发送指令
     * 未获取到相机参数时，只允许发送系统时间、wifi秘钥、wifi验证和获取相机参数指令
     * 文件相关指令使用 cmdType 3、serialType 11，其余使用 cmdType 1、serialType 4
     */
    public synchronized boolean sendOrder(int socketCmd, String msg) {
        if (null == msg) {
            // A null payload becomes CMD.EMPTY_CONTENT, so every frame has four fields before the
            // '#'.
            msg = CMD.EMPTY_CONTENT;
        }

        if (socketCmd != CMD.SP_SET_GIMBAL_ROCKER) {
            // wifi验证指令携带秘钥，不写入日志
            String logMsg = socketCmd == CMD.SP_WIFI_CONNECT ? "***" : msg;
            Log.d(TAG, "orderobserve 发送指令 ------: code =" + socketCmd + ",msg =" + logMsg + " , hasInitCamera = " + hasInitCamera);
        }

        int cmdType;
        int serialType;
        // The four file codes use cmdType 3 and serialType 11 and are never checked against
        // hasInitCamera, so file requests go out before camera attributes are known.
        if (socketCmd == CMD.SP_SD_DEL_FILE || socketCmd == CMD.SP_GET_FILE_COUNT || socketCmd == CMD.SP_GET_FILE_LIST || socketCmd == CMD.SP_GET_FILE_INFO) {
            cmdType = 3;
            serialType = 11;

        } else {
            // A refused code returns false without sending anything; when preview is running, the
            // refusal first re-sends SP_GET_CAMERA_ATTR so that a later retry can pass once the
            // reply sets hasInitCamera.
            if (socketCmd != CMD.SP_GET_SYSTEM_TIME && socketCmd != CMD.SP_SET_SYSTEM_TIME &&
                    socketCmd != CMD.SP_GET_WIFI_CONNECT_KEY && socketCmd != CMD.SP_WIFI_CONNECT &&
                    socketCmd != CMD.SP_GET_CAMERA_ATTR && !hasInitCamera) {
                if (IJKIsPreviewing) {
                    SP_GET_CAMERA_ATTR();
                }
                Log.e(TAG, "sendOrder: 没有获取到相机参数，所有指令无效 code =" + socketCmd + ",msg =" + msg);
                return false;
            }
            cmdType = 1;
            serialType = 4;
        }

        //组装消息。
        StringBuilder stringBuilder = new StringBuilder();

        // Frame layout cmdType&code&serialType&payload#: a file-count request with payload P
        // becomes 3&code&11&P#, where code is CMD.SP_GET_FILE_COUNT, and a battery query without
        // payload becomes 1&code&4& followed by CMD.EMPTY_CONTENT and #.
        stringBuilder.append(cmdType);
        stringBuilder.append("&");
        stringBuilder.append(socketCmd);
        stringBuilder.append("&");
        stringBuilder.append(serialType);
        stringBuilder.append("&");
        stringBuilder.append(msg);
        stringBuilder.append("#");
        String sendMessages = stringBuilder.toString();

        //发送消息。
        try {
            // true only means SocketHelper took the frame without throwing; the device's answer
            // arrives later through parseSocketCMD. Any exception is printed and turns into false.
            SocketHelper.getInstance().sendMessage(sendMessages);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 发送跟踪框坐标（左上角xy、宽高wh）或跟踪状态指令
     *
     * @param sendTrackData true 发送跟踪框坐标，false 发送跟踪状态
     */
    public synchronized void sendTrackOrder(boolean sendTrackData, RectF rectF, String sendTrackState) {
        // Only hasInitCamera is checked here; track frames are built directly instead of through
        // sendOrder, so they skip its exempt list and null-payload handling, and the caller gets
        // no result back.
        if (!hasInitCamera) {
            Log.e(TAG, "sendOrder: 没有获取到相机参数，所有指令无效 sendTrackData =" + sendTrackData);
            return;
        }
        int cmdType = 1;
        int socketCmd = CMD.SP_SET_TRACK_STATE;
        int serialType = 4;
        Log.d(TAG, "orderobserve 发送指令 ------: code =" + socketCmd + ",sendTrackData =" + sendTrackData + " , hasInitCamera = "
                + hasInitCamera);
        if (sendTrackData) {
            if (null == rectF) {
                Log.e(TAG, "sendTrackOrder: rectF = null!");
                return;
            }
            serialType = 4;
            socketCmd = CMD.SP_SET_TRACK_BOX;
            // Coordinates are cast to int, which truncates: a box with left 10.7, top 20.2, right
            // 110.9 and bottom 70.5 has width 100.2 and height 50.3 and is sent as
            // x:10;y:20;w:100;h:50;.
            String msg = "x:" + (int) rectF.left + ";y:" + (int) rectF.top + ";w:" + (int) rectF.width() + ";h:" + (int) rectF.height() + ";";
            String order = cmdType + "&" + socketCmd + "&" + serialType + "&" + msg + "#";
            try {
                SocketHelper.getInstance().sendMessage(order);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The state string is passed through as given: a value s becomes the payload State:s;
            // under the SP_SET_TRACK_STATE code.
            String msg = "State:" + sendTrackState + ";";
            String oder = cmdType + "&" + socketCmd + "&" + serialType + "&" + msg + "#";
            try {
                SocketHelper.getInstance().sendMessage(oder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 统一解析接收到的所有指令回复
     */
    public synchronized void parseSocketCMD(int socketCmd, String msg) {
        // Every reply is logged before filtering; code -1 and null text are then dropped, so the
        // parsers below can assume a non-null msg.
        Log.i(TAG, "orderobserve 指令回复 ------: code =" + socketCmd + ",msg =" + msg);

        if (socketCmd == -1 || msg == null) {
            return;
        }
        parseCMD(socketCmd, msg);
    }

    /**
     * 解析所有接收到的指令
     * 除跟踪框推送、系统时间和wifi验证相关指令外，其余指令需要在wifi验证成功之后才解析
     *
     * @param socketCmd
     * @param msg
     */
    private synchronized void parseCMD(int socketCmd, String msg) {
        // Track-box pushes are handled before the authentication check and return at once, so they
        // reach subscribers even before wifi authentication.
        if (socketCmd == CMD.SP_PUSH_TRACK_BOX) {
            //跟踪框推送
            parseSP_PUSH_TRACK_BOX(msg);
            return;
        }

        // These three replies are parsed whatever the authentication state, since they lead to
        // authentication; they have no case in the second switch, so once authenticated they end
        // in its default branch.
        switch (socketCmd) {
            case CMD.SP_WIFI_CONNECT:
                //解析wifi验证指令
                parse_SP_WIFI_CONNECT(msg);
                break;
            case CMD.SP_GET_WIFI_CONNECT_KEY:
                //获取连接wifi秘钥结果回复
                parse_SP_GET_WIFI_CONNECT_KEY(msg);
                break;
            case CMD.SP_GET_SYSTEM_TIME:
                //发送获取系统时间指令返回
                parse_SP_GET_SYSTEM_TIME(msg);
                break;
        }
        // Every remaining code is ignored until parse_SP_WIFI_CONNECT, or a call to
        // setHasAuthenticationWifi(true), has set hasAuthenticationWifi.
        if (!hasAuthenticationWifi) {
            return;
        }


        switch (socketCmd) {
            //SD卡相关指令解析
            case CMD.SP_SD_FORMAT:
                //SD格式化
                parseSP_SD_FORMAT(msg);
                break;
            case CMD.SP_SD_ADD_FILE:
                //SD添加文件
                parseSP_SD_ADD_FILE(msg);
                break;
            case CMD.SP_SD_DEL_ALL_FILE:
                parseSP_SD_DEL_ALL_FILE(msg);
                break;
            case CMD.SP_PUSH_SD_HINT_ID:
                //SD热插拔状态
                parseSP_PUSH_SD_HINT_ID(msg);
                break;
            case CMD.SP_GET_FILE_COUNT:
                //获取文件列表数量
                parseSP_GET_FILE_COUNT(msg);
                break;
            case CMD.SP_GET_FILE_LIST:
                //获取文件列表（照片，视频）
                parseSP_GET_FILE_LIST(msg);
                break;
            case CMD.SP_GET_FILE_INFO:
                //获取单个文件信息（照片，视频）
                parseSP_GET_FILE_INFO(msg);
                break;
            case CMD.SP_GET_SD_STATUS_INFO:
                //获取SD卡状态信息
                parseSP_GET_SD_STATUS_INFO(msg);
                break;
            case CMD.SP_GET_BATTERY_STATUS:
                //获取电池信息
                parseSP_GET_BATTERY_STATUS(msg);
                break;
            case CMD.SP_GET_DEVICE_VERSION:
                parseSP_GET_DEVICE_VERSION(msg);
                break;

            //升级相关指令解析
            case CMD.SP_SET_UPGRADE_START:
                parse_SP_SET_UPGRADE_START(msg);
                break;
            case CMD.SP_PUSH_UPGRADE_STATUS:
                parse_SP_PUSH_UPGRADE_STATUS(msg);
                break;
            case CMD.SP_LOAD_UPGRADE_FW_STATE:
                parse_SP_LOAD_UPGRADE_FW_STATE(msg);
                break;
            // Acts only when the trimmed text is exactly state:0 and a context is stored: it sends
            // the action_user_close_vmate broadcast intent and posts action_exist_app; any other
            // text is ignored.
            case 529:
                //设备关闭推送
                if (msg.trim().equals("state:0") && context != null) {
                    context.sendBroadcast(new Intent("action_user_close_vmate"));
                    EventBus.getDefault().post(new BroadcastActionEvent("action_exist_app"));
                }
                break;

            //云台相关指令解析
            case CMD.SP_GET_GIMBAL_ATTR:
                //解析获取云台衰减模式
                parseSP_GET_GIMBAL_ATTR(msg);
                break;
            case CMD.SP_SET_GIMBAL_FOLLOW_MOD:
                //解析设置云台跟随模式
                parseSP_SET_GIMBAL_FOLLOW_MOD(msg);
                break;
            case CMD.SP_SET_GIMBAL_REVERSAL:
                // The reversal and reset replies are not parsed; any reply posts a yellow hint
                // built from a string resource, and nothing is posted before initContent has
                // stored a context.
                if (context != null) {
                    EventBus.getDefault().post(new BroadcastActionEvent("action_show_yellow_hint", context.getString(R.string.m_turn_over), false));
                }
                break;
            case CMD.SP_SET_GIMBAL_POS_RESET:
                if (context != null) {
                    EventBus.getDefault().post(new BroadcastActionEvent("action_show_yellow_hint", context.getString(R.string.m_double_click_on_back), false));
                }
                break;
            case CMD.SP_SET_GIMBAL_CAL:
                //解析设置云台矫正
                parseSP_SET_GIMBAL_CAL(msg);
                break;
            case CMD.SP_GET_TRACK_LAPSE_POINT:
                //获取轨迹延时节点位置信息
                parseSP_GET_TRACK_LAPSE_POINT(msg);
                break;
            case CMD.SP_SET_TRACK_LAPSE_POINT:
                //设置轨迹延时节点
                parseSP_SET_TRACK_LAPSE_POINT(msg);
                break;
            case CMD.SP_SET_TRACK_BOX:
                parseSP_SET_TRACK_BOX(msg);
                break;
            case CMD.SP_SET_TRACK_STATE:
                parseSP_SET_TRACK_STATE(msg);
                break;


            //相机相关指令解析
            case CMD.SP_SET_ISO:
                parseSP_SET_ISO(msg);
                break;
            case CMD.SP_SET_WB:
                parseSP_SET_WB(msg);
                break;
            case CMD.SP_SET_EV:
                parseSP_SET_EV(msg);
                break;
            case CMD.SP_SET_SHUTTER:
                parseSP_SET_SEC(msg);
                break;
            case CMD.SP_SET_SHOOTMODE:
                parseSP_SET_WORKMODE(msg);
                break;
            // Replies arriving while hasInitCamera is false run the full start-up: parse
            // attributes, start the battery and SD timers, then ask for gimbal mode and firmware
            // version. Once hasInitCamera is set, later replies only re-post
            // get_camera_attr_return without touching stored parameters. With a non-zero Ret,
            // hasInitCamera stays false and sendOrder refuses the follow-up requests.
            case CMD.SP_GET_CAMERA_ATTR:
                //只在第一次解析相机参数
                if (hasInitCamera) {
                    EventBus.getDefault().post(new BroadcastActionEvent("get_camera_attr_return"));
                } else {
                    Parse_SP_GET_CAMERA_ATTR(msg);
                    startElectricTimer();
                    startMemoryTimer();
                    SP_GET_GIMBAL_ATTR();
                    SP_GET_DEVICE_VERSION();
                }
                break;
            case CMD.SP_SET_FOCUS:
                //设置聚焦点
                Parse_SP_SET_FOCUS(msg);
                break;
            case CMD.SP_PUSH_PREIVEW_ALLOW:
                ParseSP_PUSH_PREIVEW_ALLOW(msg);
                break;
            case CMD.SP_PUSH_FOCUS_RESULT:
                Parse_SP_PUSH_FOCUS_RESULT(msg);
                break;

            //录制视频相关
            case CMD.SP_SET_VIDEO_RESOLUTION:
                parseSP_SET_VIDEO_RESOLUTION(msg);
                break;
            case CMD.SP_SET_VIDEO_FRAME_RATE:
                parseSP_SET_VIDEO_FRAME_RATE(msg);
                break;
            case CMD.SP_SET_VENC_FORMAT:
                parseSP_SET_VENC_FORMAT(msg);
                break;
            case CMD.SP_SET_AUDIO_STATUS:
                parseSP_SET_AUDIO_STATUS(msg);
                break;
            // These three replies are accepted without any action.
            case CMD.SP_SET_AUDIO_VOLUME:
            case CMD.SP_SET_PHOTO_DELAY_TIME:
            case CMD.SP_PUSH_PHOTO_COUNTDOWN:
                break;
            // Static, dynamic and track lapse replies share one parser, which reads whichever of
            // interval or totalTime the reply carries.
            case CMD.SP_SET_STATIC_LAPSE_ATTR:
                parseSP_SET_DELAY_ATTR(msg);
                break;
            case CMD.SP_SET_DYNAMIC_LAPSE_ATTR:
                parseSP_SET_DELAY_ATTR(msg);
                break;
            case CMD.SP_SET_TRACK_LAPSE_ATTR:
                parseSP_SET_DELAY_ATTR(msg);
                break;
            case CMD.SP_SET_TRACK_LAPSE_PREVIEW:
                parseSP_SET_TRACK_LAPSE_PREVIEW(msg);
                break;
            case CMD.SP_SET_SLOW_ATTR:
                parseSP_SET_SLOW_ATTR(msg);
                break;
            case CMD.SP_SET_VIDEO_RECORD_STATUS:
                parseSP_SET_VIDEO_RECODE_STATUS(msg);
                break;
            // Video-attribute replies arrive under the same literal code that SP_GET_VEDIO_ATTR
            // sends.
            case 1552:
                Parse_SP_GET_VEDIO_ATTR(msg);
                break;
            case CMD.SP_PUSH_REC_EXEC_REMAIN_TIME:
                //推送视频剩余录制时间
                parseSP_PUSH_REC_EXEC_REMAIN_TIME(msg);
                break;

            //拍照
            case CMD.SP_SET_PHOTO_FORMAT:
                //设置拍照照片格式
                parseSP_SET_PHOTO_FORMAT(msg);
                break;
            case CMD.SP_SET_PHOTO_SCALE:
                //设置拍照比例
                parseSP_SET_PHOTO_SCALET(msg);
                break;
            case CMD.SP_SET_PANO_ATTR:
                parseSP_SET_PANO_ATTR(msg);
                break;
            case CMD.SP_PUSH_PANO_NUM:
                parseSP_PUSH_PANO_NUM(msg);
                break;
            case CMD.SP_SET_MULTI_FOCUS_ATTR:
                parseSP_SET_MULTI_FOCUS_ATTR(msg);
                break;
            case CMD.SP_SET_LIGHT_STREAKS_ATTR:
                parseSP_SET_LIGHT_STREAKS_ATTR(msg);
                break;
            case CMD.SP_SET_NIGHT_SHOT_ATTR:
                parseSP_SET_NIGHT_SHOT_ATTR(msg);
                break;
            case CMD.SP_SET_PHOTO_RECORD_STATUS:
                parseSP_SET_PHOTO_RECODE_STATUS(msg);
                break;
            case CMD.SP_GET_PHOTO_ATTR:
                Parse_SP_GET_PHOTO_ATTR(msg);
                break;
            case CMD.SP_PUSH_PHOTO_FILE_REMAIN_CNT:
                Parse_SP_PUSH_PHOTO_FILE_REMAIN_CNT(msg);
                break;

            default:
                break;


        }
    }

    /**
     * 通用指令回复解析方法
     * 第一个字段为返回值，Ret 为0表示成功
     */

    private synchronized ParseResult commonParse(String msg) {
        // Splits on single whitespace characters: token 0 becomes the value, and a later token
        // containing Ret: gives the result after its last colon with ';' removed. For "3 Ret:0;"
        // the value is "3" and the result "0", so isSucceed is true; a reply without a Ret token
        // leaves the result empty and counts as failed.
        String[] msgArray = msg.split("\\s");
        if (null == msgArray) {
            return null;
        }

        String cmdResult = "";
        String value = "";
        for (int i = 0; i < msgArray.length; i++) {
            String s = msgArray[i];
            if (i == 0) {
                value = msgArray[0].trim();
            } else if (s.contains("Ret:")) {
                s = s.substring(s.lastIndexOf(":") + 1);
                cmdResult = s.trim();
            }
        }
        if (null != cmdResult) {
            cmdResult = cmdResult.replace(";", "").trim();
        }
        // Success needs the result to be exactly "0"; "1" or "00" fail.
        return new ParseResult("0".equals(cmdResult), value);
    }

    /**
     * 格式化SD指令回复
     * returnmsg: Ret:0; 成功，其他失败
     *
     * @param returnmsg
     */
    private void parseSP_SD_FORMAT(String returnmsg) {
        // Posts the format result as a boolean; nothing else is stored.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }
        if (result.isSucceed()) {
            EventBus.getDefault().post(new BroadcastActionEvent("action_sp_sd_format_return", true));
        } else {
            EventBus.getDefault().post(new BroadcastActionEvent("action_sp_sd_format_return", false));
        }
    }

    private void parseSP_SD_ADD_FILE(String returnmsg) {

    }

    private void parseSP_SD_DEL_ALL_FILE(String returnmsg) {

    }

    private void parseSP_GET_FILE_COUNT(String returnmsg) {
        // File replies go to MediaFileUtils as raw text, without any parsing here.
        MediaFileUtils.getInstance().getfileCountResponse(returnmsg);

    }

    private void parseSP_GET_FILE_LIST(String returnmsg) {
        MediaFileUtils.getInstance().getfilelistwithdetailResponse(returnmsg);
    }

    private void parseSP_GET_FILE_INFO(String returnmsg) {
        MediaFileUtils.getInstance().getFileInfoResponse(returnmsg);
    }

    /**
     * 推送sdcard卡热插拔状态
     * returnmsg: hintId:257;
     *
     * @param returnmsg
     */
    private void parseSP_PUSH_SD_HINT_ID(String returnmsg) {
        // After trimming, the text between the 7-character "hintId:" prefix and the last character
        // is parsed, so "hintId:257;" yields 257. A number that fails to parse is swallowed and
        // nothing is posted.
        returnmsg = returnmsg.trim();
        if (!returnmsg.contains("hintId:")) {
            return;
        }
        returnmsg = returnmsg.substring(7, returnmsg.length() - 1);
        try {
            int type = Integer.parseInt(returnmsg);
            // The same cached SdstatusEvent that SD polling fills is given the raw hint number and
            // re-posted, so the next SD status reply overwrites it with its own code.
            SdstatusEvent event = getSdstatusEvent();
            event.setSdstatus("" + type);
            EventBus.getDefault().post(event);
            // Hint 257 additionally makes MediaFileUtils release its data before the general hint
            // event is posted.
            if (type == 257) {
                MediaFileUtils.getInstance().releaseData(false, true);
            }
            EventBus.getDefault().post(new BroadcastActionEvent("action_sp_push_sd_hint_id", type));

        } catch (Exception e) {

        }
    }

    /**
     * Lazily creates the SD event shared by parseSP_GET_SD_STATUS_INFO and
     * parseSP_PUSH_SD_HINT_ID; mainActivityDestroy and wifiDissConect drop it.
     */
    public SdstatusEvent getSdstatusEvent() {
        if (sdstatusEvent == null) {
            sdstatusEvent = new SdstatusEvent();
        }
        return sdstatusEvent;
    }

    /**
     * 解析获取sd内存状态
     * returnmsg: status:1;totalspace:10211712;freespace:10080256;usespace:131456;Ret:0;
     *
     * @param returnmsg
     */
    private void parseSP_GET_SD_STATUS_INFO(String returnmsg) {
        //有回复就重置定时器
        stopMemoryTimer();
        // Each call, including those from the recording-time and photo-count pushes that reuse
        // this parser, cancels the memory timer through the call above, and only startMemoryTimer
        // creates it again.
        String[] msgArray = returnmsg.split(";");
        if (sdstatusEvent == null) {
            sdstatusEvent = new SdstatusEvent();
        }
        // Segments are matched in the order Ret, status, totalspace, freespace, usespace, each
        // value taken after the last colon. For
        // "status:1;totalspace:10211712;freespace:10080256;usespace:131456;Ret:0;" the event gets
        // code 259, the three sizes as strings and succeed true, then is posted.
        for (String s : msgArray) {
            s = s.trim();
            String value = s.substring(s.lastIndexOf(":") + 1);
            value = value.trim();
            if (s.contains("Ret:")) {
                // A non-zero Ret marks the event failed and stops reading, but the event is still
                // posted with whatever fields it already held.
                if (!"0".equals(value)) {
                    sdstatusEvent.setSucceed(false);
                    break;
                }
                sdstatusEvent.setSucceed(true);

            } else if (s.contains("status:")) {
                // Status 1 maps to code "259" and any other status to "260", in the same field the
                // hot-plug push writes.
                if ("1".equals(value)) {
                    sdstatusEvent.setSdstatus("259");
                } else {
                    sdstatusEvent.setSdstatus("260");
                }
            } else if (s.contains("totalspace")) {
                sdstatusEvent.setSdtotalspace(value);
            } else if (s.contains("freespace")) {
                sdstatusEvent.setSdfreespace(value);
            } else if (s.contains("usespace")) {
                sdstatusEvent.setUsespace(value);
            }
        }
        EventBus.getDefault().post(sdstatusEvent);
    }

    /**
     * Lazily creates the battery event reused by every battery reply; destroy and wifi loss drop
     * it.
     */
    public BatterycapacityEvent getBatterycapacityEvent() {
        if (batterycapacityEvent == null) {
            batterycapacityEvent = new BatterycapacityEvent();
        }
        return batterycapacityEvent;
    }

    /**
     * 解析获取电量信息
     * returnmsg: capacity:100;charge:0;Ret:0;
     *
     * @param returnmsg
     */
    private void parseSP_GET_BATTERY_STATUS(String returnmsg) {
        //有回复就重置定时器
        stopElectricTimer();

        // As in the SD parser, each reply cancels the battery timer.
        // "capacity:100;charge:0;Ret:0;" sets capacity "100", charge "0" and succeed true; because
        // Ret comes last in that layout, a failing Ret marks the event failed after both values
        // were already copied.
        String[] msgArray = returnmsg.split(";");

        if (batterycapacityEvent == null) {
            batterycapacityEvent = new BatterycapacityEvent();
        }
        for (String s : msgArray) {
            s = s.trim();
            String value = s.substring(s.lastIndexOf(":") + 1);
            value = value.trim();
            if (s.contains("Ret:")) {
                if (!"0".equals(value)) {
                    batterycapacityEvent.setSucceed(false);
                    break;
                }
                batterycapacityEvent.setSucceed(true);

            } else if (s.contains("capacity")) {
                batterycapacityEvent.setCapacity(value);
            } else if (s.contains("charge")) {
                batterycapacityEvent.setCharge(value);
            }

        }
        EventBus.getDefault().post(batterycapacityEvent);
    }


    /**
     * 获取系统固件版本号
     * swInfo 字段为云台当前固件版本
     *
     * @param returnmsg
     */
    private void parseSP_GET_DEVICE_VERSION(String returnmsg) {
        // A non-zero Ret returns before any event. A swInfo segment stores the version in
        // yuntaifirmWareVersionInfo and the saved account and sets hasGetDeviceVersion, which
        // stops SP_GET_DEVICE_VERSION from asking again; without swInfo, deivceVersion stays null
        // and is still passed on below.
        String[] msgArray = returnmsg.split(";");
        String deivceVersion = null;
        for (String s : msgArray) {
            s = s.trim();
            String value = s.substring(s.lastIndexOf(":") + 1);
            value = value.trim();

            if (s.contains("Ret:")) {
                if (!"0".equals(value)) {
                    return;
                }
            } else if (s.contains("swInfo:")) {
                if (yuntaifirmWareVersionInfo == null) {
                    yuntaifirmWareVersionInfo = new FirmWareVersionInfo();
                }
                yuntaifirmWareVersionInfo.setSystemVersion(value);

                MotioncameraAccount.getInstance().userInfo.yuntaiCurrentVersion = value;
                MotioncameraAccount.getInstance().updataAccount(false);
                hasGetDeviceVersion = true;
                deivceVersion = value;
            }

        }
        //通知云台版本已返回
        EventBus.getDefault().post(new BroadcastActionEvent("action_yuntai_version_return"));
        //检查本地是否有可用于升级的固件文件
        String localUpdateFile = chekLoackFile(deivceVersion);
        Log.e(TAG, "parseSP_GET_DEVICE_VERSION: localUpdateFile =" + localUpdateFile);

        // The version-return event has already gone out; a local firmware file accepted by
        // checkFirmwareUpdate takes precedence over any network lookup.
        if (null != localUpdateFile) {
            EventBus.getDefault().post(new BroadcastActionEvent("action_yuntai_version_local_need_update", localUpdateFile));

        } else {
            // Without a local file: when the cellular channel is available the server is queried
            // once, and if that query was already made a wifi network request is issued instead;
            // when cellular is unavailable a non-wifi network request is made with
            // needRequestYuntaiVersion set.
            if (NetworkSwitcher.getInstance().isCelluarchannelAvailable()) {
                if (!getInstance().requestFirmwareInfo()) {
                    NetworkSwitcherEvent networkSwitcherEvent = new NetworkSwitcherEvent();
                    networkSwitcherEvent.isWifi = true;
                    NetworkSwitcher.getInstance().requestNetwork(networkSwitcherEvent);
                }
            } else {
                NetworkSwitcherEvent networkSwitcherEvent = new NetworkSwitcherEvent();
                networkSwitcherEvent.isWifi = false;
                networkSwitcherEvent.needRequestYuntaiVersion = true;
                NetworkSwitcher.getInstance().requestNetwork(networkSwitcherEvent);
            }
        }

    }

    /**
     * 本地是否需要升级云台固件
     *
     * @param deivceVersion
     * @return 需要升级的本地固件文件路径，没有则为null
     */
    private String chekLoackFile(String deivceVersion) {
        // Scans the firmware directory and returns the first file whose name prefix before the
        // first '_' checkFirmwareUpdate accepts against the device version, skipping names
        // containing _tpm; a file named X_Y.bin gives prefix X. listFiles has no defined order, so
        // with several candidates any accepted one may come back. A missing directory or empty
        // listing returns null.
        File file = new File(UrlUtils.FirmwareDriPath_tpm);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (null != files) {
                for (File LocalFilePath : files) {
                    String FilePath_tpm = LocalFilePath.getName();
                    if (FilePath_tpm.contains("_tpm")) {
                        continue;
                    }
                    String LocalFilelastVersion = FilePath_tpm.substring(0, LocalFilePath.getName().indexOf("_"));
                    Log.e(TAG, "chekLoackFile: LocalFilelastVersion =" + LocalFilelastVersion + ",yuntaiCurenntVersion =" + deivceVersion);
                    if (MotionCameraUpdateUtils.checkFirmwareUpdate(deivceVersion, LocalFilelastVersion)) {
                        return LocalFilePath.getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 去获取服务器固件信息，只请求一次
     *
     * @return 是否发起了请求
     */
    public boolean requestFirmwareInfo() {
        // The first call bumps the counter and starts MotionCameraUpdateUtils.requestFirmwareInfo;
        // later calls return false without requesting until the counter is reset to 0.
        if (requestSeverFirmWareVersionNum == 0) {
            requestSeverFirmWareVersionNum++;
            MotionCameraUpdateUtils.requestFirmwareInfo();
            return true;
        }
        return false;
    }

    /**
     * SP_GET_SYSTEM_TIME 执行后操作：
     * 如果设备日期与手机日期不同，或小时不同，或分钟相差超过5分钟，
     * 且尚未初始化系统时间，则发送设置时间指令，将系统时间设置为当前时间。
     *
     * @param returnmsg
     */

    private void parse_SP_GET_SYSTEM_TIME(String returnmsg) {
        // Ignored before authentication. The action_sp_get_system_time event is posted before any
        // parsing, so it goes out even when the reply then fails.
        if (!hasAuthenticationWifi) {
            return;
        }
        EventBus.getDefault().post(new BroadcastActionEvent("action_sp_get_system_time"));
        String[] msgArray = returnmsg.split(";");
        String dateStr = null;
        String timeStr = null;
        if (null != msgArray) {
            for (String s : msgArray) {
                s = s.trim();
                // A non-zero Ret returns here, leaving hasInitSystemTime unchanged, so a later
                // SP_GET_SYSTEM_TIME still queries the device.
                if (s.contains("Ret:")) {
                    String value = s.substring(s.lastIndexOf(":") + 1);
                    value = value.trim();
                    if ("0".equals(value)) {
                        continue;
                    }
                    return;
                } else if (s.contains("date")) {
                    dateStr = s.substring(s.lastIndexOf(":") + 1).trim();
                } else if (s.contains("time")) {
                    // The time is cut two characters after the last 'e' because the value itself
                    // contains colons: in "time:14:05" the last 'e' is at index 3, so the
                    // substring starts at 5 and gives "14:05".
                    timeStr = s.substring(s.lastIndexOf("e") + 2).trim();
                }
            }
        }

        //java获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The phone's time is formatted as yyyy-MM-dd HH:mm and rebuilt into the set payload
        // date:D;time:T, with D the phone's date and T its hour and minute.
        String time = sdf.format(new Date());
        String[] dateSplit = time.split("\\s");
        String currentDate = dateSplit[0].trim();
        String systemTime = "date:" + currentDate + ";time:" + dateSplit[1].trim();
        boolean reSetSystemTime = false;
        // No reset unless the reply had a time field. With matching dates, the hour must match and
        // the minutes differ by at most 5: device 14:05 against phone 14:09 needs nothing, 14:05
        // against 14:12 (7 minutes) resets, and 13:58 against 14:01 resets because the hour
        // differs although only 3 minutes apart. A different date resets.
        if (null != msgArray && null != timeStr) {
            if (dateStr.equals(currentDate)) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minuteMore = calendar.get(Calendar.MINUTE);
                String[] serverTimeSplit = timeStr.split(":");
                int serverHour = Integer.parseInt(serverTimeSplit[0].trim());
                int serverMinutesplit = Integer.parseInt(serverTimeSplit[1].trim());
                //5分钟以内
                if (serverHour != hour || Math.abs(minuteMore - serverMinutesplit) > 5) {
                    reSetSystemTime = true;
                }
            } else {
                reSetSystemTime = true;

            }
        }
        // The device time is set at most once per authentication; both branches leave
        // hasInitSystemTime true.
        if (reSetSystemTime && !hasInitSystemTime) {
            hasInitSystemTime = true;
            SP_SET_SYSTEM_TIME(systemTime);
        } else {
            hasInitSystemTime = true;
        }
    }

    /**
     * 获取连接wifi所需秘钥的回复
     * 返回key为 -1 表示已经认证过，否则保存秘钥并发送wifi验证指令
     */

    private void parse_SP_GET_WIFI_CONNECT_KEY(String returnmsg) {
        Log.d(TAG, "获取wifikey返回 : isSelfRequestWifiKey =" + isSelfRequestWifiKey);
        // Ignored once authenticated, and when the reply was not asked for through
        // SP_GET_WIFI_CONNECT_KEY, which is what sets isSelfRequestWifiKey.
        if (hasAuthenticationWifi || !isSelfRequestWifiKey) {
            return;
        }
        String[] msgArray = returnmsg.split(";");

        for (String s : msgArray) {
            s = s.trim();
            String value = s.substring(s.lastIndexOf(":") + 1);
            value = value.trim();

            if (s.contains("Ret:")) {
                if (!"0".equals(value)) {
                    // A failing Ret posts the key event with the same true flag as a -1 key and
                    // stops reading.
                    EventBus.getDefault().post(new BroadcastActionEvent("action_sp_get_wifi_connect_key", true));
                    return;
                }
            } else if (s.contains("key")) {
                // Key -1 posts the event without authenticating; any other key is saved under the
                // current SSID in the stored map and sent straight back with SP_WIFI_CONNECT,
                // whose reply parse_SP_WIFI_CONNECT accepts only because that SSID is now in the
                // map.
                if ("-1".equals(value)) {
                    //说明已认证过，免认证处理
                    EventBus.getDefault().post(new BroadcastActionEvent("action_sp_get_wifi_connect_key", true));

                } else {
                    //新加wifikey code;
                    HashMap<String, String> authenticationCodeMap = SharedPreferencesUtils.getAuthenticationCodeMap(context);
                    authenticationCodeMap.put(MotioncameraAccount.getInstance().userInfo.getNetworkSSID(), value);
                    Log.d(TAG, " 新加wifikey code");

                    //保存wifikey code;
                    SharedPreferencesUtils.saveAuthenticationCodeMap(context, authenticationCodeMap);

                    SP_WIFI_CONNECT(value);
                }
            }

        }
        // Cleared after the segments are read, so an unrequested repeat of this reply is ignored.
        isSelfRequestWifiKey = false;

    }

    /**
     * wifi连接验证指令回复
     * 只有当前连接的wifi保存过秘钥时才处理，验证成功后获取系统时间
     * returnmsg: Ret:0; 成功，其他失败
     *
     * @param returnmsg
     */
    private void parse_SP_WIFI_CONNECT(String returnmsg) {
        // Already-authenticated sessions ignore repeats. The timeout event with false answers the
        // true that SP_WIFI_CONNECT posted just before the command went out.
        Log.e(TAG, "WIFI验证返回: returnmsg =" + returnmsg + ",hasAuthenticationWifi =" + hasAuthenticationWifi);
        if (hasAuthenticationWifi) {
            return;
        }
        EventBus.getDefault().post(new BroadcastActionEvent("action_sp_wifi_connect_timeout", false));

        // The reply is acted on only if the current SSID has a stored key; otherwise the method
        // returns without posting a result.
        HashMap<String, String> authenticationCodeMap = SharedPreferencesUtils.getAuthenticationCodeMap(context);
        boolean containKey = false;
        for (String key : authenticationCodeMap.keySet()) {
            if (MotioncameraAccount.getInstance().userInfo.getNetworkSSID().equals(key)) {
                containKey = true;
                break;
            }
        }
        if (!containKey) {
            return;
        }

        // Unlike the other parsers, the semicolon is kept: the text after the last colon must be
        // exactly "0;", so "Ret:0;" succeeds while "Ret:0" or "Ret:1;" fail.
        int indexOfResultSymbol = returnmsg.lastIndexOf(":");
        String value = returnmsg.substring(indexOfResultSymbol + 1).trim();
        if (null != value) {
            if (value.equals("0;")) {
                // The success event is posted here only when the time was already handled;
                // authentication is recorded before SP_GET_SYSTEM_TIME because that method returns
                // early while hasAuthenticationWifi is false.
                if (hasInitSystemTime) {
                    EventBus.getDefault().post(new BroadcastActionEvent("action_sp_wifi_connect", true));
                }
                hasAuthenticationWifi = true;
                SP_GET_SYSTEM_TIME();

            } else {
                EventBus.getDefault().post(new BroadcastActionEvent("action_sp_wifi_connect", false));

            }
        } else {
            EventBus.getDefault().post(new BroadcastActionEvent("action_sp_wifi_connect", false));

        }
    }

    /**
     * 开始升级指令回复
     * returnmsg: Ret:0; Ret 0 成功 其他失败
     *
     * @param returnmsg
     */
    private void parse_SP_SET_UPGRADE_START(String returnmsg) {
        if (null == returnmsg) {
            EventBus.getDefault().post(new BroadcastActionEvent("action_sp_set_upgrade_start", false));

            return;
        }
        // Semicolons are removed and the text after the last colon is trimmed, so "Ret:0;" becomes
        // "0" and posts true; anything else, including a null reply, posts false.
        returnmsg = returnmsg.replace(";", "");
        int indexOfResultSymbol = returnmsg.lastIndexOf(":");
        String value = returnmsg.substring(indexOfResultSymbol + 1);
        value = value.trim();
        if ("0".equals(value)) {
            // 成功
            EventBus.getDefault().post(new BroadcastActionEvent("action_sp_set_upgrade_start", true));

        } else {
            EventBus.getDefault().post(new BroadcastActionEvent("action_sp_set_upgrade_start", false));
        }
    }

    /**
     * 推送升级状态信息
     * 升级状态：0 表示设备准备好升级状态，开始往设备端传数据;
     * 1 表示传数据超时，需要重新升级，其他值表示异常
     * <p>
     * returnmsg: Status:0;
     *
     * @param returnmsg
     */
    private void parse_SP_PUSH_UPGRADE_STATUS(String returnmsg) {
        if (null == returnmsg) {
            return;
        }
        // Replies without Status: are ignored. After removing semicolons, status 0 posts 0, 1
        // posts 1 and any other value posts -1; the value is compared untrimmed.
        if (returnmsg.contains("Status:")) {
            returnmsg = returnmsg.replace(";", "");
            int indexOfResultSymbol = returnmsg.lastIndexOf(":");
            String value = returnmsg.substring(indexOfResultSymbol + 1);
            if ("0".equals(value)) {
                EventBus.getDefault().post(new BroadcastActionEvent("action_sp_push_upgrade_status", 0));

            } else if ("1".equals(value)) {
                EventBus.getDefault().post(new BroadcastActionEvent("action_sp_push_upgrade_status", 1));

            } else {
                EventBus.getDefault().post(new BroadcastActionEvent("action_sp_push_upgrade_status", -1));

            }
        }
    }

    /**
     * 加载升级固件状态查询回复
     *
     * @param returnmsg
     */
    private void parse_SP_LOAD_UPGRADE_FW_STATE(String returnmsg) {
        // The reply text is not examined; every reply posts the same event.
        EventBus.getDefault().post(new BroadcastActionEvent("action_sp_load_upgrade_fw_state"));
    }


    /**
     * 获取云台衰减模式回复，mod 为云台跟随模式
     *
     * @param returnmsg
     */
    private void parseSP_GET_GIMBAL_ATTR(String returnmsg) {
        // A non-zero Ret stops reading. A mod value is adopted and reported only when it differs
        // from the stored following mode, so a reply matching the current mode posts nothing.
        String[] resultArray = returnmsg.split(";");
        if (null == resultArray) {
            return;
        }
        for (String result : resultArray) {
            result = result.trim();
            int lastIndexOf = result.lastIndexOf(":");
            String value = result.substring(lastIndexOf + 1);
            value = value.trim();
            if (result.contains("Ret:")) {
                if (!"0".equals(value)) {
                    return;
                }
            } else if (result.contains("mod:")) {
                if (!value.equals(MotioncameraAccount.getInstance().userInfo.getFollowingModel())) {
                    MotioncameraAccount.getInstance().userInfo.setFollowingModel(value);
                    MotioncameraAccount.getInstance().userInfo.returnSucceedFollowingModel = value;

                    EventBus.getDefault().post(new BroadcastActionEvent("action_get_gimbal_attr_return"));
                }
            }
        }
    }

    /**
     * 设置云台跟随模式回复
     * Mod 1锁头模式 2 FPV  3跟随模式
     * returnmsg: Mod:3;Ret:0; Ret 0 成功
     *
     * @param returnmsg
     */
    private void parseSP_SET_GIMBAL_FOLLOW_MOD(String returnmsg) {
        // On success the value token becomes both the current and the last confirmed following
        // mode. On failure the current mode is set back to the last value the device confirmed.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }
        if (result.isSucceed()) {
            MotioncameraAccount.getInstance().userInfo.setFollowingModel(result.getValue());
            MotioncameraAccount.getInstance().userInfo.returnSucceedFollowingModel = result.getValue();
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_followingmodel_return", true));

        } else {
            MotioncameraAccount.getInstance().userInfo.setFollowingModel(MotioncameraAccount.getInstance().userInfo.returnSucceedFollowingModel);

            EventBus.getDefault().post(new BroadcastActionEvent("action_set_followingmodel_return", false));
        }
    }

    /**
     * 设置云台自身校准回复
     * returnmsg: State:0;Ret:0;
     * <p>
     * 参数：
     * State 0为关闭校准功能，1为开启
     * Ret 0 成功 可以开始校准  1校准中  其他失败
     *
     * @param returnmsg
     */
    private void parseSP_SET_GIMBAL_CAL(String returnmsg) {
        // Token 0 gives the start state, 1 meaning start. Ret 0 means success, Ret 1 success with
        // calibration already running, and any other value failure; "1 Ret:1;" posts isStart,
        // isSucceed and isCalibrating all true.
        String[] msgArray = returnmsg.split("\\s");
        if (null == msgArray) {
            return;
        }
        boolean isStart = false;
        boolean isSucceed = false;
        boolean isCalibrating = false;
        for (int i = 0; i < msgArray.length; i++) {
            String msg = msgArray[i];
            if (i == 0) {
                String s = msgArray[0].trim();
                if ("1".equals(s)) {
                    isStart = true;
                } else {
                    isStart = false;
                }
                continue;
            } else if (msg.contains("Ret:")) {
                String value = msg.substring(msg.lastIndexOf(":") + 1).trim().replace(";", "");
                if ("0".equals(value)) {
                    isSucceed = true;
                } else if ("1".equals(value)) {
                    isCalibrating = true;
                    isSucceed = true;
                } else {
                    isCalibrating = false;
                    isSucceed = false;
                }
            }
        }
        Log.e(TAG, "设置云台校准返回: isStart =" + isStart + ",isSucceed =" + isSucceed + ",isCalibrating =" + isCalibrating);

        EventBus.getDefault().post(new BroadcastActionEvent("action_set_gimbal_calibration_return", isStart, isSucceed, isCalibrating));

    }

    /**
     * 获取轨迹延时节点位置信息
     * returnmsg: Ret:0;point:0;x:965;y:145;
     */
    private void parseSP_GET_TRACK_LAPSE_POINT(String returnmsg) {
        String[] msgArray = returnmsg.split(";");
        if (null == msgArray) {
            return;
        }
        // Fields default to x "0", y "0", Ret 0 and point 0; a segment that fails to parse keeps
        // its default. "Ret:0;point:0;x:965;y:145;" posts MyPoint(0, 0, "965", "145"), with x and
        // y left as strings.
        String x = "0";
        String y = "0";
        int ret = 0;
        int point = 0;
        for (String value : msgArray) {
            value = value.trim();
            try {
                if (value.startsWith("Ret:")) {
                    value = value.substring(4);
                    value = value.trim();
                    ret = Integer.parseInt(value);
                } else if (value.startsWith("point:")) {
                    value = value.substring(6);
                    value = value.trim();
                    point = Integer.parseInt(value);
                } else if (value.startsWith("x:")) {
                    x = value.substring(2);
                } else if (value.startsWith("y:")) {
                    y = value.substring(2);
                }
            } catch (Exception e) {

            }
        }
        MyPoint myPoint = new MyPoint(ret, point, x, y);

        Log.d(TAG, "获取轨迹延时节点坐标: myPoint =" + myPoint);
        EventBus.getDefault().post(myPoint);
    }

    /**
     * 设置轨迹延时节点回复
     * returnmsg: Ret:0;
     */
    private void parseSP_SET_TRACK_LAPSE_POINT(String returnmsg) {
        boolean isSucceed = false;
        // Success needs the exact text Ret:0; with no spaces or extra fields.
        if ("Ret:0;".equals(returnmsg)) {
            isSucceed = true;
        } else {
            isSucceed = false;
        }
        EventBus.getDefault().post(new BroadcastActionEvent("action_parsesp_set_track_lapse_point", isSucceed));
    }

    /**
     * 设置跟踪框回复
     * returnmsg: Ret:0;
     */
    private void parseSP_SET_TRACK_BOX(String returnmsg) {
        // Posts the first Ret value as a string, e.g. "0" for Ret:0;; a reply without a Ret
        // segment posts nothing.
        String[] split = returnmsg.split(";");
        for (String string : split) {
            if (string.trim().startsWith("Ret:")) {
                string = string.trim();
                string = string.substring(4);
                string = string.trim();
                EventBus.getDefault().post(new BroadcastActionEvent("action_track_return_init", string));
                break;
            }
        }
    }

    /**
     * 跟踪框推送，复用同一个事件对象
     */
    private void parseSP_PUSH_TRACK_BOX(String returnmsg) {
        // One event object is built on the first push and reused; each push replaces its extra
        // with the raw reply before posting.
        if (trackActionEvent == null) {
            trackActionEvent = new BroadcastActionEvent("action_track_return_info");
        }
        if (null != returnmsg) {
            trackActionEvent.setExtra(returnmsg);
            EventBus.getDefault().post(trackActionEvent);
        }
    }

    /**
     * 设置跟踪状态回复
     * returnmsg: Ret:1;
     */

    private void parseSP_SET_TRACK_STATE(String returnmsg) {
        // Same extraction as parseSP_SET_TRACK_BOX, posted under action_track_return_close.
        String[] split = returnmsg.split(";");
        for (String string : split) {
            if (string.trim().startsWith("Ret:")) {
                string = string.trim();
                string = string.substring(4);
                string = string.trim();
                EventBus.getDefault().post(new BroadcastActionEvent("action_track_return_close", string));
                break;
            }
        }
    }

    /**
     * 设置拍摄模式回复
     * returnmsg: Ret:0;MOD:0;
     *
     * @param returnmsg
     */
    private void parseSP_SET_WORKMODE(String returnmsg) {
        // On success the value token is stored as the confirmed shooting mode and the matching
        // attribute request follows: 5 asks for set 1, 6 to 8 for set 2, 9 for set 3, and any
        // other mode for photo attributes while hasInitPicture is false.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }

        //将相机开关状态切换
        if (result.isSucceed()) {
            // Status follows isVideoModel as it stands in the account when this reply arrives.
            if (MotioncameraAccount.getInstance().userInfo.isVideoModel) {
                CameraRecoderStatus = CMD.VideoInit;
            } else {
                CameraRecoderStatus = CMD.PictureInit;
            }
            MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel = result.getValue();
            //按拍摄模式获取对应的视频或照片参数
            if ("5".equals(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel)) {
                SP_GET_VEDIO_ATTR(1);

            } else if ("6".equals(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel) ||
                    "7".equals(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel) ||
                    "8".equals(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel)) {
                SP_GET_VEDIO_ATTR(2);

            } else if ("9".equals(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel)) {
                SP_GET_VEDIO_ATTR(3);

            } else {
                if (!hasInitPicture) {
                    SP_GET_PHOTO_ATTR();
                }
            }


        }
        // Posted for both success and failure; after a failure it carries the previously confirmed
        // mode, since returnSucceedShootingModel was not updated.
        EventBus.getDefault().post(new BroadcastActionEvent("action_set_workmode_return", MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel, result.isSucceed()));
    }

    /**
     * 获取相机参数回复
     * returnmsg: Ret:0;MOD:1;ISO:100;WB:0;EV:8;SEC:0;FOCUS:2560;
     *
     * @param returnmsg
     */
    public void Parse_SP_GET_CAMERA_ATTR(String returnmsg) {

        // Segments are keyed by prefix and take the text after the last colon. A non-zero Ret
        // returns before anything else, including the get_camera_attr_return event; in the
        // documented layout Ret comes first, so no field is stored from a failed reply.
        String[] msgArray = returnmsg.split(";");
        for (String result : msgArray) {
            result = result.trim();
            String value = result.substring(result.lastIndexOf(":") + 1);
            value = value.trim();
            if (result.startsWith("Ret:")) {
                if (!"0".equals(value)) {
                    return;
                }
                hasInitCamera = true;
            } else if (result.startsWith("MOD:")) {
                MotioncameraAccount.getInstance().userInfo.setShootingModel(value);
                MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel = value;
                // MOD is stored as both current and confirmed shooting mode and passed to
                // UtilFunction.changeIsVideoValue before isVideoModel is read after the loop.
                UtilFunction.changeIsVideoValue(value);
            } else if (result.startsWith("ISO:")) {
                int i = 0;
                // ISO and WB arrive as list entries, not indexes: the value is looked up in the
                // parameter list and a miss (-1) becomes index 0. Both current and _Old are
                // written, so a later failed set reply has a confirmed value to return to.
                i = ParameterListUtils.getInstance().getISOList().indexOf(value);
                if (0 <= i && i < ParameterListUtils.getInstance().getISOList().size()) {

                } else {
                    i = 0;
                }
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.ISO = i;
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.ISO_Old = i;
            } else if (result.startsWith("WB:")) {
                int i = 0;
                i = ParameterListUtils.getInstance().getWBList().indexOf(value);
                if (0 <= i && i < ParameterListUtils.getInstance().getWBList().size()) {

                } else {
                    i = 0;
                }
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.WB = i;
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.WB_Old = i;
            } else if (result.startsWith("EV:")) {
                // EV is cut to one digit after its last dot before the lookup, so "8.25" becomes
                // "8.2". Unlike parseSP_SET_EV, a miss here falls back to index 40.
                value = value.substring(0, value.lastIndexOf(".") + 2);
                int i = 0;
                i = ParameterListUtils.getInstance().getEVList().indexOf(value);
                if (0 <= i && i < ParameterListUtils.getInstance().getEVList().size()) {

                } else {
                    //默认值
                    i = 40;
                }
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.EV = i;
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.EV_Old = i;
            } else if (result.startsWith("SEC:")) {
                // SEC is parsed as an integer and looked up as an Integer in the shutter list;
                // unparseable text is looked up as 0, and a miss becomes index 0.
                int i = 0;
                try {
                    i = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                }
                i = ParameterListUtils.getInstance().getSECListData().indexOf(i);

                if (0 <= i && i < ParameterListUtils.getInstance().getSECListData().size()) {

                } else {
                    i = 0;
                }
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.SEC = i;
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.SEC_Old = i;
            } else if (result.startsWith("FOCUS:")) {
                try {
                    // FOCUS is stored as the raw number, not an index. If it fails to parse, only
                    // AF is zeroed and AF_Old keeps its previous value.
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF = Integer.parseInt(value);
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF_Old = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF = 0;
                }
            }
        }

        // In video mode, modes 5, 6 to 8 and 9 request their video parameter set and any other
        // value requests nothing. Photo mode requests photo attributes, which SP_GET_PHOTO_ATTR
        // skips when hasInitPicture is already true.
        if (MotioncameraAccount.getInstance().userInfo.isVideoModel) {
            //按拍摄模式获取对应的视频参数
            if ("5".equals(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel)) {
                SP_GET_VEDIO_ATTR(1);

            } else if ("6".equals(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel) ||
                    "7".equals(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel) ||
                    "8".equals(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel)) {
                SP_GET_VEDIO_ATTR(2);

            } else if ("9".equals(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel)) {
                SP_GET_VEDIO_ATTR(3);

            }


        } else {
            //获取照片初始化参数
            SP_GET_PHOTO_ATTR();

        }

        EventBus.getDefault().post(new BroadcastActionEvent("get_camera_attr_return"));
    }

    /**
     * 设置聚焦点回复
     * returnmsg: Ret:0;
     *
     * @param returnmsg
     */
    private void Parse_SP_SET_FOCUS(String returnmsg) {
        // The value token is searched for a focus: field, e.g. "focus:1500;" gives 1500, which is
        // clamped to 0..1023 and becomes 1023. Without the field, or when parsing fails, the
        // result is 0.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }
        int focusResult = 0;
        try {
            int focus = 0;
            String[] msgArray = result.getValue().split(";");
            try {
                for (String msg : msgArray) {
                    msg = msg.trim();
                    if (msg.contains("focus:")) {
                        focus = Integer.parseInt(msg.substring(6));
                    }
                }
                // 限制在 0 ~ 1023
                if (focus < 0) {
                    focus = 0;
                } else if (focus > 1023) {
                    focus = 1023;
                }
            } catch (Exception e) {

            }
            focusResult = focus;
        } catch (Exception e) {

        }

        // On success AF and AF_Old take the clamped value when it differs; on failure AF returns
        // to AF_Old. The focus event is posted either way.
        if (result.isSucceed()) {
            if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF != focusResult) {
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF = focusResult;
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF_Old = focusResult;
            }

        } else {
            MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF = MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF_Old;
        }

        EventBus.getDefault().post(new BroadcastActionEvent("action_set_foucs_return"));
    }

    /**
     * returnmsg: state:0;type:0;
     *
     * @param returnmsg
     */
    private void ParseSP_PUSH_PREIVEW_ALLOW(String returnmsg) {
        // A missing state counts as allowed and a missing type as photo. State 0 means not allowed
        // and any other value allowed; type 0 means photo and anything else video.
        // "state:0;type:1;" posts isSucceed false and isVideo true and sets yuntaiStopPushData to
        // true.
        String[] msgArray = returnmsg.split(";");
        if (null == msgArray) {
            return;
        }
        boolean isSucceed = true;
        boolean isVideo = false;
        for (String result : msgArray) {
            if (result.startsWith("state:")) {
                result = result.substring(6);
                isSucceed = "0".equals(result) ? false : true;
            } else if (result.startsWith("type:")) {
                result = result.substring(5);
                isVideo = "0".equals(result) ? false : true;
            }

        }

        Communication.getInstance().yuntaiStopPushData = isSucceed ? false : true;
        EventBus.getDefault().post(new BroadcastActionEvent("action_sp_push_preivew_allow", isSucceed, isVideo));
    }

    /**
     * 调焦结果回复
     * returnmsg: Ret:0;
     *
     * @param returnmsg
     */
    private void Parse_SP_PUSH_FOCUS_RESULT(String returnmsg) {
        returnmsg = returnmsg.trim();
        // Success needs the trimmed text to be exactly Ret:0;.
        EventBus.getDefault().post(new BroadcastActionEvent("action_foucus_result_return", returnmsg.equals("Ret:0;")));
    }

    /**
     * returnmsg: Ret:1;ISO:100;
     *
     * @param returnmsg
     */
    private void parseSP_SET_ISO(String returnmsg) {
        // Set replies follow one pattern. On success the value becomes a list index (a miss gives
        // 0) and, only if it differs from the current one, is stored as current and _Old with a
        // change event. On failure, if the current value differs from _Old, it returns to _Old and
        // the change event is posted, so a setting changed ahead of the reply goes back to what
        // the device last confirmed.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }

        if (result.isSucceed()) {
            int i = 0;
            i = ParameterListUtils.getInstance().getISOList().indexOf(result.getValue());
            if (0 <= i && i < ParameterListUtils.getInstance().getISOList().size()) {

            } else {
                i = 0;
            }
            if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.ISO != i) {
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.ISO = i;
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.ISO_Old = i;
                // The event argument names the changed parameter: 1 here, 4 for WB, 3 for SEC and
                // 2 for EV.
                EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_second_page_parameter_change", 1));
            }
        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.ISO != MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.ISO_Old) {
            MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.ISO = MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.ISO_Old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_second_page_parameter_change", 1));
        }

    }

    /**
     * returnmsg: Ret:0;WB:0;
     *
     * @param returnmsg
     */
    private void parseSP_SET_WB(String returnmsg) {
        // WB uses the ISO pattern with the WB list and event argument 4.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }
        if (result.isSucceed()) {
            int i = 0;
            i = ParameterListUtils.getInstance().getWBList().indexOf(result.getValue());
            if (0 <= i && i < ParameterListUtils.getInstance().getWBList().size()) {

            } else {
                i = 0;
            }

            if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.WB != i) {
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.WB = i;
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.WB_Old = i;
                EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_second_page_parameter_change", 4));
            }

        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.WB != MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.WB_Old) {
            MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.WB = MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.WB_Old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_second_page_parameter_change", 4));

        }
    }

    /**
     * returnmsg: Ret:1;SEC:0;
     * <p>
     * SEC:0  0 表示自动， 其它数值表示曝光时间
     *
     * @param returnmsg
     */
    private void parseSP_SET_SEC(String returnmsg) {
        // Shutter follows the ISO pattern, but the value is parsed as an integer first and looked
        // up as an Integer; unparseable text is treated as 0.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }
        if (result.isSucceed()) {
            int tem = 0;
            try {
                tem = Integer.parseInt(result.getValue());
            } catch (NumberFormatException e) {
            }
            int i = 0;
            i = ParameterListUtils.getInstance().getSECListData().indexOf(tem);
            if (0 <= i && i < ParameterListUtils.getInstance().getSECListData().size()) {

            } else {
                i = 0;
            }

            if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.SEC != i) {
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.SEC = i;
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.SEC_Old = i;
                EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_second_page_parameter_change", 3));

            }
        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.SEC != MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.SEC_Old) {
            MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.SEC = MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.SEC_Old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_second_page_parameter_change", 3));

        }
    }

    /**
     * returnmsg: Ret:0;EV:8;
     *
     * @param returnmsg
     */
    private void parseSP_SET_EV(String returnmsg) {
        // EV follows the ISO pattern after cutting the value to one digit after its last dot, so
        // "8.25" becomes "8.2"; a miss here gives index 0.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }
        if (result.isSucceed()) {
            String tem = result.getValue();
            tem = tem.substring(0, tem.lastIndexOf(".") + 2);
            int i = 0;
            i = ParameterListUtils.getInstance().getEVList().indexOf(tem);
            if (0 <= i && i < ParameterListUtils.getInstance().getEVList().size()) {
            } else {
                i = 0;
            }

            if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.EV != i) {
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.EV = i;
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.EV_Old = i;
                EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_second_page_parameter_change", 2));

            }
        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.EV != MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.EV_Old) {
            MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.EV = MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.EV_Old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_second_page_parameter_change", 2));

        }
    }

    /**
     * 获取视频参数回复
     * returnmsg: Ret:0;Res:0;Fps:1;Fmt:2;Interval:1;Num:0;
     *
     * @param returnmsg
     */

    private void Parse_SP_GET_VEDIO_ATTR(String returnmsg) {
        // Segments are keyed by prefix, in upper or mixed case. A non-zero Ret returns without
        // posting either event.
        String[] msgArray = returnmsg.split(";");

        int tem = 0;
        for (String result : msgArray) {
            result = result.trim();
            String value = result.substring(result.lastIndexOf(":") + 1);
            value = value.trim();
            if (result.startsWith("Ret:")) {
                if (!"0".equals(value)) {
                    return;
                }

                // The fetched set is chosen by searching the whole reply in the order Fps,
                // Interval, SlowType: the documented "Ret:0;Res:0;Fps:1;Fmt:2;Interval:1;Num:0;"
                // contains both Fps and Interval, so only hasInitOrdinaryVideo is set.
                if (returnmsg.contains("Fps")) {
                    hasInitOrdinaryVideo = true;
                } else if (returnmsg.contains("Interval")) {
                    hasInitDelayVideo = true;
                } else if (returnmsg.contains("SlowType")) {
                    hasInitSlowMotionVideo = true;
                }
            } else if (result.startsWith("Res:") || result.startsWith("RES:")) {
                //视频分辨率
                try {
                    // Resolution, frame rate, format and slow-motion values are indexes: out of
                    // range becomes 0, both current and _old are written, and unparseable text
                    // leaves the stored value unchanged.
                    int z = Integer.parseInt(value);
                    if (0 <= z && z < ParameterListUtils.getInstance().getVideoResolutionlist().size()) {

                    } else {
                        z = 0;
                    }
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution_old = z;

                } catch (NumberFormatException e) {
                }
            } else if (result.startsWith("Fps:") || result.startsWith("FPS:")) {
                try {
                    int z = Integer.parseInt(value);
                    if (0 <= z && z < ParameterListUtils.getInstance().getVideoFPSlist().size()) {

                    } else {
                        z = 0;
                    }
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFps = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFps_old = z;

                } catch (NumberFormatException e) {
                }
            } else if (result.startsWith("Fmt:") || result.startsWith("FMT:")) {
                // 视频编码格式
                try {
                    int z = Integer.parseInt(value);
                    if (0 <= z && z < ParameterListUtils.getInstance().getVideoFormatlist().size()) {

                    } else {
                        z = 0;
                    }
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFormat = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFormat_old = z;

                } catch (NumberFormatException e) {
                }
            } else if (result.startsWith("Interval:")) {
                int i = 0;
                // Interval and Num are looked up as list entries and stored without an _old copy.
                i = ParameterListUtils.getInstance().getIntervallistData().indexOf(value);
                if (0 <= i && i < ParameterListUtils.getInstance().getIntervallistData().size()) {
                } else {
                    i = 0;
                }

                MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.timeInterval = i;
            } else if (result.startsWith("Num:")) {
                int i = 0;
                i = ParameterListUtils.getInstance().getPicturecountlist().indexOf(value);
                if (0 <= i && i < ParameterListUtils.getInstance().getDurationDatalist().size()) {

                } else {
                    i = 0;
                }
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.pictureCount = i;
            } else if (result.startsWith("SlowType:") || result.startsWith("SLOWFPS:")) {
                try {
                    int z = 0;
                    z = Integer.parseInt(value);
                    if (0 <= z && z < ParameterListUtils.getInstance().getSlowResolutionlist().size()) {

                    } else {
                        z = 0;
                    }
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.slowFPS = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.slowFPS_old = z;

                } catch (NumberFormatException e) {
                }
            } else if (result.startsWith("State:") || result.startsWith("RECS:")) {


                // A recording state of 1 gives VideoRecoding and any other value VideoInit.
                if ("1".equals(value)) {
                    CameraRecoderStatus = CMD.VideoRecoding;

                } else {
                    CameraRecoderStatus = CMD.VideoInit;
                }


            } else if (result.startsWith("recodeTime:") || result.startsWith("eTime:")) {
                // recodeTime or eTime is passed on as the recording time; if absent or
                // unparseable, 0 is posted.
                try {
                    tem = Integer.parseInt(value);
                } catch (Exception e) {

                }
            }
        }

        // true marks the video parameter reply; Parse_SP_GET_PHOTO_ATTR posts the same action with
        // false.
        EventBus.getDefault().post(new BroadcastActionEvent("get_video_or_picture_parameter_return", true));
        EventBus.getDefault().post(new BroadcastActionEvent("action_video_recode_time", tem));

    }

    /**
     * 推送视频录制时间
     * returnmsg: execTime:0;remainTime:0;
     * <p>
     * execTime 执行时间 单位秒
     * remainTime 剩余时间
     *
     * @param returnmsg
     */
    private void parseSP_PUSH_REC_EXEC_REMAIN_TIME(String returnmsg) {
        // The push first runs through the SD status parser, which cancels the memory timer and
        // re-posts the SD event, then is read for its own fields: "execTime:12;remainTime:3400;"
        // posts 12 and 3400, and unparseable values stay 0.
        parseSP_GET_SD_STATUS_INFO(returnmsg);
        String[] msgArray = returnmsg.split(";");
        if (null == msgArray) {
            return;
        }

        int exectTime = 0;
        int remainTime = 0;
        for (String result : msgArray) {
            result = result.trim();
            String value = result.substring(result.lastIndexOf(":") + 1);
            value = value.trim();
            try {
                if (result.contains("execTime")) {
                    exectTime = Integer.parseInt(value);
                } else if (result.contains("remainTime")) {
                    remainTime = Integer.parseInt(value);
                }
            } catch (Exception e) {

            }
        }


        EventBus.getDefault().post(new BroadcastActionEvent("action_video_recode_time", exectTime, remainTime));
    }

    /**
     * returnmsg: Ret:0;Res:0;
     *
     * @param returnmsg
     */
    private void parseSP_SET_VIDEO_RESOLUTION(String returnmsg) {
        // Resolution uses the numeric index directly: out of range becomes 0, a change updates
        // current and _old and posts the first-page change event, and on failure a differing
        // current value returns to _old. Unparseable text changes nothing.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }
        if (result.isSucceed()) {
            try {
                int z = Integer.parseInt(result.getValue());
                if (0 <= z && z < ParameterListUtils.getInstance().getVideoResolutionlist().size()) {
                } else {
                    z = 0;

                }
                if (z != MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution) {

                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution_old = z;


                    EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));
                }
            } catch (NumberFormatException e) {
            }
        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution != MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution_old) {
            MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution = MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution_old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

        }
    }

    /**
     * returnmsg: Ret:0;FPS:0;
     *
     * @param returnmsg
     */
    private void parseSP_SET_VIDEO_FRAME_RATE(String returnmsg) {
        // Same pattern as resolution, checked against the FPS list.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }
        if (result.isSucceed()) {
            try {
                int z = Integer.parseInt(result.getValue());
                if (0 <= z && z < ParameterListUtils.getInstance().getVideoFPSlist().size()) {

                } else {
                    z = 0;
                }

                if (z != MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFps) {
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFps = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFps_old = z;
                    EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

                }

            } catch (NumberFormatException e) {
            }

        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFps != MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFps_old) {
            MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFps = MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFps_old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

        }
    }

    /**
     * returnmsg: Ret:0;Fmt:2;
     *
     * @param returnmsg
     */
    private void parseSP_SET_VENC_FORMAT(String returnmsg) {
        // Same pattern as resolution, checked against the video format list.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }

        if (result.isSucceed()) {
            try {
                int z = Integer.parseInt(result.getValue());
                if (0 <= z && z < ParameterListUtils.getInstance().getVideoFormatlist().size()) {

                } else {
                    z = 0;
                }

                if (z != MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFormat) {
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFormat = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFormat_old = z;

                    EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));
                }

            } catch (NumberFormatException e) {
            }
        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFormat != MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFormat_old) {
            MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFormat = MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoFormat_old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

        }

    }

    /**
     * returnmsg: Ret:0;
     *
     * @param returnmsg
     */
    private void parseSP_SET_AUDIO_STATUS(String returnmsg) {

    }

    /**
     * returnmsg: Ret:0;Res:0;Fps:0;FPS:0;
     *
     * @param returnmsg
     */

    private void parseSP_SET_SLOW_ATTR(String returnmsg) {
        // Same pattern as resolution for the slow-motion frame rate, checked against the slow
        // resolution list.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }
        if (result.isSucceed()) {
            try {
                int z = Integer.parseInt(result.getValue());
                if (0 <= z && z < ParameterListUtils.getInstance().getSlowResolutionlist().size()) {

                } else {
                    z = 0;
                }
                if (z != MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.slowFPS) {
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.slowFPS = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.slowFPS_old = z;

                    EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));
                }

            } catch (NumberFormatException e) {
            }
        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.slowFPS != MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.slowFPS_old) {

            MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.slowFPS = MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.slowFPS_old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

        }

    }

    /**
     * 延时摄影参数回复
     * returnmsg: Ret:0;totalTime:0;  （动态延时、轨迹延时）
     * returnmsg: Ret:0;interval:1;num:0;  （定时摄影）
     *
     * @param returnmsg
     */
    private void parseSP_SET_DELAY_ATTR(final String returnmsg) {
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }

        String[] msgArray = returnmsg.split(";");
        boolean isResetParameter = false;
        for (String result_delay : msgArray) {
            result_delay = result_delay.trim();
            int lastIndexOf = result_delay.lastIndexOf(":");
            String value = result_delay.substring(lastIndexOf + 1);
            value = value.trim();

            // interval is looked up in the interval list and totalTime in the duration list, each
            // miss becoming 0, and neither has an _old copy. One change event is posted at the end
            // if either stored value changed; num is skipped.
            if (result_delay.startsWith("interval:")) {
                int tem = 0;
                tem = ParameterListUtils.getInstance().getIntervallistData().indexOf(value);
                if (0 <= tem && tem < ParameterListUtils.getInstance().getIntervallistData().size()) {

                } else {
                    tem = 0;
                }
                if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.timeInterval != tem) {
                    isResetParameter = true;
                }
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.timeInterval = tem;
            } else if (result_delay.startsWith("totalTime:")) {
                int tem = 0;
                tem = ParameterListUtils.getInstance().getDurationDatalist().indexOf(value);
                if (0 <= tem && tem < ParameterListUtils.getInstance().getDurationDatalist().size()) {

                } else {
                    tem = 0;
                }
                if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.pictureCount != tem) {
                    isResetParameter = true;
                }
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.pictureCount = tem;
            } else if (result_delay.startsWith("num:")) {
                //num 不处理
            }
        }
        if (isResetParameter) {
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));
        }

    }

    /**
     * 设置轨迹延时预览回复
     * returnmsg: Preview:0;Ret:0;
     * <p>
     * 参数：
     * Preview 0为关闭轨迹延时功能，1轨迹延时功能
     * Ret 0 成功 其它为失败
     *
     * @param result
     */
    private void parseSP_SET_TRACK_LAPSE_PREVIEW(String result) {
        ParseResult result_track = commonParse(result);
        if (null == result_track) {
            return;
        }
        // Preview counts as on when the value token is "1"; the event carries that flag and the
        // Ret result.
        EventBus.getDefault().post(new BroadcastActionEvent("action_send_track_delay_preview_return", "1".equals(result_track.getValue()), result_track.isSucceed()));


    }

    /**
     * 视频录制控制指令回复
     * 将相机录制或者停止状态保存到录制状态变量中
     */

    private void parseSP_SET_VIDEO_RECODE_STATUS(String returnmsg) {
        // Tokens are whitespace-separated: token 0 is the state, 1 meaning started, a token
        // containing /app/ is a file path, and a Ret token gives the result.
        String[] msgArray = returnmsg.split("\\s");
        if (null == msgArray) {
            return;
        }
        String path = null;
        boolean resultState = false;
        boolean isSucceed = false;
        for (int i = 0; i < msgArray.length; i++) {
            String s = msgArray[i];
            if (i == 0) {
                s = s.trim();
                resultState = "1".equals(s);
            } else if (s.contains("/app/")) {
                s = s.trim();
                // The first five characters, the /app/ prefix in the expected layout, are dropped:
                // "/app/sd/v1.mp4" becomes "sd/v1.mp4", which is sent for file info and appended
                // to CMD.CMDURL for the posted path.
                s = s.substring(5);
                MediaFileUtils.getInstance().getfileinfo(s);
                path = CMD.CMDURL + s;
            } else if (s.contains("Ret:")) {
                String value = s.substring(s.lastIndexOf(":") + 1);
                value = value.trim();
                value = value.replace(";", "").trim();
                isSucceed = "0".equals(value);
            }
        }
        // VideoRecoding needs both a start state and Ret 0. Any failure, including a failed stop,
        // sets VideoInit.
        if (resultState && isSucceed) {
            CameraRecoderStatus = CMD.VideoRecoding;
        } else {
            CameraRecoderStatus = CMD.VideoInit;
        }


        // false marks the video variant of the record event; path is null when the reply had no
        // file token.
        EventBus.getDefault().post(new BroadcastActionEvent("action_video_recode_return", false, resultState, isSucceed, path));


    }

    /**
     * 获取照片初始化参数
     * <p>
     * returnmsg: Ret:0;Fmt:1;scale:1;Pano:2;Mulit:7;Light:4;Night:1;State:0;
     * <p>
     * Fmt 照片保存格式
     * Scale 照片比例
     * Pano 全景拍摄角度
     * Mulit 多张拍摄张数
     * Light 光绘强度
     * Night 夜景长曝光
     * State 拍摄状态  0闲置 1工作中
     */
    private void Parse_SP_GET_PHOTO_ATTR(String returnmsg) {
        // Segments are keyed by prefix and take the text after the last colon; a non-zero Ret
        // returns without the event, and Ret 0 sets hasInitPicture so later SP_GET_PHOTO_ATTR
        // calls are skipped.
        String[] msgArray = returnmsg.split(";");

        for (String result : msgArray) {
            result = result.trim();
            String value = result.substring(result.lastIndexOf(":") + 1);
            value = value.trim();
            if (result.startsWith("Ret:")) {
                if (!"0".equals(value)) {
                    return;
                }
                hasInitPicture = true;
            } else if (result.startsWith("Fmt:") || result.startsWith("FMT:")) {
                try {
                    // Format, scale, angle, shot count, light strength and night time are indexes
                    // into their lists, each written to current and _old; out of range becomes 0
                    // and unparseable text leaves the field unchanged. The light-strength list
                    // takes the stored context.
                    int z = Integer.parseInt(value);
                    if (0 <= z && z < ParameterListUtils.getInstance().getPictureFormatlist().size()) {

                    } else {
                        z = 0;

                    }
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.pictureFormat = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.pictureFormat_old = z;
                } catch (NumberFormatException e) {
                }


            } else if (result.startsWith("Scale:") || result.startsWith("SCALE:")) {
                try {
                    int z = Integer.parseInt(value);
                    if (0 <= z && z < ParameterListUtils.getInstance().getPictureScalelist().size()) {

                    } else {
                        z = 0;

                    }
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture_old = z;

                } catch (NumberFormatException e) {
                }


            } else if (result.startsWith("Pano:") || result.startsWith("PANO:")) {
                try {
                    int z = Integer.parseInt(value);
                    if (0 <= z && z < ParameterListUtils.getInstance().getPictureSuperPhotoAnglelist().size()) {

                    } else {
                        z = 0;

                    }
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.angle = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.angle_old = z;

                } catch (NumberFormatException e) {
                }


            } else if (result.startsWith("Mulit:") || result.startsWith("MF:")) {
                try {
                    int z = Integer.parseInt(value);
                    if (0 <= z && z < ParameterListUtils.getInstance().getPictureLightFieldPhotoslist().size()) {

                    } else {
                        z = 0;

                    }
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.LightFieldPictureCount = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.LightFieldPictureCount_old = z;

                } catch (NumberFormatException e) {
                }


            } else if (result.startsWith("Light:") || result.startsWith("LS:")) {
                try {
                    int z = Integer.parseInt(value);
                    if (0 <= z && z < ParameterListUtils.getInstance().getPictureLightPaintingStrengthlist(context).size()) {

                    } else {
                        z = 0;

                    }
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.strength = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.strength_old = z;

                } catch (NumberFormatException e) {
                }


            } else if (result.startsWith("Night:") || result.startsWith("NS:")) {
                try {
                    int z = Integer.parseInt(value);
                    if (0 <= z && z < ParameterListUtils.getInstance().getPictureNightExposureTimelist().size()) {

                    } else {
                        z = 0;

                    }
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.time = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.time_old = z;

                } catch (NumberFormatException e) {
                }


            } else if (result.startsWith("State:") || result.startsWith("PHOS:")) {

                try {
                    // The video parser maps the same "State:" key to VideoRecoding/VideoInit.
                    if ("1".equals(value)) {
                        CameraRecoderStatus = CMD.PictureRecoding;

                    } else {
                        CameraRecoderStatus = CMD.PictureInit;
                    }
                } catch (NumberFormatException e) {
                }

            }
        }
        // false marks the photo parameter reply.
        EventBus.getDefault().post(new BroadcastActionEvent("get_video_or_picture_parameter_return", false));

    }

    /**
     * 推送照片数量和剩余可拍张数
     * returnmsg: Ret:0;fileCnt:1298;remainCnt:28069;
     *
     * @param returnmsg fileCnt 当前照片数量，remainCnt 剩余可拍张数
     */
    private void Parse_SP_PUSH_PHOTO_FILE_REMAIN_CNT(String returnmsg) {
        // Like the recording-time push, the text first runs through the SD status parser; then
        // "Ret:0;fileCnt:1298;remainCnt:28069;" posts 1298 and 28069, and unparseable counts stay
        // 0.
        parseSP_GET_SD_STATUS_INFO(returnmsg);

        String[] msgArray = returnmsg.split(";");
        if (null == msgArray) {
            return;
        }
        int remainCnt = 0;
        int fileCnt = 0;
        for (String result : msgArray) {
            try {
                if (result.contains("fileCnt")) {
                    result = result.substring(result.lastIndexOf(":") + 1);
                    fileCnt = Integer.parseInt(result.trim());
                } else if (result.contains("remainCnt")) {
                    result = result.substring(result.lastIndexOf(":") + 1);
                    remainCnt = Integer.parseInt(result.trim());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        EventBus.getDefault().post(new BroadcastActionEvent("action_push_photo_file_remain_cnt", fileCnt, remainCnt));

        Log.d(TAG, " 刷新照片张数和剩余张数 returnmsg =" + returnmsg + ",fileCnt =" + fileCnt + ",remainCnt =" + remainCnt);

    }

    /**
     * 设置照片格式回复
     *
     * @param returnmsg Ret:0;Fmt:0;
     */
    private void parseSP_SET_PHOTO_FORMAT(String returnmsg) {
        // Photo format uses the numeric-index pattern of parseSP_SET_VIDEO_RESOLUTION, checked
        // against the photo format list.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }

        if (result.isSucceed()) {
            try {
                int z = Integer.parseInt(result.getValue());
                if (0 <= z && z < ParameterListUtils.getInstance().getPictureFormatlist().size()) {

                } else {
                    z = 0;

                }
                if (z != MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.pictureFormat) {
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.pictureFormat = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.pictureFormat_old = z;

                    EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));
                }

            } catch (NumberFormatException e) {
            }
        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.pictureFormat != MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.pictureFormat_old) {
            MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.pictureFormat = MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.pictureFormat_old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

        }

    }

    /**
     * 设置照片比例回复
     *
     * @param returnmsg Ret:0;scale:0;
     */


    private void parseSP_SET_PHOTO_SCALET(String returnmsg) {
        // Photo scale uses the same numeric-index pattern and is stored in the picture field.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }

        if (result.isSucceed()) {
            try {
                int z = Integer.parseInt(result.getValue());
                if (0 <= z && z < ParameterListUtils.getInstance().getPictureScalelist().size()) {

                } else {
                    z = 0;
                }
                if (z != MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture) {
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture_old = z;

                    EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

                }

            } catch (NumberFormatException e) {
            }

        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture != MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture_old) {
            MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture = MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.picture_old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

        }

    }

    /**
     * 设置全景拍摄角度回复
     * 越界时取0
     */
    private void parseSP_SET_PANO_ATTR(String returnmsg) {
        // Panorama angle uses the same pattern; the stored angle also decides the shot totals used
        // by SP_SET_PHOTO_RECORD_STATUS and parseSP_PUSH_PANO_NUM.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }

        if (result.isSucceed()) {
            try {
                int z = Integer.parseInt(result.getValue());
                if (0 <= z && z < ParameterListUtils.getInstance().getPictureSuperPhotoAnglelist().size()) {

                } else {
                    z = 0;

                }
                if (z != MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.angle) {

                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.angle = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.angle_old = z;

                    EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

                }

            } catch (NumberFormatException e) {
            }

        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.angle != MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.angle_old) {
            MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.angle = MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.angle_old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

        }

    }

    /**
     * 设置多张拍摄张数回复
     * 越界时取0
     * <p>
     * returnmsg: Ret:0;Mulit:1;
     */
    private void parseSP_SET_MULTI_FOCUS_ATTR(String returnmsg) {
        // Multi-shot count uses the same pattern and is stored in LightFieldPictureCount.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }

        if (result.isSucceed()) {
            try {
                int z = Integer.parseInt(result.getValue());
                if (0 <= z && z < ParameterListUtils.getInstance().getPictureLightFieldPhotoslist().size()) {

                } else {
                    z = 0;

                }
                if (z != MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.LightFieldPictureCount) {
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.LightFieldPictureCount = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.LightFieldPictureCount_old = z;

                    EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

                }

            } catch (NumberFormatException e) {
            }


        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.LightFieldPictureCount != MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.LightFieldPictureCount_old) {
            MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.LightFieldPictureCount = MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.LightFieldPictureCount_old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

        }
    }

    /**
     * 设置光绘强度回复
     * 越界时取0
     * <p>
     * returnmsg: Ret:0;Light:4;
     */

    private void parseSP_SET_LIGHT_STREAKS_ATTR(String returnmsg) {
        // Light strength uses the same pattern; its list lookup needs the stored context.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }

        if (result.isSucceed()) {
            try {
                int z = Integer.parseInt(result.getValue());
                if (0 <= z && z < ParameterListUtils.getInstance().getPictureLightPaintingStrengthlist(context).size()) {

                } else {
                    z = 0;

                }
                if (z != MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.strength) {
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.strength = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.strength_old = z;

                    EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

                }

            } catch (NumberFormatException e) {
            }


        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.strength != MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.strength_old) {
            MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.strength = MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.strength_old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

        }

    }

    /**
     * 设置夜景曝光时间回复
     * 越界时取0
     *
     * @param returnmsg Ret:0;Night:1;
     */
    private void parseSP_SET_NIGHT_SHOT_ATTR(String returnmsg) {
        // Night exposure time uses the same pattern and is stored in time.
        ParseResult result = commonParse(returnmsg);
        if (null == result) {
            return;
        }

        if (result.isSucceed()) {
            try {
                int z = Integer.parseInt(result.getValue());
                if (0 <= z && z < ParameterListUtils.getInstance().getPictureNightExposureTimelist().size()) {

                } else {
                    z = 0;

                }
                if (z != MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.time) {
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.time = z;
                    MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.time_old = z;
                    EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

                }

            } catch (NumberFormatException e) {
            }


        } else if (MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.time != MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.time_old) {
            MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.time = MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.time_old;
            EventBus.getDefault().post(new BroadcastActionEvent("action_set_right_first_page_parameter_change"));

        }
    }

    /**
     * 拍照控制指令回复
     * <p>
     * state 0为停止拍摄，1开始拍摄
     * session 文件路径
     * Ret 0成功 其他失败
     */

    private void parseSP_SET_PHOTO_RECODE_STATUS(String returnmsg) {
        // Tokens follow the video record reply: token 0 is the state, a /app/ token the path and a
        // Ret token the result.
        String[] msgArray = returnmsg.split("\\s");
        if (null == msgArray) {
            return;
        }
        String path = null;
        boolean resultState = false;
        boolean isSucceed = false;
        for (int i = 0; i < msgArray.length; i++) {
            String s = msgArray[i];
            if (i == 0) {
                resultState = "1".equals(s.trim());
            } else if (s.contains("/app/")) {
                s = s.trim();
                String substring = s.substring(5);
                path = CMD.CMDURL + substring;
                // In shooting mode 0 with pictureFormat 1, a path ending in JPG ends the method at
                // once: no status change, no file-info request and no event.
                if ("0".equals(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel)
                        && MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.pictureFormat == 1
                        && path.endsWith("JPG")) {
                    return;
                }
                //1 = 全景拍摄 不需要查询文件信息
                if (!"1".equals(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel)) {
                    MediaFileUtils.getInstance().getfileinfo(substring);
                }
            } else if (s.contains("Ret:")) {
                String value = s.substring(s.lastIndexOf(":") + 1);
                value = value.replace(";", "").trim();
                isSucceed = "0".equals(value);
            }
        }

        // The switch uses the current shooting mode from getShootingModel, while the checks above
        // use the confirmed returnSucceedShootingModel.
        String currentModel = MotioncameraAccount.getInstance().userInfo.getShootingModel();
        switch (currentModel) {
            case "1":
                //全景
                if (resultState) {
                    //开始拍摄
                    if (CameraRecoderStatus == CMD.PictureInit) {
                        // Pano start is acted on only from PictureInit. A failed start leaves
                        // PictureInit but still posts the result.
                        if (isSucceed) {
                            CameraRecoderStatus = CMD.PictureRecoding;
                        }
                        EventBus.getDefault().post(new BroadcastActionEvent("action_picture_recode_return", false, resultState, isSucceed, path));
                    }
                } else {
                    //停止拍摄,刷新合成按钮
                    if (null != path && needCompoundPicture) {
                        EventBus.getDefault().post(new BroadcastActionEvent("action_pano_path_return", path));
                    }
                    // A panorama stop reply finishes the run only when the remaining count is 1;
                    // otherwise CameraRecoderStatus is left as it is and no record event is
                    // posted.
                    if (panoRemainPicture == 1) {
                        CameraRecoderStatus = CMD.PictureInit;
                        EventBus.getDefault().post(new BroadcastActionEvent("action_picture_recode_return", false, resultState, isSucceed, path));

                    }
                }
                break;
            // Other modes follow the reply's state whether or not Ret succeeded, and post the
            // record event in both cases.
            default:
                //其他拍摄模式
                if (resultState) {
                    CameraRecoderStatus = CMD.PictureRecoding;
                } else {
                    CameraRecoderStatus = CMD.PictureInit;
                }
                EventBus.getDefault().post(new BroadcastActionEvent("action_picture_recode_return", false, resultState, isSucceed, path));
                break;
        }

    }

    /**
     * 推送全景拍摄剩余张数
     * <p>
     * returnmsg: cnt:3;Ret:0;
     */
    private void parseSP_PUSH_PANO_NUM(String returnmsg) {


        // Empty text is ignored; the count is the text between the first and second colon with ';'
        // removed, so "cnt:3;" gives 3. A count that fails to parse skips the event and the status
        // change, though the log line still runs.
        if (TextUtils.isEmpty(returnmsg)) {
            return;
        }
        String[] split1 = returnmsg.split(":");
        if (split1.length < 2) {
            return;
        }
        String value = split1[1].replace(";", "").trim();
        ParseResult result = new ParseResult(true, value);
        boolean isStart = false;
        boolean isStop = false;
        try {
            panoRemainPicture = Integer.parseInt(result.getValue());
            //根据全景角度得到总张数
            int remainPicture = 0;
            // Totals per angle: 0 gives 4, 1 gives 7, 2 gives 10, 3 gives 9, and any other angle
            // 4; SP_SET_PHOTO_RECORD_STATUS seeds panoRemainPicture from the same table.
            switch (MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.angle) {
                case 0:
                    remainPicture = 4;
                    break;
                case 1:
                    remainPicture = 7;
                    break;
                case 2:
                    remainPicture = 10;
                    break;
                case 3:
                    remainPicture = 9;
                    break;
                default:
                    remainPicture = 4;
                    break;
            }
            // A count equal to the total marks the first push of a run. For example, angle 1
            // pushes 7…0: 7 starts the run, enables compounding and sets PictureRecoding, and 0
            // marks the stop.
            if (remainPicture == panoRemainPicture) {
                isStart = true;
                needCompoundPicture = true;
                CameraRecoderStatus = CMD.PictureRecoding;
            } else if (panoRemainPicture == 0) {
                isStop = true;

            }
            //全景拍摄 剩余 panoRemainPicture 张
            EventBus.getDefault().post(new BroadcastActionEvent("action_pano_remaining_photo_number", panoRemainPicture, remainPicture, isStart, isStop));

        } catch (NumberFormatException e) {
        }

        Log.e(TAG, "解析推送全景拍摄剩余张数 返回 : isStart =" + isStart + ",isStop =" + isStop + ",剩余 =" + panoRemainPicture + ",CameraRecoderStatus =" + CameraRecoderStatus);

    }

//-----------------------------------主动发送指令-----------------------------------------------

    /**
     * 格式化SD
     */
    public boolean SP_SD_FORMAT() {
        // The wrappers below pass their payload to sendOrder, where null goes out as
        // CMD.EMPTY_CONTENT; those returning boolean report sendOrder's result, false when the
        // hasInitCamera check refuses the code or sending throws.
        return sendOrder(CMD.SP_SD_FORMAT, null);
    }

    /**
     * 发送添加文件指令
     *
     * @param data
     */
    public boolean SP_SD_ADD_FILE(String data) {
        return sendOrder(CMD.SP_SD_ADD_FILE, data);
    }

    /**
     * 发送删除文件指令
     *
     * @param data
     */
    public boolean SP_SD_DEL_FILE(String data) {
        // File deletion is one of the four file codes that are never checked against
        // hasInitCamera.
        return sendOrder(CMD.SP_SD_DEL_FILE, data);
    }

    /**
     * 删除所有文件
     */
    public void SP_SD_DEL_ALL_FILE() {
        sendOrder(CMD.SP_SD_DEL_ALL_FILE, null);
    }

    /**
     * 获取file 数量
     *
     * @param msg
     */
    public void SP_GET_FILE_COUNT(String msg) {
        sendOrder(CMD.SP_GET_FILE_COUNT, msg);
    }

    /**
     * 获取多个文件信息列表
     *
     * @param data
     */
    public void SP_GET_FILE_LIST(String data) {
        sendOrder(CMD.SP_GET_FILE_LIST, data);
    }

    /**
     * 获取单个文件信息
     *
     * @param data
     */
    public void SP_GET_FILE_INFO(String data) {
        sendOrder(CMD.SP_GET_FILE_INFO, data);
    }

    /**
     * 获取sd卡状态信息
     */
    public void SP_GET_SD_STATUS_INFO() {
        Log.d(TAG, "获取SD状态信息: ");
        // Sent once by startMemoryTimer and then every 2000 ms by its timer until stopMemoryTimer
        // runs.
        sendOrder(CMD.SP_GET_SD_STATUS_INFO, null);
    }

    /**
     * 获取电池电量信息
     */
    public void SP_GET_BATTERY_STATUS() {
        // Sent once by startElectricTimer and then every 2000 ms by its timer until
        // stopElectricTimer runs.
        sendOrder(CMD.SP_GET_BATTERY_STATUS, null);
    }

    /**
     * 获取设备版本号
     */
    public void SP_GET_DEVICE_VERSION() {
        // Skipped once a swInfo reply has been parsed; the start event is posted before sending,
        // even when sendOrder then refuses the code.
        if (hasGetDeviceVersion) {
            return;
        }
        EventBus.getDefault().post(new BroadcastActionEvent("action_start_request_yuntai_version"));

        sendOrder(CMD.SP_GET_DEVICE_VERSION, null);
    }

    /**
     * 获取系统时间
     */
    public void SP_GET_SYSTEM_TIME() {
        // Needs authentication. After the first time check, callers get the time event again
        // without another device query.
        if (!hasAuthenticationWifi) {
            return;
        }
        if (hasInitSystemTime) {
            EventBus.getDefault().post(new BroadcastActionEvent("action_sp_get_system_time"));
            return;
        }
        sendOrder(CMD.SP_GET_SYSTEM_TIME, null);
    }

    /**
     * 设置系统时间
     */
    public void SP_SET_SYSTEM_TIME(String data) {
        // Exempt from the hasInitCamera check; parse_SP_GET_SYSTEM_TIME passes date:D;time:T with
        // the phone's date and HH:mm time.
        sendOrder(CMD.SP_SET_SYSTEM_TIME, data);
    }

    /**
     * 获取WIFI链接秘钥指令
     */
    public boolean SP_GET_WIFI_CONNECT_KEY() {
        // The flag is set before sending so the key reply passes the check in
        // parse_SP_GET_WIFI_CONNECT_KEY; the payload is the current SSID, and the success event
        // follows only when sendOrder returned true.
        isSelfRequestWifiKey = true;
        boolean isSucceed = sendOrder(CMD.SP_GET_WIFI_CONNECT_KEY, MotioncameraAccount.getInstance().userInfo.getNetworkSSID());
        if (isSucceed) {
            EventBus.getDefault().post(new BroadcastActionEvent("action_send_get_key_succeed"));

        }
        return isSucceed;
    }

    public boolean SP_WIFI_CONNECT(String wifiKeyCode) {
        // The timeout event with true goes out before sending, and parse_SP_WIFI_CONNECT posts it
        // again with false when the reply arrives; sendOrder logs this payload as ***.
        EventBus.getDefault().post(new BroadcastActionEvent("action_sp_wifi_connect_timeout", true));

        return sendOrder(CMD.SP_WIFI_CONNECT, wifiKeyCode);
    }

    /**
     * 开始固件升级
     */
    public void SP_SET_UPGRADE_START(String data) {
        sendOrder(CMD.SP_SET_UPGRADE_START, data);
    }

    /**
     * 加载升级固件状态查询
     */
    public void SP_LOAD_UPGRADE_FW_STATE(String data) {
        sendOrder(CMD.SP_LOAD_UPGRADE_FW_STATE, data);
    }

    /**
     * 获取云台衰减模式
     */
    public void SP_GET_GIMBAL_ATTR() {
        sendOrder(CMD.SP_GET_GIMBAL_ATTR, null);
    }

    /**
     * 设置云台跟随模式
     * SP_SET_GIMBAL_FOLLOW_MOD
     */
    public void SP_SET_GIMBAL_FOLLOW_MOD(String data) {
        sendOrder(CMD.SP_SET_GIMBAL_FOLLOW_MOD, data);
    }

    /**
     * 设置云台自身校准
     * SP_SET_GIMBAL_CAL
     *
     * @param data
     * @return 指令是否发送成功
     */
    public boolean SP_SET_GIMBAL_CAL(String data) {
        return sendOrder(CMD.SP_SET_GIMBAL_CAL, data);
    }

    /**
     * 获取轨迹延时节点位置信息
     *
     * @param data
     */
    public boolean SP_GET_TRACK_LAPSE_POINT(String data) {
        return sendOrder(CMD.SP_GET_TRACK_LAPSE_POINT, data);
    }

    /**
     * 设置轨迹延时节点云台点的位置
     */

    public boolean SP_SET_TRACK_LAPSE_POINT(String data) {
        return sendOrder(CMD.SP_SET_TRACK_LAPSE_POINT, data);
    }

    /**
     * 发送摇杆数据
     *
     * @param yaw
     * @param pitch
     */

    public void SP_SET_GIMBAL_ROCKER(int yaw, int pitch, boolean startSend) {

        // The rocker payload is yaw;pitch, so 15 and -3 give "15;-3"; sendOrder does not log
        // rocker frames.
        String order = yaw + ";" + pitch;
        sendOrder(CMD.SP_SET_GIMBAL_ROCKER, order);
    }

    /**
     * 设置云台翻转
     */
    public void SP_SET_GIMBAL_REVERSAL() {
        sendOrder(CMD.SP_SET_GIMBAL_REVERSAL, null);
    }

    /**
     * 设置云台姿态复位
     */
    public void SP_SET_GIMBAL_POS_RESET() {
        sendOrder(CMD.SP_SET_GIMBAL_POS_RESET, null);
    }

    /**
     * 设置ISO
     *
     * @param data
     */
    public void SP_SET_ISO(String data) {
        sendOrder(CMD.SP_SET_ISO, "" + data);
    }

    /**
     * 设置WB
     *
     * @param data
     */
    public void SP_SET_WB(String data) {
        sendOrder(CMD.SP_SET_WB, "" + data);

    }

    /**
     * 设置 EV
     *
     * @param data
     */
    public void SP_SET_EV(String data) {
        sendOrder(CMD.SP_SET_EV, "" + data);

    }

    /**
     * 设置快门
     *
     * @param data
     */
    public void SP_SET_SHUTTER(String data) {
        sendOrder(CMD.SP_SET_SHUTTER, data);
    }

    /**
     * 设置拍摄模式
     * SP_SET_SHOOTMODE
     *
     * @param data
     */
    public boolean SP_SET_SHOOTMODE(String data) {
        return sendOrder(CMD.SP_SET_SHOOTMODE, data);
    }

    /**
     * 获取相机设置参数
     */
    public void SP_GET_CAMERA_ATTR() {
        // One of the exempt codes, so it can be sent before hasInitCamera is set; a reply with Ret
        // 0 is what sets it.
        sendOrder(CMD.SP_GET_CAMERA_ATTR, null);
    }

    /**
     * 设置聚焦点
     * SP_SET_FOCUS
     *
     * @param data
     */
    public void SP_SET_FOCUS(String data) {
        sendOrder(CMD.SP_SET_FOCUS, data);
    }

    /**
     * 设置录制视频分辨率
     * SP_SET_VIDEO_RESOLUTION
     *
     * @param data
     */
    public void SP_SET_VIDEO_RESOLUTION(String data) {
        sendOrder(CMD.SP_SET_VIDEO_RESOLUTION, data);
    }

    /**
     * 获取视频分辨率
     * SP_GET_VIDEO_RESOLUTION
     */
    public void SP_GET_VIDEO_RESOLUTION() {
        sendOrder(CMD.SP_GET_VIDEO_RESOLUTION, null);
    }

    /**
     * 设置视频帧率
     * SP_SET_VIDEO_FRAME_RATE
     *
     * @param data
     */
    public void SP_SET_VIDEO_FRAME_RATE(String data) {
        sendOrder(CMD.SP_SET_VIDEO_FRAME_RATE, data);
    }

    /**
     * 获取视频帧率
     * SP_GET_VIDEO_FRAME_RATE
     */
    public void SP_GET_VIDEO_FRAME_RATE() {
        sendOrder(CMD.SP_GET_VIDEO_FRAME_RATE, null);
    }

    /**
     * 设置编码格式
     * SP_SET_VENC_FORMAT
     *
     * @param data
     */
    public void SP_SET_VENC_FORMAT(String data) {
        sendOrder(CMD.SP_SET_VENC_FORMAT, data);
    }

    /**
     * 获取编码格式
     * SP_GET_VENC_FORMAT
     */
    public void SP_GET_VENC_FORMAT() {
        sendOrder(CMD.SP_GET_VENC_FORMAT, null);
    }

    /**
     * 设置音频状态
     * SP_SET_AUDIO_STATUS
     *
     * @param data
     */
    public void SP_SET_AUDIO_STATUS(String data) {
        sendOrder(CMD.SP_SET_AUDIO_STATUS, data);
    }

    /**
     * 获取音频状态
     * SP_GET_AUDIO_STATUS
     */
    public void SP_GET_AUDIO_STATUS() {
        sendOrder(CMD.SP_GET_AUDIO_STATUS, null);
    }

    /**
     * 设置音频音量
     * SP_SET_AUDIO_VOLUME
     */
    public void SP_SET_AUDIO_VOLUME(String data) {
        sendOrder(CMD.SP_SET_AUDIO_VOLUME, data);
    }

    /**
     * 获取音频音量
     * SP_GET_AUDIO_VOLUME
     */
    public void SP_GET_AUDIO_VOLUME() {
        sendOrder(CMD.SP_GET_AUDIO_VOLUME, null);
    }

    /**
     * 设置定时摄影参数
     * SP_SET_STATIC_LAPSE_ATTR
     */
    public void SP_SET_STATIC_LAPSE_ATTR(String data) {
        sendOrder(CMD.SP_SET_STATIC_LAPSE_ATTR, data);
    }

    /**
     * 设置动态延时参数
     * SP_SET_DYNAMIC_LAPSE_ATTR
     */
    public void SP_SET_DYNAMIC_LAPSE_ATTR(String data) {
        sendOrder(CMD.SP_SET_DYNAMIC_LAPSE_ATTR, data);
    }

    /**
     * 设置轨迹延时摄影参数
     * SP_SET_TRACK_LAPSE_ATTR
     */
    public void SP_SET_TRACK_LAPSE_ATTR(String data) {
        sendOrder(CMD.SP_SET_TRACK_LAPSE_ATTR, data);
    }

    /**
     * 设置轨迹延时预览
     * SP_SET_TRACK_LAPSE_PREVIEW
     */
    public void SP_SET_TRACK_LAPSE_PREVIEW(String data) {
        sendOrder(CMD.SP_SET_TRACK_LAPSE_PREVIEW, data);
    }

    /**
     * 设置慢动作参数
     * SP_SET_SLOW_ATTR
     */
    public void SP_SET_SLOW_ATTR(String data) {
        sendOrder(CMD.SP_SET_SLOW_ATTR, data);
    }

    /**
     * 视频录制控制指令
     * SP_SET_VIDEO_RECORD_STATUS
     */
    public boolean SP_SET_VIDEO_RECORD_STATUS(String data) {
        return sendOrder(CMD.SP_SET_VIDEO_RECORD_STATUS, data);
    }

    /**
     * 获取视频参数，已获取过则不再请求
     * SP_GET_VEDIO_ATTR
     * 1 普通视频参数   2 延时摄影参数   3 慢动作参数
     */
    public void SP_GET_VEDIO_ATTR(int videoModel) {
        // The requested set is skipped only when its flag is already true; a videoModel other than
        // 1 to 3 sends in every case. The set number goes only into the posted event: the command
        // is the literal code 1552 with no payload, and its reply is routed back to
        // Parse_SP_GET_VEDIO_ATTR under that code.
        switch (videoModel) {
            case 1:
                if (hasInitOrdinaryVideo) {
                    return;
                }
                break;
            case 2:
                if (hasInitDelayVideo) {
                    return;
                }
                break;
            case 3:
                if (hasInitSlowMotionVideo) {
                    return;
                }
                break;

        }
        EventBus.getDefault().post(new BroadcastActionEvent("action_start_get_video_arr", videoModel));

        sendOrder(1552, null);

    }

    /**
     * 设置拍照照片格式
     * SP_SET_PHOTO_FORMAT
     */
    public void SP_SET_PHOTO_FORMAT(String data) {
        sendOrder(CMD.SP_SET_PHOTO_FORMAT, data);
    }

    /**
     * 获取拍照照片格式
     * SP_GET_PHOTO_FORMAT
     */
    public void SP_GET_PHOTO_FORMAT() {
        sendOrder(CMD.SP_GET_PHOTO_FORMAT, null);
    }

    /**
     * 设置拍照比例
     * SP_SET_PHOTO_SCALE
     */
    public void SP_SET_PHOTO_SCALE(String data) {
        sendOrder(CMD.SP_SET_PHOTO_SCALE, data);
    }

    /**
     * 获取拍照比例
     * SP_GET_PHOTO_SCALE
     */
    public void SP_GET_PHOTO_SCALE() {
        sendOrder(CMD.SP_GET_PHOTO_SCALE, null);
    }

    /**
     * 设置拍照延时
     * SP_SET_PHOTO_DELAY_TIME
     */
    public void SP_SET_PHOTO_DELAY_TIME(String data) {
        sendOrder(CMD.SP_SET_PHOTO_DELAY_TIME, data);
    }

    /**
     * 获取拍照延时
     * SP_GET_PHOTO_DELAY_TIME
     */
    public void SP_GET_PHOTO_DELAY_TIME(String data) {
        sendOrder(CMD.SP_GET_PHOTO_DELAY_TIME, data);
    }

    /**
     * 设置全景拍摄角度
     * SP_SET_PANO_ATTR
     *
     * @param data
     */
    public void SP_SET_PANO_ATTR(String data) {
        sendOrder(CMD.SP_SET_PANO_ATTR, data);
    }

    /**
     * 设置多张拍摄张数
     * SP_SET_MULTI_FOCUS_ATTR
     *
     * @param data
     */
    public void SP_SET_MULTI_FOCUS_ATTR(String data) {
        sendOrder(CMD.SP_SET_MULTI_FOCUS_ATTR, data);
    }

    /**
     * 设置光绘强度
     * SP_SET_LIGHT_STREAKS_ATTR
     *
     * @param data
     */
    public void SP_SET_LIGHT_STREAKS_ATTR(String data) {
        sendOrder(CMD.SP_SET_LIGHT_STREAKS_ATTR, data);
    }

    /**
     * 设置夜间曝光时间
     * SP_SET_NIGHT_SHOT_ATTR
     *
     * @param data
     */
    public void SP_SET_NIGHT_SHOT_ATTR(String data) {
        sendOrder(CMD.SP_SET_NIGHT_SHOT_ATTR, data);
    }

    /**
     * 拍照控制指令
     * data 0为停止拍摄，1开始拍摄
     * 全景模式开始拍摄时，按全景角度记录剩余张数
     *
     * @param data
     */
    public void SP_SET_PHOTO_RECORD_STATUS(String data) {
        //下达全景开始拍摄
        if ("1".equals(data)) {
            // A start in panorama mode seeds the remaining count from the angle with the same
            // totals as parseSP_PUSH_PANO_NUM; angles outside 0 to 3 leave the previous count in
            // place. The command itself is sent for every value of data.
            if ("1".equals(MotioncameraAccount.getInstance().userInfo.getShootingModel())) {
                switch (MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.angle) {
                    case 0:
                        panoRemainPicture = 4;
                        break;
                    case 1:
                        panoRemainPicture = 7;
                        break;
                    case 2:
                        panoRemainPicture = 10;
                        break;
                    case 3:
                        panoRemainPicture = 9;
                        break;
                }
            }


        }


        sendOrder(CMD.SP_SET_PHOTO_RECORD_STATUS, data);
    }

    /**
     * 获取拍照相机初始化参数，已获取过则不再请求
     * SP_GET_PHOTO_ATTR
     */


    public void SP_GET_PHOTO_ATTR() {
        // The start event and the request go out only while hasInitPicture is false.
        if (!hasInitPicture) {
            EventBus.getDefault().post(new BroadcastActionEvent("action_start_get_picture_arr"));

            sendOrder(CMD.SP_GET_PHOTO_ATTR, null);

        }

    }

    public void SP_CLOSE_DEVICE() {
        // Builds the frame itself instead of calling sendOrder, so the hasInitCamera check and
        // logging do not apply; the frame is 1&525&4& followed by CMD.EMPTY_CONTENT and #.
        int cmdType = 1;
        int socketCmd = 525;
        int serialType = 4;
        String msg = CMD.EMPTY_CONTENT;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(cmdType);
        stringBuilder.append("&");
        stringBuilder.append(socketCmd);
        stringBuilder.append("&");
        stringBuilder.append(serialType);
        stringBuilder.append("&");
        stringBuilder.append(msg);
        stringBuilder.append("#");
        String sendMessages = stringBuilder.toString();

        //发送消息。
        try {
            SocketHelper.getInstance().sendMessage(sendMessages);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    //-----------------------回显检测-----------------

    /**
     * 开启电量定时器
     */
    public void startElectricTimer() {
        // Any running timer is stopped first, so at most one exists; one query goes out at once
        // and then one every 2000 ms. Each battery reply cancels this timer through
        // parseSP_GET_BATTERY_STATUS, so polling runs until the first reply unless this method is
        // called again.
        stopElectricTimer();
        SP_GET_BATTERY_STATUS();
        electricTimer = new RxTimer();
        electricTimer.interval(2000L, new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                SP_GET_BATTERY_STATUS();

            }
        });
    }

    /**
     * 停止电量定时器
     */
    public void stopElectricTimer() {
        // Can be called when no timer is running; the field is nulled either way.
        if (null != electricTimer) {
            electricTimer.cancel();
        }
        electricTimer = null;
    }

    /**
     * 开启内存定时器
     */
    public void startMemoryTimer() {
        // Same scheme for SD status; each SD status reply, and each recording-time or photo-count
        // push, cancels this timer through parseSP_GET_SD_STATUS_INFO.
        stopMemoryTimer();
        SP_GET_SD_STATUS_INFO();

        memoryTimer = new RxTimer();
        memoryTimer.interval(2000L, new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                SP_GET_SD_STATUS_INFO();
            }
        });
    }

    /**
     * 停止内存定时器
     */
    public void stopMemoryTimer() {
        if (null != memoryTimer) {
            memoryTimer.cancel();
        }
        memoryTimer = null;
    }

    public FirmWareVersionInfo getLatestFirmWareVersionInfo() {
        return latestFirmWareVersionInfo;
    }

    /**
     * Stored for other code to read; mainActivityDestroy and wifiDissConect clear it.
     */
    public void setLatestFirmWareVersionInfo(FirmWareVersionInfo latestFirmWareVersionInfo) {
        this.latestFirmWareVersionInfo = latestFirmWareVersionInfo;
    }
}
