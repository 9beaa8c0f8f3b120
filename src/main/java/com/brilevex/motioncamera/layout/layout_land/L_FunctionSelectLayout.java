/*
 * Builds a landscape side menu for a motion-camera gimbal app: a bar of entry items (album,
 * shooting mode, follow mode, settings, home) that slides away to reveal one of three lazily
 * inflated sub-panels inside a shared container. Clicks arrive at the single onClick dispatcher,
 * which either swaps the bar for a panel through setControlViewVisible or changes a setting in the
 * MotioncameraAccount singleton, sends a gimbal command through Communication, and reports to the
 * registered OnFunctingViewListener. Both the bar and the panels pick mirrored left or right
 * layouts from lefthandSwitch when they are first inflated. Each panel must be inflated by its
 * init method before any code touches its child views, and the hasInit flags record this. Turning
 * on file sync starts a background download thread, which a volatile flag and a generation counter
 * can stop.
 */
package com.brilevex.motioncamera.layout.layout_land;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.model.motioncamera.motioncameramodel.FirmWareVersionInfo;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.SharedPreferencesUtils;
import com.brilevex.common.utils.UpdateVersionUtil;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.adapter.ShootingModelAdapter;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.communication.MediaFileUtils;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.SdstatusEvent;
import com.brilevex.motioncamera.parameter.AlbumItem;
import com.brilevex.motioncamera.parameter.ShootingModelItem;
import com.brilevex.motioncamera.utils.AnimationUtil;
import com.brilevex.motioncamera.utils.MotionCameraUpdateUtils;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.AbsLinearView;
import com.brilevex.motioncamera.view.GlideRoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Panels are built only on their first open and then kept, so later opens reuse the same views and
 * the state shown on them; the account singleton is the source of truth and the views are redrawn
 * from it.
 */
public class L_FunctionSelectLayout extends AbsLinearView implements View.OnClickListener{
    /**
     * Bar that holds the entry items; it is always shown or hidden opposite to
     * functionselectblurlayoutcontainer.
     */
    private View controlview;
    private RelativeLayout functionselectblurlayout;
    /**
     * Outer container of the sub-panels. It is slid in and out as one piece, while the single
     * visible panel inside it is picked by position 1, 2 or 3.
     */
    private RelativeLayout functionselectblurlayoutcontainer;
    private View album_item;
    private GlideRoundAngleImageView album_image ;
    private View video_picture_item;
    private View video_picture_item_image;//拍摄模式
    private View followingmodelitem;
    private ImageView followingmodel_item_image;
    private View settingviewitem;
    private View homepageitem;
    /**
     * Mirrors the sync switch for the download thread, which reads it between files; volatile so
     * that a change made on the UI thread is seen by the worker.
     */
    private volatile boolean isCheckedFlag;
    /**
     * Bumped by every call to autoSynchronizationYuntaiFile; a worker thread stops once the value
     * no longer matches the one it captured, so an older sync run cannot keep going after a newer
     * one has started.
     */
    private volatile int syncGeneration;
    private View shooting_model_view;
    private GridView shootingGridView ;
    private List<ShootingModelItem> shooting_DataList;
    private ShootingModelAdapter shootingListAdapter;
    private View shootingitemback;
    private View followingmodelitemback;
    /*******跟随模式*******/
    private View following_contextual_model_view;
    private View levelfollowmodel;
    private  View fastlevelfollowmodel;
    private  View allfollowingmodel;
    private View fastallfollowingmodel;
    private  View locksmodel;
    private  View fastmodel;
    private View showFirstShootingModleView;
    private ImageView shootingModelhintDragImg;
    /**
     * Set at the start of initShootingView; clickVideoPictureItem reads it so that the shooting
     * panel is inflated and added to the container only once.
     */
    private boolean hasInitShootingView;
    /**
     * Guards every use of the follow-mode child views; selectFollowingModel dereferences them, so
     * it may run only after this becomes true.
     */
    private boolean hasInitFollowingView;
    /**
     * Set only at the very end of initSettingView, after all setting views have been found, so
     * initSettingViewData never reads a half-built panel.
     */
    private boolean hasInitSettingView;

    private  TextView levelfollowmodeltextnormal;
    private  TextView fastlevelfollowmodeltextnormal;
    private  TextView allfollowingmodeltextnormal;
    private  TextView fastallfollowingmodeltextnormal;
    private  TextView locksmodeltextnormal;
    private  TextView fastmodeltextnormal;
    private  TextView levelfollowmodeltextselect;
    private  TextView fastlevelfollowmodeltextselect;
    private  TextView allfollowingmodeltextselect;
    private  TextView fastallfollowingmodeltextselect;
    private  TextView locksmodeltextselect;
    private  TextView fastmodeltextselect;

    private ImageView levelfollowmodelbg;
    private ImageView fastlevelfollowmodelbg;
    private ImageView allfollowingmodelbg;
    private ImageView fastallfollowingmodelbg;
    private ImageView locksmodelbg;
    private ImageView fastmodelbg;
    /*设置*/
    private View setting_view;
    private View settingviewback;
    private View gridding_view;
    private ImageView gridding_image;
    private TextView gridding_textnormal;
    private TextView gridding_textselect;
    private View gridding_add_diagonal_view;
    private ImageView gridding_add_diagonal_image;//对角线
    private TextView gridding_add_diagonal_textnormal;
    private TextView gridding_add_diagonal_textselect;
    private View pip_view;//自拍
    private ImageView pip_image;
    private TextView pip_textnormal;//自拍
    private TextView pip_textselect;
    private View lefthand_view;//左手持握
    private ImageView lefthand_image;
    private TextView lefthand_textnormal;//左手持握
    private TextView lefthand_textselect;
    private View drift_calibration_view;//云台漂移校准
    private View synchronization_save_to_phone_view;
    private ImageView synchronization_save_to_phone_image;
    private View livestreamview;
    private View formattingsdcard;
    private TextView sdcardmemory;
    private View openfullscreenview;//全屏预览
    private ImageView fullsecreenpreviewimage;
    private TextView closefullscreen_text;
    private TextView openfullscreen_text;
    private View update_view;
    private View newversionview;
    private ImageView update_image;
    private TextView update_text;//固件升级
    private TextView devicename;
    private TextView devicenumber;
    private TextView currentversion;
    private TextView appversion;
    private TextView newversiontextview;
    private TextView filesizetextview;
    private TextView updatetimetextview;
    private TextView updatecontenttextview;
    private TextView synchronization_save_to_phone_text;
    //直播的提示
    private RelativeLayout selectshootingmodellivehintlayout;
    private TextView exitlivestream;
    /**
     * Shared debounce timestamp for the album, shooting, follow, settings and home items, so a tap
     * on any of them also blocks taps on the others for the window.
     */
    private long clickItemLastTime=0;
    /**
     * Separate debounce timestamp for the picture-in-picture toggle, which uses a longer 2000 ms
     * window than the other items.
     */
    private long clickItemLastTimePIP=0;
    private OnFunctingViewListener onFunctingViewListener;
    /**
     * Last panel opened from the bar (1 shooting, 2 follow, 3 settings), or -1 after onCreateView;
     * liveStreamStateChange reads it to decide whether to show the live-stream hint.
     */
    private int clickItemPosition;
    public L_FunctionSelectLayout(Context context) {
        super(context);
    }

    public L_FunctionSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public L_FunctionSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int setContentResID() {
        if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch){
            return R.layout.m_function_select_l;
        }else{
          return R.layout.m_function_select_r;
        }
    }

    @Override
    public void onCreateView() {
        clickItemPosition=-1;
        controlview = findViewById(R.id.controlview);
        functionselectblurlayout = findViewById(R.id.functionselectblurlayout);
        functionselectblurlayoutcontainer = findViewById(R.id.functionselectblurlayoutcontainer);
        selectshootingmodellivehintlayout = findViewById(R.id.selectshootingmodellivehintlayout);
        exitlivestream = findViewById(R.id.exitlivestream);
        exitlivestream.setOnClickListener(this);
        selectshootingmodellivehintlayout.setOnClickListener(this);

        album_item = findViewById(R.id.album_item);
        album_image = findViewById(R.id.album_image);
        album_item.setOnClickListener(this);//相册
        video_picture_item = findViewById(R.id.video_picture_item);
        video_picture_item_image  =findViewById(R.id.video_picture_item_image);
        video_picture_item.setOnClickListener(this);//拍摄模式
        followingmodelitem  = findViewById(R.id.followingmodelitem);
        followingmodel_item_image = findViewById(R.id.followingmodel_item_image);
        followingmodelitem.setOnClickListener(this);//跟随模式
        settingviewitem = findViewById(R.id.settingviewitem);
        settingviewitem.setOnClickListener(this);//设置
        homepageitem = findViewById(R.id.homepageitem);
        homepageitem.setOnClickListener(this);

        initItemData();
    }

    /**
     * Shows the hint over the shooting panel only when a live stream is active (status other than
     * 0) and the shooting panel was the last one opened; the null check skips the call if
     * onCreateView has not run yet.
     */
    public void liveStreamStateChange() {
        Log.e(TAG, "liveStreamStateChange: Communication.getInstance().liveStreamStatus ="+ Communication.getInstance().liveStreamStatus);
        if(selectshootingmodellivehintlayout==null){
            return;
        }
        if(Communication.getInstance().liveStreamStatus!=0&&clickItemPosition==1){
            selectshootingmodellivehintlayout.setVisibility(VISIBLE);
        }else{
            selectshootingmodellivehintlayout.setVisibility(GONE);
        }
    }

    /**
     * Sets the album thumbnail; a null path means pick the newest item. Only the first entry of
     * the local list and of the gimbal list are compared, and the gimbal one wins only when its
     * lastModifiedTime is strictly greater, so a tie shows the local file.
     */
    public void updateAlbumIcon(String imagePath){
        if(imagePath==null){
            ArrayList<AlbumItem> loc_list =    MediaFileUtils.getInstance().getLocalfileInfoloList();
            ArrayList<AlbumItem> yun_list = MediaFileUtils.getInstance().getYuntaifileInfoList();
            // With both lists non-empty, a local time of 1000 and a gimbal time of 1200 gives the
            // gimbal thumbnail URL; 1200 against 1200 gives the local file path.
            if(loc_list.size()>0&&yun_list.size()>0){
                AlbumItem local_item = loc_list.get(0);
                AlbumItem yuntai_item = yun_list.get(0);
                if(yuntai_item.getLastModifiedTime()>local_item.getLastModifiedTime()) {
                    imagePath = yuntai_item.getThumbnailurl();
                }else{
                    imagePath = local_item.getFilePath();
                }
            }else{
                if(loc_list.size()>0){
                    AlbumItem local_item = loc_list.get(0);
                    imagePath = local_item.getFilePath();
                }else if(yun_list.size()>0){
                    AlbumItem yuntai_item = yun_list.get(0);
                    imagePath = yuntai_item.getThumbnailurl();
                }
            }
        }
        // The path is resolved before this check, so the lists are still read even when the view
        // is not built yet.
        if(album_image==null){
            return;
        }
        // Nothing to show falls back to the stock album icon; the same icon is used below as both
        // placeholder and error image, so a failed load looks like no media.
        if(imagePath==null){
            album_image.setImageResource(R.mipmap.icon_album_c);
        }else{
            RequestOptions requestOptions =new RequestOptions();
            requestOptions.placeholder(R.mipmap.icon_album_c);
            requestOptions.error(R.mipmap.icon_album_c);
            requestOptions.dontAnimate();
            Glide.with(context).load(imagePath).apply(requestOptions).into(album_image);
        }
    }

    /**
     * Paints only the bar icons; the panels are not built yet, so setFollowingModelItemIcon skips
     * its panel update.
     */
    private void initItemData() {
        setShootingModelItemIcon( MotioncameraAccount.getInstance().userInfo.getShootingModel());
        setFollowingModelItemIcon(MotioncameraAccount.getInstance().userInfo.getFollowingModel());
    }
    /**
     * Inflates the shooting panel once, sizes it to fill the container and adds it there, then
     * builds the grid adapter and marks the saved shooting mode; the grid must be found before
     * initShootingModePickList runs because that method sets the adapter on it.
     */
    private void initShootingView( ) {
        hasInitShootingView=true;
        if( MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch) {
            shooting_model_view = inflate(context, R.layout.m_shooting_mode_layout_l, null);
        }else{
            shooting_model_view =  inflate(context, R.layout.m_shooting_mode_layout_r, null);
        }
        // The panel root takes clicks itself so that taps on its empty area reach onClick, which
        // matches no branch for it, instead of passing to the views underneath.
        shooting_model_view.setOnClickListener(this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.width=ViewGroup.LayoutParams.MATCH_PARENT;
        param.height= ViewGroup.LayoutParams.MATCH_PARENT;
        shooting_model_view.setLayoutParams(param);
        functionselectblurlayout.addView(shooting_model_view);//拍摄模式

        shootingGridView  =  shooting_model_view.findViewById(R.id.shootingListView);
        shootingitemback = shooting_model_view.findViewById(R.id.shootingitemback);
        showFirstShootingModleView =shooting_model_view.findViewById(R.id.showFirstShootingModleView);
        shootingModelhintDragImg =shooting_model_view.findViewById(R.id.shootingModelhintDragImg);
        // The first-use hint starts hidden; clickVideoPictureItem shows it through
        // showShootingModelHint only while the first-time flag is still set.
        showFirstShootingModleView.setVisibility(GONE);

        shootingitemback.setOnClickListener(this);
        showFirstShootingModleView.setOnClickListener(this);
        initShootingModePickList();
        setSelectShootingModel( MotioncameraAccount.getInstance().userInfo.getShootingModel());
    }
    /**
     * Clears the first-time flag in memory and in shared preferences before the animation runs, so
     * the hint appears once per install even if the panel is closed at once.
     */
    private void showShootingModelHint( ) {
        Communication.getInstance().showHintShootingModelIsFirst=false;
        SharedPreferencesUtils.saveHintShootingModel(getContext(),false);
        Animation mAnim = AnimationUtils.loadAnimation(context,
                R.anim.zoom_centre_50_in);
        // Overrides the duration from the animation resource to 200 ms and plays it twice (one
        // repeat).
        mAnim.setDuration(200);
        mAnim.setRepeatCount(1);
        showFirstShootingModleView.startAnimation(mAnim);
        showFirstShootingModleView.setVisibility(View.VISIBLE);
        //Set Guide Gesture Animation
        Animation alphaAnimation2= AnimationUtils.loadAnimation(getContext(), R.anim.shootinghintdrag);
        shootingModelhintDragImg.startAnimation(alphaAnimation2);
    }
    /**
     * Inflates the follow-mode panel once and adds it to the container; the children are looked up
     * through functionselectblurlayout, which now holds this panel, so the IDs must be unique
     * among the panels in that container.
     */
    private void initFollowingView(){
        hasInitFollowingView=true;
        if( MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch){
            following_contextual_model_view = inflate(context, R.layout.m_following_contextual_mode_layout_l, null);
        }else{
            following_contextual_model_view = inflate(context, R.layout.m_following_contextual_mode_layout_r, null);
        }
        following_contextual_model_view.setOnClickListener(this);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param2.width=ViewGroup.LayoutParams.MATCH_PARENT;
        param2.height= ViewGroup.LayoutParams.MATCH_PARENT;
        following_contextual_model_view.setLayoutParams(param2);
        functionselectblurlayout.addView(following_contextual_model_view);
        followingmodelitemback  = functionselectblurlayout.findViewById(R.id.followingmodelitemback);
        levelfollowmodel  = functionselectblurlayout.findViewById(R.id.levelfollowmodel);
        levelfollowmodeltextnormal = functionselectblurlayout.findViewById(R.id.levelfollowmodeltextnormal);
        levelfollowmodeltextselect =  functionselectblurlayout.findViewById(R.id.levelfollowmodeltextselect);
        levelfollowmodelbg = functionselectblurlayout.findViewById(R.id.levelfollowmodelbg);
        fastlevelfollowmodel =functionselectblurlayout.findViewById(R.id.fastlevelfollowmodel);//快速平衡
        fastlevelfollowmodeltextnormal = functionselectblurlayout.findViewById(R.id.fastlevelfollowmodeltextnormal);
        fastlevelfollowmodeltextselect=  functionselectblurlayout.findViewById(R.id.fastlevelfollowmodeltextselect);
        fastlevelfollowmodelbg =  functionselectblurlayout.findViewById(R.id.fastlevelfollowmodelbg);
        allfollowingmodel = functionselectblurlayout.findViewById(R.id.allfollowingmodel);//全跟随
        allfollowingmodeltextnormal=functionselectblurlayout.findViewById(R.id.allfollowingmodeltextnormal);
        allfollowingmodeltextselect=  functionselectblurlayout.findViewById(R.id.allfollowingmodeltextselect);
        allfollowingmodelbg=  functionselectblurlayout.findViewById(R.id.allfollowingmodelbg);
        fastallfollowingmodel= functionselectblurlayout.findViewById(R.id.fastallfollowingmodel);//快速全动
        fastallfollowingmodeltextnormal=   functionselectblurlayout.findViewById(R.id.fastallfollowingmodeltextnormal);
        fastallfollowingmodeltextselect=   functionselectblurlayout.findViewById(R.id.fastallfollowingmodeltextselect);
        fastallfollowingmodelbg =   functionselectblurlayout.findViewById(R.id.fastallfollowingmodelbg);
        locksmodel =  functionselectblurlayout.findViewById(R.id.locksmodel);//全锁定
        locksmodeltextnormal =  functionselectblurlayout.findViewById(R.id.locksmodeltextnormal);
        locksmodeltextselect =  functionselectblurlayout.findViewById(R.id.locksmodeltextselect);
        locksmodelbg =  functionselectblurlayout.findViewById(R.id.locksmodelbg);
        fastmodel =  functionselectblurlayout.findViewById(R.id.fastmodel);//快速跟随
        fastmodeltextnormal =  functionselectblurlayout.findViewById(R.id.fastmodeltextnormal);
        fastmodeltextselect =  functionselectblurlayout.findViewById(R.id.fastmodeltextselect);
        fastmodelbg =  functionselectblurlayout.findViewById(R.id.fastmodelbg);
        // Every mode button sends a different model code through onClick; the mapping from code to
        // button is kept in selectFollowingModel and setFollowingModelItemIcon.
        followingmodelitemback.setOnClickListener(this);
        levelfollowmodel.setOnClickListener(this);
        fastlevelfollowmodel.setOnClickListener(this);
        allfollowingmodel.setOnClickListener(this);
        fastallfollowingmodel.setOnClickListener(this);
        locksmodel.setOnClickListener(this);
        fastmodel.setOnClickListener(this);
    }

    /**
     * Inflates the settings panel once, finds every row, wires clicks and paints each toggle from
     * the saved settings model; the SD-card text is filled right after sdcardmemory is found
     * because showSDMemory skips the update while that view is null.
     */
    private void initSettingView() {
        if( MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch){
            setting_view = inflate(context, R.layout.m_setting_layout_l, null);
        }else{
            setting_view = inflate(context, R.layout.m_setting_layout_r, null);
        }
        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param3.width=ViewGroup.LayoutParams.MATCH_PARENT;
        param3.height= ViewGroup.LayoutParams.MATCH_PARENT;
        setting_view.setLayoutParams(param3);
        functionselectblurlayout.addView(setting_view);
        settingviewback = setting_view.findViewById(R.id.settingviewback);//返回
        gridding_view  = setting_view.findViewById(R.id.gridding_view);// 九宫格
        gridding_image= setting_view.findViewById(R.id.gridding_image);
        gridding_textnormal =setting_view.findViewById(R.id.gridding_textnormal);
        gridding_textselect =setting_view.findViewById(R.id.gridding_textselect);
        gridding_add_diagonal_view = setting_view.findViewById(R.id.gridding_add_diagonal_view);//对角线
        gridding_add_diagonal_image= setting_view.findViewById(R.id.gridding_add_diagonal_image);
        gridding_add_diagonal_textnormal =setting_view.findViewById(R.id.gridding_add_diagonal_textnormal);
        gridding_add_diagonal_textselect =setting_view.findViewById(R.id.gridding_add_diagonal_textselect);
        pip_view = setting_view.findViewById(R.id.pip_view);//自拍
        pip_image= setting_view.findViewById(R.id.pip_image);
        pip_textnormal =setting_view.findViewById(R.id.pip_textnormal);
        pip_textselect =setting_view.findViewById(R.id.pip_textselect);
        lefthand_view    = setting_view.findViewById(R.id.lefthand_view);//左手持握
        lefthand_image= setting_view.findViewById(R.id.lefthand_image);
        lefthand_textnormal =setting_view.findViewById(R.id.lefthand_textnormal);
        lefthand_textselect =setting_view.findViewById(R.id.lefthand_textselect);
        drift_calibration_view=   setting_view.findViewById(R.id.drift_calibration_view);//云台漂移校准
        synchronization_save_to_phone_view=  setting_view.findViewById(R.id.synchronization_save_to_phone_view);//云台文件同步到手机
        synchronization_save_to_phone_image= setting_view.findViewById(R.id.synchronization_save_to_phone_image);
        synchronization_save_to_phone_text= setting_view.findViewById(R.id.synchronization_save_to_phone_text);
        livestreamview = setting_view.findViewById(R.id.livestreamview);//直播
        formattingsdcard= setting_view.findViewById(R.id.formattingsdcard);
        sdcardmemory =setting_view.findViewById(R.id.sdcardmemory);
        openfullscreenview= setting_view.findViewById(R.id.openfullscreenview);//全屏预览
        fullsecreenpreviewimage=setting_view.findViewById(R.id.fullsecreenpreviewimage);
        closefullscreen_text = setting_view.findViewById(R.id.closefullscreen_text);
        openfullscreen_text = setting_view.findViewById(R.id.openfullscreen_text);
        showSDMemory(Communication.getInstance().getSdstatusEvent());

        update_view = setting_view.findViewById(R.id.update_view);
        update_image= setting_view.findViewById(R.id.update_image);
        update_text =setting_view.findViewById(R.id.update_text);
        newversionview = setting_view.findViewById(R.id.newversionview);
        newversiontextview =setting_view.findViewById(R.id.newversiontextview);
        filesizetextview =  setting_view.findViewById(R.id.filesizetextview);
        updatecontenttextview = setting_view.findViewById(R.id.updatecontenttextview);
        updatetimetextview = setting_view.findViewById(R.id.updatetimetextview);

        devicename=   setting_view.findViewById(R.id.devicename);
        // Every double-quote character is stripped from the SSID before display; updateDeviceName
        // applies the same rule.
        devicename.setText(MotioncameraAccount.getInstance().userInfo.getNetworkSSID().replace("\"",""));
        devicenumber=   setting_view.findViewById(R.id.devicenumber);
        currentversion=   setting_view.findViewById(R.id.version);
        appversion=   setting_view.findViewById(R.id.appversion);
        // Every lowercase v is removed from the app version name; if the name is null, the string
        // concatenation below shows the text null.
        String   versionName  = UpdateVersionUtil.getVersionName(getContext());
        if(versionName!=null){
            versionName =    versionName.replace("v","");
        }
        appversion.setText(""+versionName);
        settingviewback.setOnClickListener(this);
        gridding_view.setOnClickListener(this);//九宫格
        gridding_add_diagonal_view.setOnClickListener(this);//对角线
        pip_view.setOnClickListener(this);//自拍
        lefthand_view.setOnClickListener(this);//左手持握
        drift_calibration_view.setOnClickListener(this);//云台漂移校准
        synchronization_save_to_phone_view.setOnClickListener(this);//云台文件同步到手机
        livestreamview.setOnClickListener(this);//直播
        openfullscreenview.setOnClickListener(this);//全屏预览
        formattingsdcard.setOnClickListener(this);
        update_view.setOnClickListener(this);
        /************************默认初始化***********************/
        if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGridding){
            gridding_image.setBackgroundResource(R.mipmap.icon_grid_selected_c);
            gridding_textselect.setVisibility(VISIBLE);
            gridding_textnormal.setVisibility(GONE);
        }else{
            gridding_image.setBackgroundResource(R.mipmap.icon_grid_c);
            gridding_textselect.setVisibility(GONE);
            gridding_textnormal.setVisibility(VISIBLE);
        }
        if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGriddingAddDiagonal){
            gridding_add_diagonal_image.setBackgroundResource(R.mipmap.icon_grid_diagonal_selected_c);
            gridding_add_diagonal_textselect.setVisibility(VISIBLE);
            gridding_add_diagonal_textnormal.setVisibility(GONE);
        }else{
            gridding_add_diagonal_image.setBackgroundResource(R.mipmap.icon_grid_diagonal_c);
            gridding_add_diagonal_textselect.setVisibility(GONE);
            gridding_add_diagonal_textnormal.setVisibility(VISIBLE);
        }

        if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.selfieSwitch){
            pip_image.setBackgroundResource(R.mipmap.icon_pinp_selected_c);
            pip_textselect.setVisibility(VISIBLE);
            pip_textnormal.setVisibility(GONE);
        }else{
            pip_image.setBackgroundResource(R.mipmap.icon_pinp_c);
            pip_textselect.setVisibility(GONE);
            pip_textnormal.setVisibility(VISIBLE);
        }
        if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch){
            lefthand_image.setBackgroundResource(R.mipmap.icon_lefthand_selected_c);
            lefthand_textselect.setVisibility(VISIBLE);
            lefthand_textnormal.setVisibility(GONE);
        }else{
            lefthand_image.setBackgroundResource(R.mipmap.icon_lefthand_c);
            lefthand_textselect.setVisibility(GONE);
            lefthand_textnormal.setVisibility(VISIBLE);
        }
        // The sync row uses a text colour instead of a text pair to show its state;
        // synchronizationFile uses the same two colours.
        if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.saveSDSwitch){
            synchronization_save_to_phone_image.setBackgroundResource(R.mipmap.icon_transmission_selected_c);
            synchronization_save_to_phone_text.setTextColor(context.getResources().getColor(R.color.CF6544D));
        }else{
            synchronization_save_to_phone_image.setBackgroundResource(R.mipmap.icon_transmission_c);
            synchronization_save_to_phone_text.setTextColor(context.getResources().getColor(R.color.white_59));
        }
        if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen){
            fullsecreenpreviewimage.setBackgroundResource(R.mipmap.icon_quanp_selected_c);
            openfullscreen_text.setVisibility(VISIBLE);
            closefullscreen_text.setVisibility(GONE);
        }else{
            fullsecreenpreviewimage.setBackgroundResource(R.mipmap.icon_quanp_c);
            openfullscreen_text.setVisibility(GONE);
            closefullscreen_text.setVisibility(VISIBLE);
        }
        // Set last so that initSettingViewData, which returns while this is false, only runs on a
        // fully wired panel.
        hasInitSettingView=true;
    }
    /**
     * Called from outside when the connected network changes; it does nothing until the settings
     * panel exists.
     */
    public void updateDeviceName(){
        if(devicename!=null){
            devicename.setText(MotioncameraAccount.getInstance().userInfo.getNetworkSSID().replace("\"",""));
        }
    }
    /**
     * Returns true when a back press was used to close an open panel, checking shooting, then
     * follow, then settings; false tells the caller to handle back itself.
     */
    public boolean onKeycodeBack(){
        if(shooting_model_view!=null&&shooting_model_view.getVisibility()==VISIBLE){//拍摄模式
            setControlViewVisible(true,1,true);
            return true;
        }else if(following_contextual_model_view!=null&&  following_contextual_model_view.getVisibility()==VISIBLE){//跟随模式
            setControlViewVisible(true,2,true);
            return true;
        }else if(setting_view!=null&&setting_view.getVisibility()==VISIBLE){//设置
            setControlViewVisible(true,3,true);
            return true;
        }
        return false;
    }
    /**
     * Resets to the bar without animation and hides whichever panel is visible; the panels stay
     * inflated for reuse.
     */
    public void hideSunView(){
        if(functionselectblurlayoutcontainer!=null){
            functionselectblurlayoutcontainer.setVisibility(GONE);
        }
        if(controlview!=null){
            controlview.setVisibility(VISIBLE);
        }
        if(shooting_model_view!=null&&shooting_model_view.getVisibility()==VISIBLE){
            shooting_model_view.setVisibility(GONE);
        }
        if(  following_contextual_model_view!=null&&  following_contextual_model_view.getVisibility()==VISIBLE){
            following_contextual_model_view.setVisibility(GONE);
        }
        if(setting_view!=null&&setting_view.getVisibility()==VISIBLE){
            setting_view.setVisibility(GONE);
        }
        Communication.getInstance().setLeftBlurViewVisible(false);
    }
    /**
     * Swaps the bar and the panel container. visible true brings the bar back and hides the
     * panels, false hides the bar and shows panel position (1 shooting, 2 follow, 3 settings). A
     * call that asks for the state the bar is already in returns at once, which also drops
     * repeated taps during an animation.
     */
    public void setControlViewVisible(boolean visible,int position,boolean islanimation){
        if(controlview==null||functionselectblurlayoutcontainer==null){
            return ;
        };
        if(controlview.getVisibility()==VISIBLE&&visible==true ){
            return;
        }
        if(controlview.getVisibility()==GONE&&visible==false){
            return;
        }
        // The left blur flag in Communication is the opposite of the bar state: open panel means
        // true.
        Communication.getInstance().setLeftBlurViewVisible(!visible);
        // The listener comes from the parent class; it hears onAnimationStart(true) here and
        // onAnimationStart(false) only when the second of the two chained animations ends.
        if(onViewOperationListener!=null) {
            if(islanimation) {
                onViewOperationListener.onAnimationStart(true);
            }
            onViewOperationListener.adjustRecoderSunView(visible,true);
        }
        if(islanimation){
            if(visible){
                // Closing runs two animations in sequence: the container slides out, then in its
                // end callback the panels are hidden and the bar slides in, so the bar never
                // overlaps a panel on screen.
                AnimationUtil.setViewLeftInOut(context, functionselectblurlayoutcontainer, false, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(functionselectblurlayoutcontainer!=null){
                            functionselectblurlayoutcontainer.setVisibility(GONE);
                        }
                        // Position -1 means a full reset through hideSunView, which also clears
                        // the left blur flag; otherwise only the visible panels are hidden.
                        if(position==-1){
                            hideSunView();;
                        }else{
                            if(shooting_model_view!=null&&shooting_model_view.getVisibility()==VISIBLE){
                                shooting_model_view.setVisibility(GONE);
                            }
                            if(  following_contextual_model_view!=null&&  following_contextual_model_view.getVisibility()==VISIBLE){
                                following_contextual_model_view.setVisibility(GONE);
                            }
                            if(setting_view!=null&&setting_view.getVisibility()==VISIBLE){
                                setting_view.setVisibility(GONE);
                            }
                        }
                        AnimationUtil.setViewLeftInOut(context, controlview, true, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                if(controlview!=null){
                                    controlview.setVisibility(VISIBLE);
                                }
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if(onViewOperationListener!=null) {
                                    onViewOperationListener.onAnimationStart(false);
                                }
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }else{
                // Opening runs the reverse sequence: the chosen panel is made visible as the bar
                // starts sliding out, and the container slides in once the bar is gone.
                AnimationUtil.setViewLeftInOut(context, controlview, false, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if(position==1&&shooting_model_view!=null){
                            shooting_model_view.setVisibility(VISIBLE);
                        }else if(position==2&&    following_contextual_model_view!=null){
                            following_contextual_model_view.setVisibility(VISIBLE);
                        }else if(position==3&&setting_view!=null){
                            setting_view.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(controlview!=null){
                            controlview.setVisibility(GONE);
                        }
                        AnimationUtil.setViewLeftInOut(context, functionselectblurlayoutcontainer, true, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                if(functionselectblurlayoutcontainer!=null){
                                    functionselectblurlayoutcontainer.setVisibility(VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if(onViewOperationListener!=null) {
                                    onViewOperationListener.onAnimationStart(false);
                                }
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }else{
            // Without animation the same states are set at once and the listener receives no
            // animation callbacks, only adjustRecoderSunView above.
            if(visible){
                functionselectblurlayoutcontainer.setVisibility(GONE);
                controlview.setVisibility(VISIBLE);
                if(position==-1){
                    hideSunView();
                }else{
                    if(shooting_model_view!=null&&shooting_model_view.getVisibility()==VISIBLE){
                        shooting_model_view.setVisibility(GONE);
                    }
                    if(  following_contextual_model_view!=null&&  following_contextual_model_view.getVisibility()==VISIBLE){
                        following_contextual_model_view.setVisibility(GONE);
                    }
                    if(setting_view!=null&&setting_view.getVisibility()==VISIBLE){
                        setting_view.setVisibility(GONE);
                    }
                }
            }else{
                functionselectblurlayoutcontainer.setVisibility(VISIBLE);
                controlview.setVisibility(GONE);
                if (position == 1 && shooting_model_view != null) {
                    shooting_model_view.setVisibility(VISIBLE);
                }else if (position == 2 && following_contextual_model_view != null) {
                    following_contextual_model_view.setVisibility(VISIBLE);
                }else if (position == 3 && setting_view != null) {
                    setting_view.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Records the panel as 1 and sets the live hint from the current stream status before the
     * panel opens; this assumes onCreateView has already found the hint view.
     */
    public void clickVideoPictureItem(){
        clickItemPosition=1;
        if(Communication.getInstance().liveStreamStatus!=0){
            selectshootingmodellivehintlayout.setVisibility(VISIBLE);
        }else{
            selectshootingmodellivehintlayout.setVisibility(GONE);
        }
        // Build the panel if needed before showing the hint, because the hint views live inside
        // the inflated panel.
        if(! hasInitShootingView){
            initShootingView();
        }
        if(Communication.getInstance().showHintShootingModelIsFirst){
            showShootingModelHint();
        }
        setControlViewVisible(false,1,true);
    }
    /**
     * Re-selects the saved follow mode with isFromDev true, so opening the panel redraws the
     * highlight without sending a mode command to the gimbal.
     */
    public void clickFllowingItem(){
        clickItemPosition=2;
        selectshootingmodellivehintlayout.setVisibility(GONE);
        if(!hasInitFollowingView){
            initFollowingView();
        }
        selectFollowingModel( MotioncameraAccount.getInstance().userInfo.getFollowingModel(),true);
        setControlViewVisible(false,2,true);
    }
    /**
     * Sends a device-version request, then fills the panel from the version info already cached in
     * Communication, which may be older than the reply to this request.
     */
    public void clickSettingItem(){
        clickItemPosition=3;
        selectshootingmodellivehintlayout.setVisibility(GONE);
        if(!hasInitSettingView){
            initSettingView();
        }
        Communication.getInstance().SP_GET_DEVICE_VERSION();
        initSettingViewData();
        setControlViewVisible(false,3,true);
    }

    @Override
    public void onClick(View v) {
        // Hides the live hint right after asking the listener to end the stream, without waiting
        // for the stream status to change.
        if(v.getId()==R.id.exitlivestream){
            if(onFunctingViewListener!=null){
                onFunctingViewListener.exitLiveStream();
            }
            selectshootingmodellivehintlayout.setVisibility(GONE);
        }
        else  if(v.getId()==R.id.album_item){//相册
            // The album uses an 800 ms window against the shared timestamp; the other bar items
            // use 300 ms, so a tap on one item 500 ms after the album still goes through.
            if ((System.currentTimeMillis() - clickItemLastTime) < 800) {
                return;
            }
            clickItemLastTime=System.currentTimeMillis();
            EventBus.getDefault().post(new BroadcastActionEvent("action_open_album_activity"));
        }  else  if(v.getId()==R.id.video_picture_item){//拍摄模式
            if ((System.currentTimeMillis() - clickItemLastTime) < 300) {
                return;
            }
            clickItemLastTime=System.currentTimeMillis();
            // If the right-side panel is open, the first tap only asks the listener to close it,
            // and the user must tap again to open this panel.
            if(Communication.getInstance().isRightBlurViewVisible()){
                if(onFunctingViewListener!=null){
                    onFunctingViewListener.setRightBurViewGone();
                }
            }else{
                clickVideoPictureItem();
            }
        }else  if(v.getId()==R.id.followingmodelitem){//跟随模式
            if ((System.currentTimeMillis() - clickItemLastTime) < 300) {
                return;
            }
            clickItemLastTime=System.currentTimeMillis();
            if(Communication.getInstance().isRightBlurViewVisible()){
                if(onFunctingViewListener!=null){
                    onFunctingViewListener.setRightBurViewGone();
                }
            }else{
                clickFllowingItem();
            }
        }
        else  if(v.getId()==R.id.settingviewitem){//设置
            if ((System.currentTimeMillis() - clickItemLastTime) < 300) {
                return;
            }
            clickItemLastTime=System.currentTimeMillis();
            if(Communication.getInstance().isRightBlurViewVisible()){
                if(onFunctingViewListener!=null){
                    onFunctingViewListener.setRightBurViewGone();
                }
            }else{
                clickSettingItem();
            }
        }else if(v.getId()==R.id.shootingitemback){//拍摄模式返回
            setControlViewVisible(true,1,true);
        }else if(v.getId()==R.id.showFirstShootingModleView){
            showFirstShootingModleView.setVisibility(GONE);
            shootingModelhintDragImg.clearAnimation();
        }
        else   if(v.getId()==R.id.followingmodelitemback){//跟随模式返回
            setControlViewVisible(true,2,true);
        }else   if(v.getId()==R.id.settingviewback){//设置返回
            setControlViewVisible(true,3,true);
        }else    if(v.getId()==R.id.levelfollowmodel){//平衡模式
            selectFollowingModel("0",false);
        }else if(v.getId()==R.id.fastlevelfollowmodel){//快速平衡模式
            selectFollowingModel("3",false);
        }else if(v.getId()==R.id.allfollowingmodel){//全跟随模式
            selectFollowingModel("1",false);
        }else if(v.getId()==R.id.fastallfollowingmodel){//快速全跟随模式
            selectFollowingModel("4",false);
        }else if(v.getId()==R.id.locksmodel){//锁定模式
            selectFollowingModel("2",false);
        }else if(v.getId()==R.id.fastmodel){//快速跟随模式
            selectFollowingModel("5",false);
        }else if(v.getId()==R.id.gridding_view){//九宫格
            // Grid and grid-with-diagonal are mutually exclusive. Tapping grid while diagonal is
            // on turns plain grid on (1); with only grid on it turns off (0); with both off it
            // turns on (1). Diagonal is always cleared afterwards.
            int savevalue;
            if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGriddingAddDiagonal){
                MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGridding = true;
                savevalue=1;
            }else {
                if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGridding){
                    MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGridding = false;
                    savevalue=0;
                }else{
                    MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGridding = true;
                    savevalue=1;
                }
            }
            MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGriddingAddDiagonal = false;

            gridding_add_diagonal_image.setBackgroundResource(R.mipmap.icon_grid_diagonal_c);
            gridding_add_diagonal_textselect.setVisibility(GONE);
            gridding_add_diagonal_textnormal.setVisibility(VISIBLE);

            if(savevalue==1){
                gridding_image.setBackgroundResource(R.mipmap.icon_grid_selected_c);
                gridding_textselect.setVisibility(VISIBLE);
                gridding_textnormal.setVisibility(GONE);
            }else{
                gridding_image.setBackgroundResource(R.mipmap.icon_grid_c);
                gridding_textselect.setVisibility(GONE);
                gridding_textnormal.setVisibility(VISIBLE);
            }
            if(onFunctingViewListener!=null){
                onFunctingViewListener.gridswitch(savevalue);
            }
        }else if(v.getId()==R.id.gridding_add_diagonal_view){//对角线
            // Mirror of the grid branch: with grid on, diagonal becomes on (3); with diagonal on,
            // it turns off (0); with both off, it turns on (3). Plain grid is always cleared, so
            // the listener gets one of 0, 1 or 3.
            int savevalue;

            if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGridding){
                MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGriddingAddDiagonal = true;
                savevalue=3;
            }else {
                if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGriddingAddDiagonal){
                    MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGriddingAddDiagonal = false;
                    savevalue=0;
                }else{
                    MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGriddingAddDiagonal = true;
                    savevalue=3;
                }
            }
            MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.isGridding = false;
            gridding_image.setBackgroundResource(R.mipmap.icon_grid_c);
            gridding_textselect.setVisibility(GONE);
            gridding_textnormal.setVisibility(VISIBLE);
            if(savevalue==3){
                gridding_add_diagonal_image.setBackgroundResource(R.mipmap.icon_grid_diagonal_selected_c);
                gridding_add_diagonal_textselect.setVisibility(VISIBLE);
                gridding_add_diagonal_textnormal.setVisibility(GONE);
            }else{
                gridding_add_diagonal_image.setBackgroundResource(R.mipmap.icon_grid_diagonal_c);
                gridding_add_diagonal_textselect.setVisibility(GONE);
                gridding_add_diagonal_textnormal.setVisibility(VISIBLE);
            }
            if(onFunctingViewListener!=null){
                onFunctingViewListener.gridswitch(savevalue);
            }
        }else if(v.getId()==R.id.pip_view){//自拍
            // The timestamp is updated before the front-camera check, so a rejected tap still
            // starts a new 2000 ms window.
            if ((System.currentTimeMillis() - clickItemLastTimePIP) < 2000) {
                return;
            }
            clickItemLastTimePIP=System.currentTimeMillis();
            // An orientation offset of -1 is treated as no front camera, per the log, and the
            // toggle is refused without any change.
            if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.front_sensor_orientation_offset==-1){
                Log.e(TAG, "onClick: selfieSwitch has not front camera.");
                return;
            }
            MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.selfieSwitch = !MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.selfieSwitch;
            if(onFunctingViewListener!=null){
                onFunctingViewListener.selfieSwitch(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.selfieSwitch);
            }
            if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.selfieSwitch){
                pip_image.setBackgroundResource(R.mipmap.icon_pinp_selected_c);
                pip_textselect.setVisibility(VISIBLE);
                pip_textnormal.setVisibility(GONE);
            }else{
                pip_image.setBackgroundResource(R.mipmap.icon_pinp_c);
                pip_textselect.setVisibility(GONE);
                pip_textnormal.setVisibility(VISIBLE);
            }
            // Clears the stored forward video path after every toggle, on or off.
            Communication.getInstance().forwardVideoPath=null;
        }else  if(v.getId()==R.id.lefthand_view){//左手持握
            // Only the flag, the icon and the listener change here; the layouts already inflated
            // from lefthandSwitch stay as they are.
            MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch = !MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch;
            if(onFunctingViewListener!=null){
                onFunctingViewListener.lefthandSwitch(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch);
            }
            if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch){
                lefthand_image.setBackgroundResource(R.mipmap.icon_lefthand_selected_c);
                lefthand_textselect.setVisibility(VISIBLE);
                lefthand_textnormal.setVisibility(GONE);
            }else{
                lefthand_image.setBackgroundResource(R.mipmap.icon_lefthand_c);
                lefthand_textselect.setVisibility(GONE);
                lefthand_textnormal.setVisibility(VISIBLE);
            }
        }else if(v.getId()==R.id.drift_calibration_view){//云台漂移校准
            if(onFunctingViewListener!=null){
                onFunctingViewListener.clickGimbalDrift();
            }
        }else  if(v.getId()==R.id.synchronization_save_to_phone_view){//云台文件同步到手机
            // The flag is toggled here and then written again with the same value inside
            // synchronizationFile, which also starts or cancels the download.
            MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.saveSDSwitch = !MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.saveSDSwitch;
            synchronizationFile(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.saveSDSwitch);
        }else if(v.getId()==R.id.livestreamview){//直播
            if(onFunctingViewListener!=null){
                onFunctingViewListener.clickSettingLiveStream();
            }
        }else  if(v.getId()==R.id.openfullscreenview){//全屏预览
            MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen = !  MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen;
            if(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen){
                fullsecreenpreviewimage.setBackgroundResource(R.mipmap.icon_quanp_selected_c);
                openfullscreen_text.setVisibility(VISIBLE);
                closefullscreen_text.setVisibility(GONE);
            }else{
                fullsecreenpreviewimage.setBackgroundResource(R.mipmap.icon_quanp_c);
                openfullscreen_text.setVisibility(GONE);
                closefullscreen_text.setVisibility(VISIBLE);
            }
            if(onFunctingViewListener!=null){
                onFunctingViewListener.openFullScreen(MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen);
            }
        }else if(v.getId()==R.id.formattingsdcard) {//格式化
            if (onFunctingViewListener != null) {
                onFunctingViewListener.formatSDCard();
            }
        }else  if(v.getId() ==R.id.update_view){//固件升级
            // Recomputes the update status from the cached device and latest firmware info at
            // click time and passes it on; this class does not act on the result itself.
            FirmWareVersionInfo yuntaiInfo = Communication.getInstance().getYuntaifirmWareVersionInfo();
            int status  =MotionCameraUpdateUtils.checkFirmwareUpdate(yuntaiInfo,Communication.getInstance().getLatestFirmWareVersionInfo());
            if(onFunctingViewListener!=null){
                onFunctingViewListener.clickUpdate(status);
            }
        }else if(v.getId()==R.id.homepageitem){ //主页
            // The home item uses the same 300 ms shared debounce and close-right-panel-first rule
            // as the other bar items.
            if ((System.currentTimeMillis() - clickItemLastTime) < 300) {
                return;
            }
            clickItemLastTime=System.currentTimeMillis();
            if(Communication.getInstance().isRightBlurViewVisible()){
                if(onFunctingViewListener!=null){
                    onFunctingViewListener.setRightBurViewGone();
                }
            }else{
                if(onFunctingViewListener!=null){
                    onFunctingViewListener.homePage();
                }
            }
        }

    }

    /**
     * Fills the version rows from the cached firmware info. A status of -1 from
     * checkFirmwareUpdate is treated as no newer firmware: the row is made unclickable and the
     * details are hidden. Any other status shows the latest version, size, date and notes.
     */
    public void initSettingViewData() {
        if(!hasInitSettingView){
            return;
        }
        FirmWareVersionInfo latestInfo = Communication.getInstance().getLatestFirmWareVersionInfo();
        FirmWareVersionInfo yuntaiInfo = Communication.getInstance().getYuntaifirmWareVersionInfo();
        // A missing info object and a missing version string both show the same fallback text.
        if(yuntaiInfo == null){
            currentversion.setText("unknow");
        }else{
            String yuntaiInfoVersion = yuntaiInfo.getSystemVersion();
            if(yuntaiInfoVersion== null){
                currentversion.setText("unknow");
            }else{
                currentversion.setText(yuntaiInfoVersion);
            }
            Log.d(TAG, "onClick: afasfsdd yuntaiInfoVersion ="+yuntaiInfoVersion);
        }
        int status  =MotionCameraUpdateUtils.checkFirmwareUpdate(yuntaiInfo,latestInfo);
        if(status==-1){
            update_view.setClickable(false);
            update_image.setBackgroundResource(R.mipmap.icon_upgrade_cannot_c);
            update_text.setText(R.string.m_not_found_new_version);
            newversionview.setVisibility(GONE);
        }else{
            update_text.setText(R.string.m_device_can_update);
            update_view.setClickable(true);
            update_image.setBackgroundResource(R.mipmap.icon_upgrade_c);
            newversionview.setVisibility(VISIBLE);
            String yuntaiInfoVersion = latestInfo.getSystemVersion();
            newversiontextview.setText(yuntaiInfoVersion);
            String  yuntaiInfosize=latestInfo.getSystemSize();
            // A size that is null or not a number throws inside parseLong, is ignored, and leaves
            // size at 0, which shows unknown; a stored 2048 is multiplied by 1024 and 2097152
            // bytes are handed to bytes2kb.
            long size=0;
            try{
                size = Long.parseLong(yuntaiInfosize);
            }catch (Exception e){
            }
            if(size==0){
                filesizetextview.setText("unknown");
            }else{
                filesizetextview.setText(   UtilFunction.bytes2kb(size*1024));
            }
            if( latestInfo.getReleaseDate()==null){
                updatetimetextview.setText("unknown");
            }else{
                updatetimetextview.setText( latestInfo.getReleaseDate());
            }
            if( latestInfo.getReleaseDescription()==null){
                updatecontenttextview.setText("unknown");
            }else {
                updatecontenttextview.setText( Communication.getInstance().getLatestFirmWareVersionInfo().getReleaseDescription());
            }
        }
    }


    /**
     * Saves the switch and starts or cancels the download before touching views, so the sync still
     * runs when called before the settings panel exists; only the icon update is skipped then.
     */
    public void synchronizationFile(boolean isChecked){
        MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.saveSDSwitch = isChecked;
        //云台文件同步到手机
        autoSynchronizationYuntaiFile(isChecked);
        if(synchronization_save_to_phone_image==null){
            return;
        }
        if(isChecked){
            synchronization_save_to_phone_image.setBackgroundResource(R.mipmap.icon_transmission_selected_c);
            synchronization_save_to_phone_text.setTextColor(context.getResources().getColor(R.color.CF6544D));
        }else{
            synchronization_save_to_phone_image.setBackgroundResource(R.mipmap.icon_transmission_c);
            synchronization_save_to_phone_text.setTextColor(context.getResources().getColor(R.color.white_59));
        }
    }

    /**
     * Keeps the bar icon in step with a follow mode, for example one reported by the device; when
     * the panel exists it is redrawn with isFromDev true, so nothing is sent back to the gimbal.
     */
    public void setFollowingModelItemIcon(String  followingModel ) {
        if(hasInitFollowingView){
            selectFollowingModel(followingModel,true);
        }
        // Model codes map to panel positions: "0" to 0, "3" to 1, "1" to 2, "4" to 3, "2" to 4,
        // "5" to 5. Any other code leaves position at -1, and the second switch then changes no
        // icon. A null code throws NullPointerException, as a String switch does on null.
        int position=-1;

        //可选跟随模式（DEFAULT=0, PF=1,PTZ=2,PFF=3,FF=4,FPT=5）
        switch (followingModel){
            case "0":
                position = 0;
                break;
            case "1":
                position = 2;
                break;
            case "2":
                position = 4;
                break;
            case "3":
                position = 1;
                break;
            case "4":
                position = 3;
                break;
            case "5":
                position = 5;
                break;
        }

        switch (position) {
            case 0:
                followingmodel_item_image.setBackgroundResource(R.mipmap.icon_levelfollow_h_c);
                break;
            case 1:
                followingmodel_item_image.setBackgroundResource(R.mipmap.icon_quicklevelfollow_h_c);
                break;
            case 2:
                followingmodel_item_image.setBackgroundResource(R.mipmap.icon_fullfollow_h_c);
                break;
            case 3:
                followingmodel_item_image.setBackgroundResource(R.mipmap.icon_quickfullfollow_h_c);
                break;
            case 4:
                followingmodel_item_image.setBackgroundResource(R.mipmap.icon_lockmode_h_c);
                break;
            case 5:
                followingmodel_item_image.setBackgroundResource(R.mipmap.icon_quickfollow_h_c);
                break;
        }
    }


    //选中跟随模式
    private void selectFollowingModel(String  followingModel,boolean isFromDev) {
        // The model is stored even if it is not one of the six known codes; in that case every
        // button is just drawn unselected.
        MotioncameraAccount.getInstance().userInfo.setFollowingModel(followingModel);
        // Only taps from the user are sent to the gimbal; values that came from the device are not
        // echoed back.
        if(!isFromDev){
            Communication.getInstance().SP_SET_GIMBAL_FOLLOW_MOD(followingModel);
        }
        // Resets all six buttons first so that exactly one is highlighted below; for example "4"
        // maps to position 3 and lights only the quick full-follow button and bar icon.
        initbtFollowingWhite();
        int position=-1;
        //可选跟随模式（DEFAULT=0, PF=1,PTZ=2,PFF=3,FF=4,FPT=5）
        switch (followingModel){
            case "0":
                position = 0;
                break;
            case "1":
                position = 2;
                break;
            case "2":
                position = 4;
                break;
            case "3":
                position = 1;
                break;
            case "4":
                position = 3;
                break;
            case "5":
                position = 5;
                break;
        }
        switch (position) {
            case 0:
                levelfollowmodelbg.setBackgroundResource(R.mipmap.icon_levelfollow_m_selected_c);
                followingmodel_item_image.setBackgroundResource(R.mipmap.icon_levelfollow_h_c);
                levelfollowmodeltextselect.setVisibility(VISIBLE);
                break;
            case 1:
                fastlevelfollowmodelbg.setBackgroundResource(R.mipmap.icon_quicklevelfollow_m_selected_c);
                followingmodel_item_image.setBackgroundResource(R.mipmap.icon_quicklevelfollow_h_c);
                fastlevelfollowmodeltextselect.setVisibility(VISIBLE);
                break;
            case 2:
                allfollowingmodelbg.setBackgroundResource(R.mipmap.icon_fullfollow_m_selected_c);
                followingmodel_item_image.setBackgroundResource(R.mipmap.icon_fullfollow_h_c);
                allfollowingmodeltextselect.setVisibility(VISIBLE);
                break;
            case 3:
                fastallfollowingmodelbg.setBackgroundResource(R.mipmap.icon_quickfullfollow_m_selected_c);
                followingmodel_item_image.setBackgroundResource(R.mipmap.icon_quickfullfollow_h_c);
                fastallfollowingmodeltextselect.setVisibility(VISIBLE);
                break;
            case 4:
                locksmodelbg.setBackgroundResource(R.mipmap.icon_lockmode_m_selected_c);
                followingmodel_item_image.setBackgroundResource(R.mipmap.icon_lockmode_h_c);
                locksmodeltextselect.setVisibility(VISIBLE);
                break;
            case 5:
                fastmodelbg.setBackgroundResource(R.mipmap.icon_quickfollow_m_selected_c);
                followingmodel_item_image.setBackgroundResource(R.mipmap.icon_quickfollow_h_c);
                fastmodeltextselect.setVisibility(VISIBLE);
                break;
        }
    }
    //全部置为白色
    private void initbtFollowingWhite() {
        // Touches every follow-panel child, so it must only run after initFollowingView has found
        // them.
        levelfollowmodelbg.setBackgroundResource(R.mipmap.icon_levelfollow_c);
        fastlevelfollowmodelbg.setBackgroundResource(R.mipmap.icon_quicklevelfollow_c);
        allfollowingmodelbg.setBackgroundResource(R.mipmap.icon_fullfollow_c);
        fastallfollowingmodelbg.setBackgroundResource(R.mipmap.icon_quickfullfollow_c);
        locksmodelbg.setBackgroundResource(R.mipmap.icon_lockmode_c);
        fastmodelbg.setBackgroundResource(R.mipmap.icon_quickfollow_c);

        levelfollowmodeltextnormal.setVisibility(VISIBLE);
        fastlevelfollowmodeltextnormal.setVisibility(VISIBLE);
        allfollowingmodeltextnormal.setVisibility(VISIBLE);
        fastallfollowingmodeltextnormal.setVisibility(VISIBLE);
        locksmodeltextnormal.setVisibility(VISIBLE);
        fastmodeltextnormal.setVisibility(VISIBLE);

        levelfollowmodeltextselect.setVisibility(GONE);
        fastlevelfollowmodeltextselect.setVisibility(GONE);
        allfollowingmodeltextselect.setVisibility(GONE);
        fastallfollowingmodeltextselect.setVisibility(GONE);
        locksmodeltextselect.setVisibility(GONE);
        fastmodeltextselect.setVisibility(GONE);
    }


    /*********************拍摄模式******************************/
    public void initShootingModePickList(){
        // The list object is reused and refilled on each call, but a new adapter is created and
        // attached every time.
        if (shooting_DataList == null) {
            shooting_DataList = new ArrayList<ShootingModelItem>();
        }
        shooting_DataList.clear();
        shooting_DataList.addAll(UtilFunction.initShootingList(context));
        shootingListAdapter = new ShootingModelAdapter(context, 310);
        shootingGridView.setAdapter(shootingListAdapter);
        shootingListAdapter.setData(shooting_DataList);
        shootingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                // Grid positions 4, 6 and 8 only show a not-supported toast and keep the current
                // selection; every other position moves the highlight and applies that item's
                // mode.
                if(position==4||position==6||position==8){
                    UtilFunction.showToast(getContext().getResources().getString(R.string.m_not_supported_function),getContext());
                }else{
                    shootingListAdapter.setSelectPosition(position);
                    selectShootingMode(shooting_DataList.get(position));
                }
            }
        });
    }
    /**
     * Notifies the listener before anything else, then sets the bar icon and whether the mode
     * counts as video. Codes "5", "7", "8", "6" and "9" set video to true; "0", "3", "2", "4" and
     * "1" set it to false. An unknown code changes neither, and a null code throws as any String
     * switch does.
     */
    public void setShootingModelItemIcon(String shootMode ) {
        if(onFunctingViewListener!=null){
            onFunctingViewListener.changeShootingModeUI();
        }
        switch (shootMode) {
            case "5"://视频
                video_picture_item_image.setBackgroundResource(R.mipmap.icon_video_c);
                MotioncameraAccount.getInstance().userInfo.isVideoModel = true;
                break;
            case "0"://拍照
                video_picture_item_image.setBackgroundResource(R.mipmap.icon_photo_c);
                MotioncameraAccount.getInstance().userInfo.isVideoModel = false;
                break;
            case "3"://光绘
                video_picture_item_image.setBackgroundResource(R.mipmap.icon_lightpainting_c);
                MotioncameraAccount.getInstance().userInfo.isVideoModel = false;
                break;
            case "2"://环拍
                video_picture_item_image.setBackgroundResource(R.mipmap.icon_lightfield_c);
                MotioncameraAccount.getInstance().userInfo.isVideoModel = false;
                break;
            case "4"://星空
                video_picture_item_image.setBackgroundResource(R.mipmap.icon_nightview_c);
                MotioncameraAccount.getInstance().userInfo.isVideoModel = false;
                break;
            case "7"://延时摄影
                video_picture_item_image.setBackgroundResource(R.mipmap.icon_delay_c);
                MotioncameraAccount.getInstance().userInfo.isVideoModel = true;
                break;
            case "8"://移动延时
                video_picture_item_image.setBackgroundResource(R.mipmap.icon_movingdelay_c);
                MotioncameraAccount.getInstance().userInfo.isVideoModel = true;
                break;
            case "6"://轨迹延时
                video_picture_item_image.setBackgroundResource(R.mipmap.icon_trackdelay_c);
                MotioncameraAccount.getInstance().userInfo.isVideoModel = true;
                break;
            case "1"://全景
                video_picture_item_image.setBackgroundResource(R.mipmap.icon_panoramic_c);
                MotioncameraAccount.getInstance().userInfo.isVideoModel = false;
                break;
            case "9"://超级慢动作
                video_picture_item_image.setBackgroundResource(R.mipmap.icon_slow_c);
                MotioncameraAccount.getInstance().userInfo.isVideoModel = true;
                break;
        }
    }

    /**
     * Highlights the grid item whose mode equals the given code, using the first match. With no
     * match it falls back to index 0 and stores mode "5" without calling setShootingModelItemIcon,
     * so the bar icon and video flag keep their old values. Before the shooting panel is built it
     * does nothing.
     */
    public void setSelectShootingModel(String shootingModel) {
        if(shooting_DataList==null||shootingListAdapter==null){
            return;
        }
        for (int j = 0; j < shooting_DataList.size(); j++) {
            if (shooting_DataList.get(j).getShootingModel().equals(shootingModel)) {
                shootingListAdapter.setSelectPosition(j);
                return;
            }
        }
        shootingListAdapter.setSelectPosition(0);
        MotioncameraAccount.getInstance().userInfo.setShootingModel("5");
    }


    /**
     * Does nothing when the tapped mode is already current, so the listener hears only real
     * changes; listener exceptions are caught after the account and icon have already been
     * updated.
     */
    private void selectShootingMode(ShootingModelItem shootingModelItem) {
        if(!MotioncameraAccount.getInstance().userInfo.getShootingModel().equals(shootingModelItem.getShootingModel())){
            MotioncameraAccount.getInstance().userInfo.setShootingModel(shootingModelItem.getShootingModel());
            setShootingModelItemIcon(shootingModelItem.getShootingModel());
            try{
                if(onFunctingViewListener!=null){
                    onFunctingViewListener.selectMode( shootingModelItem.getShootingModel());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /****start云台文件下载到手机相册***/
    public void autoSynchronizationYuntaiFile(boolean  isChecked){
        this.isCheckedFlag=isChecked;
        // Example: on (generation 1), off (2), on again (3). The first worker sees the flag true
        // but generation 1 not equal to 3 and returns without cancelling, leaving the third run to
        // download.
        final int generation = ++syncGeneration;
        try{
            if(isChecked){
                ArrayList<AlbumItem> yuntaifileInfoList  = MediaFileUtils.getInstance().getYuntaifileInfoList();
                if(yuntaifileInfoList!=null){
                    // Copying into a new list means the worker iterates over this snapshot, not
                    // the list object MediaFileUtils holds.
                    final ArrayList<AlbumItem> yuntaifileInfolocation_tpm =  new ArrayList<>();
                    yuntaifileInfolocation_tpm.addAll( yuntaifileInfoList);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for(AlbumItem  yuntaifileInfo:yuntaifileInfolocation_tpm){
                                // Both checks run before each file, so a stop takes effect only
                                // after the current download call returns.
                                if(isCheckedFlag) {
                                    if(generation!=syncGeneration){
                                        return;
                                    }
                                    MediaFileUtils.getInstance().download(yuntaifileInfo);
                                }else{
                                    MediaFileUtils.getInstance().canCleAllDownloadTask();
                                    return;
                                }
                            }
                            // Runs only when the whole snapshot was walked without being stopped,
                            // including when it was empty.
                            MediaFileUtils.getInstance().changeDowloadSeekBarUI(true);
                        }
                    }).start();
                }
            }else{
                MediaFileUtils.getInstance().canCleAllDownloadTask();
            }
        }catch (Exception e){}
    }

    /**
     * Only a successful status with the settings panel built updates the text. Each listed error
     * code selects its own hint string; codes 259, 265 and 266 and any unlisted code show the free
     * space instead. A free-space value that is not a number throws in parseLong, which is caught
     * and leaves the old text in place.
     */
    public void showSDMemory(SdstatusEvent sdstatusEvent){
        if(sdstatusEvent!=null&&sdstatusEvent.isSucceed()&&sdcardmemory!=null){
            try{
                String  sdcardvalue = sdstatusEvent.getSdstatus();
                switch (sdcardvalue){
                    case "257":{
                        sdcardmemory.setText(R.string.m_sdcard_hint257);
                        break;//卡慢
                    }
                    case "258":{
                        sdcardmemory.setText(R.string.m_sdcard_hint258);
                        break;//卡已满
                    }
                    case "260":{
                        sdcardmemory.setText(R.string.m_sdcard_hint260);
                        break;//文件系统错误
                    }
                    case "261":{
                        sdcardmemory.setText(R.string.m_sdcard_hint261);
                        break;//不支持的文件系统
                    }
                    case "262":{
                        sdcardmemory.setText(R.string.m_sdcard_hint262);
                        break;//不可用
                    }
                    case "263":{
                        sdcardmemory.setText(R.string.m_sdcard_hint263);
                        break;//存储器错误
                    }
                    case "264":{
                        sdcardmemory.setText(R.string.m_sdcard_hint264);
                        break;
                    }
                    case "265":
                    case "259":
                    case "266":{
                        sdcardmemory.setText( UtilFunction.bytes2kb(Long.parseLong(sdstatusEvent.getSdfreespace())));
                        break;
                    }
                    case "267":{
                        sdcardmemory.setText(R.string.m_sdcard_hint267);
                        break;//只能播放模式
                    }
                    case "268":{
                        sdcardmemory.setText(R.string.m_sdcard_hint268);
                        break;//需格式化
                    }
                    default:{
                        sdcardmemory.setText( UtilFunction.bytes2kb(Long.parseLong(sdstatusEvent.getSdfreespace())));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Needs the settings panel to be built; if the cached firmware info is null, the
     * NullPointerException is caught and the version text is left as it was.
     */
    public void showYuntaiVersion(){
        if(devicename==null||devicenumber==null||currentversion==null){
            return;
        }
        try{
            FirmWareVersionInfo  yuntaiInfo =  Communication.getInstance().getYuntaifirmWareVersionInfo();
            currentversion.setText(yuntaiInfo.getSystemVersion());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void setOnFunctingViewListener(OnFunctingViewListener onFunctingViewListener) {
        this.onFunctingViewListener = onFunctingViewListener;
    }

    /**
     * Callbacks for actions this menu cannot carry out on its own; the implementer owns the
     * camera, live stream and navigation. Every call checks that a listener is set, so an unset
     * listener makes these actions silent no-ops.
     */
    public interface  OnFunctingViewListener{
        /**
         * Called at the start of every setShootingModelItemIcon, including the first paint from
         * onCreateView, before the mode icon and video flag are updated.
         */
        void changeShootingModeUI();

        /**
         * 隐藏右侧模糊视图
         */
        void setRightBurViewGone();
        //退出直播
        void exitLiveStream();
        //选择拍摄模式
        void selectMode(String Mode);
        //网格开关：0=关闭，1=九宫格，3=九宫格加对角线
        void gridswitch(int gridswitch);
        //开关自拍
        void selfieSwitch(boolean isOpen);
        //开关左手持握
        void lefthandSwitch(boolean isOpen);
        //云台漂移校准
        void clickGimbalDrift();
        //直播设置
        void clickSettingLiveStream();
        //全屏开关
        void openFullScreen(boolean isChecked);
        //格式化SD卡
        void formatSDCard();
        //判断是否需要升级
        void clickUpdate(int status);
        //跳转到主页
        void homePage();
    }

}
