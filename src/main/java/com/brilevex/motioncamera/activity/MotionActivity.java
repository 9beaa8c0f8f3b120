/*
 * Runs the main camera screen. It shows an RTSP preview of the device stream in an IjkVideoView,
 * sends shooting, focus, tracking and live-stream commands through the Communication singleton,
 * and updates the side layouts from the replies. Replies arrive as EventBus events on the main
 * thread, mostly BroadcastActionEvent actions routed by broadcastAction. Most commands arm a
 * delayed mHandler message first. The matching reply removes that message; if the message fires
 * first, the handler runs the same result method with a timeout flag. State shared with other code
 * lives in Communication and MotioncameraAccount, chiefly CameraRecoderStatus, liveStreamStatus
 * and the shooting-model string, and setRecoderUI reads the model string to choose what the record
 * controls show.
 */
package com.brilevex.motioncamera.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilevex.common.BrilevexApp;
import com.brilevex.common.activity.BaseActivity;
import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.SharedPreferencesUtils;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.communication.CMD;
import com.brilevex.motioncamera.codeModel.CodeRunnable;
import com.brilevex.motioncamera.codeModel.SendAudioData;
import com.brilevex.motioncamera.codeModel.TrackObject;
import com.brilevex.motioncamera.codeModel.preview.PreviewThread;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.communication.MediaFileUtils;
import com.brilevex.motioncamera.communication.NetworkSwitcher;
import com.brilevex.motioncamera.communication.SocketHelper;
import com.brilevex.motioncamera.communication.UploadClient;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.BatterycapacityEvent;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.MyPoint;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.NetworkSwitcherEvent;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.SdstatusEvent;
import com.brilevex.motioncamera.dialog.BluetoothConnetDialog;
import com.brilevex.motioncamera.dialog.CalibrationDialog;
import com.brilevex.motioncamera.dialog.CompoundDialog;
import com.brilevex.motioncamera.dialog.FirstHintRecoderDialog;
import com.brilevex.motioncamera.dialog.FormatSDCardDialog;
import com.brilevex.motioncamera.dialog.HandleDialog;
import com.brilevex.motioncamera.dialog.HintUpdateDialog;
import com.brilevex.motioncamera.dialog.LiveStreamEditorlDialog;
import com.brilevex.motioncamera.dialog.WifiDisConnectDialog;
import com.brilevex.motioncamera.layout.layout_land.L_DisplayPonitImageLayout;
import com.brilevex.motioncamera.layout.layout_land.L_FunctionSelectLayout;
import com.brilevex.motioncamera.layout.layout_land.L_Hint_View_Layout;
import com.brilevex.motioncamera.layout.layout_land.L_ParameterAdjustLayout;
import com.brilevex.motioncamera.layout.layout_land.L_PlayBackLayout;
import com.brilevex.motioncamera.layout.layout_land.L_RecoderLayout;
import com.brilevex.motioncamera.layout.layout_land.L_SynchronizationFileLayout;
import com.brilevex.motioncamera.layout.layout_land.YellowWhilteHintLayout;
import com.brilevex.motioncamera.media.IjkVideoView;
import com.brilevex.motioncamera.utils.AnimationUtil;
import com.brilevex.motioncamera.utils.ImageCompoundUtils;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.AbsLinearView;
import com.brilevex.motioncamera.view.MotionSurfaceView;
import com.brilevex.motioncamera.view.RecoderStartStopBt;
import com.brilevex.motioncamera.view.SurfaceGridView;

import java.io.IOException;
import java.nio.IntBuffer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Acts as the click listener for the record button and as the OnViewOperationListener of the three
 * side layouts. Through that interface the layouts report slide animations and changes to their
 * sub views, which this class uses to block stray touches and keep the record button visible or
 * hidden.
 */
public class MotionActivity extends BaseActivity implements View.OnClickListener, AbsLinearView.OnViewOperationListener {
    private static final String TAG = "MotionActivitylog";
    private IjkVideoView ijkVideoView;
    private ImageCompoundUtils imageCompoundUtils;
    private L_FunctionSelectLayout l_functionselectlayout;
    private L_ParameterAdjustLayout l_parameteradjustlayout;
    private L_RecoderLayout l_recoderLayout;
    private L_SynchronizationFileLayout l_synchronizationFileLayout;
    private L_Hint_View_Layout l_firstinhintlayout;
    private L_DisplayPonitImageLayout l_displaypointimagelayout;
    private ImageView coverclickview;
    private SurfaceGridView surfacegridview;
    private RecoderStartStopBt startrecoderBt;
    /**
     * Set by addTrackPointBitmap and cleared by onPixelReader when it copies a frame.
     * onPixelReader ignores any frame delivered while this is false, so one add_point request
     * produces one bitmap.
     */
    private boolean takeTimeLapsePicture;
    private L_PlayBackLayout l_playBackLayout;
    private RelativeLayout playBackContainer;
    private FormatSDCardDialog formatSDCardDialog;
    private HintUpdateDialog hintUpdateDialog;
    private WifiDisConnectDialog wifiDisConnectDialog;
    private YellowWhilteHintLayout yellowWhilteHintLayout;
    /**
     * Set when a live-stream start needs the model changed to "5" first.
     * action_set_workmode_return then finishes the start through clickLiveStreamDialogStart. The
     * flag is cleared by that return, by the shooting-model timeout and by wifiDisConnect.
     */
    private boolean forLiveStreamSwitchShootingModel;
    private LiveStreamEditorlDialog liveStreamEditorlDialog;
    private HandleDialog handleDialog;
    private BluetoothConnetDialog bluetoothConnetDialog;
    private CompoundDialog compoundDialog;
    /**
     * Configuration orientation read in initData. The orientation listener sends it as arg2 of
     * msg_onOrientationChanged, and changeCameraRotation receives it as the direction.
     */
    private int currentOrientation;
    /**
     * Starts at 0, and the listener only ever posts 90 or 270. So the first 90 or 270 reading
     * after creation is always posted, even when the device was already held that way.
     */
    private int oldDegress;
    /**
     * Latest sensor reading snapped to 0, 90, 180 or 270. Readings of 0 and 180 are kept here but
     * never posted.
     */
    private int currentDegress;
    private CalibrationDialog calibrationDialog;
    private UploadClient uploadClient;
    private TextView yuntaiinmediatext;
    private SendAudioData sendAudioData;

    private OrientationEventListener mOrientationListener;
    private MotionSurfaceView motionSurfaceView;
    /**
     * Last video size applied to surfacegridview's layout. ijkPreviewstop resets both values to 0,
     * so the first videoSizeChange of a new preview with a non-zero size resizes the grid again.
     */
    private int oldDisplayWidth;
    private int oldDisplayHeight;
    /**
     * True after onCreate, wifiDisConnect, any action_socket_connect and a preview-allow push that
     * is not a switch to video. ijkPreviewStart passes it to Communication and then clears it, so
     * only the first preview start after one of those events sees true.
     */
    private boolean needGetFileCount;
    /**
     * What codes for mHandler. Most are timeouts that are armed just before a command is sent and
     * removed when the matching EventBus reply arrives. A few are polls that re-arm themselves,
     * and a few are short delays that merge bursts of events into one UI update.
     */
    private static final int msg_coverclickview_gone = 1;
    private static final int msg_low_screen_bright = 2;
    private static final int msg_onOrientationChanged = 3;
    private static final int msg_taking_ordinary_photo_wait_timeout = 4;
    private static final int msg_set_shooting_model_timeout = 5;
    private static final int msg_delay_set_right_parameter = 6;
    private static final int msg_delay_set_focus_parameter = 7;
    private static final int msg_preview_erro = 8;
    private static final int msg_open_ijk_connect = 9;
    private static final int msg_send_star_picture_noresponse_timeOut = 10;
    private static final int msg_send_stop_picture_noresponse_timeOut = 11;
    private static final int msg_send_start_video_noresponse_timeOut = 12;
    private static final int msg_send_stop_video_noresponse_timeOut = 13;
    private static final int msg_send_send_focus_noresponse_timeOut = 14;
    private static final int msg_update_album_icon = 15;
    private static final int msg_sp_get_camera_attr_timeout = 16;
    private static final int msg_update_upload_file_write_timeout = 17;
    private static final int msg_end_compound_picture = 18;
    private static final int msg_compound_picture_faild = 19;
    private static final int msg_compound_picture_timeout = 20;
    private static final int msg_request_yuntai_version_timeout = 21;
    private static final int msg_request_4g_livestream_timeout = 22;
    private static final int msg_preview_resulet_return = 23;
    private static final int msg_get_video_arr_timeout = 24;
    private static final int msg_get_picture_arr_timeout = 25;
    private static final int msg_reload_yuntai_file = 26;
    private static final int msg_get_yuntai_file_count_no_response = 27;


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread. So every timeout and poll below runs where views may be touched. onDestroy
     * removes every pending message with removeCallbacksAndMessages(null).
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: msg =" + msg.what);
            switch (msg.what) {
                case msg_coverclickview_gone://左右栏动画结束后隐藏点击屏蔽层
                    if (coverclickview != null && coverclickview.getVisibility() == View.VISIBLE) {
                        coverclickview.setVisibility(View.GONE);
                    }
                    break;
                case msg_low_screen_bright://降低屏幕亮度
                    // Dims to the fixed level 5. setDelayPhoneScreenBright and setRecoderUI
                    // restore the level returned by getScreenBrightness and may schedule this
                    // again after 5 s.
                    UtilFunction.setLight(MotionActivity.this, 5);
                    break;
                case msg_onOrientationChanged:
                    // The orientation listener can post several of these within its 500 ms delay.
                    // Removing the rest here applies only one rotation per burst. oldDegress then
                    // stops the listener from posting the same angle again.
                    mHandler.removeMessages(msg_onOrientationChanged);
                    // arg1 is the snapped angle (90 or 270) and arg2 is the configuration
                    // orientation, both packed by obtainMessage in the orientation listener.
                    int degress = msg.arg1;
                    int direction = msg.arg2;
                    oldDegress = degress;
                    if (motionSurfaceView != null) {
                        Log.d(TAG, "onReceive   ACTION_LEFT_HAND_MODEL  : " + degress + " , " + direction);
                        motionSurfaceView.changeCameraRotation(degress, direction);
                    }
                    break;
                case msg_taking_ordinary_photo_wait_timeout:
                    // Armed for 15 s by sendStartPictureRecoderOrder and for 30 s once a model "0"
                    // start reply or a parameter rebuild arrives. setRecoderUI with isTimeout true
                    // shows the failure hint, brings back the side panels and sets the record
                    // controls to stopped.
                    dismissHandleDialog();
                    setRecoderUI(true, false, false, false);
                    // After this timeout the status is forced to PictureInit, the same value the
                    // picture timeout path writes.
                    Communication.getInstance().CameraRecoderStatus = CMD.PictureInit;
                    break;
                case msg_set_shooting_model_timeout:
                    // Clearing the flag here means a live-stream start that asked for a model
                    // change is dropped if the model reply does not arrive within the 2 s armed by
                    // setShootingModel.
                    forLiveStreamSwitchShootingModel = false;
                    dismissHandleDialog();
                    break;
                case msg_delay_set_right_parameter:
                    // arg1 is the int carried by action_set_right_second_page_parameter_change.
                    // That case waits 500 ms and removes earlier copies, so a burst of changes
                    // rebuilds the list once, with the last value.
                    l_parameteradjustlayout.initDetailParameterScrollData(false, msg.arg1);
                    break;
                case msg_delay_set_focus_parameter:
                    // Pending copies are removed so one focus UI refresh runs per 500 ms burst of
                    // action_set_foucs_return events.
                    mHandler.removeMessages(msg_delay_set_focus_parameter);
                    l_recoderLayout.updateFocusUI();
                    break;
                case msg_preview_erro://预览出错标志 发500毫秒后重启预览
                    // needRest true goes to stopPlayback, the same value onStop and wifiDisConnect
                    // use when they tear the preview down. The reopen follows 500 ms later.
                    closeIJKConnet(true);
                    mHandler.sendEmptyMessageDelayed(msg_open_ijk_connect, 500);
                    break;
                case msg_open_ijk_connect:
                    // While the disconnect dialog is up, nothing is opened. Later,
                    // action_wifi_can_open_prevew or onStart calls openIJKConnect again.
                    if (wifiDisConnectDialog != null && wifiDisConnectDialog.isShowing()) {
                    } else {
                        openIJKConnect();
                    }
                    break;
                case msg_get_video_arr_timeout:
                    // arg1 is the count sent with action_start_get_video_arr. If no parameter
                    // reply came within 3 s, SP_GET_VEDIO_ATTR is sent once more with that count,
                    // but only while the account is still in video mode. The retry does not re-arm
                    // the timeout.
                    int count = msg.arg1;
                    mHandler.removeMessages(msg_get_video_arr_timeout);
                    if (MotioncameraAccount.getInstance().userInfo.isVideoModel) {
                        Communication.getInstance().SP_GET_VEDIO_ATTR(count);
                    }
                    break;
                case msg_get_picture_arr_timeout:
                    mHandler.removeMessages(msg_get_picture_arr_timeout);
                    // The photo mirror of the video case: SP_GET_PHOTO_ATTR is sent once more only
                    // while the account is outside video mode.
                    if (!MotioncameraAccount.getInstance().userInfo.isVideoModel) {
                        Communication.getInstance().SP_GET_PHOTO_ATTR();
                    }
                    break;
                case msg_reload_yuntai_file:
                    // Posted 500 ms after SD hint 265 arrives; repeated hints within that time
                    // give one reload.
                    MediaFileUtils.getInstance().getYuntaifileCount();
                    break;
                case msg_get_yuntai_file_count_no_response:
                    // Fires 20 s after action_start_get_file_count unless
                    // action_start_get_file_count_return removed it first. The two boolean
                    // arguments are passed to releaseData as they stand.
                    MediaFileUtils.getInstance().releaseData(false, true);
                    break;

                case msg_send_star_picture_noresponse_timeOut:
                    // Start and stop picture timeouts reuse takepictureReturn with isTimeOut true.
                    // That path forces PictureInit and shows the failed, stopped UI, with isStart
                    // telling which command went unanswered.
                    takepictureReturn(true, true, false, null);
                    break;
                case msg_send_stop_picture_noresponse_timeOut:
                    takepictureReturn(true, false, false, null);
                    break;
                case msg_send_start_video_noresponse_timeOut:
                    // Video timeouts run takeVideoReturn with isTimeOut true, which sets VideoInit
                    // and marks the sync layout as not recording.
                    takeVideoReturn(true, true, false, null);
                    break;
                case msg_send_stop_video_noresponse_timeOut:
                    takeVideoReturn(true, false, false, null);
                    break;
                case msg_send_send_focus_noresponse_timeOut:
                    // Reports a focus that got no reply within 10 s as not succeeded. The second
                    // argument is false here, while onPause passes true.
                    surfacegridview.focusResultReturn(false, false);
                    break;
                case msg_preview_resulet_return:
                    if (l_displaypointimagelayout != null) {
                        // Posted 500 ms after a successful stop reply in
                        // action_send_track_delay_preview_return. It always reports isStart false
                        // and succeed true, the only values that reach this delayed path.
                        l_displaypointimagelayout.preViewOrderReturn(false, true);
                    }
                    break;

                case msg_update_album_icon:
                    // Passes null as the path. updateAlbumIcon forwards it only while the app is
                    // in the foreground and this activity is on top, so a refresh posted in the
                    // background does nothing.
                    updateAlbumIcon(null);
                    break;

                case msg_sp_get_camera_attr_timeout:
                    // Re-arms itself every 4 s and resends SP_GET_CAMERA_ATTR. The query repeats
                    // until get_camera_attr_return, wifiDisConnect or onDestroy removes the
                    // message. ijkPreviewStart starts this poll.
                    mHandler.removeMessages(msg_sp_get_camera_attr_timeout);
                    mHandler.sendEmptyMessageDelayed(msg_sp_get_camera_attr_timeout, 4000);
                    Communication.getInstance().SP_GET_CAMERA_ATTR();
                    break;
                case msg_update_upload_file_write_timeout:
                    Log.d(TAG, "   msg_update_upload_file_write_timeout");
                    // Fires after 20 s with no upload progress. Each process callback in
                    // startUploadFile pushes it back by another 20 s. On firing, a showing update
                    // dialog is told the upload failed, and the client is closed; an IOException
                    // from close is only printed.
                    if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                        hintUpdateDialog.setUploadFileResult(false);
                    }
                    if (uploadClient != null) {
                        try {
                            uploadClient.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case msg_end_compound_picture:
                    // The 20-minute compound timeout is removed first, so it cannot later dismiss
                    // a new dialog or show a failure hint after this success.
                    mHandler.removeMessages(msg_compound_picture_timeout);
                    if (compoundDialog != null && compoundDialog.isShowing()) {
                        compoundDialog.dismiss();
                        setShowHintYellowDialog(getApplicationContext().getString(R.string.m_save_picture_succeed), true);
                    }
                    // msg.obj is the compound file path posted by onCompleted. A null obj leads to
                    // updateAlbumIcon(null).
                    String compoundPath = null;
                    if (msg.obj != null) {
                        compoundPath = (String) msg.obj;
                    }
                    updateAlbumIcon(compoundPath);
                    break;

                case msg_compound_picture_faild:
                    // Compound failure and compound timeout share the same steps: cancel the
                    // timeout, dismiss a showing compound dialog and show the failure hint.
                    mHandler.removeMessages(msg_compound_picture_timeout);
                    if (compoundDialog != null && compoundDialog.isShowing()) {
                        compoundDialog.dismiss();
                        setShowHintYellowDialog(getApplicationContext().getString(R.string.m_save_picture_failed), true);
                    }
                    break;
                case msg_compound_picture_timeout:
                    mHandler.removeMessages(msg_compound_picture_timeout);
                    if (compoundDialog != null && compoundDialog.isShowing()) {
                        compoundDialog.dismiss();
                        setShowHintYellowDialog(getApplicationContext().getString(R.string.m_save_picture_failed), true);
                    }
                    break;
                case msg_request_yuntai_version_timeout:
                    // The poll ends as soon as version info is known; the return leaves
                    // handleMessage. Otherwise it re-arms every 4 s and resends
                    // SP_GET_DEVICE_VERSION until action_yuntai_version_return removes it.
                    if (Communication.getInstance().getYuntaifirmWareVersionInfo() != null) {
                        return;
                    }
                    mHandler.removeMessages(msg_request_yuntai_version_timeout);
                    mHandler.sendEmptyMessageDelayed(msg_request_yuntai_version_timeout, 4000);
                    Communication.getInstance().SP_GET_DEVICE_VERSION();
                    break;
                case msg_request_4g_livestream_timeout:
                    // Fires 15 s after startLiveStream asked for a mobile network, when no
                    // isLiveStream NetworkSwitcherEvent has removed it. The stream is stopped and
                    // wifi is requested back.
                    MotionActivity.this.setShowHintYellowDialog(getString(R.string.m_mobile_network_is_not_available), true);
                    stopLiveStream();
                    NetworkSwitcher.getInstance().requstWifiNetWork(false);
                    break;
            }
        }
    };
    /**
     * 音量回调
     */
    public SendAudioData.VolumeInterface volumeInterface = new SendAudioData.VolumeInterface() {
        @Override
        public void volume(double v) {
            // The level is truncated toward zero by the int cast, for example 42.9 is shown as 42.
            l_recoderLayout.setCurrentDB((int) v);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The native player libraries are loaded before setContentView inflates the IjkVideoView.
        // native_profileBegin is paired with native_profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // The left-hand setting picks one of two layouts. Both must use the same view ids, because
        // initView looks every view up by id, and lefthandSwitch swaps between them at runtime.
        if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch) {
            setContentView(R.layout.m_motion_activity_l);
        } else {
            setContentView(R.layout.m_motion_activity_r);
        }
        // Communication learns of this activity before the views are bound; mainActivityDestroy in
        // onDestroy is the matching call.
        Communication.getInstance().mainActivityCreate(this);
        needGetFileCount = true;
        initView();
        initData();
        // Registered after initView and initData, so no event reaches broadcastAction before the
        // layout fields are set. onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The album icon refresh is delayed 300 ms and shares its message with the file-load
        // events, so several triggers close together give one refresh.
        mHandler.removeMessages(msg_update_album_icon);
        mHandler.sendEmptyMessageDelayed(msg_update_album_icon, 300);

        if (l_playBackLayout != null && l_playBackLayout.getVisibility() == View.VISIBLE) {
            l_playBackLayout.onResume();
        }
        // Hides the touch shield that onAnimationStart may have left visible when the screen was
        // left during a slide.
        if (coverclickview.getVisibility() == View.VISIBLE) {
            coverclickview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a visible playback layout gets the pause, matching the check in onResume.
        if (l_playBackLayout != null && l_playBackLayout.getVisibility() == View.VISIBLE) {
            l_playBackLayout.onPause();
        }
        // The pending focus timeout is dropped and the grid is told the focus ended, with true as
        // the second argument, where the timeout path passes false.
        mHandler.removeMessages(msg_send_send_focus_noresponse_timeOut);
        surfacegridview.focusResultReturn(false, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preview opens here only with a connected socket and authenticated wifi. Otherwise an
        // auto-connect request is posted, and the preview waits for action_wifi_can_open_prevew.
        if (SocketHelper.getInstance().sockerIsConnect() && Communication.getInstance().isHasAuthenticationWifi()) {
            openIJKConnect();
            if (wifiDisConnectDialog != null && wifiDisConnectDialog.isShowing()) {
                wifiDisConnectDialog.dismiss();
            }
            l_functionselectlayout.updateDeviceName();
            if (hintUpdateDialog != null && hintUpdateDialog.isShowing() && !Communication.getInstance().isUpdating) {
                hintUpdateDialog.dismiss();
            }
        } else {
            EventBus.getDefault().post(new BroadcastActionEvent("action_start_auto_connetct_wifi"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Phone-side tracking stops the local tracker. Camera-side tracking sends a stop track
        // order with "0". Both resume the socket pulse that trackCoordinate paused and clear the
        // grid's tracking with "0".
        if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.trackFromMobilePhone) {
            if (ijkVideoView != null) {
                ijkVideoView.stopTrack();
            }
            SocketHelper.getInstance().resumePulse();
            if (surfacegridview != null) {
                surfacegridview.closeTracking("0");
            }
        } else {
            Communication.getInstance().sendTrackOrder(false, null, "0");
            SocketHelper.getInstance().resumePulse();
            if (surfacegridview != null) {
                surfacegridview.closeTracking("0");
            }
        }

        // Pending reconnect messages are removed before closing, so a scheduled reopen cannot
        // restart the preview while the activity is stopped. onStart opens it again.
        mHandler.removeMessages(msg_preview_erro);
        mHandler.removeMessages(msg_open_ijk_connect);
        closeIJKConnet(true);
        // Live streaming and local recording end with the preview. A nonzero liveStreamStatus also
        // resets the live UI and asks for wifi back.
        if (ijkVideoView.isClickStartLiveStream()) {
            ijkVideoView.stopLive();
        }
        if (Communication.getInstance().liveStreamStatus != 0) {
            stopLiveStreamUI();
        }
        ijkVideoView.stopRecorder(null);

        // The compound thread and the audio sender stop with the activity. Both can be restarted
        // later from the record and pano paths.
        if (imageCompoundUtils != null) {
            imageCompoundUtils.stopCompoundThread();
        }
        if (sendAudioData != null) {
            sendAudioData.stopSendData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The orientation listener is disabled so the sensor stops delivering readings to a
        // destroyed activity.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        // With screenBright 1, the timed dimming may have left the window dark, so the level from
        // getScreenBrightness is put back.
        if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.screenBright == 1) {
            UtilFunction.setLight(MotionActivity.this, UtilFunction.getScreenBrightness(this));
        }
        // Every pending timeout and poll is dropped before the account is saved and Communication
        // is told the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        MotioncameraAccount.getInstance().updataAccount(false);
        Communication.getInstance().mainActivityDestroy();
        EventBus.getDefault().unregister(this);
        IjkMediaPlayer.native_profileEnd();

    }

    @Override
    public void onBackPressed() {
        // Back goes first to the playback layout, then to a visible point image layout, then to
        // the left and right panels; the first one that consumes it ends the method. After that a
        // visible shield is hidden. Only when nothing else was open is position 0 posted to the
        // home page and the activity closed.
        if (l_playBackLayout != null && l_playBackLayout.getVisibility() == View.VISIBLE) {
            l_playBackLayout.onBackPressed();
            return;
        } else {
            if (l_displaypointimagelayout.getVisibility() == View.VISIBLE) {
                boolean onBackPressed = l_displaypointimagelayout.onBackPressed();
                if (onBackPressed) {
                    return;
                }
            }
        }
        if (l_functionselectlayout.onKeycodeBack()) {
            return;
        }
        if (l_parameteradjustlayout.onKeycodeBack()) {
            return;
        }
        if (coverclickview.getVisibility() == View.VISIBLE) {
            coverclickview.setVisibility(View.GONE);
        } else {
            EventBus.getDefault().post(new BroadcastActionEvent("action_home_page_select_position", 0));
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAnimationStart(boolean startAnimation) {//左右栏滑出动画时调用  设置背景的点击屏蔽
        // A start shows the shield and hides it again after 1 s through msg_coverclickview_gone. A
        // stop hides it at once and cancels that message.
        mHandler.removeMessages(msg_coverclickview_gone);
        if (startAnimation) {
            mHandler.sendEmptyMessageDelayed(msg_coverclickview_gone, 1000);
            coverclickview.setVisibility(View.VISIBLE);
        } else {
            coverclickview.setVisibility(View.GONE);
        }
    }

    @Override
    public void adjustRecoderSunView(boolean isShowSun, boolean isleft) {
        // Only a right-side change also fades the start button, with immdite false so the change
        // always animates.
        l_recoderLayout.adjustRecoderSunView(isShowSun, isleft);
        if (!isleft) {
            setStartRecoderBtVisible(isShowSun, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the record button acts here, and only after the camera is initialized. Clicks on
        // the shield and on yuntaiinmediatext reach this method too but change nothing.
        if (v.getId() == R.id.startrecoder && Communication.getInstance().hasInitCamera) {
            l_recoderLayout.clickRecoderBt(true);
        }
    }

    /**
     * 初始化相关的控件
     */
    private void initView() {
        // The display rotation is stored in Communication; selfieSwitch reads it again when selfie
        // mode turns on.
        Communication.getInstance().screenRotation = getWindowManager().getDefaultDisplay().getRotation();
        startrecoderBt = findViewById(R.id.startrecoder);
        ijkVideoView = findViewById(R.id.jklparentView);
        // The surface view belongs to ijkVideoView and is used later by the rotation handler and
        // by wifiDisConnect to clear the frame.
        motionSurfaceView = ijkVideoView.getMotionSurfaceView();
        surfacegridview = findViewById(R.id.surfacegridview);
        l_recoderLayout = findViewById(R.id.l_recoerview);
        l_functionselectlayout = findViewById(R.id.l_functionselectlayout);
        l_displaypointimagelayout = findViewById(R.id.l_displaypointimagelayout);
        l_parameteradjustlayout = findViewById(R.id.l_parameteradjustlayout);
        l_synchronizationFileLayout = findViewById(R.id.l_synchronizationFileLayout);
        coverclickview = findViewById(R.id.coverclickview);
        l_firstinhintlayout = findViewById(R.id.l_firstinhintlayout);
        playBackContainer = findViewById(R.id.playBackContainer);
        yuntaiinmediatext = findViewById(R.id.yuntaiinmediatext);
        yellowWhilteHintLayout = findViewById(R.id.track_dialog_iew);

        // The grid starts in the tracking state saved in the account settings.
        surfacegridview.setTracking(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isTracking);

        // Listeners are attached again each time initView runs, including after lefthandSwitch
        // replaces the whole layout.
        ijkVideoView.setIjkVideoViewListener(ijkVideoViewListener);
        surfacegridview.setSurfaceGridViewLisener(surfaceGridTouchListener);
        l_functionselectlayout.setOnFunctingViewListener(functionViewListener);
        l_recoderLayout.setRecoderViewListener(recoderViewListener);
        l_parameteradjustlayout.setParameterAjustViewListener(mParameterViewListener);
        coverclickview.setOnClickListener(this);

        // All three side layouts report to this activity through onAnimationStart and
        // adjustRecoderSunView.
        l_functionselectlayout.setOnViewOperationListener(this);
        l_parameteradjustlayout.setOnViewOperationListener(this);
        l_recoderLayout.setOnViewOperationListener(this);

        startrecoderBt.setOnClickListener(this);
        yuntaiinmediatext.setOnClickListener(this);

        startrecoderBt.initStartrecoderBt();
    }

    /**
     * 初始化 数据
     */
    private void initData() {
        // Both blur views are reported hidden at start. SetOrientationListener disables any
        // earlier listener, so calling initData again from lefthandSwitch leaves one listener
        // enabled.
        Communication.getInstance().setLeftBlurViewVisible(false);
        Communication.getInstance().setRightBlurViewVisible(false);
        currentOrientation = getResources().getConfiguration().orientation;
        SetOrientationListener();
        // A new compound helper is made on each call, including the call from lefthandSwitch.
        imageCompoundUtils = new ImageCompoundUtils(this);
        l_parameteradjustlayout.changeBleState(Communication.getInstance().sourceForm);
        l_recoderLayout.changeBleState(Communication.getInstance().sourceForm);
        l_synchronizationFileLayout.initData(true);
    }

    //SurfaceGridView的触摸监听：对焦、发送跟随坐标及跟随失败提示
    SurfaceGridView.SurfaceGridViewLisener surfaceGridTouchListener = new SurfaceGridView.SurfaceGridViewLisener() {
        @Override
        public void ontouch() {
            // Any touch on the preview closes open panels on both sides. During modes "6" to "8"
            // it also restores brightness and restarts the 5 s dim timer.
            l_functionselectlayout.onKeycodeBack();
            l_parameteradjustlayout.onKeycodeBack();
            setDelayPhoneScreenBright(true);
        }

        @Override
        public void onClick(int event_X, int event_Y) {
            // The focus reply gets 10 s. A tap at (320, 180) sends "focus:0;x:320;y:180;".
            mHandler.removeMessages(msg_send_send_focus_noresponse_timeOut);
            mHandler.sendEmptyMessageDelayed(msg_send_send_focus_noresponse_timeOut, 10000);
            Communication.getInstance().SP_SET_FOCUS("focus:" + 0 + ";" + "x:" + (event_X) + ";" + "y:" + (event_Y) + ";");
        }

        @Override
        public void trackDrawFailed() {
            // Drawing a track box that fails uses the same hint text as trackInitFailed, shown as
            // not important.
            setShowHintYellowDialog(getString(R.string.m_track_init_failed), false);
        }

        /**
         * 选定跟随区域后开始跟随
         * @param rectF
         */
        @Override
        public void trackCoordinate(RectF rectF) {
            // Acts only while the grid is in tracking mode. Phone-side tracking runs locally and
            // pauses the socket pulse until tracking stops. Camera-side tracking first sends a
            // stop order and then a start with the rectangle and the saved trackIndex as a string,
            // so trackIndex 2 sends "2".
            if (surfacegridview != null && surfacegridview.getTracking()) {
                if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.trackFromMobilePhone) {
                    if (ijkVideoView != null) {
                        ijkVideoView.startTrack(rectF, onTrackRectFCallback);
                        SocketHelper.getInstance().pausePulse();
                    }
                } else {
                    Communication.getInstance().sendTrackOrder(false, null, "0");
                    int TrackIndex = MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.trackIndex;
                    Communication.getInstance().sendTrackOrder(true, rectF, "" + TrackIndex);
                }
            }
        }

        @Override
        public void trackFailed() {
            setShowHintYellowDialog(getString(R.string.m_tracking_failed), false);
            // A stop order with "0" follows the hint, the same order the stop path of
            // updateTrackButton sends.
            Communication.getInstance().sendTrackOrder(false, null, "0");
        }

        @Override
        public void trackInitFailed() {
            setShowHintYellowDialog(getString(R.string.m_track_init_failed), false);
        }

        @Override
        public void trackCloseFailed() {

        }
    };
    /**
     * 手机端跟随的回调，返回跟随目标
     */
    private CodeRunnable.onTrackRectFCallback onTrackRectFCallback = new CodeRunnable.onTrackRectFCallback() {
        @Override
        public void onTrackObject(TrackObject trackObject, float averageOpDetect) {
            // Each tracked frame from the local tracker is drawn on the grid together with the
            // detection average.
            if (surfacegridview != null) {
                surfacegridview.trackFrame(trackObject, averageOpDetect);
            }
        }

        @Override
        public void onInitObjectFailed() {
            Log.w(TAG, "onInitObjectFailed: ");
            // The tracker calls from its own thread; the failure hint is shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (surfacegridview != null) {
                        surfacegridview.initTracking("-1");
                    }
                }
            });
        }

        @Override
        public void onInitObjectSucceed() {
            // Success passes "0" to initTracking, and the failure path above passes "-1".
            if (surfacegridview != null) {
                surfacegridview.initTracking("0");
            }
        }

        @Override
        public void onTrackObjectFailed() {
            Log.w(TAG, "onTrackObjectFailed: ");
        }
    };

    /**
     * 延时取点时截取预览画面
     */
    private PreviewThread.OnTimeLapseListener onTimeLapseListener = new PreviewThread.OnTimeLapseListener() {
        // Kept as a field so the runnable posted to the UI thread can read the captured frame
        // after onPixelReader returns.
        private Bitmap mBitmap;

        @Override
        public void onPixelReader(IntBuffer buffer, int width, int height) {
            // Only the first buffer after the flag is set is copied. A 1280 by 720 frame in
            // ARGB_8888 uses 4 bytes for each of 921,600 pixels, 3,686,400 bytes.
            if (takeTimeLapsePicture) {
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mBitmap.copyPixelsFromBuffer(buffer);
                takeTimeLapsePicture = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (l_displaypointimagelayout != null) {
                            l_displaypointimagelayout.addParameterBitmapPoint(mBitmap);
                        }
                    }
                });
                // stopDelay pairs with the startDelay in addTrackPointBitmap once one frame has
                // been taken.
                ijkVideoView.stopDelay();
            }
        }
    };

    /**
     * 参数调节回调
     */
    private L_ParameterAdjustLayout.OnParameterAjustViewListener mParameterViewListener = new L_ParameterAdjustLayout.OnParameterAjustViewListener() {
        @Override
        public void openBlueConnect() {
            // The reference is kept so action_acl_connected and the SCO results can update the
            // dialog; the current sourceForm is passed in.
            bluetoothConnetDialog = new BluetoothConnetDialog(MotionActivity.this, R.style.NoDialogTitlAndTransparent, Communication.getInstance().sourceForm);
        }

        @Override
        public void showFirstInHint() {
            l_firstinhintlayout.rightParameterViewFirstPageHintVisible();
        }

        @Override
        public void showSecondInHint() {
            l_firstinhintlayout.rightParameterViewSecondPageHintVisible();
        }

        @Override
        public void setLeftBurViewGone() {
            l_functionselectlayout.setControlViewVisible(true, -1, true);
        }

        @Override
        public void setLight() {
            // Puts back the brightness level returned by getScreenBrightness.
            UtilFunction.setLight(MotionActivity.this, UtilFunction.getScreenBrightness(MotionActivity.this));
        }
    };
    /**
     * 左栏功能选择回调
     */
    private L_FunctionSelectLayout.OnFunctingViewListener functionViewListener = new L_FunctionSelectLayout.OnFunctingViewListener() {
        @Override
        public void exitLiveStream() {//app发起关闭直播
            // The pending 15 s mobile-network timeout is cancelled first. The stop runs when
            // streaming was started by a click or liveStreamStatus is 1.
            mHandler.removeMessages(msg_request_4g_livestream_timeout);
            if (ijkVideoView.isClickStartLiveStream() || Communication.getInstance().liveStreamStatus == 1) {
                stopLiveStream();
            }
        }

        @Override
        public void selectMode(String model) {//配置拍摄模型
            // The model string is passed straight to setShootingModel, which sends it and arms a 2
            // s timeout.
            setShootingModel(model);
        }

        @Override
        public void gridswitch(int gridType) {//切换九宫格
            // gridType is passed to the grid as it stands.
            surfacegridview.setGridType(gridType);
        }

        @Override
        public void clickGimbalDrift() {//点击校准
            // The left panel is closed before the calibration dialog opens. The format,
            // live-stream and update dialogs are opened the same way.
            l_functionselectlayout.setControlViewVisible(true, 3, false);
            calibrationDialog = new CalibrationDialog(MotionActivity.this, false, R.style.NoDialogTitlAndTransparent);
        }

        @Override
        public void selfieSwitch(boolean selfieSwitch) {//自拍开关之后的操作
            // The rotation is read again only when selfie mode turns on, then the video view is
            // told of the switch either way.
            if (selfieSwitch) {
                Communication.getInstance().screenRotation = getWindowManager().getDefaultDisplay().getRotation();
            }
            if (ijkVideoView != null) {
                ijkVideoView.selfieSwitch(selfieSwitch);
            }
        }

        @Override
        public void lefthandSwitch(boolean lefthandSwitch) {
            // The preview is closed with needRest false before the layout is replaced. initView
            // and initData then bind the new views, and the preview reopens. openIJKConnect can
            // still decline, because it checks wifi, authentication, preview state and whether
            // this activity is on top.
            closeIJKConnet(false);
            if (lefthandSwitch) {
                setContentView(R.layout.m_motion_activity_l);
            } else {
                setContentView(R.layout.m_motion_activity_r);
            }
            initView();
            initData();
            openIJKConnect();
        }

        @Override
        public void clickUpdate(int updatetype) {//点击版本升级发起对话框显示
            // A user click passes needCheckFirmwareVersion true, which closes the left panel
            // before the dialog opens.
            showUpdateDialog(true, updatetype, false, null);
        }

        @Override
        public void homePage() {//点击主页面直接退出
            // Same exit as the back key: position 0 is posted to the home page before the activity
            // closes.
            EventBus.getDefault().post(new BroadcastActionEvent("action_home_page_select_position", 0));
            finish();
        }

        @Override
        public void setRightBurViewGone() {
            // Only the right panel's control view is changed here; the left panel handles its own
            // side.
            l_parameteradjustlayout.setControlViewVisible(true);
        }

        @Override
        public void formatSDCard() {//左栏选择格式化SD卡
            l_functionselectlayout.setControlViewVisible(true, 3, false);
            formatSDCardDialog = new FormatSDCardDialog(MotionActivity.this, R.style.NoDialogTitlAndTransparent, false);
        }

        @Override
        public void clickSettingLiveStream() {
            l_functionselectlayout.setControlViewVisible(true, 3, false);
            liveStreamEditorlDialog = new LiveStreamEditorlDialog(MotionActivity.this, R.style.NoDialogTitlAndTransparent);
        }

        @Override
        public void openFullScreen(boolean open) {
            Log.d(TAG, "openFullScreen: open =" + open);
            if (ijkVideoView != null) {
                // The open flag is only logged; formatFullScreen is called either way.
                ijkVideoView.formatFullScreen();
            }
        }

        @Override
        public void changeShootingModeUI() {//切换拍摄模式时调整录制UI
            // VideoRecoding and PictureRecoding take the same path as a successful start in
            // setRecoderUI; any other status shows the stopped state.
            if (Communication.getInstance().CameraRecoderStatus == CMD.PictureRecoding || Communication.getInstance().CameraRecoderStatus == CMD.VideoRecoding) {
                l_recoderLayout.updateRecoderUI(true);
                startrecoderBt.updateStartrecoderBt(true, false);
            } else {
                l_recoderLayout.updateRecoderUI(false);
                startrecoderBt.updateStartrecoderBt(false, true);
            }
        }

    };

    /**
     * 录制View的回调
     */
    private L_RecoderLayout.OnRecoderViewListener recoderViewListener = new L_RecoderLayout.OnRecoderViewListener() {
        @Override
        public void sendTakeVideoRecoderOrder(boolean isStart, String shooingModel) {
            // A model "5" start also sends audio unless sourceForm is 3; the sender is made once
            // and reused. A model "6" start needs at least the points trackDelayCanStart accepts,
            // otherwise the hint is shown and no command is sent. The two checks can never both
            // match, since the model cannot be "5" and "6" at once.
            if (isStart && "5".equals(shooingModel) && Communication.getInstance().sourceForm != 3) {
                if (sendAudioData == null) {
                    sendAudioData = new SendAudioData(volumeInterface);
                }
                sendAudioData.startSendData();

            }
            if (isStart && "6".equals(shooingModel) && !l_displaypointimagelayout.trackDelayCanStart()) {
                setShowHintYellowDialog(getString(R.string.m_getpoint_at_least_two), true);
                return;
            }
            sendStartVideoRecoderOrder(isStart, shooingModel);
        }

        @Override
        public void sendTakePictureRecoderOrder(boolean isStart, String shooingModel) {
            // A stop in model "1" sends nothing; every other start or stop goes to
            // sendStartPictureRecoderOrder.
            if (!isStart) {
                if ("1".equals(shooingModel)) {
                    return;
                }
            }
            sendStartPictureRecoderOrder(isStart, shooingModel);
        }

        @Override
        public void trace(boolean isStart) {
            // The empty index with isClickTouc true makes updateTrackButton skip the checks it
            // applies to camera reports.
            updateTrackButton("", isStart, true);
        }

        @Override
        public void liveStream() {
            // Works as a toggle. A running stream stops. Otherwise mobile data must be on and the
            // saved url must pass isAvailableRtmpUrl; if the url fails that check, the editor
            // dialog opens.
            mHandler.removeMessages(msg_request_4g_livestream_timeout);
            if (ijkVideoView.isClickStartLiveStream() || Communication.getInstance().liveStreamStatus == 1) {
                stopLiveStream();
            } else {
                if (BrilevexApp.isMobileEnabled(MotionActivity.this)) {
                    String urlCode = SharedPreferencesUtils.getLiveUrlCode(MotionActivity.this);
                    if (SharedPreferencesUtils.isAvailableRtmpUrl(urlCode)) {
                        startLiveStream(urlCode);
                    } else {
                        liveStreamEditorlDialog = new LiveStreamEditorlDialog(MotionActivity.this, R.style.NoDialogTitlAndTransparent);
                    }
                } else {
                    MotionActivity.this.setShowHintYellowDialog(getString(R.string.m_mobile_network_is_not_available), true);
                }
            }
        }

        //跟随模式切换的时候 更新左栏图标
        @Override
        public void followingModelChange(String followingModel) {
            // The left panel's following-model icon follows the value chosen in the record layout.
            l_functionselectlayout.setFollowingModelItemIcon(followingModel);
        }

        @Override
        public void showRecoderHint() {//隐藏左右栏并显示拍摄提示dialog
            // Both panels are hidden before the hint dialog appears.
            setLeftRightViewGone();
            new FirstHintRecoderDialog(MotionActivity.this, R.style.NoDialogTitlAndTransparent);
        }

        @Override
        public void rockerViewTouchDown() {
            // Holding the rocker keeps full brightness with no dim scheduled; releasing it
            // restarts the 5 s dim timer.
            setDelayPhoneScreenBright(false);
        }

        @Override
        public void rockerViewTouchUp() {
            setDelayPhoneScreenBright(true);
        }

    };

    /**
     * 6/7/8 模式下恢复屏幕亮度，需要时延时降低亮度
     */
    private void setDelayPhoneScreenBright(boolean canDoOrder) {
        // Only takes effect while status is VideoRecoding and the model is "6", "7" or "8" with
        // screenBright 1. Brightness is restored at once, and with canDoOrder true it dims again
        // after 5 s with no further touch.
        if (Communication.getInstance().CameraRecoderStatus != CMD.VideoRecoding) {
            return;
        }
        String shootingModel = MotioncameraAccount.getInstance().userInfo.getShootingModel();
        // getShootingModel must not return null, because equals is called on its result.
        boolean controlState = shootingModel.equals("6") || shootingModel.equals("7") || shootingModel.equals("8");
        if (controlState && MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.screenBright == 1) {
            UtilFunction.setLight(MotionActivity.this, UtilFunction.getScreenBrightness(this));
            mHandler.removeMessages(msg_low_screen_bright);
            if (canDoOrder) {
                mHandler.sendEmptyMessageDelayed(msg_low_screen_bright, 5000);
            }
        }
    }

    /**
     * 提示框
     *
     * @param hintText
     */
    private void setShowHintYellowDialog(String hintText, boolean isImportant) {
        // isImportant is passed unchanged to addDialog, which receives every hint this activity
        // shows.
        yellowWhilteHintLayout.addDialog(hintText, isImportant);
    }

    /**
     * 设置相机的拍摄模式UI
     */
    private void setShootingModel(String model) {
        // A 2 s timeout is armed before sending. When SP_SET_SHOOTMODE returns true, the busy
        // dialog shows for up to 3 s and action_set_workmode_return clears both. When it returns
        // false, the timeout is sent at once and clears forLiveStreamSwitchShootingModel. The
        // pickers show the requested model in both cases, and that return event corrects them if
        // the camera confirms another model.
        mHandler.removeMessages(msg_set_shooting_model_timeout);
        mHandler.sendEmptyMessageDelayed(msg_set_shooting_model_timeout, 2000);
        if (Communication.getInstance().SP_SET_SHOOTMODE(model)) {
            showHandleDialog(3000);
        } else {
            mHandler.removeMessages(msg_set_shooting_model_timeout);
            mHandler.sendEmptyMessage(msg_set_shooting_model_timeout);
        }
        l_parameteradjustlayout.initShootingModelPickerData(model);
        l_displaypointimagelayout.changeShootingModel(model);

    }

    private void sendStartVideoRecoderOrder(boolean isStart, String shootingModel) {
        // A start allows 12 s and a stop 5 s. The busy dialog gets the same span, so the dialog
        // and the timeout end together. The start branch sends "1" and the stop branch "0".
        if (isStart) {
            mHandler.removeMessages(msg_send_start_video_noresponse_timeOut);
            mHandler.sendEmptyMessageDelayed(msg_send_start_video_noresponse_timeOut, 12000);
            showHandleDialog(12000);
            Communication.getInstance().SP_SET_VIDEO_RECORD_STATUS("1");
        } else {
            mHandler.removeMessages(msg_send_stop_video_noresponse_timeOut);
            mHandler.sendEmptyMessageDelayed(msg_send_stop_video_noresponse_timeOut, 5000);
            showHandleDialog(5000);
            Communication.getInstance().SP_SET_VIDEO_RECORD_STATUS("0");
        }
    }

    private void sendStartPictureRecoderOrder(boolean isStart, String shootingModel) {
        // The busy dialog opens with -1. Model "0" starts also arm the 15 s photo wait. Replies
        // get 10 s for a start and 6 s for a stop; the start branch sends "1" and the stop branch
        // "0".
        showHandleDialog(-1);
        if (isStart && "0".equals(shootingModel)) {
            mHandler.removeMessages(msg_taking_ordinary_photo_wait_timeout);
            mHandler.sendEmptyMessageDelayed(msg_taking_ordinary_photo_wait_timeout, 15000);
        }
        if (isStart) {
            mHandler.removeMessages(msg_send_star_picture_noresponse_timeOut);
            mHandler.sendEmptyMessageDelayed(msg_send_star_picture_noresponse_timeOut, 10000);
            Communication.getInstance().SP_SET_PHOTO_RECORD_STATUS("1");
        } else {
            mHandler.removeMessages(msg_send_stop_picture_noresponse_timeOut);
            mHandler.sendEmptyMessageDelayed(msg_send_stop_picture_noresponse_timeOut, 6000);
            Communication.getInstance().SP_SET_PHOTO_RECORD_STATUS("0");
        }
    }

    /********
     * 打开IJK预览连接
     */
    private void openIJKConnect() {
        // Returns at once while the device has stopped pushing data.
        if (Communication.getInstance().yuntaiStopPushData) {
            Log.e(TAG, "openIJKConnect: yuntaiStopPushData 打开被返回");
            return;
        }
        // Without a wifi channel, wifi is requested and the method returns. A NetworkSwitcherEvent
        // with needOpenIjk then calls this again. With wifi, the preview opens only in the
        // foreground, with authenticated wifi, no preview running and this activity on top.
        boolean wifiOpen = NetworkSwitcher.getInstance().isWifichannelAvailable();
        boolean isForeground = BrilevexApp.isForeground;
        boolean hasAuthenticationWifi = Communication.getInstance().isHasAuthenticationWifi();
        boolean isPreviewing = Communication.getInstance().IJKIsPreviewing;
        boolean isTopActivity = BrilevexApp.activityIsTopActivity(MotionActivity.class.getName(), this);
        Log.d(TAG, "openIJKConnect:isForeground =" + isForeground + ",hasAuthenticationWifi =" + hasAuthenticationWifi + ",IJKIsPreviewing =" + isPreviewing + ",isTopActivity =" + isTopActivity);
        if (!wifiOpen) {
            NetworkSwitcher.getInstance().requstWifiNetWork(true);
            return;
        }
        if (isForeground && hasAuthenticationWifi && !isPreviewing && isTopActivity) {
            try {
                // RTSP stream on port 8554, path /12, at the address in CMD.CMDIP. An exception
                // from setVideoPath is only printed, and no reconnect is scheduled for it here.
                ijkVideoView.setVideoPath("rtsp://" + CMD.CMDIP + ":8554/12");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        Log.e(TAG, "openIJKConnect:被返回");
    }


    /**
     * 关闭IJK预览连接
     */
    private void closeIJKConnet(boolean needRest) {
        // needRest is passed through to stopPlayback. Callers pass true when tearing the preview
        // down and false when they reopen it right after.
        Log.d(TAG, "closeIJKConnet: needRest =" + needRest);
        if (ijkVideoView != null) {
            ijkVideoView.stopPlayback(needRest);
        }
    }

    /**********
     * 尝试重连预览
     */
    private void tryReconnectPreview() {
        Log.d(TAG, "tryReconnectPreview: ");
        // During a model "0" photo with status PictureRecoding, the handle dialog stays up and
        // only its wait timeout is cancelled. In every other state the dialog is closed.
        if (MotioncameraAccount.getInstance().userInfo.getShootingModel().equals("0") && Communication.getInstance().CameraRecoderStatus == CMD.PictureRecoding) {
            mHandler.removeMessages(msg_taking_ordinary_photo_wait_timeout);
        } else {
            dismissHandleDialog();
        }
        // Both pending messages are removed before posting, so repeated errors keep one reconnect
        // cycle: 1 s until msg_preview_erro closes the preview, then 500 ms until it reopens, 1.5
        // s in all.
        mHandler.removeMessages(msg_preview_erro);
        mHandler.removeMessages(msg_open_ijk_connect);
        mHandler.sendEmptyMessageDelayed(msg_preview_erro, 1000);
    }

    /***
     * ijk 监听
     */
    private IjkVideoView.IJKVideoViewListener ijkVideoViewListener = new IjkVideoView.IJKVideoViewListener() {
        @Override
        public void videoSizeChange(int videoWidth, int videoHeight, int width, int height) {//预览宽高变化时调用，作为九宫格的参数
            // The grid always gets the current view size. Its layout changes only when the video
            // size differs from the last one, so two 1920 by 1080 reports in a row resize it once.
            surfacegridview.setPlayVideoWidth(width);
            surfacegridview.setPlayVideoHeight(height);
            if (oldDisplayWidth == videoWidth && oldDisplayHeight == videoHeight) {
                return;
            }
            oldDisplayWidth = videoWidth;
            oldDisplayHeight = videoHeight;
            surfacegridview.setOldDisplayWidth(oldDisplayWidth);
            surfacegridview.setOldDisplayHeight(oldDisplayHeight);
            // The grid is sized to the video, not to the view, so its lines match the picture.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfacegridview.getLayoutParams();
            layoutParams.width = videoWidth;
            layoutParams.height = videoHeight;
            surfacegridview.setLayoutParams(layoutParams);
        }

        @Override
        public void ijkPreviewStart() {
            Log.d(TAG, "ijkVideoViewListener ijkPreviewStart");
            // Preview start begins the 4 s camera attribute poll and cancels any scheduled
            // reconnect.
            mHandler.removeMessages(msg_sp_get_camera_attr_timeout);
            mHandler.sendEmptyMessageDelayed(msg_sp_get_camera_attr_timeout, 4000);
            Communication.getInstance().ijkPreviewStart(needGetFileCount);
            // Cleared after the call, so later restarts of the same connection pass false.
            needGetFileCount = false;
            mHandler.removeMessages(msg_preview_erro);
            mHandler.removeMessages(msg_open_ijk_connect);
            // Hides the text shown when a preview-allow push refused the stream.
            yuntaiinmediatext.setVisibility(View.GONE);
        }

        @Override
        public void ijkPreviewstop(boolean canQuitRestSocket) {
            Log.d(TAG, "ijkVideoViewListener  ijkPreviewstop needRest =" + canQuitRestSocket);
            // Sizes go back to 0, so the next videoSizeChange resizes the grid.
            Communication.getInstance().ijkPreviewStop(canQuitRestSocket);
            oldDisplayWidth = 0;
            oldDisplayHeight = 0;
            surfacegridview.setOldDisplayWidth(oldDisplayWidth);
            surfacegridview.setOldDisplayHeight(oldDisplayHeight);
            // The busy dialog stays during a model "0" photo still recording; only its wait
            // timeout is cancelled. In every other state the dialog closes.
            if (MotioncameraAccount.getInstance().userInfo.getShootingModel().equals("0") && Communication.getInstance().CameraRecoderStatus == CMD.PictureRecoding) {
                mHandler.removeMessages(msg_taking_ordinary_photo_wait_timeout);
            } else {
                dismissHandleDialog();
            }

        }

        @Override
        public void onCompletion() {
            Log.e(TAG, "ijkVideoViewListener   onCompletion yuntaiStopPushData =" + Communication.getInstance().yuntaiStopPushData);
            // While the device has stopped pushing data, ijkPreviewStop gets false and no
            // reconnect is tried. Otherwise it gets true and a reconnect is scheduled.
            if (Communication.getInstance().yuntaiStopPushData) {
                Communication.getInstance().ijkPreviewStop(false);
            } else {
                Communication.getInstance().ijkPreviewStop(true);
                tryReconnectPreview();
            }
        }

        @Override
        public void errorPreview(int what, int extra) {
            Log.e(TAG, "ijkVideoViewListener errorPreview: ,framework_err =" + what + ",impl_err =" + extra + ",yuntaiStopPushData =" + Communication.getInstance().yuntaiStopPushData);
            // Unlike onCompletion, the reconnect branch here calls no ijkPreviewStop before
            // tryReconnectPreview.
            if (Communication.getInstance().yuntaiStopPushData) {
                Communication.getInstance().ijkPreviewStop(false);
            } else {
                /***当预览断开的时候重连*/
                tryReconnectPreview();
            }

        }
    };

    //全景照片路径返回，启动合成并下载
    private void takePANOPictureReturnPath(String path) {
        Log.e(TAG, "takePANOPictureReturnPath:    filePath =" + path);
        // trim lets a returned model with surrounding spaces still match "1".
        String succeedShootingModel = MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel.trim();
        // Compounding starts only when the camera confirmed model "1". addImage(path)
        // below runs for every model.
        if (succeedShootingModel.equals("1")) {//全景图---》合成
            if (imageCompoundUtils != null) {
                try {
                    // Completion and failure are posted to mHandler, whose looper is the main
                    // thread, so dialogs change on the main thread whichever thread calls the
                    // listener. An exception from starting the thread is only printed.
                    imageCompoundUtils.startCompoundThread(new ImageCompoundUtils.OnCompoundListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onAddImage(final String path, int currentIndex) {
                            Log.e(TAG, "onAddImage:  ");
                        }

                        @Override
                        public void onStartCompound() {
                            Log.e(TAG, "onStartCompound:  ");

                        }

                        @Override
                        public void onCompleted(String compoundfilePath) {
                            Log.e(TAG, "onCompleted:   compoundPath =" + compoundfilePath);
                            // The file is given to the media scanner before the icon update is
                            // posted.
                            MediaFileUtils.getInstance().MediaScannerUpdate(compoundfilePath, true, false);
                            mHandler.sendMessage(mHandler.obtainMessage(msg_end_compound_picture, compoundfilePath));

                        }

                        @Override
                        public void onError(String processPath) {
                            Log.e(TAG, "onError:  ");
                            mHandler.sendEmptyMessage(msg_compound_picture_faild);
                        }

                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Each returned path is queued, so a thread started above receives the first image right
        // after it starts.
        if (imageCompoundUtils != null) {
            imageCompoundUtils.addImage(path);
        }
    }

    /**
     * 开始上传文件
     */
    private void startUploadFile(final String path, final String yuntaidata) {
        Log.d(TAG, "startUploadFile: UploadClient version =" + yuntaidata + ",filePath =" + path);
        // Downloads are cancelled before the upload starts.
        MediaFileUtils.getInstance().canCleAllDownloadTask();
        mHandler.removeMessages(msg_update_upload_file_write_timeout);
        // Armed for 20 s and pushed back on every progress callback, so it fires only after 20 s
        // with no progress.
        mHandler.sendEmptyMessageDelayed(msg_update_upload_file_write_timeout, 20 * 1000);
        // The client targets port 80 at the device address with the "/sd" target; the callbacks
        // below drive the dialog and the timeout.
        uploadClient = new UploadClient(CMD.CMDIP, 80, path, "/sd", yuntaidata, new UploadClient.CallBack() {
            @Override
            public void process(long bs) {
                // bs is cast to int for the dialog, with false as the second argument; download
                // progress passes true.
                if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                    hintUpdateDialog.updateProgress((int) bs, false);
                }
                mHandler.removeMessages(msg_update_upload_file_write_timeout);
                mHandler.sendEmptyMessageDelayed(msg_update_upload_file_write_timeout, 20 * 1000);
            }

            @Override
            public void loadSucceed(boolean isSucceed, String yuntaiCurrentVersion) {
                Log.d(TAG, "HintUpdateDialog 上传文件 succeed =" + isSucceed);
                if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                    hintUpdateDialog.setUploadFileResult(isSucceed);
                    if (isSucceed) {
                        // The new version is saved only when the dialog is still showing and the
                        // upload succeeded.
                        MotioncameraAccount.getInstance().userInfo.yuntaiCurrentVersion = yuntaiCurrentVersion;
                        MotioncameraAccount.getInstance().updataAccount(false);
                    }
                }
                mHandler.removeMessages(msg_update_upload_file_write_timeout);
            }
        });
    }

    /**
     * 显示固件更新dialog
     */
    private void showUpdateDialog(boolean needCheckFirmwareVersion, int updatetype, boolean updateByLocalVersion, String latestVersion) {
        // At most one update dialog: a showing one makes this return before anything changes.
        if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
            return;
        }
        if (needCheckFirmwareVersion) {
            l_functionselectlayout.setControlViewVisible(true, 3, false);
        }
        // updateByLocalVersion and latestVersion go to the dialog as they stand; the local path
        // passes a file path in the latestVersion slot.
        hintUpdateDialog = new HintUpdateDialog(this, R.style.NoDialogTitlAndTransparent, updatetype, updateByLocalVersion, latestVersion);
        // With status VideoRecoding or PictureRecoding and an initialized camera, the record
        // button is clicked with false as the dialog opens.
        if (Communication.getInstance().CameraRecoderStatus == CMD.VideoRecoding || Communication.getInstance().CameraRecoderStatus == CMD.PictureRecoding) {
            if (Communication.getInstance().hasInitCamera) {
                l_recoderLayout.clickRecoderBt(false);
            }
        }

    }

    /**
     * 延时取点：截取当前预览画面
     */
    private void addTrackPointBitmap() {
        if (ijkVideoView != null) {
            // The listener is set before startDelay, and the flag is set after it. Frames
            // delivered before the flag is set are ignored by onPixelReader.
            ijkVideoView.setOnTimeLapseListener(onTimeLapseListener);
            ijkVideoView.startDelay();
            takeTimeLapsePicture = true;
        }
    }

    /**
     * 开始或停止跟随
     *
     * @param TrackIndex  相机返回的值，为5表示开始跟随
     * @param isStart     是否开始跟随
     * @param isClickTouc 是否由app点击触发
     */
    private void updateTrackButton(String TrackIndex, boolean isStart, boolean isClickTouc) {
        // For camera reports (isClickTouc false) an empty index is ignored. A passed-in isStart
        // true with any index other than "6" first calls stopDelay. isStart is then recomputed as
        // true only for "5", so " 5 " gives true and "3" gives false. Nothing more happens unless
        // tracking is enabled in settings.
        if (!isClickTouc) {
            if (TextUtils.isEmpty(TrackIndex)) {
                Log.e(TAG, "updateTrackButton: value = " + TrackIndex);
                return;
            } else {
                if (!TrackIndex.trim().equals("6")) {
                    if (isStart) {
                        if (ijkVideoView != null) {
                            ijkVideoView.stopDelay();
                        }
                    }
                }
                isStart = TrackIndex.trim().equals("5");
            }
            if (!MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isTracking) {//没有开启跟随时候，不处理跟随逻辑
                return;
            }
        }
        // Phone side: only a stop acts, ending the tracker and resuming the pulse. Camera side: a
        // stop sends "0" and resumes the pulse, and a start sends "1" with no rectangle.
        if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.trackFromMobilePhone) {//手机端跟随
            if (!isStart) {
                if (ijkVideoView != null) {
                    ijkVideoView.stopTrack();
                    SocketHelper.getInstance().resumePulse();
                }
            }
        } else {//相机端跟随
            Log.d(TAG, "updateTrackButton: isStart = " + isStart);

            if (!isStart) {
                Communication.getInstance().sendTrackOrder(false, null, "0");
                SocketHelper.getInstance().resumePulse();
            } else {
                Communication.getInstance().sendTrackOrder(false, null, "1");
            }
        }
        // The grid takes the final isStart whenever the method gets this far.
        if (surfacegridview != null) {
            surfacegridview.setTracking(isStart);
        }
    }

    /**
     * 更新相册icon
     */
    private void updateAlbumIcon(String filePath) {
        // Both checks keep icon refreshes from touching the panel while another activity is on top
        // or the app is in the background.
        if (BrilevexApp.isForeground && BrilevexApp.activityIsTopActivity(MotionActivity.class.getName(), this)) {
            l_functionselectlayout.updateAlbumIcon(filePath);
        }
    }

    /**
     * 连接断开处理
     *
     * @param isSocket     是否由socket断开触发
     * @param isBackground 是否在后台
     */
    private void wifiDisConnect(boolean isSocket, boolean isBackground) {
        Log.d(TAG, "wifiDisConnect: isSorcket =" + isSocket + ",isBackground =" + isBackground);
        // All four repeating queries are cancelled.
        mHandler.removeMessages(msg_sp_get_camera_attr_timeout);
        mHandler.removeMessages(msg_request_yuntai_version_timeout);
        mHandler.removeMessages(msg_get_picture_arr_timeout);
        mHandler.removeMessages(msg_get_video_arr_timeout);
        // needGetFileCount is set again, so the next preview start passes true to ijkPreviewStart.
        needGetFileCount = true;
        l_recoderLayout.setYuntaibatteryDisconnectStatus();
        forLiveStreamSwitchShootingModel = false;
        // The UI reset runs only when no disconnect dialog is showing, so repeated disconnects
        // build one dialog. Its two choices post position 0 for home, or position 1 with true to
        // search again, then close the activity.
        if (wifiDisConnectDialog == null || !wifiDisConnectDialog.isShowing()) {
            l_displaypointimagelayout.reSetView();
            wifiDisConnectDialog = new WifiDisConnectDialog(MotionActivity.this, R.style.NoDialogTitlAndTransparent, new WifiDisConnectDialog.WifiDiconnectDialogInterface() {
                @Override
                public void backHomepage() {
                    EventBus.getDefault().post(new BroadcastActionEvent("action_home_page_select_position", 0));
                    finish();
                }

                @Override
                public void continueSercharDevice() {
                    EventBus.getDefault().post(new BroadcastActionEvent("action_home_page_select_position", 1, true));
                    finish();
                }
            });
            // Only the first showing dialog in this chain is told of the failure, in the order
            // listed.
            if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                hintUpdateDialog.setUploadFileResult(false);
            } else if (handleDialog != null && handleDialog.isShowing()) {
                handleDialog.dismiss();
            } else if (calibrationDialog != null && calibrationDialog.isShowing()) {
                calibrationDialog.calibrationResult(false);
            } else if (formatSDCardDialog != null && formatSDCardDialog.isShowing()) {
                formatSDCardDialog.formatSDCardResult(false);
            } else if (bluetoothConnetDialog != null && bluetoothConnetDialog.isShowing()) {
                bluetoothConnetDialog.setDialogDismiss();
            } else if (liveStreamEditorlDialog != null && liveStreamEditorlDialog.isShowing()) {
                liveStreamEditorlDialog.setDialogDismiss();
            }
            // Playback closes, the media text is hidden and any audio sending stops.
            if (l_playBackLayout != null) {
                l_playBackLayout.dismissPlayBackView(0);
            }
            yuntaiinmediatext.setVisibility(View.GONE);
            if (sendAudioData != null) {
                sendAudioData.stopSendData();
            }
        }
        // Preview and live stream are torn down for wifi loss, and for socket loss when
        // isBackground is set. A plain socket drop keeps them.
        if (!isSocket || isBackground) {
            if (motionSurfaceView != null) {
                motionSurfaceView.clearFrame();
            }
            closeIJKConnet(true);
            Communication.getInstance().wifiDissConect();
            if (ijkVideoView.isClickStartLiveStream() || Communication.getInstance().liveStreamStatus == 1) {
                stopLiveStream();
            }
        }


    }

    /***
     * 收到拍照返回
     * @param isTimeOut 是否是超时
     * @param isStart 是否是开始拍照指令
     */
    private void takepictureReturn(boolean isTimeOut, boolean isStart, boolean succeed, String filePath) {
        Log.d(TAG, "takepictureReturn  setRecoderUI 拍照指令返回:isTimeOut=" + isTimeOut + ", isStart =" + isStart + ",succeed =" + succeed + ",filePath =" + filePath);
        // Timeouts set PictureInit and reset the UI as failed.
        if (isTimeOut) {
            dismissHandleDialog();
            Communication.getInstance().CameraRecoderStatus = CMD.PictureInit;
            setRecoderUI(true, isStart, false, false);
        } else {
            // A stop reply with a path longer than 5 characters either ends compounding in model
            // "1" or refreshes the album icon. The icon path gets "?" plus the current millis, so
            // each refresh differs from the last.
            if (!isStart) {//停止拍照返回
                if (filePath != null) {
                    if (filePath.length() > 5) {
                        if ("1".equals(MotioncameraAccount.getInstance().userInfo.getShootingModel())) {
                            Log.e(TAG, "broadcastAction: 开始合成");
                            mHandler.removeMessages(msg_send_stop_picture_noresponse_timeOut);
                            mHandler.removeMessages(msg_compound_picture_timeout);
                            // If not every file was added, the compound thread stops. If all were
                            // added and download has started, the compound dialog opens and waits
                            // up to 20 minutes, 1000 * 60 * 20 = 1,200,000 ms, for
                            // msg_end_compound_picture.
                            if (imageCompoundUtils != null && !imageCompoundUtils.isAddAllFile()) {
                                imageCompoundUtils.stopCompoundThread();
                            } else {
                                if (imageCompoundUtils != null && imageCompoundUtils.isStartDownload()) {
                                    if (compoundDialog == null || !compoundDialog.isShowing()) {
                                        compoundDialog = new CompoundDialog(MotionActivity.this, R.style.NoDialogTitlAndTransparent);
                                    }
                                    mHandler.sendEmptyMessageDelayed(msg_compound_picture_timeout, 1000 * 60 * 20);
                                    if (imageCompoundUtils != null) {
                                        imageCompoundUtils.stopTakePicture();
                                    }
                                }
                            }
                        } else {
                            // Models other than "1" refresh the icon straight from the returned
                            // path.
                            updateAlbumIcon(filePath + "?" + System.currentTimeMillis());
                        }
                    }

                }
            }
            if (MotioncameraAccount.getInstance().userInfo.getShootingModel().equals("0")) {//普通拍照模式下需要等待拍照结果
                // A start reply in model "0" keeps the busy dialog and waits 30 s for the photo; a
                // stop reply cancels that wait and closes the dialog.
                if (isStart) {
                    showHandleDialog(-1);
                    mHandler.removeMessages(msg_taking_ordinary_photo_wait_timeout);
                    mHandler.sendEmptyMessageDelayed(msg_taking_ordinary_photo_wait_timeout, 1000 * 30);
                } else {
                    mHandler.removeMessages(msg_taking_ordinary_photo_wait_timeout);
                    dismissHandleDialog();
                }
                // Both branches end in setRecoderUI with the reply's isStart and succeed.
                setRecoderUI(false, isStart, succeed, false);
            } else {
                dismissHandleDialog();
                setRecoderUI(false, isStart, succeed, false);
            }
        }
    }

    private void takeVideoReturn(boolean isTimeOut, boolean isStart, boolean succeed, String filePath) {
        Log.d(TAG, " takeVideoReturn  录制指令返回回调:isTimeOut=" + isTimeOut + ", isStart =" + isStart + ",succeed =" + succeed + ",filePath =" + filePath);

        // Every video reply, timeout or not, closes playback first.
        if (l_playBackLayout != null) {
            l_playBackLayout.dismissPlayBackView(0);
        }
        if (isTimeOut) {
            dismissHandleDialog();
            setRecoderUI(true, isStart, false, false);
            // Video timeouts set VideoInit, unlike picture timeouts, which set PictureInit.
            Communication.getInstance().CameraRecoderStatus = CMD.VideoInit;
            l_synchronizationFileLayout.setRecoderStart(false);
        } else {
            if (isStart) {//视频录制开始返回
                if (succeed) {
                    setRecoderUI(false, true, true, false);
                    // A successful start also begins local recording of the preview and marks the
                    // sync layout as recording.
                    ijkVideoView.startRecorder();
                    l_synchronizationFileLayout.setRecoderStart(true);
                } else {
                    setRecoderUI(false, true, false, false);
                    l_synchronizationFileLayout.setRecoderStart(false);
                }
            } else {
                // A stop passes the returned path to stopRecorder and marks the sync layout as not
                // recording, whether or not a path came back.
                ijkVideoView.stopRecorder(filePath);
                l_synchronizationFileLayout.setRecoderStart(false);
                if (filePath != null) {
                    if (filePath.length() > 5) {
                        if (BrilevexApp.isForeground && BrilevexApp.activityIsTopActivity(MotionActivity.class.getName(), this)) {
                            // The thumbnail path swaps the extension for .THM, so "/DCIM/V01.MP4"
                            // gives "/DCIM/V01.THM". Playback is shown only in the foreground with
                            // this activity on top.
                            String thum = filePath.replace(filePath.substring(filePath.lastIndexOf(".")), ".THM");
                            updateAlbumIcon(thum + "?" + System.currentTimeMillis());
                            // The playback layout is created on first use and again after the
                            // container is replaced.
                            if (l_playBackLayout == null || l_playBackLayout.getParent() != playBackContainer) {
                                addPlayBackLayout();
                            }
                            l_playBackLayout.showPlaybackView(filePath, thum);
                        }
                    }
                }
                setRecoderUI(false, false, true, false);
            }
            dismissHandleDialog();
        }
    }

    private void addPlayBackLayout() {
        // The container holds at most the one playback layout made here.
        playBackContainer.removeAllViews();
        l_playBackLayout = new L_PlayBackLayout(MotionActivity.this);
        playBackContainer.addView(l_playBackLayout);
    }

    private void clickLiveStreamDialogStart() {
        // With a stream started by a click, an unchanged url does nothing, while a different or
        // null old url stops the stream. Without such a stream, a stream starts with the saved
        // url.
        String url = SharedPreferencesUtils.getLiveUrlCode(MotionActivity.this);
        if (ijkVideoView.isClickStartLiveStream()) {
            String oldUrl = ijkVideoView.getLiveUrl();
            if (null != oldUrl) {
                if (oldUrl.equals(url)) {
                    //直播地址没有变化不做多余操作
                    return;
                } else {
                    stopLiveStream();
                }
            } else {
                stopLiveStream();
            }
        } else {
            startLiveStream(SharedPreferencesUtils.getLiveUrlCode(MotionActivity.this));
        }
    }

    private void SetOrientationListener() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The 0 and 180 bands are plus or minus 10 degrees (above 350 or below 10, 170 to
                // 190). The 90 and 270 bands are plus or minus 20 (70 to 110, 250 to 290).
                // Readings between bands are ignored, so 95 gives 90 and 140 does nothing.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (orientation > 350 || orientation < 10) {
                    currentDegress = 0;
                } else if (orientation > 70 && orientation < 110) {
                    currentDegress = 90;
                } else if (orientation > 170 && orientation < 190) {
                    currentDegress = 180;
                } else if (orientation > 250 && orientation < 290) {
                    currentDegress = 270;

                } else {
                    return;
                }

                // Only sideways angles are posted, and only when they differ from oldDegress.
                if (currentDegress == 90 || currentDegress == 270) {
                    if (oldDegress != currentDegress) {//角度变化的时候才处理
                        // The message is delayed 500 ms; arg1 carries the angle and arg2 the
                        // configuration orientation.
                        Message message = mHandler.obtainMessage(msg_onOrientationChanged, currentDegress, currentOrientation);
                        mHandler.sendMessageDelayed(message, 500);
                    }
                }
            }
        };
        // Devices that cannot detect orientation keep the listener disabled.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

    //接收网络切换结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NetworkSwitcherEvent(NetworkSwitcherEvent event) {
        // A null event is ignored. A granted wifi channel opens the preview or starts a waiting
        // firmware upload. A granted mobile channel requests firmware info, continues a download
        // or serves live streaming; paths that no longer need mobile ask for wifi back.
        if (event == null) {
            return;
        } else {
            boolean isWifi = event.isWifi;
            boolean needOpenIjk = event.needOpenIjk;
            boolean needRequestYuntaiVersion = event.needRequestYuntaiVersion;
            boolean needDownloadFirmWareVersion = event.needDownloadFirmWareVersion;
            boolean needUploadFirmWareVersion = event.needUploadFirmWareVersion;
            boolean isLiveStream = event.isLiveStream;
            if (isWifi) {
                if (needOpenIjk) {
                    openIJKConnect();
                } else if (needUploadFirmWareVersion) {
                    String firmWareFliePath = event.uploadFirmWareFliePath;
                    String latestVersion = event.latestVersion;
                    startUploadFile(firmWareFliePath, latestVersion);
                }
            } else {
                // If requestFirmwareInfo returns false, wifi is requested back at once.
                if (needRequestYuntaiVersion) {
                    if (!Communication.getInstance().requestFirmwareInfo()) {
                        NetworkSwitcher.getInstance().requstWifiNetWork(false);
                    }
                } else if (needDownloadFirmWareVersion) {
                    // A showing update dialog is told mobile data is available; with no dialog,
                    // the mobile channel is given up.
                    if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                        hintUpdateDialog.setcellularNetWorkAvailable();
                    } else {
                        NetworkSwitcher.getInstance().requstWifiNetWork(false);
                    }
                } else if (isLiveStream) {
                    // The 15 s timeout is cancelled. A stream started by a click is stopped.
                    // Otherwise a stream starts only while status is 1 and the model is "5", the
                    // state startLiveStream left before asking for the network.
                    mHandler.removeMessages(msg_request_4g_livestream_timeout);
                    if (ijkVideoView.isClickStartLiveStream()) {
                        stopLiveStream();
                    } else {
                        if (Communication.getInstance().liveStreamStatus == 1 && "5".equals(MotioncameraAccount.getInstance().userInfo.getShootingModel())) {
                            startLiveStream(SharedPreferencesUtils.getLiveUrlCode(MotionActivity.this));
                        }
                    }
                }
            }

        }
    }


    private void showHandleDialog(int timeout) {
        // A showing dialog is reused by resetting its timeout; the picture paths pass -1.
        if (handleDialog != null && handleDialog.isShowing()) {
            handleDialog.resetDismiss(timeout);
        } else {
            handleDialog = new HandleDialog(MotionActivity.this, R.style.NoDialogTitlAndTranslucence, timeout);
        }
    }

    private void dismissHandleDialog() {
        if (handleDialog != null && handleDialog.isShowing()) {
            handleDialog.dismiss();
        }
    }

    private void startLiveStream(String urlCode) {
        Log.d(TAG, "startLiveStream:livelog urlcode =" + urlCode);
        // liveStreamStatus is 0 after any stop or failure, 1 from here until a connect event, and
        // 2 after startLiveStreamUI. With a mobile channel, the stream starts only for a valid
        // url.
        l_recoderLayout.connectingLiveStreamUI();
        mHandler.removeMessages(msg_request_4g_livestream_timeout);
        if (NetworkSwitcher.getInstance().isCelluarchannelAvailable()) {
            boolean availableRtmpUrl = SharedPreferencesUtils.isAvailableRtmpUrl(urlCode);
            if (availableRtmpUrl) {
                Communication.getInstance().liveStreamStatus = 1;
                l_functionselectlayout.liveStreamStateChange();
                ijkVideoView.startLive(urlCode);
            }
        } else {
            // Without a mobile channel, status becomes 1, a 15 s timeout is armed and the network
            // is requested. The isLiveStream branch of NetworkSwitcherEvent then calls back into
            // startLiveStream.
            Communication.getInstance().liveStreamStatus = 1;
            l_functionselectlayout.liveStreamStateChange();
            mHandler.sendEmptyMessageDelayed(msg_request_4g_livestream_timeout, 15 * 1000);
            NetworkSwitcher.getInstance().requstLiveStreamNetWork();
        }
    }

    private void stopLiveStream() {
        Log.d(TAG, "stopLiveStream: livelog ");
        // stopLiveStreamUI shows the disconnect hint only while status is still nonzero, so status
        // is reset after that call, not before.
        ijkVideoView.stopLive();
        stopLiveStreamUI();
        Communication.getInstance().liveStreamStatus = 0;
        l_functionselectlayout.liveStreamStateChange();
    }

    private void connectFaildLiveStreamUI() {
        // The failure hint shows only when a stream was in progress. Wifi is then requested back.
        Log.d(TAG, "connectFaildLiveStreamUI: livelog");
        l_recoderLayout.connectFaildLiveStreamUI();
        if (Communication.getInstance().liveStreamStatus != 0) {
            setShowHintYellowDialog(getString(R.string.m_livestream_faild), true);
        }
        Communication.getInstance().liveStreamStatus = 0;
        l_functionselectlayout.liveStreamStateChange();
        NetworkSwitcher.getInstance().requstWifiNetWork(false);
    }

    private void startLiveStreamUI() {
        Log.d(TAG, "startLiveStreamUI: livelog");
        // Shows the success hint, sets status 2 and hands the network back to wifi.
        l_recoderLayout.startLiveStreamUI();
        setShowHintYellowDialog(getString(R.string.m_livestream_succeed), true);
        Communication.getInstance().liveStreamStatus = 2;
        l_functionselectlayout.liveStreamStateChange();
        NetworkSwitcher.getInstance().requstWifiNetWork(false);

    }

    private void stopLiveStreamUI() {
        mHandler.removeMessages(msg_request_4g_livestream_timeout);
        Log.d(TAG, "stopLiveStreamUI: livelog");
        l_recoderLayout.stopLiveStreamUI();
        if (Communication.getInstance().liveStreamStatus != 0) {
            setShowHintYellowDialog(getString(R.string.m_livestream_disconnect), true);
        }
        Communication.getInstance().liveStreamStatus = 0;
        l_functionselectlayout.liveStreamStateChange();
        NetworkSwitcher.getInstance().requstWifiNetWork(false);
    }

    private void disconnectLiveStreamUI() {
        // Like stopLiveStreamUI, but leaves the pending mobile-network timeout as it is.
        Log.d(TAG, "disconnectLiveStreamUI: livelog");
        l_recoderLayout.stopLiveStreamUI();
        if (Communication.getInstance().liveStreamStatus != 0) {
            setShowHintYellowDialog(getString(R.string.m_livestream_disconnect), true);
        }
        Communication.getInstance().liveStreamStatus = 0;
        l_functionselectlayout.liveStreamStateChange();
        NetworkSwitcher.getInstance().requstWifiNetWork(false);
    }

    private void setStartRecoderBtVisible(boolean isVisible, boolean immdite) {
        // An immediate show returns without animating; a hide or a non-immediate show fades the
        // button. resetLeftRightView passes isInit here, so a rebuild from a parameter reply
        // leaves the button as it is.
        if (immdite && isVisible) {
            return;
        }
        AnimationUtil.setViewAlphaVisible(startrecoderBt, isVisible);
    }

    /***
     * 设置录制界面ui
     *
     * @param isTimeout 相机指令返回超时
     * @param isStart   true 开始拍摄指令
     * @param succeed   指令是否成功
     * @param isInit    是否为查询参数返回后的初始化
     */
    private void setRecoderUI(boolean isTimeout, boolean isStart, boolean succeed, boolean isInit) {
        String model = MotioncameraAccount.getInstance().userInfo.getShootingModel();
        Log.d(TAG, "setRecoderUI: isTimeout =" + isTimeout + ",isStart =" + isStart + ",succeed =" + succeed + ",isInit =" + isInit + ",shootingModel =" + model);
        // On a timeout, any model gets the failure hint, both panels back, stopped controls, a
        // stopped point layout and stopped audio.
        if (isTimeout) {
            setShowHintYellowDialog(getString(R.string.m_recoder_faild), true);
            resetLeftRightView(isInit);
            dismissHandleDialog();
            l_recoderLayout.updateRecoderUI(false);
            startrecoderBt.updateStartrecoderBt(false, isInit);
            l_displaypointimagelayout.stopUI();
            if (sendAudioData != null) {
                sendAudioData.stopSendData();
            }
        } else {
            // Each model group shows the started state only for isStart with succeed. The groups
            // differ in extras: "0" leaves the panels alone, "1", "2", "4" and "3" hide or restore
            // them, "5" and "9" also start or stop audio, "6" to "8" drive the point layout and
            // brightness. A model outside these strings changes nothing.
            switch (model) {
                case "0"://普通拍照方式
                    if (isStart && succeed) {
                        l_recoderLayout.updateRecoderUI(true);
                        startrecoderBt.updateStartrecoderBt(true, isInit);
                    } else {
                        dismissHandleDialog();
                        l_recoderLayout.updateRecoderUI(false);
                        startrecoderBt.updateStartrecoderBt(false, isInit);
                    }
                    break;
                case "1"://全景
                case "2":
                case "4":
                    if (isStart && succeed) {
                        setLeftRightViewGone();
                        l_recoderLayout.updateRecoderUI(true);
                        startrecoderBt.updateStartrecoderBt(true, isInit);
                    } else {
                        resetLeftRightView(isInit);
                        dismissHandleDialog();
                        l_recoderLayout.updateRecoderUI(false);
                        startrecoderBt.updateStartrecoderBt(false, isInit);
                    }
                    break;
                case "3":
                    // Model "3" closes the busy dialog only on a start reply.
                    if (isStart) {
                        dismissHandleDialog();
                    }
                    if (isStart && succeed) {
                        setLeftRightViewGone();
                        l_recoderLayout.updateRecoderUI(true);
                        startrecoderBt.updateStartrecoderBt(true, isInit);
                    } else {
                        resetLeftRightView(isInit);
                        l_recoderLayout.updateRecoderUI(false);
                        startrecoderBt.updateStartrecoderBt(false, isInit);
                    }
                    break;
                case "5":
                case "9":
                    dismissHandleDialog();
                    if (isStart && succeed) {
                        setLeftRightViewGone();
                        l_recoderLayout.updateRecoderUI(true);
                        startrecoderBt.updateStartrecoderBt(true, isInit);
                        if ("5".equals(model)) {
                            // Audio starts only on a live start, not on an isInit rebuild, and not
                            // when sourceForm is 3. isStart keeps a running sender from being
                            // started twice.
                            if (!isInit && Communication.getInstance().sourceForm != 3) {
                                if (sendAudioData == null) {
                                    sendAudioData = new SendAudioData(volumeInterface);
                                }
                                if (!sendAudioData.isStart()) {
                                    sendAudioData.startSendData();
                                }

                            }
                        }
                    } else {
                        resetLeftRightView(isInit);
                        l_recoderLayout.updateRecoderUI(false);
                        startrecoderBt.updateStartrecoderBt(false, isInit);
                        if (sendAudioData != null) {
                            sendAudioData.stopSendData();
                        }
                    }
                    break;
                case "6"://延时录制
                case "7":
                case "8":
                    dismissHandleDialog();
                    if (isStart && succeed) {
                        setLeftRightViewGone();
                        l_recoderLayout.updateRecoderUI(true);
                        startrecoderBt.updateStartrecoderBt(true, isInit);
                        l_displaypointimagelayout.startUI();
                        // With screenBright 1, full brightness is restored and dimming is
                        // scheduled after 5 s.
                        if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.screenBright == 1) {
                            UtilFunction.setLight(MotionActivity.this, UtilFunction.getScreenBrightness(MotionActivity.this));
                            mHandler.removeMessages(msg_low_screen_bright);
                            mHandler.sendEmptyMessageDelayed(msg_low_screen_bright, 5000);
                        }
                    } else {
                        // A stop or failure cancels any pending dim and restores brightness when
                        // screenBright is 1.
                        l_displaypointimagelayout.stopUI();
                        resetLeftRightView(isInit);
                        l_recoderLayout.updateRecoderUI(false);
                        startrecoderBt.updateStartrecoderBt(false, isInit);
                        if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.screenBright == 1) {
                            mHandler.removeMessages(msg_low_screen_bright);
                            UtilFunction.setLight(MotionActivity.this, UtilFunction.getScreenBrightness(MotionActivity.this));
                        }
                    }
                    break;
            }
        }
    }

    private void resetLeftRightView(boolean isInit) {
        // Panels are shown only if gone, with their sub views hidden first.
        if (l_functionselectlayout.getVisibility() == View.GONE) {
            l_functionselectlayout.hideSunView();
            l_functionselectlayout.setVisibility(View.VISIBLE);
        }
        if (l_parameteradjustlayout.getVisibility() == View.GONE) {
            l_parameteradjustlayout.hideSunView();
            l_parameteradjustlayout.setVisibility(View.VISIBLE);
        }
        // Both sides of the record layout show their sub views again, as in setLeftRightViewGone.
        l_recoderLayout.adjustRecoderSunView(true, true);
        l_recoderLayout.adjustRecoderSunView(true, false);
        setStartRecoderBtVisible(true, isInit);
    }

    private void setLeftRightViewGone() {
        // Both panels hide, while the record layout's side views and the start button stay
        // visible.
        l_functionselectlayout.hideSunView();
        l_functionselectlayout.setVisibility(View.GONE);
        l_parameteradjustlayout.hideSunView();
        l_parameteradjustlayout.setVisibility(View.GONE);
        l_recoderLayout.adjustRecoderSunView(true, true);
        l_recoderLayout.adjustRecoderSunView(true, false);
        setStartRecoderBtVisible(true, false);
    }


    //接收各类广播事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void broadcastAction(BroadcastActionEvent data) {
        // Routes BroadcastActionEvent by action string on the main thread; a null action returns
        // early and unknown actions are ignored. Cases that return instead of break have the same
        // effect, since nothing follows the switch.
        String action = data.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            // Starts the one-frame capture used for time-lapse points.
            case "add_point":
                addTrackPointBitmap();
                break;
            case "action_start_request_yuntai_version":
                // The 4 s version poll starts only while no version info is known.
                if (Communication.getInstance().getYuntaifirmWareVersionInfo() != null) {
                    return;
                }
                mHandler.removeMessages(msg_request_yuntai_version_timeout);
                mHandler.sendEmptyMessageDelayed(msg_request_yuntai_version_timeout, 4000);
                break;
            case "action_yuntai_version_return":
                // The version reply ends the poll.
                l_functionselectlayout.showYuntaiVersion();
                mHandler.removeMessages(msg_request_yuntai_version_timeout);
                break;
            case "action_exist_app":
                EventBus.getDefault().post(new BroadcastActionEvent("action_home_page_select_position", 0));
                finish();
                break;
            case "action_cancle_syncroniz":
                l_functionselectlayout.synchronizationFile(false);
                break;
            case "action_open_album_activity":
                startActivity(new Intent(MotionActivity.this, PhotoAlbumActivity.class));
                break;
            case "action_firmware_download_progress":
                // Progress reaches the dialog only while it shows, with true marking it as
                // download progress.
                if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                    int progress = data.getAnInt1();
                    hintUpdateDialog.updateProgress(progress, true);
                }
                break;
            case "action_firmware_download_complete":
                if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                    // After a successful download, the file is uploaded now over wifi, or later
                    // once NetworkSwitcher grants wifi. That later case returns early and skips
                    // the wifi request below. A failure shows a hint and marks the dialog failed.
                    boolean isSucceed = data.isaBoolean();

                    if (isSucceed) {//下载成功
                        String filePath = data.getExtra();
                        String yuntaidata = data.getExtra1();
                        if (!NetworkSwitcher.getInstance().isWifichannelAvailable()) {
                            NetworkSwitcher.getInstance().requstUploadFirmWareFliePathNetWork(filePath, yuntaidata);
                            return;
                        } else {
                            startUploadFile(filePath, yuntaidata);
                        }
                    } else {
                        setShowHintYellowDialog(getString(R.string.m_file_download_faild_hint), true);
                        if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                            hintUpdateDialog.setUploadFileResult(false);
                        }
                    }
                    NetworkSwitcher.getInstance().requstWifiNetWork(false);
                } else {//更新对话框已经消失，不做任何操作
                    return;
                }
                break;
            case "action_yuntai_version_local_need_update":
                // Opens at most one local update dialog, passing the file path from the event.
                if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                    return;
                } else {
                    //提供升级固件包的路径
                    String localFirmwareFilePath = data.getExtra();
                    showUpdateDialog(false, 0, true, localFirmwareFilePath);
                }
                break;
            case "action_yuntai_version_local_need_update_click": {
                String filePath = data.getExtra();
                String latestVersion = data.getExtra1();
                // Uploads now if wifi is available, otherwise asks NetworkSwitcher for wifi with
                // the path and version.
                if (NetworkSwitcher.getInstance().isWifichannelAvailable()) {
                    startUploadFile(filePath, latestVersion);
                } else {
                    NetworkSwitcher.getInstance().requstUploadFirmWareFliePathNetWork(filePath, latestVersion);
                }
                break;
            }
            case "action_firmware_check_complete":
                // Wifi is requested back first; a downloadType of -1 opens no dialog.
                NetworkSwitcher.getInstance().requstWifiNetWork(false);
                int downloadType = data.getAnInt1();
                if (downloadType != -1) {
                    showUpdateDialog(false, downloadType, false, null);
                }
                l_functionselectlayout.initSettingViewData();
                break;
            case "action_show_authenticationactivity":
                // true hides the dialog's disconnect layout. false dismisses the dialog when wifi
                // is authenticated, or shows the layout again otherwise.
                boolean show = data.isaBoolean();
                if (show) {
                    if (wifiDisConnectDialog != null && wifiDisConnectDialog.isShowing()) {
                        wifiDisConnectDialog.setDisconnectlayoutVisible(false);
                    }
                } else {
                    if (Communication.getInstance().isHasAuthenticationWifi()) {
                        if (wifiDisConnectDialog != null && wifiDisConnectDialog.isShowing()) {
                            wifiDisConnectDialog.dismiss();
                        }
                    } else {
                        if (wifiDisConnectDialog != null && wifiDisConnectDialog.isShowing()) {
                            wifiDisConnectDialog.setDisconnectlayoutVisible(true);
                        }
                    }
                }
                break;
            case "action_back_home_page":
                finish();
                break;
            case "action_wifi_can_open_prevew":
                // Same steps as the connected branch of onStart, run when a wifi connection
                // becomes usable.
                openIJKConnect();
                if (wifiDisConnectDialog != null && wifiDisConnectDialog.isShowing()) {
                    wifiDisConnectDialog.dismiss();
                }
                l_functionselectlayout.updateDeviceName();
                if (hintUpdateDialog != null && hintUpdateDialog.isShowing() && !Communication.getInstance().isUpdating) {
                    hintUpdateDialog.dismiss();
                }
                break;
            case "action_socket_connect":
                // Every socket change sets needGetFileCount. When connected, the dialog is
                // dismissed only with authenticated wifi. When lost, wifiDisConnect runs with
                // isSocket true, so the preview is torn down only in the background.
                boolean socketConnected = data.isaBoolean();
                boolean isBackground = data.isaBoolean2();
                needGetFileCount = true;
                if (socketConnected) {
                    if (wifiDisConnectDialog != null && wifiDisConnectDialog.isShowing()) {
                        if (Communication.getInstance().isHasAuthenticationWifi()) {
                            wifiDisConnectDialog.dismiss();
                        }
                    }
                } else {
                    wifiDisConnect(true, isBackground);
                }

                break;
            case "action_wifi_dissconnect":
                wifiDisConnect(false, false);
                break;
            case "action_wifi_close":
                // Only a true flag closes the activity.
                boolean isCloseWifi = data.isaBoolean();
                if (isCloseWifi) {
                    finish();
                }
                break;

            case "action_battery_changed":
                // Phone battery level and status are read from Communication, not from the event.
                l_recoderLayout.showPhoneBattery(Communication.getInstance().phoneleve, Communication.getInstance().phonelevestatus);
                break;
            case "action_set_left_burviewgone":
                l_functionselectlayout.setControlViewVisible(true, -1, true);
                break;

            case "action_click_start_live_stream":
                // In any model other than "5", a live-stream start first switches to "5";
                // action_set_workmode_return then finishes it through clickLiveStreamDialogStart.
                if ("5".equals(MotioncameraAccount.getInstance().userInfo.getShootingModel())) {
                    clickLiveStreamDialogStart();
                } else {
                    forLiveStreamSwitchShootingModel = true;
                    setShootingModel("5");
                }
                break;

            case "action_live_stream_connect":
                Log.d(TAG, "broadcastAction: liveStreamStatus =" + Communication.getInstance().liveStreamStatus);
                // A connect counts only while status is 1 and the model is "5"; any other state
                // stops the stream.
                if (Communication.getInstance().liveStreamStatus == 1 && "5".equals(MotioncameraAccount.getInstance().userInfo.getShootingModel())) {
                    startLiveStreamUI();
                } else {
                    stopLiveStream();
                }
                break;
            case "action_live_stream_dissconnect":
                // A remote disconnect resets status and shows the hint when a stream was active.
                disconnectLiveStreamUI();
                break;
            case "action_live_stream_connect_faile":
                connectFaildLiveStreamUI();
                break;
            case "action_right_dialog_show":
                // The right panel is made invisible through alpha while a right dialog shows, and
                // opaque again after.
                if (data.isaBoolean()) {
                    l_parameteradjustlayout.setAlpha(0);
                } else {
                    l_parameteradjustlayout.setAlpha(1);
                }
                break;
            case "action_chose_mic_from":
                // An unchanged source is ignored. 1 turns the Bluetooth SCO channel on by
                // broadcast, and any other value turns it off.
                int form = data.getAnInt1();
                if (form == Communication.getInstance().sourceForm) {
                    return;
                }
                Communication.getInstance().sourceForm = form;
                if (form == 1) {
                    // 打开SCO通道
                    sendBroadcast(new Intent("action_bluetooth_sco_on"));
                } else {
                    sendBroadcast(new Intent("action_bluetooth_sco_off"));
                }
                l_parameteradjustlayout.changeBleState(Communication.getInstance().sourceForm);
                l_recoderLayout.changeBleState(Communication.getInstance().sourceForm);
                break;
            case "action_acl_connected":
                // Losing the Bluetooth link while the source is 1 falls back to 2 and updates both
                // layouts.
                boolean connetedState = data.isaBoolean();
                if (bluetoothConnetDialog != null && bluetoothConnetDialog.isShowing()) {
                    bluetoothConnetDialog.bleConnectChange(connetedState);
                }
                if (!connetedState) {
                    if (Communication.getInstance().sourceForm == 1) {
                        Communication.getInstance().sourceForm = 2;
                        l_parameteradjustlayout.changeBleState(Communication.getInstance().sourceForm);
                        l_recoderLayout.changeBleState(Communication.getInstance().sourceForm);
                    }
                }
                break;

            case "action_bluetooth_open_sco_succeed":
                // A successful SCO open selects source 1 in a showing dialog and in both layouts.
                if (bluetoothConnetDialog != null && bluetoothConnetDialog.isShowing()) {
                    bluetoothConnetDialog.selectType(1);
                }
                Communication.getInstance().sourceForm = 1;
                l_parameteradjustlayout.changeBleState(Communication.getInstance().sourceForm);
                l_recoderLayout.changeBleState(Communication.getInstance().sourceForm);
                break;
            case "action_bluetooth_open_sco_failure":
                // A failed SCO open falls back from 1 to 2, as a lost link does.
                if (Communication.getInstance().sourceForm == 1) {
                    Communication.getInstance().sourceForm = 2;
                    l_parameteradjustlayout.changeBleState(Communication.getInstance().sourceForm);
                    l_recoderLayout.changeBleState(Communication.getInstance().sourceForm);
                }
                break;
            case "action_yuntai_download_ui_change":
                // num, position and state go to the sync layout as they stand, with true as the
                // last argument.
                int num = data.getAnInt1();
                int position = data.getAnInt2();
                boolean state = data.isaBoolean();
                l_synchronizationFileLayout.dowloadUpdateUI(num, position, state, true);
                break;
            case "action_start_get_video_arr":
                // The count is kept in arg1 so the 3 s retry can resend it.
                int getcount = data.getAnInt1();
                mHandler.removeMessages(msg_get_video_arr_timeout);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(msg_get_video_arr_timeout, getcount, 0), 3000);
                break;
            case "action_start_get_picture_arr":
                // The picture request also gets 3 s before its one retry.
                mHandler.removeMessages(msg_get_picture_arr_timeout);
                mHandler.sendEmptyMessageDelayed(msg_get_picture_arr_timeout, 3000);
                break;
            case "action_push_photo_file_remain_cnt":
                break;
            case "action_start_get_file_count":
                // Each new count request restarts the 20 s no-reply timer.
                mHandler.removeMessages(msg_get_yuntai_file_count_no_response);
                mHandler.sendEmptyMessageDelayed(msg_get_yuntai_file_count_no_response, 20 * 1000);
                break;
            case "action_start_get_file_count_return":
                mHandler.removeMessages(msg_get_yuntai_file_count_no_response);
                break;

            case "action_loacal_file_load_complete":
            case "action_yuntai_file_load_complete":
            case "action_delete_single_yuntai_file_complete":
                // Three file events share one 300 ms refresh that merges repeats.
                mHandler.removeMessages(msg_update_album_icon);
                mHandler.sendEmptyMessageDelayed(msg_update_album_icon, 300);
                break;
            case "get_camera_attr_return":
                // Ends the 4 s attribute poll. Model "6" shows the point layout; any other model
                // resets and hides it, and both panels load the current model.
                mHandler.removeMessages(msg_sp_get_camera_attr_timeout);

                if ("6".equals(MotioncameraAccount.getInstance().userInfo.getShootingModel())) {
                    l_displaypointimagelayout.setVisibility(View.VISIBLE);
                } else {
                    l_displaypointimagelayout.reSetView();
                    l_displaypointimagelayout.setVisibility(View.GONE);
                }
                l_functionselectlayout.setShootingModelItemIcon(MotioncameraAccount.getInstance().userInfo.getShootingModel());
                l_functionselectlayout.setSelectShootingModel(MotioncameraAccount.getInstance().userInfo.getShootingModel());
                l_parameteradjustlayout.initShootingModelPickerData(MotioncameraAccount.getInstance().userInfo.getShootingModel());
                l_parameteradjustlayout.initDetailParameterScrollData(true, -1);
                break;
            case "get_video_or_picture_parameter_return":
                // Only the timeout for the kind of parameters returned is cancelled.
                boolean isVideo = data.isaBoolean();
                if (isVideo) {
                    mHandler.removeMessages(msg_get_video_arr_timeout);
                } else {
                    mHandler.removeMessages(msg_get_picture_arr_timeout);
                }
                l_parameteradjustlayout.updateItemData(MotioncameraAccount.getInstance().userInfo.getShootingModel());
                // The UI is rebuilt with isInit true: VideoRecoding shows a started state, and
                // PictureRecoding does too, with model "0" also waiting up to 30 s for the photo.
                // Any other status shows a stopped state.
                if (Communication.getInstance().CameraRecoderStatus == CMD.VideoRecoding) {
                    setRecoderUI(false, true, true, true);
                } else if (Communication.getInstance().CameraRecoderStatus == CMD.PictureRecoding) {
                    if (MotioncameraAccount.getInstance().userInfo.getShootingModel().equals("0")) {
                        showHandleDialog(-1);
                        mHandler.removeMessages(msg_taking_ordinary_photo_wait_timeout);
                        mHandler.sendEmptyMessageDelayed(msg_taking_ordinary_photo_wait_timeout, 1000 * 30);
                    }
                    setRecoderUI(false, true, true, true);
                } else {
                    setRecoderUI(false, false, true, true);
                }
                break;
            case "action_set_workmode_return":
                // A waiting live-stream start continues first, then the flag and the 2 s timeout
                // clear.
                if (forLiveStreamSwitchShootingModel) {
                    clickLiveStreamDialogStart();
                }
                forLiveStreamSwitchShootingModel = false;
                mHandler.removeMessages(msg_set_shooting_model_timeout);
                dismissHandleDialog();
                // When the camera confirmed a model other than the stored one, the stored model is
                // replaced and the icons, pickers and point layout follow it.
                if (!MotioncameraAccount.getInstance().userInfo.getShootingModel().equals(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel)) {
                    MotioncameraAccount.getInstance().userInfo.setShootingModel(MotioncameraAccount.getInstance().userInfo.returnSucceedShootingModel);
                    l_functionselectlayout.setShootingModelItemIcon(MotioncameraAccount.getInstance().userInfo.getShootingModel());
                    l_functionselectlayout.setSelectShootingModel(MotioncameraAccount.getInstance().userInfo.getShootingModel());
                    l_parameteradjustlayout.initShootingModelPickerData(MotioncameraAccount.getInstance().userInfo.getShootingModel());
                    if ("6".equals(MotioncameraAccount.getInstance().userInfo.getShootingModel())) {
                        l_displaypointimagelayout.setVisibility(View.VISIBLE);
                    } else {
                        l_displaypointimagelayout.reSetView();
                        l_displaypointimagelayout.setVisibility(View.GONE);
                    }
                }
                // The tracking state comes from the event's extra and aBoolean, handled as a
                // camera report.
                updateTrackButton(data.getExtra(), data.isaBoolean(), false);
                break;
            case "action_sp_sd_format_return":
                // A showing format dialog gets the result.
                if (formatSDCardDialog != null && formatSDCardDialog.isShowing()) {
                    formatSDCardDialog.formatSDCardResult(data.isaBoolean());
                }
                // A successful format empties the cached device file list and refreshes the icon.
                if (data.isaBoolean()) {
                    MediaFileUtils.getInstance().getYuntaifileInfoList().clear();
                    updateAlbumIcon(null);
                }
                break;
            case "action_get_gimbal_attr_return":
                // The icon shows the following model now stored in the account.
                l_functionselectlayout.setFollowingModelItemIcon(MotioncameraAccount.getInstance().userInfo.getFollowingModel());
                break;
            case "action_set_gimbal_calibration_return":
                boolean isYuntaiResult = data.isaBoolean();
                boolean isCalibrationSuccess = data.isaBoolean1();
                // aBoolean2 marks an answer to a calibration order: a showing dialog is told,
                // otherwise a new one opens with true. Without it, only a device result reaches a
                // showing dialog, as success or failure.
                if (data.isaBoolean2()) {
                    if (calibrationDialog != null && calibrationDialog.isShowing()) {
                        calibrationDialog.sendCalibrationOrderAnswer(true);
                    } else {
                        l_functionselectlayout.setControlViewVisible(true, 3, false);
                        calibrationDialog = new CalibrationDialog(MotionActivity.this, true, R.style.NoDialogTitlAndTransparent);
                    }
                } else {
                    if (isYuntaiResult) {
                        if (calibrationDialog != null && calibrationDialog.isShowing()) {
                            if (isCalibrationSuccess) {
                                calibrationDialog.calibrationResult(true);
                            } else {
                                calibrationDialog.calibrationResult(false);
                            }
                        }
                    }
                }

                break;
            case "action_set_followingmodel_return":
                // On failure the icon and rocker view go back to the model the camera last
                // confirmed.
                if (data.isaBoolean()) {
                    l_functionselectlayout.setFollowingModelItemIcon(MotioncameraAccount.getInstance().userInfo.getFollowingModel());
                    l_recoderLayout.updateFollowingmodelrockview(MotioncameraAccount.getInstance().userInfo.getFollowingModel());
                } else {//切换不成功，还原成相机返回的值
                    l_functionselectlayout.setFollowingModelItemIcon(MotioncameraAccount.getInstance().userInfo.returnSucceedFollowingModel);
                    l_recoderLayout.updateFollowingmodelrockview(MotioncameraAccount.getInstance().userInfo.returnSucceedFollowingModel);
                }
                break;
            case "action_set_foucs_return":
                // Focus settings refresh 500 ms after the last focus-set reply.
                mHandler.removeMessages(msg_delay_set_focus_parameter);
                mHandler.sendEmptyMessageDelayed(msg_delay_set_focus_parameter, 500);
                break;
            case "action_foucus_result_return":
                // The focus reply cancels its 10 s timeout and passes the result with false.
                mHandler.removeMessages(msg_send_send_focus_noresponse_timeOut);
                surfacegridview.focusResultReturn(data.isaBoolean(), false);
                break;
            case "action_set_right_first_page_parameter_change":
                // The first page data follows the current model and the list selection is reset.
                l_parameteradjustlayout.changeControlViewItemData(MotioncameraAccount.getInstance().userInfo.getShootingModel(), true);
                l_parameteradjustlayout.initListViewSelect();
                break;
            case "action_set_right_second_page_parameter_change":
                // Delayed 500 ms, with the int in arg1 for msg_delay_set_right_parameter.
                mHandler.removeMessages(msg_delay_set_right_parameter);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(msg_delay_set_right_parameter, data.getAnInt1(), 0), 500);
                break;
            case "action_video_recode_time":
                // The elapsed time is passed straight to the record layout.
                l_recoderLayout.checkRecoderTime(data.getAnInt1());
                break;
            case "action_video_recode_return":
                // Both video timeouts are cleared, since one reply answers whichever command is
                // pending.
                mHandler.removeMessages(msg_send_stop_video_noresponse_timeOut);
                mHandler.removeMessages(msg_send_start_video_noresponse_timeOut);
                takeVideoReturn(false, data.isaBoolean1(), data.isaBoolean2(), data.getExtra());
                break;
            case "action_picture_recode_return":
                // aBoolean is passed as isTimeOut, so the sender can report a timeout itself.
                mHandler.removeMessages(msg_send_star_picture_noresponse_timeOut);
                mHandler.removeMessages(msg_send_stop_picture_noresponse_timeOut);
                takepictureReturn(data.isaBoolean(), data.isaBoolean1(), data.isaBoolean2(), data.getExtra());
                break;
            case "action_pano_path_return":
                // Each pano path is queued for compounding.
                String path = data.getExtra();
                takePANOPictureReturnPath(path);
                break;
            case "action_pano_remaining_photo_number":
                // The remaining and total counts update the record layout on every push.
                int remainingPhotoNumber = data.getAnInt1();
                int photoCount = data.getAnInt2();
                boolean isRecoderStart = data.isaBoolean();
                boolean isRecoderStop = data.isaBoolean1();
                l_recoderLayout.updatePANORemainCount(remainingPhotoNumber, photoCount);
                Log.e(TAG, "ACTION_PANO_REMAINING_PHOTO_NUMBER: remainingPhotoNumber =" + remainingPhotoNumber + ",photoCount =" + photoCount + ",isRecoderStart =" + isRecoderStart + ",isRecoderStop =" + isRecoderStop);
                // A start flag confirms the start: its timeout clears, the dialog closes and the
                // started UI shows.
                if (isRecoderStart) {
                    mHandler.removeMessages(msg_send_star_picture_noresponse_timeOut);
                    dismissHandleDialog();
                    setRecoderUI(false, true, true, false);
                } else if (isRecoderStop) {
                    // A stop push is acted on only while status is PictureRecoding. Setting
                    // PictureInit makes repeated stop pushes do nothing.
                    if (Communication.getInstance().CameraRecoderStatus == CMD.PictureRecoding) {
                        Communication.getInstance().CameraRecoderStatus = CMD.PictureInit;
                        mHandler.removeMessages(msg_send_stop_picture_noresponse_timeOut);
                        // Same compound hand-off as the model "1" stop in takepictureReturn,
                        // including the 20-minute timeout.
                        if (imageCompoundUtils != null && !imageCompoundUtils.isAddAllFile()) {
                            imageCompoundUtils.stopCompoundThread();
                        } else {
                            if (imageCompoundUtils != null && imageCompoundUtils.isStartDownload()) {
                                if (compoundDialog == null || !compoundDialog.isShowing()) {
                                    compoundDialog = new CompoundDialog(MotionActivity.this, R.style.NoDialogTitlAndTransparent);
                                }
                                mHandler.sendEmptyMessageDelayed(msg_compound_picture_timeout, 1000 * 60 * 20);
                                if (imageCompoundUtils != null) {
                                    imageCompoundUtils.stopTakePicture();
                                }
                            }
                        }
                        setRecoderUI(false, false, true, false);
                    }
                }
                break;
            case "action_send_track_delay_preview_return": {
                // aBoolean is isStart and aBoolean1 is succeed.
                boolean isStart = data.isaBoolean();
                boolean succeed = data.isaBoolean1();
                // A successful stop is delayed 500 ms through msg_preview_resulet_return; other
                // results go straight to the layout.
                if (!isStart && succeed) {
                    mHandler.sendEmptyMessageDelayed(msg_preview_resulet_return, 500);
                    break;
                }
                if (l_displaypointimagelayout != null) {
                    l_displaypointimagelayout.preViewOrderReturn(isStart, succeed);
                }
                break;
            }
            case "action_track_return_init":
                // The extra string goes to initTracking as it stands.
                Log.d(TAG, "broadcastAction: ACTION_TRACK_RETURN_INIT === " + data.getExtra());
                if (surfacegridview != null) {
                    surfacegridview.initTracking(data.getExtra());
                }
                break;
            case "action_track_return_info":
                // Camera-side track frames arrive as the extra string.
                if (surfacegridview != null) {
                    surfacegridview.trackFrame(data.getExtra());
                }
                break;
            case "action_track_return_close":
                Log.d(TAG, "broadcastAction: ACTION_TRACK_RETURN_CLOSE === " + data.getExtra());
                if (surfacegridview != null) {
                    surfacegridview.closeTracking(data.getExtra());
                }
                break;
            case "action_track_return_touch":
                Log.d(TAG, "broadcastAction: ACTION_TRACK_RETURN_TOUCH === " + data.getExtra());
                // An empty extra is ignored, and only the two known extras show hints.
                if (TextUtils.isEmpty(data.getExtra())) {
                    break;
                }
                if (data.getExtra().equals("MotionSurfaceView")) {
                    setShowHintYellowDialog(getApplicationContext().getString(R.string.m_tracking_swapdisplay_failed), false);
                } else if (data.getExtra().equals("L_RecoderLayout")) {
                    setShowHintYellowDialog(getApplicationContext().getString(R.string.m_track_click_failed), false);
                }
                break;

            case "action_sp_push_sd_hint_id":
                // A showing update dialog decides whether the bottom hint shows.
                int sdStatusHintID = data.getAnInt1();
                boolean needShowBottomHint = true;
                if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                    needShowBottomHint = hintUpdateDialog.sdCardStatusChange(sdStatusHintID);
                }
                // 265 schedules a file-count reload 500 ms later, whether or not a hint shows.
                if (sdStatusHintID == 265) {
                    mHandler.removeMessages(msg_reload_yuntai_file);
                    mHandler.sendEmptyMessageDelayed(msg_reload_yuntai_file, 500);
                }
                if (needShowBottomHint) {
                    // With a hint, 257 stops a running recording by clicking the record button
                    // with false.
                    if (sdStatusHintID == 257) {
                        if (Communication.getInstance().CameraRecoderStatus == CMD.VideoRecoding || Communication.getInstance().CameraRecoderStatus == CMD.PictureRecoding) {
                            l_recoderLayout.clickRecoderBt(false);
                        }
                    } else if (sdStatusHintID == 262 || sdStatusHintID == 263) {
                        // 262 or 263 opens a format dialog; if one is already showing, the method
                        // returns before the hint.
                        if (formatSDCardDialog != null && formatSDCardDialog.isShowing()) {
                            return;
                        } else {
                            formatSDCardDialog = new FormatSDCardDialog(MotionActivity.this, R.style.NoDialogTitlAndTransparent, true);
                        }
                    }
                    // The hint text is chosen by getSDHintText from the id.
                    setShowHintYellowDialog(UtilFunction.getSDHintText(MotionActivity.this, sdStatusHintID), true);
                }
                break;
            case "action_sp_set_upgrade_start":
                // The start result reaches a showing dialog only.
                Log.d(TAG, "broadcastAction: 开始升级 ---" + data.isaBoolean());
                if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                    hintUpdateDialog.setUpdateStartResult(data.isaBoolean());
                }
                break;
            case "action_sp_push_upgrade_status":
                // The pushed status int goes to a showing dialog.
                if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                    hintUpdateDialog.setYuntaiPushResult(data.getAnInt1());
                }
                break;
            case "action_sp_load_upgrade_fw_state":
                // Cancels the dialog's load-state timeout.
                if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                    hintUpdateDialog.removeLoadUpgradeFwStateTimeoutMSG();
                }
                break;
            case "action_network_onlost":
                // Only a false flag reaches the dialog; true returns early.
                if (!data.isaBoolean()) {
                    if (hintUpdateDialog != null && hintUpdateDialog.isShowing()) {
                        hintUpdateDialog.cellularNetworkOnlost();
                    }
                } else {
                    return;
                }
                break;
            case "action_sp_push_preivew_allow":
                // aBoolean allows the stream and aBoolean1 marks a switch to video.
                boolean isallow_sysWeb = data.isaBoolean();
                boolean isPushDataFromIdleToVideo = data.isaBoolean1();
                // On a switch to video, the preview reopens only if the stream is allowed and no
                // preview is running.
                if (isPushDataFromIdleToVideo) {
                    if (isallow_sysWeb && !Communication.getInstance().IJKIsPreviewing) {
                        closeIJKConnet(false);
                        openIJKConnect();
                    }
                } else {
                    // Other pushes set needGetFileCount. If the stream is allowed, the text is set
                    // and the preview reopens; if not, the preview closes and the media text
                    // shows.
                    needGetFileCount = true;
                    if (isallow_sysWeb) {
                        yuntaiinmediatext.setText(R.string.m_again_get_videostream);
                        closeIJKConnet(false);
                        openIJKConnect();
                    } else {
                        closeIJKConnet(false);
                        yuntaiinmediatext.setText(R.string.m_device_enter_media);
                        yuntaiinmediatext.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case "action_show_yellow_hint":
                // Any sender can show a hint here with its own text and importance.
                setShowHintYellowDialog(data.getExtra(), data.isaBoolean());
                break;
            case "action_parsesp_set_track_lapse_point":
                // The point order result goes to the point layout.
                l_displaypointimagelayout.sendPointOrderReturn(data.isaBoolean());
                break;
            case "action_recoder_hint_complete":
                // Clicks the record button with false once the recording hint completes.
                l_recoderLayout.clickRecoderBt(false);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getsdstatus(SdstatusEvent data) {
        // The same SD status updates both layouts.
        l_recoderLayout.showSDMemory(data);
        l_functionselectlayout.showSDMemory(data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getbatterycapacity(BatterycapacityEvent data) {
        // Device battery updates go to the record layout only.
        l_recoderLayout.showYuntaiBattery(data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPointReturn(MyPoint data) {
        // A duplicate point is still passed back, with true, and a hint asks for a different
        // point.
        if (l_displaypointimagelayout.isSamePoint(data)) {
            l_displaypointimagelayout.requestPointReturn(data, true);
            setShowHintYellowDialog(getString(R.string.m_dont_select_same_point), true);
        } else {
            l_displaypointimagelayout.requestPointReturn(data, false);
        }
    }
}
