/*
 * Runs the landscape recording screen: it binds the widgets of a left- or right-handed layout and
 * keeps them hidden until updateRecoderUI reports a recording state. It then shows the timer,
 * volume meter, follow-mode selector, focus bar and rocker that the stored shooting model needs.
 * Input on these widgets becomes orders sent through the Communication singleton, while record
 * start and stop go out through the registered OnRecoderViewListener after clickRecoderBt checks
 * debounce, recorder status and SD status. The focus value AF, the tracking flag and the follow
 * model are read and written in place in the account settings, and one seconds counter,
 * currenTime, is advanced by whichever one-second timer is running. During recording a delayed
 * handler message fades the rocker out two seconds after the last touch.
 */
package com.brilevex.motioncamera.layout.layout_land;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.RxTimer;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.communication.CMD;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.BatterycapacityEvent;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.SdstatusEvent;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.AbsLinearView;
import com.brilevex.motioncamera.view.FollowingModelSelectView;
import com.brilevex.motioncamera.view.LiveStreamForwardView;
import com.brilevex.motioncamera.view.PhoneBatteryView;
import com.brilevex.motioncamera.view.RecoderBlinkPointView;
import com.brilevex.motioncamera.view.RockerView;
import com.brilevex.motioncamera.view.StrokeTextView;
import com.brilevex.motioncamera.view.VerticalFocusSeekBar;
import com.brilevex.motioncamera.view.VoiceJumpyView;
import com.brilevex.motioncamera.view.YuntaiBatteryView;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click listener; onCreateView wires only the tracking and live-stream buttons to
 * it.
 */
public class L_RecoderLayout extends AbsLinearView implements View.OnClickListener{
    private View recodertopview;
    private ImageView bluetoothimage;
    private StrokeTextView recodertime;
    private ImageView livestream;
    private LiveStreamForwardView liveStreamForwardView;
    private ImageView livestate;
    private ImageView trackimage;
    private ImageView trackleftnullview;
    private ImageView topNullView;
    /**
     * Time of the last accepted record-button press, checked in clickRecoderBt; it is updated even
     * when the recorder status leads to no action.
     */
    private long lastclicktime;
    private RecoderBlinkPointView recodereredpoint;
    private ImageView sdcardicon;
    private StrokeTextView memory;
    private PhoneBatteryView phonebattery;
    private YuntaiBatteryView yuntaibattery;
    /**
     * Reused across recordings: ordinaryFilmUI and slowMotionUI cancel it before each interval
     * call so ticks never stack, and stopping or detaching cancels it.
     */
    private RxTimer recoderTimerTimer;
    private View leftSunAdjustView;


    private FollowingModelSelectView followingmodelrockview;
    private RockerView rockerView;
    private VerticalFocusSeekBar focusSeekBar;
    private ImageView focusSeekbarNullView;
    /**
     * Last progress seen from the focus bar, so repeated move events with the same value send
     * nothing.
     */
    private int lastFoucsProgress;
    /**
     * Time of the last focus order sent during a drag, used by the 40 ms throttle.
     */
    private long limitSendFocusTime;


    private VoiceJumpyView voicejumpyview;
    private OnRecoderViewListener recoderViewListener;
    private Pano_Recoder_Layout pano_recoder_layout;
    private View delayRecoderView;
    /**
     * Polls updateVoiceJumpyView every 200 ms while an ordinary film recording runs.
     */
    private RxTimer volumeTimerTimer;


    /**
     * Time of the last accepted live-stream tap, used by the 1500 ms debounce in onClick.
     */
    private long lastClickLiveStreamBtTime;


    private Vibrator vibrator ;
    /**
     * Pattern for the pre-Android O vibrate call with repeat index -1: wait 1 ms, vibrate 20 ms,
     * do not repeat.
     */
    private static final long[] pattern = { 1, 20};
    private Animation rockerAnimation;
    private TextView delayTimeDuration;
    /**
     * Unlike recoderTimerTimer, a new instance is created on every delay-mode start after the
     * previous one is cancelled.
     */
    private RxTimer delayRecoderTimerTimer ;
    /**
     * Elapsed seconds shown on screen; all three one-second timers increment this same field, the
     * stop paths zero it and checkRecoderTime overwrites it.
     */
    private int currenTime = 0;
    /**
     * The only message code MyHandler acts on; it is always sent with a 2000 ms delay to fade the
     * rocker out.
     */
    private static final int msg_delay_gone_rockerview = 3002;
    private MyHandler mHandler;



    /**
     * Lowest and highest levels seen by updateVoiceJumpyView since ordinaryFilmUI last zeroed
     * both; a MinDB of 0 or less counts as unset.
     */
    private int MinDB;
    private int MaxDB;
    /**
     * Latest level, written by setCurrentDB and read only when the volume timer polls.
     */
    private int currentDB;


    public L_RecoderLayout(Context context) {
        super(context);
    }

    public L_RecoderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public L_RecoderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public int setContentResID() {
        // Reads the left-hand setting on each call and returns the _l layout when it is set, the
        // _r layout otherwise; both need every id bound in onCreateView, since several of those
        // views are used there without null checks.
        if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch) {
            return R.layout.m_recoder_layout_l;
        }
        return R.layout.m_recoder_layout_r;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (vibrator!=null){
            vibrator.cancel();
        }
        // Stops the recording, volume and delay timers and drops any pending rocker hide message.
        if (recoderTimerTimer!=null){
            recoderTimerTimer.cancel();
        }
        if (volumeTimerTimer!=null){
            volumeTimerTimer.cancel();
        }
        if (delayRecoderTimerTimer!=null){
            delayRecoderTimerTimer.cancel();
        }
        if (mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onCreateView() {
        // Handler, vibrator and formatter are created before the listeners are wired, because
        // those callbacks post to mHandler and stringForTime needs the formatter.
        mHandler = new MyHandler(this);
        vibrator=(Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        leftSunAdjustView = findViewById(R.id.leftSunAdjustView);
        topNullView = findViewById(R.id.topNullView);
        phonebattery = findViewById(R.id.phonebattery);
        yuntaibattery = findViewById(R.id.yuntaibattery);
        memory = findViewById(R.id.memory);
        sdcardicon = findViewById(R.id.sdcardicon);

        recodertopview = findViewById(R.id.recodertopview);
        recodertime = findViewById(R.id.recodertime);
        recodereredpoint = findViewById(R.id.recodereredpoint);
        voicejumpyview = findViewById(R.id.voicejumpyview);
        bluetoothimage = findViewById(R.id.bluetoothimage);
        livestream = findViewById(R.id.livestream);
        liveStreamForwardView = findViewById(R.id.livestreamforwardview);
        livestate = findViewById(R.id.livestate);


        trackimage = findViewById(R.id.trackimage);
        trackleftnullview = findViewById(R.id.trackleftnullview);


        followingmodelrockview = findViewById(R.id.followingmodelrockview);
        rockerView = findViewById(R.id.rockview);
        focusSeekBar = findViewById(R.id.focusSeekBar);
        focusSeekbarNullView = findViewById(R.id.focusSeekbarNullView);
        pano_recoder_layout = findViewById(R.id.panorecoderlayout);


        trackimage.setOnClickListener(this);
        livestream.setOnClickListener(this);
        setOnSelectFollowingModelListener();
        setVerticalSeekBarChangeListener();
        rockerViewListener();

        delayRecoderView = findViewById(R.id.delayRecoderView);
        delayTimeDuration = findViewById(R.id.delayTimeDuration);
        delayRecoderView.setVisibility(GONE);

        // The focus bar spans 0 to 1023 and starts at the stored AF value; its listener writes AF
        // back as the user drags.
        focusSeekBar.setMaxProgress(1023);
        focusSeekBar.setMinProgress(0);
        focusSeekBar.setProgress(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF);


        // Recording-time widgets start hidden; the per-mode methods reached through
        // updateRecoderUI show them again.
        recodertopview.setVisibility(GONE);
        recodereredpoint.setVisibility(GONE);
        bluetoothimage.setVisibility(GONE);
        followingmodelrockview.setVisibility(GONE);
        focusSeekBar.setVisibility(GONE);
        focusSeekbarNullView.setVisibility(GONE);
        pano_recoder_layout.setVisibility(GONE);
        liveStreamForwardView.setVisibility(GONE);
        livestate.setVisibility(GONE);

        // The font loaded from app assets is applied only to the free-space label.
        Typeface mFaceNumber = Typeface.createFromAsset(context.getAssets(), "abc.ttf");
        memory.setTypeface(mFaceNumber);


        // The tracking icon follows the stored flag; onClick later toggles both together.
        if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isTracking) {
            trackimage.setBackgroundResource(R.mipmap.icon_tracking_selected_c);
        } else {
            trackimage.setBackgroundResource(R.mipmap.icon_tracking_c);
        }


        // Seeds the battery and SD widgets from the values Communication already holds, so the
        // screen is filled before the next update call.
        showPhoneBattery(Communication.getInstance().phoneleve,Communication.getInstance().phonelevestatus);
        showYuntaiBattery(Communication.getInstance().getBatterycapacityEvent());
        showSDMemory(Communication.getInstance().getSdstatusEvent());
    }

    /**
     * Picks one of three icons for types 1 to 3; any other value keeps the current icon.
     * ordinaryFilmUI passes Communication.sourceForm here.
     */
    public void changeBleState(int type){
        if (bluetoothimage==null){
            return;
        }
        switch (type){
            case 1:
                bluetoothimage.setImageResource(R.mipmap.icon_btmic_home);
                break;
            case 2:
                bluetoothimage.setImageResource( R.mipmap.icon_phonemic_home);
                break;
            case 3:
                bluetoothimage.setImageResource( R.mipmap.icon_vmic_home);
                break;
        }
    }



    /**
     * Shows or hides the rocker, optionally with a 150 ms fade. A show request is dropped while
     * the right blur view is visible. Any running fade is cancelled and cleared first, which also
     * drops its fill-after alpha, so a non-animated show after a fade-out makes the rocker fully
     * opaque again. The fade keeps its end alpha but never changes visibility, so a faded-out
     * rocker stays VISIBLE at alpha 0.
     */
    private void rockerViewVisible(boolean animate,boolean show){
        if (show) {
            if (Communication.getInstance().isRightBlurViewVisible()) {
                return;
            }
        }

        if (rockerAnimation!=null){
            rockerAnimation.cancel();
        }
        rockerView.clearAnimation();
        if (animate){
            if (show){
                rockerAnimation = new AlphaAnimation(0.0F,1.0F);
            }else{
                rockerAnimation = new AlphaAnimation(1.0F,0.0F);
            }
            rockerAnimation.setFillAfter(true);
            rockerAnimation.setDuration(150);
            rockerView.startAnimation(rockerAnimation);
        }else {
            if (show){
                rockerView.setVisibility(VISIBLE);
            }else {
                rockerView.setVisibility(GONE);
            }
        }

    }




    /**
     * Hides the rocker while the follow-mode selector is touched, applies the chosen model on
     * release and shows the rocker again; during picture or video recording the release also
     * reschedules the two-second fade.
     */
    private void setOnSelectFollowingModelListener(){
        followingmodelrockview.setOnSelectFollowingModelListener(new FollowingModelSelectView.OnSelectFollowingModelListener() {
            @Override
            public void ontouchDown() {
                rockerViewVisible(false,false);
                // Cancels a pending fade so it cannot fire while a selection is being made.
                mHandler.removeMessages(msg_delay_gone_rockerview);
            }

            @Override
            public void ontouchUp(String value) {
                selectFollowingModel(value);
                rockerViewVisible(false,true);

                if (Communication.getInstance().CameraRecoderStatus==CMD.PictureRecoding || Communication.getInstance().CameraRecoderStatus==CMD.VideoRecoding){
                    mHandler.removeMessages(msg_delay_gone_rockerview);
                    mHandler.sendEmptyMessageDelayed(msg_delay_gone_rockerview,2000);
                }
            }
        });
    }


    /**
     * Re-reads AF from the account into the bar; before onCreateView has bound the bar it does
     * nothing.
     */
    public void updateFocusUI(){
        if (focusSeekBar!=null)
        focusSeekBar.setProgress(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF);
    }



    private void setVerticalSeekBarChangeListener(){
        focusSeekBar.setVerticalSeekBarChangeListener(new VerticalFocusSeekBar.OnVerticalSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void OnMoveListener(int progress) {
                // Move events that repeat the last progress are dropped before the throttle is
                // even checked.
                if (lastFoucsProgress != progress) {
                    lastFoucsProgress = progress;

                    // throttle focus orders to one per 40 ms
                    if ((System.currentTimeMillis() - limitSendFocusTime) > 40) {
                        limitSendFocusTime = System.currentTimeMillis();
                        String order;
                        // Progress 0 sends fixed coordinates 960 and 540; any other value sends 0
                        // and 0, so 512 gives focus:512;x:0;y:0.
                        if (progress!=0) {
                            order = "focus:" + progress + ";x:0;y:0";
                        }else {
                            order = "focus:" + progress + ";x:960;y:540";
                        }

                        Communication.getInstance().SP_SET_FOCUS(order);
                        // AF changes only for moves that were actually sent, so a move dropped by
                        // the throttle leaves AF behind the bar.
                        MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF = progress;
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(int progress) {
                // Sends the final position when it differs from AF, which covers a last move lost
                // to the 40 ms throttle; the release order always uses coordinates 0 and 0.
                if(MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF != progress){
                    String order = "focus:"+progress+";x:0;y:0";
                    Communication.getInstance().SP_SET_FOCUS(order);
                }
                MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF = progress;
            }
        });
    }

    /**
     * Only stores the level; the meter changes when the volume timer next calls
     * updateVoiceJumpyView.
     */
    public void setCurrentDB(int currentDB) {
        this.currentDB = currentDB;
    }

    /**
     * Widens the stored range with the current level and pushes it to the meter. After a reset,
     * readings 40, 35 and 50 give min 40 and max 40, then min 35, then max 50. A reading of 0 or
     * less sets MinDB to a value that counts as unset, so the next reading replaces it.
     */
    public void updateVoiceJumpyView(){
        if (voicejumpyview!=null){
                if (MinDB <=0) {
                    MinDB = currentDB;
                    voicejumpyview.setMinVoice(MinDB);
                }else if(currentDB < MinDB){
                    MinDB = currentDB;
                    voicejumpyview.setMinVoice(MinDB);
                }
                if(currentDB > MaxDB){
                    MaxDB = currentDB;
                    voicejumpyview.setMaxVoice(MaxDB);
                }
                voicejumpyview.setCurrentVoice(currentDB);
        }
    }


    /**
     * Does nothing when the model equals the stored one, so releasing on the same choice sends no
     * order; otherwise it stores the model, tells the listener and sends the follow-mode order.
     */
    private void selectFollowingModel(String model){
        String oldModel = MotioncameraAccount.getInstance().userInfo.getFollowingModel();
        if (oldModel.equals(model)){
            return;
        }
        MotioncameraAccount.getInstance().userInfo.setFollowingModel(model);
        if (recoderViewListener!=null){
            recoderViewListener.followingModelChange(model);
        }
        Communication.getInstance().SP_SET_GIMBAL_FOLLOW_MOD(model);

    }

    /**
     * Moves the selector to a model chosen elsewhere without storing or sending it.
     */
    public void updateFollowingmodelrockview(String followingModel){
        if (followingmodelrockview!=null)
        followingmodelrockview.setSelectPosition(followingModel);
    }


    /**
     * Forwards rocker gestures straight to Communication: angle moves with their shake flag, the
     * overturn selection, and a double click that sends the position reset order.
     */
    private void rockerViewListener(){
        rockerView.setOnRockerViewListener(new RockerView.OnRockerViewListener() {
            @Override
            public void angle(int threeangle, int cothreeangle,boolean shake) {
                Communication.getInstance().SP_SET_GIMBAL_ROCKER(threeangle,cothreeangle,shake);
            }

            @Override
            public void isSelectOverturn() {
                Communication.getInstance().SP_SET_GIMBAL_REVERSAL();
            }

            @Override
            public void doubleClick() {
                Communication.getInstance().SP_SET_GIMBAL_POS_RESET();
            }

            @Override
            public void touchDown() {
                // Cancels a pending fade so a touch during recording keeps the rocker on screen.
                mHandler.removeMessages(msg_delay_gone_rockerview);
                // Outside PictureRecoding and VideoRecoding the rocker is not forced visible on
                // touch.
                if (Communication.getInstance().CameraRecoderStatus==CMD.PictureRecoding || Communication.getInstance().CameraRecoderStatus==CMD.VideoRecoding){
                    rockerViewVisible(false,true);
                }
                if (recoderViewListener!=null){
                    recoderViewListener.rockerViewTouchDown();
                }
            }

            @Override
            public void touchup() {
                // Reschedules the fade two seconds after release while recording; in other
                // statuses the rocker stays as it is.
                if (Communication.getInstance().CameraRecoderStatus==CMD.PictureRecoding || Communication.getInstance().CameraRecoderStatus==CMD.VideoRecoding){
                    mHandler.removeMessages(msg_delay_gone_rockerview);
                    mHandler.sendEmptyMessageDelayed(msg_delay_gone_rockerview,2000);
                }
                if (recoderViewListener!=null){
                    recoderViewListener.rockerViewTouchUp();
                }
            }
        });
    }

    /**
     * Passes level and status to the phone battery widget once it is bound.
     */
    public void showPhoneBattery(int level, int status){
        if (phonebattery!=null){
            phonebattery.setCurentProgress(level,status);
        }
    }


    /**
     * Ignores a missing or failed event, an unbound widget and charge "-1", keeping the last shown
     * value. Capacity "80" with charge "1" shows 80 charging; with charge "0" it shows 80
     * discharging.
     */
    public void showYuntaiBattery(BatterycapacityEvent event ){
        if (event == null || !event.isSucceed()){
            return;
        }
        if (yuntaibattery == null) {
            return;
        }
        String capacity = event.getCapacity();
        String charge = event.getCharge();
        if ("-1".equals(charge)) {
            return;
        }

        try {
            // A capacity that is not an integer throws here and is caught below, leaving the
            // widget unchanged.
            int progress = Integer.parseInt(capacity);
            int charge_status = BatteryManager.BATTERY_STATUS_DISCHARGING;
            // Charge "1" maps to charging, anything else to discharging.
            if ("1".equals(charge)) {
                charge_status = BatteryManager.BATTERY_STATUS_CHARGING;
            }
            yuntaibattery.setCurentProgress(progress,charge_status);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setYuntaibatteryDisconnectStatus(){
        if (yuntaibattery!=null){
            yuntaibattery.setDisconnectStaus();
        }
    }




    /**
     * Shows the free space unless the status is one of the listed codes, which hide the label and
     * switch to the no-card icon. A missing or failed event or an unbound view leaves the display
     * unchanged.
     */
    public void showSDMemory(SdstatusEvent event){
        if (event==null || !event.isSucceed()){
            return;
        }

        if (memory == null || sdcardicon == null){
            return;
        }

        try {
            String sdstatus = event.getSdstatus();
            switch (sdstatus){
                // card missing or unusable
                case "257":
                case "258":
                case "260":
                case "261":
                case "262":
                case "263":
                case "264":
                case "267":
                case "268":
                    memory.setVisibility(GONE);
                    sdcardicon.setBackgroundResource(R.mipmap.icon_nosdcard);
                    break;
                default:
                    memory.setVisibility(VISIBLE);
                    sdcardicon.setBackgroundResource(R.mipmap.icon_sdcard);
                    // The value is divided by 1024 twice and compared with 500: 524288000 gives
                    // 500 and white text, 500000000 gives 476 and red. A non-numeric value throws
                    // and is caught after the label and icon have already been made visible.
                    long kb = Long.parseLong(event.getSdfreespace());
                    if (kb / 1024 / 1024 >= 500) {
                        memory.setTextColor(Color.WHITE);
                    } else {
                        memory.setTextColor(Color.RED);
                    }
                    memory.setText(UtilFunction.bytes2kb(kb));
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the tracking, live-stream, delay and top views first, maps the stored shooting model
     * string to a case, and lets that case show what it needs. For example "7" gives case 3,
     * videoDelyaUI with the flag false, while "6" gives case 6 with it true. An unlisted model
     * leaves type at -1, so only the hiding runs.
     */
    public void updateRecoderUI(boolean isrecoding){
        trackimage.setVisibility(GONE);
        livestream.setVisibility(GONE);
        delayRecoderView.setVisibility(GONE);
        recodertopview.setVisibility(GONE);
        int type = -1;
        String currentModel = MotioncameraAccount.getInstance().userInfo.getShootingModel();
        switch (currentModel){
            case "0":
                type = 0;
                break;
            case "1":
                type = 1;
                break;
            case "8":
                type = 2;
                break;
            case "7":
                type = 3;
                break;
            case "9":
                type = 4;
                break;
            case "5":
                type = 5;
                break;
            case "6":
                type = 6;
                break;
            case "2":
                type = 7;
                break;
            case "3":
                type = 8;
                break;
                case "4":
                type = 9;
                    break;
        }
        switch (type) {
            case 0:
                ordinaryPhotoUI(isrecoding);
                break;
            case 1:
                superPhotoUI(isrecoding);
                break;
            case 2:
            case 3:
                videoDelyaUI(isrecoding, false);
                break;
            case 4:
                slowMotionUI(isrecoding);
                break;
            case 5:
                ordinaryFilmUI(isrecoding);
                // Case 5 is the only one that brings the tracking and live-stream buttons back.
                trackimage.setVisibility(VISIBLE);
                livestream.setVisibility(VISIBLE);
                break;
            case 6:
                videoDelyaUI(isrecoding, true);
                break;
            case 7:
                lightFieldUI(isrecoding);
                break;
            case 8:
                lightPaintingUI(isrecoding);
                break;
            case 9:
                nightExposureUI(isrecoding);
                break;
        }
    }

    /**
     * In models "5" and "9", while Communication.showHintRecoderIsFirst is set and a listener
     * exists, it only shows the recording widgets and asks the listener for the hint; no start
     * order is sent. Otherwise the start order goes out as video or picture by isVideoModel. With
     * no listener nothing happens.
     */
    private void startCameraRecoder(){
        String currentModel = MotioncameraAccount.getInstance().userInfo.getShootingModel();
        if (Communication.getInstance().showHintRecoderIsFirst && ("5".equals(currentModel)|| "9".equals(currentModel))){
            if (recoderViewListener!=null){
                recodertime.setText(stringForTime(0));
                recodertopview.setVisibility(VISIBLE);
                recodereredpoint.setVisibility(VISIBLE);
                bluetoothimage.setVisibility(VISIBLE);

                followingmodelrockview.setSelectPosition(MotioncameraAccount.getInstance().userInfo.getFollowingModel());
                followingmodelrockview.setVisibility(VISIBLE);

                focusSeekBar.setVisibility(VISIBLE);
                focusSeekbarNullView.setVisibility(GONE);

                trackleftnullview.setVisibility(GONE);
                topNullView.setVisibility(GONE);

                recoderViewListener.showRecoderHint();
                return;
            }
        }

        if (recoderViewListener!=null){
            if (MotioncameraAccount.getInstance().userInfo.isVideoModel) {
                recoderViewListener.sendTakeVideoRecoderOrder(true,currentModel);
            } else {
                recoderViewListener.sendTakePictureRecoderOrder(true,currentModel);
            }
        }
    }

    /**
     * Sends the stop order with selected false, as video or picture by isVideoModel, for the
     * stored shooting model.
     */
    public void stopCameraRecoder(){
        if (recoderViewListener!=null) {
            if (MotioncameraAccount.getInstance().userInfo.isVideoModel) {
                recoderViewListener.sendTakeVideoRecoderOrder(false, MotioncameraAccount.getInstance().userInfo.getShootingModel());
            } else {
                recoderViewListener.sendTakePictureRecoderOrder(false, MotioncameraAccount.getInstance().userInfo.getShootingModel());
            }
        }
    }

    /**
     * Resets the stored volume range on both start and stop, so each recording builds its range
     * from scratch.
     */
    private void ordinaryFilmUI(boolean isrecoding){
        mHandler.removeMessages(msg_delay_gone_rockerview);
        MaxDB = 0;
        MinDB = 0;
        voicejumpyview.setMinVoice(MinDB);
        voicejumpyview.setMaxVoice(MaxDB);
        voicejumpyview.setCurrentVoice(0);


        if (isrecoding) {
            if (MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.videoResolution == 2) {
                EventBus.getDefault().post(new BroadcastActionEvent("action_show_yellow_hint",getResources().getString(R.string.m_current_in_promote_mode),false));
            }
            recodertime.setText(stringForTime(currenTime));
            recodertopview.setVisibility(VISIBLE);
            recodereredpoint.setVisibility(VISIBLE);
            bluetoothimage.setVisibility(VISIBLE);


            // sourceForm 3 hides the volume meter; the same value then picks the icon in
            // changeBleState.
            if (Communication.getInstance().sourceForm == 3) {
                voicejumpyview.setVisibility(GONE);
            } else {
                voicejumpyview.setVisibility(VISIBLE);
            }

            changeBleState(Communication.getInstance().sourceForm);

            trackleftnullview.setVisibility(GONE);
            topNullView.setVisibility(GONE);

            followingmodelrockview.setSelectPosition(MotioncameraAccount.getInstance().userInfo.getFollowingModel());

            followingmodelrockview.setVisibility(VISIBLE);

            focusSeekBar.setVisibility(VISIBLE);
            focusSeekbarNullView.setVisibility(GONE);
            // First fade of the rocker two seconds after recording starts; the touch handlers
            // reschedule it after each touch.
            mHandler.sendEmptyMessageDelayed(msg_delay_gone_rockerview,2000);
            if (recoderTimerTimer == null) {
                recoderTimerTimer = new RxTimer();
            }
            // Cancelling before interval means a second call never leaves two tickers incrementing
            // the shared counter.
            recoderTimerTimer.cancel();
            recoderTimerTimer.interval(1000, new RxTimer.RxAction() {
                @Override
                public void action(long frequency) {
                    // The tick reported with frequency 0 is skipped when the counter is 0, so the
                    // display stays at 00:00:00 for it; if checkRecoderTime set a time first, that
                    // tick counts.
                    if (frequency == 0 && currenTime == 0) {
                        return;
                    }
                    currenTime++;
                    recodertime.setText(stringForTime(currenTime));
                }
            });

            if (volumeTimerTimer == null) {
                volumeTimerTimer = new RxTimer();
            }
            volumeTimerTimer.cancel();
            // Polls the meter five times a second from the stored currentDB.
            volumeTimerTimer.interval(200, new RxTimer.RxAction() {
                @Override
                public void action(long frequency) {
                    updateVoiceJumpyView();
                }
            });

        } else {


            trackleftnullview.setVisibility(VISIBLE);
            topNullView.setVisibility(VISIBLE);
            // Stopping zeroes the counter, cancels both timers, hides the recording widgets and
            // shows the rocker at once without a fade.
            currenTime = 0;

            if (recoderTimerTimer!=null){
                recoderTimerTimer.cancel();
            }

            if (volumeTimerTimer!=null){
                volumeTimerTimer.cancel();
            }
            recodertopview.setVisibility(GONE);
            recodereredpoint.setVisibility(GONE);
            voicejumpyview.setVisibility(GONE);
            bluetoothimage.setVisibility(GONE);

            followingmodelrockview.setVisibility(GONE);

            focusSeekBar.setVisibility(GONE);
            rockerViewVisible(false,true);
        }
    }


    /**
     * Passes the total first and the remaining count second, the reverse of this method's own
     * parameter order.
     */
    public void updatePANORemainCount(int remainCount,int panoTotal){
        pano_recoder_layout.updatePoint(panoTotal,remainCount);
    }

    /**
     * Shared by models "8", "7" and "6", the last with isSmVideoDelay set; it drives
     * delayTimeDuration with its own timer instead of recodertime.
     */
    private void videoDelyaUI(boolean isrecoding,boolean isSmVideoDelay){
        mHandler.removeMessages(msg_delay_gone_rockerview);
        Log.e(TAG,"videoDelyaUI: start ="+isrecoding);
        if (isrecoding){
            followingmodelrockview.setSelectPosition(MotioncameraAccount.getInstance().userInfo.getFollowingModel());

            followingmodelrockview.setVisibility(VISIBLE);
            topNullView.setVisibility(GONE);
            focusSeekBar.setVisibility(VISIBLE);
            focusSeekbarNullView.setVisibility(GONE);
            delayRecoderView.setVisibility(VISIBLE);
            mHandler.sendEmptyMessageDelayed(msg_delay_gone_rockerview,2000);


            if (delayRecoderTimerTimer!=null){
                delayRecoderTimerTimer.cancel();
            }
            // Writes the label once from the current counter before the timer starts, so a time
            // set by checkRecoderTime appears immediately.
            delayTimeDuration.setText(getContext().getResources().getString( R.string.m_delay_duration)+"  "+stringForTime(currenTime));
            delayRecoderTimerTimer = new RxTimer();
            delayRecoderTimerTimer.interval(1000, new RxTimer.RxAction() {
                @Override
                public void action(long frequency) {
                    if (frequency == 0 && currenTime == 0) {
                        return;
                    }
                    currenTime++;
                    delayTimeDuration.setText(getContext().getResources().getString( R.string.m_delay_duration)+"  "+stringForTime(currenTime));
                }
            });

            // With isSmVideoDelay the fade scheduled above is cancelled and the rocker hidden at
            // once, without animation.
            if (isSmVideoDelay){
                mHandler.removeMessages(msg_delay_gone_rockerview);
                rockerViewVisible(false,false);
            }

        }else{
            currenTime = 0;
            if (delayRecoderTimerTimer!=null){
                delayRecoderTimerTimer.cancel();
            }
            followingmodelrockview.setVisibility(GONE);
            topNullView.setVisibility(VISIBLE);
            // After stopping in model "7" the focus bar and its null view stay visible; the other
            // delay models hide both.
            if ("7".equals(MotioncameraAccount.getInstance().userInfo.getShootingModel())){
                focusSeekBar.setVisibility(VISIBLE);
                focusSeekbarNullView.setVisibility(VISIBLE);
            }else {
                focusSeekbarNullView.setVisibility(GONE);
                focusSeekBar.setVisibility(GONE);
            }

            rockerViewVisible(false,true);

        }

    }


    /**
     * Follows the recording path of ordinaryFilmUI but starts no volume timer, keeps the meter and
     * its icon hidden and zeroes the meter range.
     */
    private void slowMotionUI(boolean isrecoding){
        mHandler.removeMessages(msg_delay_gone_rockerview);
        if (isrecoding){
            recodertime.setText(stringForTime(currenTime));
            recodertopview.setVisibility(VISIBLE);
            recodereredpoint.setVisibility(VISIBLE);
            voicejumpyview.setVisibility(GONE);
            bluetoothimage.setVisibility(GONE);

            topNullView.setVisibility(GONE);

            voicejumpyview.setMinVoice(0);
            voicejumpyview.setMaxVoice(0);

            followingmodelrockview.setSelectPosition(MotioncameraAccount.getInstance().userInfo.getFollowingModel());
            followingmodelrockview.setVisibility(VISIBLE);

            focusSeekBar.setVisibility(VISIBLE);
            focusSeekbarNullView.setVisibility(GONE);
            mHandler.sendEmptyMessageDelayed(msg_delay_gone_rockerview,2000);

            if (recoderTimerTimer==null){
                recoderTimerTimer = new RxTimer();
            }
            recoderTimerTimer.cancel();
            recoderTimerTimer.interval(1000, new RxTimer.RxAction() {
                @Override
                public void action(long frequency) {
                    if (frequency == 0 &&currenTime == 0) {
                        return;
                    }
                    currenTime++;
                    recodertime.setText(stringForTime(currenTime));
                }
            });
        }else{
            currenTime = 0;
            if (recoderTimerTimer!=null){
                recoderTimerTimer.cancel();
            }
            recodertopview.setVisibility(GONE);
            recodereredpoint.setVisibility(GONE);
            voicejumpyview.setVisibility(GONE);
            bluetoothimage.setVisibility(GONE);

            followingmodelrockview.setVisibility(GONE);
            focusSeekBar.setVisibility(GONE);
            focusSeekbarNullView.setVisibility(GONE);
            topNullView.setVisibility(VISIBLE);
            rockerViewVisible(false,true);
        }
    }


    /**
     * Shows the focus bar and its null view whether or not recording.
     */
    private void ordinaryPhotoUI( boolean ischange){
        focusSeekBar.setVisibility(VISIBLE);
        focusSeekbarNullView.setVisibility(VISIBLE);
    }


    /**
     * While recording, hides the rocker and shows the panorama layout; on stop, shows the rocker,
     * hides the layout and clears it for the next run.
     */
    private void superPhotoUI( boolean ischange){
        focusSeekBar.setVisibility(GONE);
        focusSeekbarNullView.setVisibility(GONE);
        if (ischange) {
            rockerViewVisible(false,false);
            pano_recoder_layout.setVisibility(VISIBLE);
            topNullView.setVisibility(GONE);
        } else {
            rockerViewVisible(false,true);
            pano_recoder_layout.setVisibility(GONE);
            pano_recoder_layout.clearView();
            topNullView.setVisibility(VISIBLE);

        }
    }

    /**
     * Hides the rocker while recording and shows it again on stop; nightExposureUI does the same.
     */
    private void lightFieldUI( boolean ischange){
        if (ischange){
            rockerViewVisible(false,false);

        }else {
            rockerViewVisible(false,true);

        }
    }
    private void lightPaintingUI( boolean ischange){
    }

    private void nightExposureUI( boolean ischange){
        if (ischange){
            rockerViewVisible(false,false);

        }else {
            rockerViewVisible(false,true);

        }
    }




    /**
     * Reused buffer for stringForTime; setLength(0) empties it before each format so earlier
     * output is not carried over.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    /**
     * Takes whole seconds and formats them as hh:mm:ss, e.g. 3725 gives 01:02:05. Hours are not
     * wrapped, so 90000 gives 25:00:00. This depends on onCreateView having created
     * mFormatBuilder and mFormatter first.
     */
    private String stringForTime(int totalSeconds) {
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.trackimage:
                // While Communication.forwardIsVideo is set, a tracking tap only posts an event
                // and leaves the flag and icon unchanged.
                if (Communication.getInstance().forwardIsVideo){
                    EventBus.getDefault().post(new BroadcastActionEvent("action_track_return_touch","L_RecoderLayout"));
                    return;
                }
                // Toggles the stored flag in place; the icon and the listener then follow its new
                // value.
                MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isTracking =
                        !MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isTracking;
                if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isTracking){
                    trackimage.setBackgroundResource(R.mipmap.icon_tracking_selected_c);
                }else{
                    trackimage.setBackgroundResource(R.mipmap.icon_tracking_c);
                }
               if (recoderViewListener!=null){
                   recoderViewListener.trace(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isTracking);
               }
                break;
            case R.id.livestream:
                // Taps within 1500 ms of the last accepted tap are ignored, such as one 900 ms
                // later; the time is recorded only for accepted taps.
                if (System.currentTimeMillis()-lastClickLiveStreamBtTime<1500){
                    return;
                }
                lastClickLiveStreamBtTime = System.currentTimeMillis();
                if (recoderViewListener!=null){
                    recoderViewListener.liveStream();
                }
                break;
        }
    }

    /**
     * Connecting shows the forward view in state 1 with the state icon; startLiveStreamUI later
     * moves it to state 2 without touching visibility. Each of these methods does nothing before
     * the views are bound.
     */
    public void connectingLiveStreamUI(){
        if (livestream==null){
            return;
        }
        livestream.setBackgroundResource(R.mipmap.icon_live_home_selected);
        liveStreamForwardView.setStates(1);
        liveStreamForwardView.setVisibility(VISIBLE);
        livestate.setVisibility(VISIBLE);
    }
    /**
     * Failure here and stopLiveStreamUI hide both views, restore the plain icon and reset the
     * forward view to state 0.
     */
    public void connectFaildLiveStreamUI(){
        if (livestream==null){
            return;
        }
        liveStreamForwardView.setVisibility(GONE);
        livestate.setVisibility(GONE);
        livestream.setBackgroundResource(R.mipmap.icon_live_home);
        liveStreamForwardView.setStates(0);
    }
    public void startLiveStreamUI(){
        if (livestream==null){
            return;
        }
        livestream.setBackgroundResource(R.mipmap.icon_live_home_selected);
        liveStreamForwardView.setStates(2);

    }
    public void stopLiveStreamUI(){
        if (livestream==null){
            return;
        }
        liveStreamForwardView.setVisibility(GONE);
        livestate.setVisibility(GONE);
        livestream.setBackgroundResource(R.mipmap.icon_live_home);
        liveStreamForwardView.setStates(0);
    }

    /**
     * Passing isButtun false skips the debounce. For a press 1800 ms after the last one: ignored
     * while VideoRecoding, where the limit is 2500, accepted otherwise, where it is 1000.
     */
    public void clickRecoderBt(boolean isButtun){
        // debounce button presses; longer while VideoRecoding
        int time = 1000;
        if (Communication.getInstance().CameraRecoderStatus == CMD.VideoRecoding){
            time = 2500;
        }
        if ((System.currentTimeMillis()-lastclicktime) < time && isButtun) {
            return;
        }
        // Vibration and the lastclicktime update happen before the status switch, so they also
        // occur for statuses that lead to no action.
        if(vibrator!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                vibrator.vibrate(VibrationEffect.createOneShot(100,VibrationEffect.DEFAULT_AMPLITUDE));
            }else{
                vibrator.vibrate(pattern,-1);
            }
        }
        lastclicktime = System.currentTimeMillis();
        switch (Communication.getInstance().CameraRecoderStatus){
            case CMD.VideoRecoding:
                    stopCameraRecoder();
                break;
            case CMD.PictureRecoding:
                stopCameraRecoder();
                break;
            case CMD.VideoInit:
            case CMD.PictureInit:
                // Before starting, a listed SD code is posted as a hint id through EventBus
                // instead of starting the recorder.
                SdstatusEvent sdstatusEvent = Communication.getInstance().getSdstatusEvent();
                String sdstatus = sdstatusEvent.getSdstatus();
                boolean sderror = false;
                switch (sdstatus){
                    case "257":
                    case "258":
                    case "260":
                    case "261":
                    case "262":
                    case "263":
                    case "264":
                    case "267":
                    case "268":
                        sderror = true;
                        break;
                }
                if (sderror) {
                    try {
                        int hint_id = Integer.parseInt(sdstatusEvent.getSdstatus());
                        EventBus.getDefault().post(new BroadcastActionEvent("action_sp_push_sd_hint_id",hint_id));
                    }catch (NumberFormatException e){

                    }
                }else{
                    startCameraRecoder();
                }
                break;
        }
    }

    /**
     * Replaces the counter with a time from outside and refreshes both labels; a running timer
     * continues from this value on its next tick.
     */
    public void checkRecoderTime(int time){
        currenTime = time;
        if (recodertime!=null)
          recodertime.setText(stringForTime(currenTime));
        if (delayTimeDuration!=null)
        delayTimeDuration.setText(getContext().getResources().getString( R.string.m_delay_duration)+"  "+stringForTime(currenTime));
    }



    /**
     * For the left view, a show request is ignored while the left blur view is visible, while
     * hiding always applies. For the right view it shows or hides the rocker without a fade, and
     * rockerViewVisible still drops the show while the right blur view is visible.
     */
    public void adjustRecoderSunView(boolean visibale, boolean isLeftView){
        if (isLeftView) {
            if (leftSunAdjustView == null) {
                return;
            }
            if (visibale) {
                if (!Communication.getInstance().isLeftBlurViewVisible()) {
                    leftSunAdjustView.setVisibility(VISIBLE);
                }
            } else {
                leftSunAdjustView.setVisibility(GONE);
            }
        }else{
            rockerViewVisible(false,visibale);
        }

    }

    // fades the rocker view out after the delayed message fires
    private static class MyHandler extends Handler {
        /**
         * Held weakly so a queued fade message does not keep a discarded layout alive; once the
         * layout is collected handleMessage just returns.
         */
        private WeakReference<L_RecoderLayout> weakReference;
        MyHandler(L_RecoderLayout layout) {
            weakReference = new WeakReference<>(layout);
        }
        @Override
        public void handleMessage(Message msg) {
            L_RecoderLayout layout = weakReference.get();
            if (layout == null) {
                return;
            }
            if (layout.mHandler==null){
                return;
            }
            switch (msg.what) {
                case msg_delay_gone_rockerview:
                    layout.rockerViewVisible(true,false);
                    break;
            }
        }
    }
    /**
     * Callbacks to the hosting screen; start and stop orders, the first-start hint and the
     * live-stream request leave this layout only through them.
     */
    public interface OnRecoderViewListener{
        void followingModelChange(String type);
        void trace(boolean trace);

        /**
         * selected is true from startCameraRecoder and false from stopCameraRecoder; currentModel
         * is the stored shooting model string.
         */
        void sendTakeVideoRecoderOrder(boolean selected,String currentModel);
        void sendTakePictureRecoderOrder(boolean selected,String currentModel);
        void liveStream();
        void rockerViewTouchDown();
        void rockerViewTouchUp();
        void showRecoderHint();
    }
    /**
     * Until a listener is set, start and stop orders, the hint and the live-stream request are not
     * sent, while follow-mode and tracking changes still take effect.
     */
    public void setRecoderViewListener(OnRecoderViewListener recoderViewListener){
        this.recoderViewListener = recoderViewListener;
    }
}
