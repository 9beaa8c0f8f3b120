/*
 * Shows a swipeable full-screen viewer over one album list, either local files or the Yuntai list,
 * and lets the user inspect details, download, delete or pass the current file on. onCreate runs
 * initView, which builds the views and an adapter over the still-empty mediaPathList. It then runs
 * initData, which fills that list from the MediaFileUtils singleton using the Intent extras, and
 * updateUI, which draws the current item. Page changes go through ViewPageChangeListener, which
 * moves currentPosition, calls updateUI and releases the previous page's video. mHandler hides the
 * title and operation bars five seconds after the last interaction, and most handlers restart that
 * timer. EventBus delivers download progress and broadcast actions between registration in
 * onCreate and unregistration in onDestroy.
 */
package com.brilevex.motioncamera.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.brilevex.common.activity.BaseActivity;
import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.adapter.MediaPagerAdapter;
import com.brilevex.motioncamera.communication.MediaFileUtils;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.DelectAlbumItemEvent;
import com.brilevex.motioncamera.dialog.DelectExecutingDialog;
import com.brilevex.motioncamera.layout.layout_land.L_SynchronizationFileLayout;
import com.brilevex.motioncamera.parameter.AlbumItem;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.BackGroundBlurView;
import com.brilevex.motioncamera.view.CustomIjkPlayView;
import com.brilevex.motioncamera.view.WaveHelper;
import com.brilevex.motioncamera.view.WaveView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every clickable view wired in initView reports to the onClick switch below, which dispatches on
 * the view id.
 */
public class MediaActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout whole_view;
    private ImageView mediaedit;
    private Button delect_file;
    /**
     * Index of the page on screen. onPageSelected keeps it in step with the ViewPager, and it
     * feeds the "n/total" counter and the item chosen after a delete.
     */
    private int currentPosition;
    /**
     * Index read from the "position" extra; it stays -1 only until initData runs.
     */
    private int clickPosition = -1;
    private ImageView delect;
    private ImageView download;
    /**
     * Read from the "isStartFromAcitivty" extra. When true, onCreate shows the download container
     * and the sync layout and hides the edit button, and broadcastAction may close the screen.
     */
    private boolean isStartFromAcitivty;
    private View operation_view;
    private ImageView message;

    private TextView video_duration;
    private TextView video_size;
    private TextView video_resolution;
    private TextView video_fps;
    private TextView video_format;
    private TextView video_data;
    private BackGroundBlurView video_details_view;
    private TextView picture_resolution;
    private TextView picture_size;
    private TextView picture_format;
    private TextView picture_data;
    private ViewPager viewPager;
    private MediaPagerAdapter mediaPagerAdapter;
    /**
     * Set in onCreate when the opening item is a video, and cleared by the first onPageScrolled
     * call, so autoplay happens once per launch.
     */
    private boolean fistInIsVideoNeePlay;
    /**
     * The single message code mHandler handles: hide the title and operation bars.
     */
    private static final int msg_set_title_and_operation_view_gone = 1;
    private AlbumItem currentAlbumItem;
    private ImageView back_media_view;
    private TextView media_list_location;
    private WaveView mWaveView;
    private TextView picture_iso;
    private TextView picture_focus;
    private TextView picture_mm;
    private TextView picture_s;
    private TextView mWaveViewText;
    private WaveHelper mWaveHelper;
    private View toptitle;
    /**
     * Armed by page select, settle and idle, and cleared after releaseVideo runs for a swipe, so
     * each swipe releases at most once.
     */
    private boolean isreset;
    private Vibrator vibrator;
    /**
     * Legacy vibrate pattern for releases before Android O: wait 1 ms, then vibrate 20 ms; the -1
     * repeat index in onClick plays it once.
     */
    private long[] pattern = {1, 20};
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While either details panel is open the bars are kept and the message is dropped
            // without being rescheduled; a later interaction or the video panel's close animation
            // restarts the timer.
            if (msg.what == msg_set_title_and_operation_view_gone) {
                if (video_details_view.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (picture_details_view.getVisibility() == View.VISIBLE) {
                    return;
                }
                toptitle.setVisibility(View.GONE);
                operation_view.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Blur panels for picture and video details; their visibility decides several branches in
     * itemClick, onClick and the hide handler.
     */
    private BackGroundBlurView picture_details_view;
    /**
     * Dim overlay behind the delete and download confirmation panels; tapping it dismisses
     * whichever panel is open.
     */
    private View delectordownloadlayout;
    private View delectview;
    private Button cancle_delect;
    private View downlaodview;
    private Button sure_download;
    private Button cancal_download;
    private View downlaodcontainer;
    /**
     * Overwritten from the "currentLocation" extra in initData; comparisons against
     * MediaLocation.Local.name() decide local versus Yuntai behaviour throughout.
     */
    private String currentLocation = UtilFunction.MediaLocation.Local.name();
    /**
     * The activity's own copy of the album list. The adapter is built over this instance, and
     * deletions remove from it without touching the singleton's list.
     */
    private ArrayList<AlbumItem> mediaPathList = new ArrayList<>();
    private DelectExecutingDialog executingDialog;
    /**
     * Type codes passed to MyDelectFileAsyncTask and matched in its doInBackground switch.
     */
    private static final int delect_local_tpye = 2;
    private static final int delect_yuntai_tpye = 3;
    private L_SynchronizationFileLayout l_synchronizationFileLayout;
    /**
     * Latest delete task; onClick replaces it with a new instance per delete because an AsyncTask
     * can be executed only once.
     */
    private MyDelectFileAsyncTask myDelectFileAsyncTask;

    /**
     * initView has to run before initData because it creates the adapter over the empty list;
     * setData below then hands the filled list to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_mediaacitivity);
        initView();
        // initData fails when extras are missing, the list is null or empty, or the clicked index
        // is out of range; the activity then closes before anything else is set up.
        if (!initData()) {
            finish();
            return;
        }
        // A launch flagged isStartFromAcitivty is a download-capable view: the edit button is
        // hidden and the sync layout is initialised. Otherwise the sync layout is hidden and
        // editing is offered.
        if (isStartFromAcitivty) {
            mediaedit.setVisibility(View.GONE);
            downlaodcontainer.setVisibility(View.VISIBLE);
            l_synchronizationFileLayout.initData(false);
        } else {
            mediaedit.setVisibility(View.VISIBLE);
            downlaodcontainer.setVisibility(View.GONE);
            l_synchronizationFileLayout.setVisibility(View.GONE);
        }
        mediaPagerAdapter.setData(mediaPathList);
        // Autoplay is not started here; the flag defers it to the first onPageScrolled callback,
        // which calls playFirstVideo.
        if (currentAlbumItem.isVideo()) {
            fistInIsVideoNeePlay = true;
        }
        // updateUI is called directly because ViewPager does not report onPageSelected when the
        // requested item equals its current one, for example when position 0 is opened.
        updateUI(currentAlbumItem);
        viewPager.setCurrentItem(clickPosition);
        // The bars start visible and hide after five seconds unless an interaction restarts the
        // timer.
        mHandler.sendEmptyMessageDelayed(msg_set_title_and_operation_view_gone, 5000);
        EventBus.getDefault().register(this);
    }


    /**
     * 加载数据
     */
    private boolean initData() {
        // The vibrator is fetched before any early return, so onDestroy can cancel it even when
        // loading fails.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return false;
        }
        // Bundle.getInt returns 0 when the key is absent, so a missing "position" opens the first
        // item.
        clickPosition = bundle.getInt("position");
        currentLocation = bundle.getString("currentLocation");
        isStartFromAcitivty = bundle.getBoolean("isStartFromAcitivty");
        currentPosition = clickPosition;
        ArrayList<AlbumItem> itemlist = null;
        // Any location other than the Local name, including a null extra, reads the Yuntai list.
        if (UtilFunction.MediaLocation.Local.name().equals(currentLocation)) {
            itemlist = MediaFileUtils.getInstance().getLocalfileInfoloList();
        } else {
            itemlist = MediaFileUtils.getInstance().getYuntaifileInfoList();
        }
        if (itemlist == null) {
            return false;
        }
        if (itemlist.size() < 1) {
            return false;
        }
        // addAll copies the references into this activity's list, so removing items after a delete
        // leaves the singleton's list unchanged.
        mediaPathList.addAll(itemlist);
        // Example: with 3 items, positions 0 to 2 pass and position 3 makes loading fail.
        if (mediaPathList.size() <= clickPosition) {
            return false;
        }
        currentAlbumItem = mediaPathList.get(clickPosition);
        return true;
    }


    /**
     * Receives AlbumItem objects posted on EventBus during downloads, delivered on the main
     * thread, and reacts only to the one equal to the item on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dowloadUpdateUI(AlbumItem albumItem) {
        if (albumItem == null) {
            return;
        }
        if (albumItem.equals(currentAlbumItem)) {
            // "over" marks the displayed object as downloaded and local, so later updateUI calls,
            // which read currentAlbumItem, show the done icon.
            if ("over".equals(albumItem.getDownloadStatus())) {
                currentAlbumItem.setDownloadStatus("over");
                currentAlbumItem.setExistLocal(true);
                download.setClickable(false);
                download.setVisibility(View.VISIBLE);
                download.setBackgroundResource(R.mipmap.icon_havedownload_albumview_c);
                mWaveView.setVisibility(View.GONE);
                mWaveViewText.setVisibility(View.GONE);
            } else if ("error".equals(albumItem.getDownloadStatus()) || "download_no_memory".equals(albumItem.getDownloadStatus())) {
                // For "error" or "download_no_memory" the status is copied and the button is
                // re-enabled so the user can retry.
                currentAlbumItem.setDownloadStatus(albumItem.getDownloadStatus());
                currentAlbumItem.setExistLocal(false);
                download.setClickable(true);
                download.setVisibility(View.VISIBLE);
                download.setBackgroundResource(R.mipmap.icon_download_albumview_c);
                mWaveView.setVisibility(View.GONE);
                mWaveViewText.setVisibility(View.GONE);
            } else {
                long totalSize = albumItem.getContentLength();
                long retreSize = albumItem.getDownloadLength();
                // A zero content length means no total is known yet; the button stays visible and
                // the division below is skipped.
                if (totalSize == 0) {
                    download.setVisibility(View.VISIBLE);
                    mWaveView.setVisibility(View.GONE);
                    mWaveViewText.setVisibility(View.GONE);
                } else {
                    download.setVisibility(View.GONE);
                    mWaveView.setVisibility(View.VISIBLE);
                    mWaveViewText.setVisibility(View.VISIBLE);
                    // Example: 3000 of 12000 bytes gives a level of 0.25 and, through long
                    // arithmetic, 3000*100/12000 = "25%".
                    mWaveView.setWaterLevelRatio(retreSize * 1.0f / totalSize * 1.0f);
                    mWaveViewText.setText(retreSize * 100 / totalSize + "%");
                }
            }
        }
    }

    /**
     * Reacts to app-wide actions relayed over EventBus; actions other than the three below are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void broadcastAction(BroadcastActionEvent broadcastActionEvent) {
        String action = broadcastActionEvent.getAction();
        if (action == null) {
            return;
        }
        // Losing Wi-Fi closes the viewer only in the download-capable mode.
        if (action.equals("action_wifi_dissconnect")) {
            if (isStartFromAcitivty) {
                finish();
            }
        } else if (action.equals("action_sp_push_sd_hint_id")) {
            int param1 = broadcastActionEvent.getAnInt1();
            // Closes only when the event's first integer is 257, the launch is download-capable
            // and the viewer shows the Yuntai list.
            if (isStartFromAcitivty && param1 == 257) {
                if (UtilFunction.MediaLocation.Yuntai.name().equals(currentLocation)) {
                    finish();
                }
            }
        } else if (action.equals("action_yuntai_download_ui_change")) {
            // In download-capable mode the event's counts and flag go to the sync layout;
            // otherwise it receives zeros and true.
            if (isStartFromAcitivty) {
                l_synchronizationFileLayout.dowloadUpdateUI(broadcastActionEvent.getAnInt1(), broadcastActionEvent.getAnInt2(), broadcastActionEvent.isaBoolean(), false);
            } else {
                l_synchronizationFileLayout.dowloadUpdateUI(0, 0, true, false);
            }
        }
    }


    /**
     * Stops the current page's player and drops pending hide messages so no queued message touches
     * views after destruction, then leaves EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseVideo();

        vibrator.cancel();
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds all views and listeners and creates the adapter; data is not yet loaded when this
     * runs.
     */
    private void initView() {
        viewPager = findViewById(R.id.view_pager);
        toptitle = findViewById(R.id.toptitle);
        l_synchronizationFileLayout = findViewById(R.id.l_synchronizationFileLayout);
        back_media_view = findViewById(R.id.back_media_view);
        back_media_view.setOnClickListener(this);
        media_list_location = findViewById(R.id.media_list_location);
        operation_view = findViewById(R.id.operation_view);
        message = findViewById(R.id.message);
        message.setOnClickListener(this);
        downlaodcontainer = findViewById(R.id.downlaodcontainer);
        download = findViewById(R.id.download);
        download.setOnClickListener(this);
        mediaedit = findViewById(R.id.mediaedit);
        mediaedit.setOnClickListener(this);
        mWaveView = findViewById(R.id.mWaveView);
        mWaveViewText = findViewById(R.id.mWaveViewText);
        // The circular wave shows download progress in the button's place; updateUI and
        // dowloadUpdateUI switch between the wave and the button.
        mWaveView.setShapeType(WaveView.ShapeType.CIRCLE);
        mWaveView.setShowBehindLine(false);
        mWaveView.setWaveColor(
                Color.parseColor("#F6544D"),
                Color.parseColor("#F6544D"));
        // The wave animation starts here and keeps running; only the view's visibility changes
        // later.
        mWaveHelper = new WaveHelper(mWaveView);
        mWaveHelper.start();
        delect = findViewById(R.id.delect);
        delect.setOnClickListener(this);
        picture_details_view = findViewById(R.id.picture_details_view);
        picture_details_view.setOnClickListener(this);

        picture_resolution = findViewById(R.id.picture_resolution);
        picture_size = findViewById(R.id.picture_size);
        picture_format = findViewById(R.id.picture_format);
        picture_data = findViewById(R.id.picture_data);
        picture_iso = findViewById(R.id.picture_iso);
        picture_focus = findViewById(R.id.picture_focus);
        picture_mm = findViewById(R.id.picture_mm);
        picture_s = findViewById(R.id.picture_s);
        video_details_view = findViewById(R.id.video_details_view);
        video_details_view.setOnClickListener(this);
        video_resolution = findViewById(R.id.video_resolution);
        video_fps = findViewById(R.id.video_fps);
        // The fps field stays invisible even though initVideoDetails writes placeholder text into
        // it.
        video_fps.setVisibility(View.INVISIBLE);
        video_size = findViewById(R.id.video_size);
        video_format = findViewById(R.id.video_format);
        video_duration = findViewById(R.id.video_duration);
        video_data = findViewById(R.id.video_data);
        // Both blur panels get the window background and the root layout as blur source and a
        // translucent grey overlay.
        Drawable backgroundDrawable = getWindow().getDecorView().getBackground();
        whole_view = findViewById(R.id.whole_view);
        video_details_view.setFrameClearDrawable(backgroundDrawable);
        video_details_view.setOverlayColor(Color.parseColor("#665e5959"));
        video_details_view.setRootView(whole_view);
        picture_details_view.setFrameClearDrawable(backgroundDrawable);
        picture_details_view.setOverlayColor(Color.parseColor("#665e5959"));
        picture_details_view.setRootView(whole_view);

        delectordownloadlayout = findViewById(R.id.delectordownloadlayout);
        //          点击删除文件
        delectview = findViewById(R.id.delectview);
        delect_file = findViewById(R.id.delect_file);
        cancle_delect = findViewById(R.id.cancle_delect);
        downlaodview = findViewById(R.id.downlaodview);
        sure_download = findViewById(R.id.sure_download);
        cancal_download = findViewById(R.id.cancal_download);

        // Registering the overlay itself lets a tap outside the confirmation panel close it.
        delectordownloadlayout.setOnClickListener(this);
        delect_file.setOnClickListener(this);
        cancle_delect.setOnClickListener(this);
        sure_download.setOnClickListener(this);
        cancal_download.setOnClickListener(this);

        if (mediaPathList == null) {
            mediaPathList = new ArrayList<>();
        }
        // The adapter starts with the same list instance that initData later fills.
        mediaPagerAdapter = new MediaPagerAdapter(this, MediaActivity.this, mediaPathList);
        viewPager.setAdapter(mediaPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPageChangeListener());
        // Page callbacks from the adapter route thumbnail taps to itemClick and video state
        // changes to the bar and timer logic.
        mediaPagerAdapter.setOnItemClick(new MediaPagerAdapter.OnPlayViewListener() {
            @Override
            public void pictureThumbnailClick() {
                itemClick();
            }

            @Override
            public void videoThumbnailClick() {
                itemClick();
            }

            // A tap on the play control while playing shows the bars with a fresh timer; while
            // paused, it either closes an open video panel or toggles the bars. A tap elsewhere
            // hides the bars, unless the video panel is open and isNeedSetVideoDetailView is
            // false.
            @Override
            public void videoViewClick(boolean isPlaying, boolean isClickPlayImage, boolean isNeedSetVideoDetailView) {
                if (isClickPlayImage) {
                    if (isPlaying) {
                        if (isNeedSetVideoDetailView) {
                            if (video_details_view.getVisibility() == View.VISIBLE) {
                                setDetailsViewAnimation(MediaActivity.this, video_details_view, false);
                            }
                        }
                        toptitle.setVisibility(View.VISIBLE);
                        operation_view.setVisibility(View.VISIBLE);
                        mHandler.removeMessages(msg_set_title_and_operation_view_gone);
                        mHandler.sendEmptyMessageDelayed(msg_set_title_and_operation_view_gone, 5000);
                    } else {
                        if (isNeedSetVideoDetailView) {
                            if (video_details_view.getVisibility() == View.VISIBLE) {
                                setDetailsViewAnimation(MediaActivity.this, video_details_view, false);
                                return;
                            }
                        }
                        itemClick();
                    }
                } else {
                    if (video_details_view.getVisibility() == View.VISIBLE) {
                        if (isNeedSetVideoDetailView) {
                            setDetailsViewAnimation(MediaActivity.this, video_details_view, false);
                        } else {
                            return;
                        }
                    }
                    toptitle.setVisibility(View.GONE);
                    operation_view.setVisibility(View.GONE);
                }

            }

            @Override
            public void videoStartPlay() {
                if (video_details_view.getVisibility() == View.VISIBLE) {
                    setDetailsViewAnimation(MediaActivity.this, video_details_view, false);
                }
            }

            // At the end of playback the player is stopped; an ordinary pause brings the bars back
            // with a fresh timer.
            @Override
            public void videoPausePlay(CustomIjkPlayView customIjkPlayView, boolean isEndPlay) {
                if (isEndPlay) {
                    customIjkPlayView.stoptPlay();
                } else {
                    operation_view.setVisibility(View.VISIBLE);
                    toptitle.setVisibility(View.VISIBLE);
                    mHandler.removeMessages(msg_set_title_and_operation_view_gone);
                    mHandler.sendEmptyMessageDelayed(msg_set_title_and_operation_view_gone, 5000);
                }
            }

            @Override
            public void videoResumePlay() {

            }

            @Override
            public void videoPlayComplete() {
                operation_view.setVisibility(View.VISIBLE);
                toptitle.setVisibility(View.VISIBLE);
                mHandler.removeMessages(msg_set_title_and_operation_view_gone);
                mHandler.sendEmptyMessageDelayed(msg_set_title_and_operation_view_gone, 5000);
            }
        });
    }

    /**
     * Handles a tap on a page. An open details panel is closed first, with the timer restarted if
     * the bars are showing; otherwise the bars toggle, and showing them starts a new five-second
     * timer.
     */
    private void itemClick() {
        if (video_details_view.getVisibility() == View.VISIBLE) {
            setDetailsViewAnimation(MediaActivity.this, video_details_view, false);
            if (toptitle.getVisibility() == View.VISIBLE) {
                mHandler.removeMessages(msg_set_title_and_operation_view_gone);
                mHandler.sendEmptyMessageDelayed(msg_set_title_and_operation_view_gone, 5000);
            }
            return;
        }
        if (picture_details_view.getVisibility() == View.VISIBLE) {
            setDetailsViewAnimation(MediaActivity.this, picture_details_view, false);
            if (toptitle.getVisibility() == View.VISIBLE) {
                mHandler.removeMessages(msg_set_title_and_operation_view_gone);
                mHandler.sendEmptyMessageDelayed(msg_set_title_and_operation_view_gone, 5000);
            }
            return;
        }
        if (toptitle.getVisibility() == View.VISIBLE) {
            toptitle.setVisibility(View.GONE);
            operation_view.setVisibility(View.GONE);
        } else {
            toptitle.setVisibility(View.VISIBLE);
            operation_view.setVisibility(View.VISIBLE);
            mHandler.removeMessages(msg_set_title_and_operation_view_gone);
            mHandler.sendEmptyMessageDelayed(msg_set_title_and_operation_view_gone, 5000);
        }
    }

    /**
     * Playback follows the activity lifecycle, but only when the current item is a video.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeVideo();
    }

    /**
     * Hides the bars at once through the handler, unless a panel is open, then starts the player
     * in the adapter's current page; it returns quietly when there is no page or no player.
     */
    private void playFirstVideo() {

        mHandler.sendEmptyMessage(msg_set_title_and_operation_view_gone);
        View itemView = mediaPagerAdapter.getmCurrentView();
        if (itemView == null) {
            return;
        }
        CustomIjkPlayView customIjkPlayView = itemView.findViewById(R.id.playerview);
        if (customIjkPlayView == null) {
            return;
        } else {
            customIjkPlayView.startPlay(true);
        }
    }

    /**
     * Stops the player in the adapter's current page when it has a play URL, hiding the thumbnail
     * layout first.
     */
    private void releaseVideo() {
        View itemView = mediaPagerAdapter.getmCurrentView();
        if (itemView == null) {
            return;
        }
        CustomIjkPlayView customIjkPlayView = itemView.findViewById(R.id.playerview);
        if (customIjkPlayView.getPlayUrl() != null) {
            View thumbnailImageLayout = itemView.findViewById(R.id.thumbnailImageLayout);
            thumbnailImageLayout.setVisibility(View.GONE);
            customIjkPlayView.stoptPlay();
        }
    }

    private void pauseVideo() {
        if (currentAlbumItem.isVideo()) {
            View itemView = mediaPagerAdapter.getmCurrentView();
            if (itemView == null) {
                return;
            }
            CustomIjkPlayView customIjkPlayView = itemView.findViewById(R.id.playerview);
            customIjkPlayView.pausePlay(false);
        }
    }

    private void resumeVideo() {
        if (currentAlbumItem.isVideo()) {
            View itemView = mediaPagerAdapter.getmCurrentView();
            if (itemView == null) {
                return;
            }
            CustomIjkPlayView customIjkPlayView = itemView.findViewById(R.id.playerview);
            customIjkPlayView.resumePlay();
        }
    }

    /**
     * Every handler that opens or reads something restarts the five-second hide timer so the bars
     * stay while the user acts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_media_view:
                finish();
                break;
            case R.id.message:
                mHandler.removeMessages(msg_set_title_and_operation_view_gone);
                mHandler.sendEmptyMessageDelayed(msg_set_title_and_operation_view_gone, 5000);
                // Toggles details: if either panel is open it is closed, otherwise the panel
                // matching the item type is opened.
                if (video_details_view.getVisibility() == View.VISIBLE || picture_details_view.getVisibility() == View.VISIBLE) {
                    if (video_details_view.getVisibility() == View.VISIBLE) {
                        setDetailsViewAnimation(MediaActivity.this, video_details_view, false);
                    }
                    if (picture_details_view.getVisibility() == View.VISIBLE) {
                        setDetailsViewAnimation(MediaActivity.this, picture_details_view, false);
                    }
                } else {
                    if (currentAlbumItem.isVideo()) {
                        setDetailsViewAnimation(MediaActivity.this, video_details_view, true);
                    } else {
                        setDetailsViewAnimation(MediaActivity.this, picture_details_view, true);
                    }
                }
                break;

            case R.id.download:
                mHandler.removeMessages(msg_set_title_and_operation_view_gone);
                mHandler.sendEmptyMessageDelayed(msg_set_title_and_operation_view_gone, 5000);
                // The overlay has to be visible before the panel animates in; it is hidden again
                // when the zoom-out animation ends.
                delectordownloadlayout.setVisibility(View.VISIBLE);
                setDelectDownloadViewAnimation(MediaActivity.this, downlaodview, true);
                break;
            case R.id.sure_download:
                setDelectDownloadViewAnimation(MediaActivity.this, downlaodview, false);
                // The status is marked "waiting" on the UI thread before the download starts.
                currentAlbumItem.setDownloadStatus("waiting");
                // The download and the seek-bar update run on a new thread, off the main thread;
                // progress returns through dowloadUpdateUI.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaFileUtils.getInstance().download(currentAlbumItem);
                        MediaFileUtils.getInstance().changeDowloadSeekBarUI(true);
                    }
                }).start();
                // The button is disabled at once and shows the done icon until dowloadUpdateUI
                // reports an outcome.
                download.setClickable(false);
                download.setBackgroundResource(R.mipmap.icon_havedownload_albumview_c);
                break;

            case R.id.cancal_download:
                // Cancelling re-enables the button and closes the download panel.
                download.setClickable(true);
                setDelectDownloadViewAnimation(MediaActivity.this, downlaodview, false);
                break;

            case R.id.delect:
                mHandler.removeMessages(msg_set_title_and_operation_view_gone);
                mHandler.sendEmptyMessageDelayed(msg_set_title_and_operation_view_gone, 5000);
                // After the timer restart, a null item stops the delete flow before any feedback
                // is given.
                if (currentAlbumItem == null) {
                    return;
                }
                if (vibrator != null) {
                    // On Android O and later a 100 ms one-shot effect at default amplitude is
                    // used; older releases play the pattern field once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(pattern, -1);
                    }
                }
                delectordownloadlayout.setVisibility(View.VISIBLE);
                setDelectDownloadViewAnimation(MediaActivity.this, delectview, true);
                break;

            case R.id.delect_file:
                setDelectDownloadViewAnimation(MediaActivity.this, delectview, false);
                // The old task reference is dropped because an AsyncTask instance cannot run
                // twice.
                if (myDelectFileAsyncTask != null) {
                    myDelectFileAsyncTask = null;
                }
                // The Yuntai location uses the remote delete; any other location deletes the local
                // file.
                if (UtilFunction.MediaLocation.Yuntai.name().equals(currentLocation)) {
                    myDelectFileAsyncTask = new MyDelectFileAsyncTask(delect_yuntai_tpye);
                } else {
                    myDelectFileAsyncTask = new MyDelectFileAsyncTask(delect_local_tpye);
                }
                myDelectFileAsyncTask.execute();

                break;

            case R.id.cancle_delect:
                setDelectDownloadViewAnimation(MediaActivity.this, delectview, false);
                break;

            // A tap on the overlay closes whichever confirmation panel is open.
            case R.id.delectordownloadlayout:
                if (delectview.getVisibility() == View.VISIBLE) {
                    setDelectDownloadViewAnimation(MediaActivity.this, delectview, false);
                }
                if (downlaodview.getVisibility() == View.VISIBLE) {
                    setDelectDownloadViewAnimation(MediaActivity.this, downlaodview, false);
                }
                break;

            // Taps on an open details panel only restart the timer, so the bars do not vanish
            // while it is being read.
            case R.id.picture_details_view:
            case R.id.video_details_view:
                mHandler.removeMessages(msg_set_title_and_operation_view_gone);
                mHandler.sendEmptyMessageDelayed(msg_set_title_and_operation_view_gone, 5000);
                break;
            case R.id.mediaedit:
                mediaEdit(currentAlbumItem);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the current file to another app. A content URI is built through FileProvider, a
     * close-Wi-Fi broadcast is sent, and an explicit component is launched with
     * ACTION_SEND_MULTIPLE and read permission granted.
     */
    private void mediaEdit(AlbumItem currentAlbumItem) {
        if (currentAlbumItem == null) {
            return;
        }
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            // If getUriForFile throws, for example when the path is outside the provider's
            // configured roots, the broadcast and launch are skipped and the fallback runs.
            uris.add(FileProvider.getUriForFile(this, "com.brilevex.Vmate.fileProvider", new File(currentAlbumItem.getFilePath())));
            // The broadcast is sent before startActivity, so it goes out even when the launch then
            // fails.
            sendBroadcast(new Intent("action_user_request_close_wifi"));
            String action = Intent.ACTION_SEND_MULTIPLE;
            ComponentName componentName = new ComponentName("com.frontrow.vlog", "com.frontrow.vlog.ui.main.MainActivity");
            Intent intent = new Intent(action);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setComponent(componentName);
            startActivity(intent);
        } catch (Exception exception) {
            // On any failure, including the target activity not being installed, a web page is
            // opened with ACTION_VIEW instead; errors from that attempt are swallowed.
            exception.printStackTrace();
            try {
                Uri uri = Uri.parse("https://vlognow.me/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Leaves a dialog that is already showing in place; otherwise it replaces executingDialog with
     * a new instance, which onPostExecute dismisses if it is showing.
     */
    protected void showDelectingDialog() {
        if (executingDialog != null) {
            if (executingDialog.isShowing()) {
                return;
            }
        }
        executingDialog = new DelectExecutingDialog(this, R.style.NoDialogTitlAndTransparent);
    }

    /**
     * 根据当前的对象更新UI
     *
     * @param currentAlbumItem
     */
    private void updateUI(AlbumItem currentAlbumItem) {
        // Makes the given item current and redraws the counter, the download controls and the
        // details for it.
        if (currentAlbumItem == null) {
            return;
        }
        this.currentAlbumItem = currentAlbumItem;
        if (mediaPathList != null) {
            // Evaluated left to right, so currentPosition 0 with 5 items gives 0+1 = 1 and then
            // "1/5".
            media_list_location.setText(currentPosition + 1 + "/" + mediaPathList.size());
        }
        // Open panels are closed so the previous item's details are not shown for the new one.
        if (video_details_view.getVisibility() == View.VISIBLE) {
            setDetailsViewAnimation(MediaActivity.this, video_details_view, false);
        }
        if (picture_details_view.getVisibility() == View.VISIBLE) {
            setDetailsViewAnimation(MediaActivity.this, picture_details_view, false);
        }
        // Local files cannot be downloaded, so the button shows the done icon and ignores taps.
        if (UtilFunction.MediaLocation.Local.name().equals(currentLocation)) {
            download.setClickable(false);
            download.setBackgroundResource(R.mipmap.icon_havedownload_albumview_c);
            download.setVisibility(View.VISIBLE);
            mWaveView.setVisibility(View.GONE);
            mWaveViewText.setVisibility(View.GONE);
        } else {
            // A Yuntai item in the wait or download queue shows the disabled button or the
            // progress wave, using the same lengths as dowloadUpdateUI.
            if (MediaFileUtils.getInstance().inWaitQueus(currentAlbumItem) || MediaFileUtils.getInstance().inDownloadQueue(currentAlbumItem)) {
                long totalSize = currentAlbumItem.getContentLength();
                long retreSize = currentAlbumItem.getDownloadLength();
                download.setClickable(false);
                download.setBackgroundResource(R.mipmap.icon_havedownload_albumview_c);
                // Example: 0 bytes total keeps the button visible; 512 of 1024 shows the wave at
                // 0.5 and "50%".
                if (totalSize == 0) {
                    download.setVisibility(View.VISIBLE);
                    mWaveView.setVisibility(View.GONE);
                    mWaveViewText.setVisibility(View.GONE);
                } else {
                    download.setVisibility(View.GONE);
                    mWaveView.setVisibility(View.VISIBLE);
                    mWaveViewText.setVisibility(View.VISIBLE);
                    mWaveView.setWaterLevelRatio(retreSize * 1.0f / totalSize * 1.0f);
                    mWaveViewText.setText(retreSize * 100 / totalSize + "%");
                }
            } else {
                download.setClickable(true);
                download.setBackgroundResource(R.mipmap.icon_download_albumview_c);
                download.setVisibility(View.VISIBLE);
                mWaveView.setVisibility(View.GONE);
                mWaveViewText.setVisibility(View.GONE);
            }
            // An item already on the device overrides the queue branches with the done state.
            if (currentAlbumItem.isExistLocal()) {
                download.setClickable(false);
                download.setBackgroundResource(R.mipmap.icon_havedownload_albumview_c);
                mWaveView.setVisibility(View.GONE);
                mWaveViewText.setVisibility(View.GONE);
            }
        }
        // Only the panel matching the item type is refilled; the other keeps its old text while
        // hidden.
        if (currentAlbumItem.isVideo()) {
            initVideoDetails(currentAlbumItem);
        } else {
            initPictureDetails(currentAlbumItem);
        }
    }

    /**
     * Fills the video panel; the date is formatted as yyyy-MM-dd.
     */
    private void initVideoDetails(AlbumItem albumItem) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String datestr = simpleDateFormat.format(albumItem.getLastModifiedTime());
        String mediaWidth = albumItem.getMediaWidth();
        String mediaHeight = albumItem.getMediaHeight();
        // A null width or "-1" shows "unknown size"; otherwise "width x height".
        if (mediaWidth == null || mediaWidth.equals("-1")) {
            video_resolution.setText("unknown size");
        } else {
            video_resolution.setText(mediaWidth + " x " + mediaHeight);
        }
        video_fps.setText("fps:XX");
        video_size.setText(UtilFunction.formatFileSize(albumItem.getContentLength()));
        video_format.setText(albumItem.getMediaFormat());
        String videoDuration = albumItem.getVideoDuration();
        // A null duration shows "00:00". A non-null value must be an integer string, because
        // Integer.parseInt throws NumberFormatException on anything else.
        if (videoDuration == null) {
            video_duration.setText("00:00");
        } else {
            video_duration.setText(UtilFunction.formatetime(Integer.parseInt(videoDuration)));
        }
        video_data.setText(datestr);
    }

    /**
     * Fills the picture panel with the same date and resolution rules as the video panel.
     */
    private void initPictureDetails(AlbumItem albumItem) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String datestr = simpleDateFormat.format(albumItem.getLastModifiedTime());
        String mediaWidth = albumItem.getMediaWidth();
        String mediaHeight = albumItem.getMediaHeight();
        if (mediaWidth == null || mediaWidth.equals("-1")) {
            picture_resolution.setText("unknown size");
        } else {
            picture_resolution.setText(mediaWidth + " x " + mediaHeight);
        }
        picture_size.setText(UtilFunction.formatFileSize(albumItem.getContentLength()));
        picture_format.setText(albumItem.getMediaFormat());
        picture_data.setText(datestr);


        // ISO, focus, focal length and shutter fields are set to the fixed text "-1".
        picture_iso.setText("-1");
        picture_focus.setText("-1");
        picture_mm.setText("-1");
        picture_s.setText("-1");
    }

    /**
     * Zooms a details panel in or out. The visibility is set right after the animation starts, so
     * a panel marked GONE still plays its zoom-out.
     */
    private void setDetailsViewAnimation(Context context, final BackGroundBlurView view, boolean visibleState) {
        if (context == null) {
            return;
        }
        if (view == null) {
            return;
        }
        // Both panels are flagged as animating, and each listener below clears the flag on the
        // view it animates.
        picture_details_view.setAnimationDoing(true);
        video_details_view.setAnimationDoing(true);
        if (visibleState) {
            Animation mAimation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
            // Duration 350 ms with repeat count 1 is set in code on top of the loaded resource.
            mAimation.setDuration(350);
            mAimation.setRepeatCount(1);
            mAimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setAnimationDoing(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(mAimation);
            // The panel is made visible immediately so the zoom-in draws it.
            view.setVisibility(View.VISIBLE);
        } else {
            Animation mAimation = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
            mAimation.setDuration(350);
            mAimation.setRepeatCount(1);
            mAimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setAnimationDoing(false);
                    // Closing the video panel restarts the hide timer once the animation ends;
                    // closing the picture panel does not.
                    if (view.getId() == R.id.video_details_view) {
                        mHandler.removeMessages(msg_set_title_and_operation_view_gone);
                        mHandler.sendEmptyMessageDelayed(msg_set_title_and_operation_view_gone, 5000);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(mAimation);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Animates a confirmation panel at the centre; also marks both details panels as animating.
     */
    private void setDelectDownloadViewAnimation(Context context, View targetview, boolean visibleState) {
        if (context == null) {
            return;
        }
        if (targetview == null) {
            return;
        }
        picture_details_view.setAnimationDoing(true);
        video_details_view.setAnimationDoing(true);
        if (visibleState) {
            // The panel is shown before zooming in so the animation has something to draw.
            targetview.setVisibility(View.VISIBLE);
            Animation mAimation = AnimationUtils.loadAnimation(context, R.anim.zoom_centre_in);
            mAimation.setDuration(350);
            mAimation.setRepeatCount(1);
            targetview.startAnimation(mAimation);
        } else {
            // On hide the panel is marked GONE at once while the zoom-out plays; the overlay is
            // hidden only when the animation ends.
            Animation mAimation = AnimationUtils.loadAnimation(context, R.anim.zoom_centre_out);
            mAimation.setDuration(350);
            mAimation.setRepeatCount(1);
            mAimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the overlay here keeps it covering the screen until the panel has
                    // finished shrinking.
                    if (delectordownloadlayout != null) {
                        delectordownloadlayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            targetview.startAnimation(mAimation);
            targetview.setVisibility(View.GONE);
        }
    }


    /**
     * Tracks paging to keep currentPosition, the on-screen item and video playback in step with
     * the ViewPager.
     */
    private final class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // The first scroll callback after launch starts the opening video instead of the
            // release logic.
            if (fistInIsVideoNeePlay) {
                fistInIsVideoNeePlay = false;
                playFirstVideo();
            } else {
                // isreset is set again on every page select, settle and idle. The previous page's
                // video is released once per reset, as soon as the scroll passes the midpoint.
                // Moving toward the next page reports position == currentPosition with offset
                // growing to 1. Moving toward the previous page reports position ==
                // currentPosition - 1 with offset falling to 0.
                if (isreset) {
                    // Example with currentPosition 4: swiping forward reports position 4 and
                    // releases at offset 0.6; swiping back reports position 3 and releases at
                    // offset 0.4.
                    if (position == currentPosition) {
                        if (positionOffset >= 0.5f) {
                            releaseVideo();
                            isreset = false;
                        }
                    } else if (position == currentPosition - 1) {
                        if (positionOffset <= 0.5f) {
                            releaseVideo();
                            isreset = false;
                        }
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Arms the one-time release, records the index and redraws the new item.
            isreset = true;
            // The ViewPager's tag carries the selected index for code that reads it from the view.
            viewPager.setTag(position);
            currentPosition = position;
            if (mediaPathList == null) {
                return;
            }
            // Guards against an index past the list, for example after the adapter shrinks.
            if (position >= mediaPathList.size()) {
                return;
            }
            updateUI(mediaPathList.get(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // On idle the release is re-armed, and the hide timer is rescheduled if the bars
                // are visible.
                case ViewPager.SCROLL_STATE_IDLE: {
                    isreset = true;
                    if (toptitle.getVisibility() == View.VISIBLE) {
                        mHandler.sendEmptyMessageDelayed(msg_set_title_and_operation_view_gone, 5000);
                    }
                    break;
                }
                // Starting a drag cancels the pending hide so the bars stay while swiping.
                case ViewPager.SCROLL_STATE_DRAGGING:
                    mHandler.removeMessages(msg_set_title_and_operation_view_gone);
                    break;
                case ViewPager.SCROLL_STATE_SETTLING: {
                    isreset = true;
                    break;
                }
            }
        }
    }

    /**
     * Deletes one item off the UI thread and then rebuilds the pager from the activity's list.
     */
    private class MyDelectFileAsyncTask extends AsyncTask {
        private int delectType;
        private boolean delectSucceed;
        private AlbumItem delectItem;


        public MyDelectFileAsyncTask(int delectType) {
            this.delectType = delectType;
            delectSucceed = false;
            // The target is captured when the task is created, so swiping during the delete does
            // not change which item is removed.
            delectItem = currentAlbumItem;
        }

        /**
         * Runs on the UI thread before the background work and sets up the executing dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDelectingDialog();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            switch (delectType) {
                case delect_local_tpye:
                    // This runs on a worker thread. A successful delete is recorded here, and
                    // onPostExecute removes the item from this activity's own copy of the list.
                    if (MediaFileUtils.getInstance().deleteLocalFile(delectItem)) {
                        delectSucceed = true;
                    }
                    break;
                case delect_yuntai_tpye:
                    if (MediaFileUtils.getInstance().delectYuntaiFile(delectItem)) {
                        delectSucceed = true;
                    }
                    break;
            }
            return null;
        }

        /**
         * Runs on the UI thread. It dismisses the dialog, then either shows a failure toast or
         * removes the item.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (executingDialog != null) {
                if (executingDialog.isShowing()) {
                    executingDialog.dismiss();
                }
            }
            // A failed delete keeps the list unchanged, but the event below and the refresh still
            // run.
            if (!delectSucceed) {
                UtilFunction.showToast(getResources().getString(R.string.m_delect_faild), MediaActivity.this);
            } else {
                mediaPathList.remove(delectItem);
            }
            // Subscribers are told about both success and failure through one
            // DelectAlbumItemEvent.
            EventBus.getDefault().post(new DelectAlbumItemEvent(delectItem, delectSucceed));
            mediaPagerAdapter.setData(mediaPathList);
            // Deleting the last remaining item closes the viewer.
            if (mediaPathList.size() < 1) {
                finish();
                return;
            }
            // Example: with 3 items at index 2, deleting the last leaves 2 items, so the index is
            // clamped to 1.
            if (currentPosition > mediaPathList.size() - 1) {
                currentPosition = mediaPathList.size() - 1;
            }
            // After the clamp the index is already in range, so the modulo returns it unchanged;
            // deleting a middle item shows the one that moved into its slot.
            updateUI(mediaPathList.get(currentPosition % mediaPathList.size()));
        }
    }
}
