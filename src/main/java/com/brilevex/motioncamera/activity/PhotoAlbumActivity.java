/*
 * Shows a media album with two libraries: files on the remote device (the "Yuntai" list) and files
 * stored on the phone (the "Local" list). The activity lets the user switch between them,
 * multi-select items, download device files and delete files. onCreate asks for the Wi-Fi channel
 * if needed, registers with EventBus and calls loadData. Results from MediaFileUtils then arrive
 * as EventBus posts on the main thread: action strings, pages of items, delete results and
 * download progress. Every handler reads currentLocation to pick which list to change and redraw,
 * while selectfilelist and SelectSatatu track the shared selection state.
 */
package com.brilevex.motioncamera.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevex.common.activity.BaseActivity;
import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.utils.Log;
import com.brilevex.common.view.MyStickyGridHeadersGridView;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.adapter.AlbumAdapter;
import com.brilevex.motioncamera.communication.MediaFileUtils;
import com.brilevex.motioncamera.communication.NetworkSwitcher;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.DelectAlbumItemEvent;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.NetworkSwitcherEvent;
import com.brilevex.motioncamera.dialog.DelectExecutingDialog;
import com.brilevex.motioncamera.dialog.NullDialog;
import com.brilevex.motioncamera.layout.layout_land.L_SynchronizationFileLayout;
import com.brilevex.motioncamera.parameter.AlbumItem;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.LoadingView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener itself, so every button and overlay wired up in initView is
 * routed through the single onClick id switch.
 */
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Grid with section headers; its rows come from albumAdapter, which is refilled through
     * setData with whichever list is on screen.
     */
    private MyStickyGridHeadersGridView ablumgridview;
    private AlbumAdapter albumAdapter;
    /**
     * Time of the last accepted grid tap. mOnItemClick uses it to drop taps that come less than
     * 200 ms after it.
     */
    private long clickTime;
    /**
     * True while multi-select mode is on. It is handed to the adapter on each setData, and
     * setlectAlbum and localFileLoadComplete set it back to false.
     */
    private boolean SelectSatatu;

    private ImageView back_camera_view;
    private TextView sdcardlibrary, locallibrary, selectall_text;
    private TextView select_view;
    /**
     * Items the user has picked in the visible library. They are the same AlbumItem objects held
     * in the two lists, so their setSelect flags are what the grid draws.
     */
    private ArrayList<AlbumItem> selectfilelist = new ArrayList<>();

    private View downlaod, selectall, delect;
    private View top_title;
    private View bottom_title;
    /**
     * Library currently shown; starts on the device library and decides which list every handler
     * below reads and redraws.
     */
    private UtilFunction.MediaLocation currentLocation = UtilFunction.MediaLocation.Yuntai;


    private View loadinglayout;
    private LoadingView loading;

    private Button delect_file, cancle_delect, sure_download, cancal_download;

    private View nomediaview;

    private View downlaodview, delectview;
    private View delectordownloadlayout;


    private Vibrator vibrator;
    /**
     * Wait-then-vibrate pattern used on devices below Android O; it is played once because the
     * repeat index passed is -1.
     */
    private long[] pattern = {1, 20};


    /**
     * Both codes run the same branch in handler. The timeout is armed 60 s after loading starts;
     * the "gone" code is sent 200 ms after data arrives.
     */
    private static final int msg_gone_load_dialog = 1;
    private static final int msg_load_dialog_time_out = 2;


    /**
     * The two libraries' items. loadData gives them new instances; after that they are cleared and
     * refilled in place, so the adapter and selection keep pointing at the same objects.
     */
    private ArrayList<AlbumItem> localfileInfolocation = new ArrayList<>();
    private ArrayList<AlbumItem> yuntaifileInfolocation = new ArrayList<>();
    private static final String TAG = "PhotoAlbumActivityaa";

    /**
     * Built with no Looper argument, so it runs on the thread that creates the activity (the main
     * thread) and may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msg_gone_load_dialog:
                case msg_load_dialog_time_out:
                    // Cancels whichever of the two messages is still pending, so a late timeout
                    // does not hide the overlay a second time.
                    handler.removeMessages(msg_gone_load_dialog);
                    handler.removeMessages(msg_load_dialog_time_out);
                    if (loadinglayout.getVisibility() == View.VISIBLE) {
                        loading.stop();
                        loadinglayout.setVisibility(View.GONE);
                    }

                    // The empty placeholder follows the list of the library currently shown, not
                    // the list that just finished loading.
                    if (currentLocation == UtilFunction.MediaLocation.Yuntai) {
                        if (yuntaifileInfolocation.size() > 0) {
                            nomediaview.setVisibility(View.GONE);
                        } else {
                            nomediaview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (localfileInfolocation.size() > 0) {
                            nomediaview.setVisibility(View.GONE);
                        } else {
                            nomediaview.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Kept so a new task can be started for each confirm tap; each AsyncTask instance can be
     * executed only once.
     */
    private DownloadFileAsyncTask downloadFileAsyncTask;
    private MyDelectFileAsyncTask myDelectFileAsyncTask;

    /**
     * Passed to MyDelectFileAsyncTask to choose between deleting phone files one at a time and
     * sending one batch request for device files.
     */
    private static final int delect_local_tpye = 2;
    private static final int delect_yuntai_tpye = 3;
    private DelectExecutingDialog executingDialog;

    /**
     * Busy dialog created while the select-all pass runs; dismissed at the end of that pass if it
     * is showing.
     */
    private NullDialog nullDialog;
    /**
     * Progress strip for device downloads; broadcastAction forwards download UI changes to it.
     */
    private L_SynchronizationFileLayout l_synchronizationFileLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before loadData, because loadData uses loadinglayout, loading and
        // albumAdapter. EventBus registration also comes before loadData, so events posted in
        // reply to the load calls reach this activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_photoalbumactivitylayout);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Asks NetworkSwitcher for the Wi-Fi network only when that channel is not already
        // available.
        if (!NetworkSwitcher.getInstance().isWifichannelAvailable()) {
            NetworkSwitcherEvent networkSwitcher = new NetworkSwitcherEvent();
            networkSwitcher.isWifi = true;
            NetworkSwitcher.getInstance().requestNetwork(networkSwitcher);
        }
        initView();
        // Turned on while the album is open. The exit paths here (back view, back press, Wi-Fi
        // disconnect) turn it off again.
        MediaFileUtils.getInstance().setNeedPostAlbumItem(true);
        EventBus.getDefault().register(this);
        loadData();

        MediaFileUtils.getInstance().resetListSelectState();
    }

    /**
     * Shows the loading overlay and arms a 60 s timeout that hides it even if no data ever
     * arrives. It then seeds the device list from the MediaFileUtils cache. If that cache is
     * non-empty and getYuntaifileCount returns true, the items are drawn at once and the overlay
     * hide is moved to 200 ms from now. Otherwise the overlay waits for a load-complete or page
     * event. Finally it starts reading phone files; localFileLoadComplete reads the result back.
     */
    private void loadData() {

        loadinglayout.setVisibility(View.VISIBLE);
        loading.start();
        handler.sendEmptyMessageDelayed(msg_load_dialog_time_out, 60 * 1000);
        selectfilelist = new ArrayList<>();
        localfileInfolocation = new ArrayList<>();
        yuntaifileInfolocation = new ArrayList<>();
        selectfilelist.clear();
        localfileInfolocation.clear();
        yuntaifileInfolocation.clear();
        boolean yuntaifileCount = MediaFileUtils.getInstance().getYuntaifileCount();
        yuntaifileInfolocation.addAll(MediaFileUtils.getInstance().getYuntaifileInfoList());
        if (yuntaifileInfolocation.size() > 0 && yuntaifileCount) {
            handler.removeMessages(msg_gone_load_dialog);
            handler.removeMessages(msg_load_dialog_time_out);
            handler.sendEmptyMessageDelayed(msg_gone_load_dialog, 200);
            albumAdapter.setData(yuntaifileInfolocation, SelectSatatu, currentLocation);
        }
        MediaFileUtils.getInstance().getLoacalFileInfo(PhotoAlbumActivity.this);
    }

    /**
     * Integer codes for the action strings, used by the second switch in broadcastAction. The
     * Wi-Fi disconnect string maps to 0, and unknown strings stay at -1 and match no case.
     */
    private static final int action_yuntai_file_load_complete = 1;
    private static final int action_loacal_file_load_complete = 2;
    private static final int action_yuntai_download_ui_change = 3;
    private static final int action_cancle_syncroniz = 4;
    private static final int action_sp_push_sd_hint_id = 5;

    /**
     * Called on the main thread, so the list and view changes below need no locking. It works in
     * two steps: it maps the action string to a code, then acts on the code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void broadcastAction(BroadcastActionEvent event) {

        String action = event.getAction();
        if (action == null) return;
        int actionN = -1;
        switch (action) {
            case "action_yuntai_file_load_complete":
                actionN = action_yuntai_file_load_complete;
                break;
            case "action_loacal_file_load_complete":
                actionN = action_loacal_file_load_complete;
                break;
            case "action_wifi_dissconnect":
                actionN = 0;
                break;
            case "action_yuntai_download_ui_change":
                actionN = action_yuntai_download_ui_change;
                break;
            case "action_cancle_syncroniz":
                actionN = action_cancle_syncroniz;
                break;
            case "action_sp_push_sd_hint_id":
                actionN = action_sp_push_sd_hint_id;
                break;
        }
        switch (actionN) {
            // On Wi-Fi loss it stops the album item posts and closes the activity.
            case 0:
                MediaFileUtils.getInstance().setNeedPostAlbumItem(false);
                finish();
                break;
            case action_yuntai_file_load_complete:
                yuntaiFileLoadComplete();
                break;
            case action_loacal_file_load_complete:
                localFileLoadComplete();
                break;
            // Cancels only the 60 s timeout. The list is reloaded only when the event's first int
            // equals 257. In that case the device list is replaced from the cache and, if that
            // library is visible, redrawn through setlectAlbum, which also ends selection mode.
            case action_sp_push_sd_hint_id:
                handler.removeMessages(msg_load_dialog_time_out);
                if (event.getAnInt1() == 257) {
                    yuntaifileInfolocation.clear();
                    yuntaifileInfolocation.addAll(MediaFileUtils.getInstance().getYuntaifileInfoList());
                    if (currentLocation == UtilFunction.MediaLocation.Yuntai) {
                        if (yuntaifileInfolocation == null || yuntaifileInfolocation.size() == 0) {
                            select_view.setClickable(false);
                        } else {
                            select_view.setClickable(true);
                        }
                        setlectAlbum(currentLocation);
                    }
                }
                break;
            // Clears the download status on every device item so the grid drops its progress
            // marks; the redraw is skipped when the phone library is shown.
            case action_cancle_syncroniz:
                for (AlbumItem item : yuntaifileInfolocation) {
                    item.setDownloadStatus(null);
                }
                if (currentLocation == UtilFunction.MediaLocation.Yuntai) {
                    albumAdapter.setData(yuntaifileInfolocation, SelectSatatu, currentLocation);
                }
                break;
            // Passes both ints and the flag from the event straight to the progress strip, with
            // false as the last argument.
            case action_yuntai_download_ui_change:
                l_synchronizationFileLayout.dowloadUpdateUI(event.getAnInt1(), event.getAnInt2(), event.isaBoolean(), false);
                break;
        }
    }


    /**
     * Replaces the device list with the full cached list, then hides the overlay 200 ms later.
     * Unlike setlectAlbum, the redraw here keeps the current selection mode and selection.
     */
    private void yuntaiFileLoadComplete() {
        Log.d(TAG, "云台数据拉取 dataComplete: ");
        handler.removeMessages(msg_gone_load_dialog);
        handler.removeMessages(msg_load_dialog_time_out);
        handler.sendEmptyMessageDelayed(msg_gone_load_dialog, 200);
        yuntaifileInfolocation.clear();
        yuntaifileInfolocation.addAll(MediaFileUtils.getInstance().getYuntaifileInfoList());

        if (currentLocation == UtilFunction.MediaLocation.Yuntai) {
            if (yuntaifileInfolocation == null || yuntaifileInfolocation.size() == 0) {
                select_view.setClickable(false);
            } else {
                select_view.setClickable(true);
            }
            albumAdapter.setData(yuntaifileInfolocation, SelectSatatu, currentLocation);
        }
    }


    /**
     * Replaces the phone list from the cache and always clears SelectSatatu, even while the device
     * library is shown. Only a visible phone library is redrawn, through setlectAlbum.
     */
    private void localFileLoadComplete() {
        Log.d(TAG, "本地数据拉取 dataComplete: ");
        localfileInfolocation.clear();
        localfileInfolocation.addAll(MediaFileUtils.getInstance().getLocalfileInfoloList());
        SelectSatatu = false;
        if (currentLocation == UtilFunction.MediaLocation.Local) {
            setlectAlbum(currentLocation);
        }
    }

    /**
     * EventBus delivers each posted page of device items here. Items are appended with no
     * duplicate check: for example, a list of 30 plus a page of 30 becomes 60. Both overlay
     * messages are cancelled, and the 200 ms hide is re-armed only when the device library is
     * shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getOnePageYuntaiFile(ArrayList<AlbumItem> albumItems) {
        Log.e(TAG, "拉取一次30条 dataComplete ");
        handler.removeMessages(msg_gone_load_dialog);
        handler.removeMessages(msg_load_dialog_time_out);
        if (albumItems != null) {
            yuntaifileInfolocation.addAll(albumItems);
        }

        if (currentLocation == UtilFunction.MediaLocation.Yuntai) {
            if (yuntaifileInfolocation.size() == 0) {
                nomediaview.setVisibility(View.VISIBLE);
            } else {
                nomediaview.setVisibility(View.GONE);
            }
            handler.sendEmptyMessageDelayed(msg_gone_load_dialog, 200);
            albumAdapter.setData(yuntaifileInfolocation, SelectSatatu, currentLocation);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DelectAlbumItem(DelectAlbumItemEvent event) {
        // Nothing changes for a null event, a null item or a failed deletion.
        if (event == null) return;
        AlbumItem albumItem = event.getAlbumItem();
        boolean deleteSucceed = event.deleteSucceed;
        Log.e(TAG, "DelectAlbumItem: deleteSucceed =" + deleteSucceed);
        if (albumItem == null || !deleteSucceed) return;
        int size;

        // The item is removed from the list of the visible library, chosen by currentLocation and
        // not by where the item came from.
        if (currentLocation == UtilFunction.MediaLocation.Yuntai) {
            yuntaifileInfolocation.remove(albumItem);
            size = yuntaifileInfolocation.size();
            albumAdapter.setData(yuntaifileInfolocation, SelectSatatu, currentLocation);
        } else {
            localfileInfolocation.remove(albumItem);
            // contains and indexOf use AlbumItem.equals, so the device entry found may be a
            // different object from the deleted phone item. Both objects are marked not local, and
            // the device entry's status is cleared and its length set to 0 so it shows as
            // downloadable again.
            if (yuntaifileInfolocation.contains(albumItem)) {
                albumItem.setExistLocal(false);
                AlbumItem yuntaiItem = yuntaifileInfolocation.get(yuntaifileInfolocation.indexOf(albumItem));
                yuntaiItem.setExistLocal(false);
                yuntaiItem.setDownloadStatus(null);
                yuntaiItem.setDownloadLength(0);
            }
            size = localfileInfolocation.size();
            albumAdapter.setData(localfileInfolocation, SelectSatatu, currentLocation);
        }
        // With zero items left, the Select button stops responding and the empty placeholder
        // appears.
        if (size == 0) {
            nomediaview.setVisibility(View.VISIBLE);
            select_view.setClickable(false);
        } else {
            nomediaview.setVisibility(View.GONE);
            select_view.setClickable(true);
        }
    }

    /**
     * Progress updates for single items, keyed on their status string; a null or unknown status
     * matches no branch and is ignored. "downloading" only moves the progress display. The end
     * states ask MediaFileUtils whether all downloads are done, and the adapter gets that answer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dowloadUpdateUI(AlbumItem albumItem) {
        if ("downloading".equals(albumItem.getDownloadStatus())) {
            albumAdapter.updateProgress(albumItem, false);
        } else if ("over".equals(albumItem.getDownloadStatus())) {
            // A finished item is put at the front of the phone list only once; the contains check
            // stops repeated "over" posts from adding it twice.
            if (!localfileInfolocation.contains(albumItem)) {
                albumItem.setExistLocal(true);
                localfileInfolocation.add(0, albumItem);
                if (currentLocation == UtilFunction.MediaLocation.Local) {
                    albumAdapter.setData(localfileInfolocation, SelectSatatu, currentLocation);
                }
            }
            boolean allDownloadOver = MediaFileUtils.getInstance().downloadDone();
            albumAdapter.updateProgress(albumItem, allDownloadOver);
        } else if ("waiting".equals(albumItem.getDownloadStatus())) {
            boolean allDownloadOver = MediaFileUtils.getInstance().downloadDone();
            albumAdapter.updateProgress(albumItem, allDownloadOver);
        } else if ("error".equals(albumItem.getDownloadStatus())) {
            boolean allDownloadOver = MediaFileUtils.getInstance().downloadDone();
            albumAdapter.updateProgress(albumItem, allDownloadOver);
        } else if ("download_no_memory".equals(albumItem.getDownloadStatus())) {
            boolean allDownloadOver = MediaFileUtils.getInstance().downloadDone();
            albumAdapter.updateProgress(albumItem, allDownloadOver);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so no more EventBus posts reach the destroyed views, and drops pending
        // handler messages so handleMessage cannot run after teardown.
        EventBus.getDefault().unregister(this);
        vibrator.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Finds the views and wires listeners; it must run before anything touches albumAdapter or the
     * overlays.
     */
    private void initView() {
        loadinglayout = findViewById(R.id.loadinglayout);
        loading = findViewById(R.id.loading);
        top_title = findViewById(R.id.top_title);
        top_title.setOnClickListener(this);

        ablumgridview = findViewById(R.id.ablumgridview);
        ablumgridview.setAreHeadersSticky(false);
        albumAdapter = new AlbumAdapter(this);
        ablumgridview.setAdapter(albumAdapter);
        ablumgridview.setOnItemClickListener(mOnItemClick);
        ablumgridview.setOnItemLongClickListener(mOnItemLongClick);
        albumAdapter.setAdapterDownloadListener(clickAdapterDownloadListener);

        back_camera_view = findViewById(R.id.back_camera_view);

        sdcardlibrary = findViewById(R.id.sdcardlibrary);
        locallibrary = findViewById(R.id.locallibrary);

        back_camera_view.setOnClickListener(this);
        sdcardlibrary.setOnClickListener(this);
        locallibrary.setOnClickListener(this);

        select_view = findViewById(R.id.select_view);
        select_view.setOnClickListener(this);

        bottom_title = findViewById(R.id.bottom_title);
        bottom_title.setVisibility(View.GONE);
        downlaod = findViewById(R.id.downlaod);
        selectall = findViewById(R.id.selectall);
        selectall_text = findViewById(R.id.selectall_text);
        delect = findViewById(R.id.delect);

        downlaod.setOnClickListener(this);
        selectall.setOnClickListener(this);
        delect.setOnClickListener(this);

        // onClick has no branch for the loading overlay. Setting a listener makes it clickable, so
        // taps are absorbed instead of reaching the grid beneath.
        loadinglayout.setOnClickListener(this);

        nomediaview = findViewById(R.id.nomediaview);


        delectordownloadlayout = findViewById(R.id.delectordownloadlayout);

        l_synchronizationFileLayout = findViewById(R.id.l_synchronizationFileLayout);


        delectview = findViewById(R.id.delectview);
        delect_file = findViewById(R.id.delect_file);
        cancle_delect = findViewById(R.id.cancle_delect);

        downlaodview = findViewById(R.id.downlaodview);
        sure_download = findViewById(R.id.sure_download);
        cancal_download = findViewById(R.id.cancal_download);

        // Taps on the dim backdrop around the delete/download panel close that panel through
        // onClick.
        delectordownloadlayout.setOnClickListener(this);
        delect_file.setOnClickListener(this);
        cancle_delect.setOnClickListener(this);
        sure_download.setOnClickListener(this);
        cancal_download.setOnClickListener(this);

        l_synchronizationFileLayout.initData(false);
    }

    /**
     * Opening plays a zoom-in and shows the panel at once. Closing plays a zoom-out, hides the
     * panel and leaves the backdrop up until onAnimationEnd. A duration of 200 ms with repeat
     * count 1 plays the animation twice, about 400 ms in total.
     */
    private void setDelectDownloadViewAnimation(Context context, View view, boolean create) {
        if (context == null || view == null) return;
        if (create) {
            Animation load = AnimationUtils.loadAnimation(context, R.anim.zoom_centre_in);
            load.setDuration(200);
            load.setRepeatCount(1);
            view.startAnimation(load);
            view.setVisibility(View.VISIBLE);
        } else {
            Animation load = AnimationUtils.loadAnimation(context, R.anim.zoom_centre_out);
            load.setDuration(200);
            load.setRepeatCount(1);
            load.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (delectordownloadlayout != null) {
                        delectordownloadlayout.setVisibility(View.GONE);
                    }
                    // The selection bar was hidden when the panel opened; it comes back here only
                    // if selection mode is still on.
                    if (SelectSatatu && bottom_title != null) {
                        setbottomTitleVisible();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(load);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the selection bar. Download and Delete are dimmed to half opacity when nothing is
     * selected, but they still get taps; onClick checks the selection size itself.
     */
    private void setbottomTitleVisible() {
        bottom_title.setVisibility(View.VISIBLE);
        if (selectfilelist.size() > 0) {
            downlaod.setAlpha(1f);
            delect.setAlpha(1f);
        } else {
            downlaod.setAlpha(0.5f);
            delect.setAlpha(0.5f);
        }
        // The phone library hides Download. The select-all label switches when the selection count
        // equals the list size. For example, 0 selected in an empty list counts as equal and shows
        // the cancel-all label.
        if (currentLocation == UtilFunction.MediaLocation.Local) {
            downlaod.setVisibility(View.GONE);
            if (selectfilelist.size() == localfileInfolocation.size()) {
                selectall_text.setText(R.string.m_cancle_select_all);
            } else {
                selectall_text.setText(R.string.m_select_all);
            }
        } else {
            downlaod.setVisibility(View.VISIBLE);
            if (selectfilelist.size() == yuntaifileInfolocation.size()) {
                selectall_text.setText(R.string.m_cancle_select_all);
            } else {
                selectall_text.setText(R.string.m_select_all);
            }
        }

    }


    //AlbumAdapter albumAdapter 回调
    AlbumAdapter.AdapterDownloadListener clickAdapterDownloadListener = new AlbumAdapter.AdapterDownloadListener() {
        @Override
        public void download(AlbumItem albumItem) {
            if (!MediaFileUtils.getInstance().inWaitQueus(albumItem) && !MediaFileUtils.getInstance().inDownloadQueue(albumItem)) {
                if (!SelectSatatu) {
                    selectfilelist.clear();
                }
                selectfilelist.add(albumItem);
                showDownloadDialog();
            }
        }
    };
    //gridview 长按事件
    private AdapterView.OnItemLongClickListener mOnItemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Already selecting: the press is consumed and nothing changes. Returning true also
            // keeps a normal click from firing after the long press.
            if (SelectSatatu) return true;
            selectfilelist.clear();
            select_view.setText(getString(R.string.m_cancle));
            SelectSatatu = true;
            // position indexes the visible list directly. An out-of-range position is caught,
            // which leaves selection mode on with nothing selected.
            if (currentLocation == UtilFunction.MediaLocation.Local) {
                try {
                    AlbumItem albumItem = localfileInfolocation.get(position);
                    albumItem.setSelect(true);
                    selectfilelist.add(albumItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                albumAdapter.setData(localfileInfolocation, SelectSatatu, currentLocation);
            } else {
                try {
                    AlbumItem albumItem = yuntaifileInfolocation.get(position);
                    albumItem.setSelect(true);
                    selectfilelist.add(albumItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                albumAdapter.setData(yuntaifileInfolocation, SelectSatatu, currentLocation);
            }
            setbottomTitleVisible();
            return true;
        }
    };
    //gridview 点击事件
    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Drops taps less than 200 ms after the last accepted one; a dropped tap does not
            // reset clickTime. For example, with clickTime=1000, a tap at 1150 is dropped and a
            // tap at 1210 is accepted.
            long elapsed = System.currentTimeMillis() - clickTime;
            if (elapsed < 200) {
                return;
            } else {
                clickTime = System.currentTimeMillis();
            }
            AlbumItem albumItem = null;
            try {
                if (currentLocation == UtilFunction.MediaLocation.Local) {
                    albumItem = localfileInfolocation.get(position);
                } else {
                    albumItem = yuntaifileInfolocation.get(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (albumItem == null) return;
            // In selection mode a tap toggles the item. notifyDataSetChanged redraws from the same
            // list without calling setData, and the label and button dimming are worked out again
            // afterwards.
            if (SelectSatatu) {
                if (albumItem.isSelect()) {
                    albumItem.setSelect(false);
                    selectfilelist.remove(albumItem);
                } else {
                    albumItem.setSelect(true);
                    selectfilelist.add(albumItem);
                }
                albumAdapter.notifyDataSetChanged();
                if (currentLocation == UtilFunction.MediaLocation.Local) {
                    if (selectfilelist.size() == localfileInfolocation.size()) {
                        selectall_text.setText(R.string.m_cancle_select_all);
                    } else {
                        selectall_text.setText(R.string.m_select_all);
                    }
                } else {
                    if (selectfilelist.size() == yuntaifileInfolocation.size()) {
                        selectall_text.setText(R.string.m_cancle_select_all);
                    } else {
                        selectall_text.setText(R.string.m_select_all);
                    }
                }
                if (selectfilelist.size() > 0) {
                    downlaod.setAlpha(1f);
                    delect.setAlpha(1f);
                } else {
                    downlaod.setAlpha(0.5f);
                    delect.setAlpha(0.5f);
                }
            } else {

                // Outside selection mode the tap opens MediaActivity. It passes the tapped
                // position, the library as its enum name, and a flag saying it was started from an
                // activity.
                Bundle bundle = new Bundle();
                try {
                    bundle.putInt("position", position);
                    bundle.putString("currentLocation", currentLocation.name());
                    bundle.putBoolean("isStartFromAcitivty", true);
                    Intent intent = new Intent(PhotoAlbumActivity.this, MediaActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Returns early if a delete dialog is already showing; otherwise it builds a new one.
     * MyDelectFileAsyncTask dismisses it at the end, if it is showing.
     */
    protected void showDelectingDialog() {

        if (executingDialog != null && executingDialog.isShowing()) {
            return;
        }
        executingDialog = new DelectExecutingDialog(this, R.style.NoDialogTitlAndTransparent);
    }

    /**
     * Resets the given library to a plain view: it ends selection mode, clears selectfilelist and
     * every item's select flag, highlights the matching tab and toggles the empty view. The
     * adapter gets currentLocation, not location; every caller here passes currentLocation.
     */
    private void setlectAlbum(UtilFunction.MediaLocation location) {
        select_view.setText(R.string.m_select);
        selectfilelist.clear();
        SelectSatatu = false;
        if (bottom_title.getVisibility() == View.VISIBLE) {
            bottom_title.setVisibility(View.GONE);
        }
        int size;
        if (location == UtilFunction.MediaLocation.Local) {
            size = localfileInfolocation.size();
            locallibrary.setBackgroundResource(R.drawable.album_local_bt_select);
            sdcardlibrary.setBackgroundResource(R.drawable.album_yuntai_bt_unselect);
            for (AlbumItem item : localfileInfolocation) {
                item.setSelect(false);
            }
            albumAdapter.setData(localfileInfolocation, SelectSatatu, currentLocation);
        } else {
            size = yuntaifileInfolocation.size();
            locallibrary.setBackgroundResource(R.drawable.album_local_bt_unselect);
            sdcardlibrary.setBackgroundResource(R.drawable.album_yuntai_bt_select);
            for (AlbumItem item : yuntaifileInfolocation) {
                item.setSelect(false);
            }
            albumAdapter.setData(yuntaifileInfolocation, SelectSatatu, currentLocation);
        }

        if (size == 0) {
            nomediaview.setVisibility(View.VISIBLE);
            select_view.setClickable(false);
        } else {
            nomediaview.setVisibility(View.GONE);
            select_view.setClickable(true);
        }
    }

    /**
     * The backdrop and panel appear and the selection bar is hidden; the close animation brings
     * the bar back if selection mode is still on.
     */
    private void showDelectDialog() {
        delectordownloadlayout.setVisibility(View.VISIBLE);
        setDelectDownloadViewAnimation(PhotoAlbumActivity.this, delectview, true);
        bottom_title.setVisibility(View.GONE);
    }

    private void showDownloadDialog() {
        delectordownloadlayout.setVisibility(View.VISIBLE);
        setDelectDownloadViewAnimation(PhotoAlbumActivity.this, downlaodview, true);
        bottom_title.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_camera_view) {
            MediaFileUtils.getInstance().setNeedPostAlbumItem(false);
            finish();
        } else if (id == R.id.sdcardlibrary) {
            // Tapping the tab that is already shown does nothing, so its selection is kept.
            if (currentLocation == UtilFunction.MediaLocation.Yuntai) return;
            currentLocation = UtilFunction.MediaLocation.Yuntai;
            setlectAlbum(currentLocation);

        } else if (id == R.id.locallibrary) {
            if (currentLocation == UtilFunction.MediaLocation.Local) return;
            currentLocation = UtilFunction.MediaLocation.Local;
            setlectAlbum(currentLocation);
        } else if (id == R.id.select_view) {
            // Toggling clears selectfilelist both ways, so entering selection mode starts with
            // nothing picked. Leaving it first clears the select flag on each picked item; the
            // adapter only switches its check icons through setSelectIconVisible.
            SelectSatatu = !SelectSatatu;
            albumAdapter.setSelectIconVisible(SelectSatatu);
            if (SelectSatatu) {
                select_view.setText(R.string.m_cancle);
                setbottomTitleVisible();
            } else {
                for (AlbumItem albumItem : selectfilelist) {
                    albumItem.setSelect(false);
                }
                select_view.setText(R.string.m_select);
                bottom_title.setVisibility(View.GONE);
            }
            selectfilelist.clear();
        } else if (id == R.id.downlaod) {
            if (selectfilelist.size() > 0) {
                showDownloadDialog();
            }
        } else if (id == R.id.selectall) {
            clickSelectAllBt();
        } else if (id == R.id.delect) {
            // Delete needs at least one selected item. It gives a short vibration first: a 100 ms
            // one-shot on Android O and later, the pattern array before that.
            if (selectfilelist.size() < 1) return;
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(pattern, -1);
                }
            }
            showDelectDialog();
        } else if (id == R.id.sure_download) {
            // Closes the panel and queues the selection on a new task; the task clears the
            // selection through setlectAlbum when it finishes.
            setDelectDownloadViewAnimation(PhotoAlbumActivity.this, downlaodview, false);
            downloadFileAsyncTask = new DownloadFileAsyncTask();
            downloadFileAsyncTask.execute();
        } else if (id == R.id.cancal_download) {
            setDelectDownloadViewAnimation(PhotoAlbumActivity.this, downlaodview, false);
        } else if (id == R.id.delect_file) {
            setDelectDownloadViewAnimation(PhotoAlbumActivity.this, delectview, false);
            // The library is read at confirm time, and the task copies the selection in its
            // onPreExecute.
            if (myDelectFileAsyncTask != null) {
                myDelectFileAsyncTask = null;
            }
            if (currentLocation == UtilFunction.MediaLocation.Yuntai) {
                myDelectFileAsyncTask = new MyDelectFileAsyncTask(delect_yuntai_tpye);
            } else {
                myDelectFileAsyncTask = new MyDelectFileAsyncTask(delect_local_tpye);
            }
            myDelectFileAsyncTask.execute();
        } else if (id == R.id.cancle_delect) {
            setDelectDownloadViewAnimation(PhotoAlbumActivity.this, delectview, false);
        } else if (id == R.id.delectordownloadlayout) {
            // A tap on the backdrop closes whichever panel is open.
            if (delectview.getVisibility() == View.VISIBLE) {
                setDelectDownloadViewAnimation(PhotoAlbumActivity.this, delectview, false);
            }
            if (downlaodview.getVisibility() == View.VISIBLE) {
                setDelectDownloadViewAnimation(PhotoAlbumActivity.this, downlaodview, false);
            }
        }
    }

    /**
     * The background step is empty, so all the work runs in onPostExecute on the main thread,
     * after onPreExecute has created the busy dialog. If every item is already selected (equal
     * counts), all are deselected. Otherwise the selection is rebuilt from the whole list. For
     * example, 3 of 5 selected becomes all 5, with no duplicates because the list is cleared
     * first.
     */
    private void clickSelectAllBt() {
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                if (nullDialog == null || !nullDialog.isShowing()) {
                    nullDialog = new NullDialog(PhotoAlbumActivity.this, R.style.NoDialogTitlAndTransparent);
                }
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (currentLocation == UtilFunction.MediaLocation.Yuntai) {
                    if (selectfilelist.size() == yuntaifileInfolocation.size()) {
                        selectfilelist.clear();
                        for (AlbumItem albumItem : yuntaifileInfolocation) {
                            albumItem.setSelect(false);
                        }
                    } else {
                        selectfilelist.clear();
                        for (AlbumItem albumItem : yuntaifileInfolocation) {
                            albumItem.setSelect(true);
                            selectfilelist.add(albumItem);
                        }
                    }
                } else {
                    if (selectfilelist.size() == localfileInfolocation.size()) {
                        selectfilelist.clear();
                        for (AlbumItem albumItem : localfileInfolocation) {
                            albumItem.setSelect(false);
                        }
                    } else {
                        selectfilelist.clear();
                        for (AlbumItem albumItem : localfileInfolocation) {
                            albumItem.setSelect(true);
                            selectfilelist.add(albumItem);
                        }
                    }
                }
                // The busy dialog is closed before the label and button dimming are worked out
                // again from the new selection.
                if (nullDialog != null && nullDialog.isShowing()) nullDialog.dismiss();
                if (selectfilelist.size() > 0) {
                    downlaod.setAlpha(1f);
                    delect.setAlpha(1f);
                } else {
                    downlaod.setAlpha(0.5f);
                    delect.setAlpha(0.5f);
                }
                if (currentLocation == UtilFunction.MediaLocation.Yuntai) {
                    if (selectfilelist.size() == yuntaifileInfolocation.size()) {
                        selectall_text.setText(R.string.m_cancle_select_all);
                    } else {
                        selectall_text.setText(R.string.m_select_all);
                    }
                    albumAdapter.setData(yuntaifileInfolocation, SelectSatatu, currentLocation);
                } else {
                    if (selectfilelist.size() == localfileInfolocation.size()) {
                        selectall_text.setText(R.string.m_cancle_select_all);
                    } else {
                        selectall_text.setText(R.string.m_select_all);
                    }
                    albumAdapter.setData(localfileInfolocation, SelectSatatu, currentLocation);
                }
            }
        }.execute();

    }

    @Override
    public void onBackPressed() {
        // While the selection bar is up, Back leaves selection mode instead of closing the
        // activity.
        if (bottom_title.getVisibility() == View.VISIBLE) {
            setlectAlbum(currentLocation);
        } else {
            MediaFileUtils.getInstance().setNeedPostAlbumItem(false);
            super.onBackPressed();
        }
    }

    /**
     * Queues device downloads for the current selection while the loading overlay is up.
     */
    private class DownloadFileAsyncTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadinglayout.setVisibility(View.VISIBLE);
            loading.start();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            Log.d(TAG, "doInBackground: selectfilelist =" + selectfilelist.size());
            for (AlbumItem albumItem : selectfilelist) {
                // Items already on the phone are skipped. Each other item is marked "waiting"
                // before it is handed to MediaFileUtils.download.
                if (!albumItem.isExistLocal()) {
                    albumItem.setDownloadStatus("waiting");
                    MediaFileUtils.getInstance().download(albumItem);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread after queueing: it clears the selection through
            // setlectAlbum, hides the overlay and switches the download progress UI on.
            setlectAlbum(currentLocation);
            if (loadinglayout.getVisibility() == View.VISIBLE) {
                loading.stop();
                loadinglayout.setVisibility(View.GONE);
            }
            MediaFileUtils.getInstance().changeDowloadSeekBarUI(true);
        }
    }

    /**
     * Deletes the selected items off the main thread, then applies the removals to the shared
     * lists on the main thread.
     */
    private class MyDelectFileAsyncTask extends AsyncTask {
        private int delectType;
        /**
         * targets is a copy of the selection made on the main thread, so the background loop is
         * not changed when setlectAlbum later clears selectfilelist. The two result lists collect
         * what was actually deleted.
         */
        private ArrayList<AlbumItem> targets = new ArrayList<>();
        private ArrayList<AlbumItem> deletedLocalItems = new ArrayList<>();
        private ArrayList<AlbumItem> deleSuccessItem = new ArrayList<>();

        public MyDelectFileAsyncTask(int delectType) {
            this.delectType = delectType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            targets.addAll(selectfilelist);
            showDelectingDialog();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            switch (delectType) {
                // Phone files are deleted one by one, and only items for which deleteLocalFile
                // returns true are recorded. Device files go in one batch call, which returns the
                // items it removed.
                case delect_local_tpye:
                    for (AlbumItem albumItem : targets) {
                        if (MediaFileUtils.getInstance().deleteLocalFile(albumItem)) {
                            deletedLocalItems.add(albumItem);
                        }
                    }
                    break;
                case delect_yuntai_tpye:
                    deleSuccessItem.addAll(MediaFileUtils.getInstance().delectYuntaiFiles(targets));
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A deleted phone file also resets the matching device entry (found by equals) so it
            // can be downloaded again. Removing an item that is already gone, for example after a
            // DelectAlbumItem event, does nothing.
            for (AlbumItem albumItem : deletedLocalItems) {
                if (yuntaifileInfolocation.contains(albumItem)) {
                    AlbumItem yuntaiItem = yuntaifileInfolocation.get(yuntaifileInfolocation.indexOf(albumItem));
                    yuntaiItem.setExistLocal(false);
                    yuntaiItem.setDownloadStatus(null);
                    yuntaiItem.setDownloadLength(0);
                }
                localfileInfolocation.remove(albumItem);
            }
            for (AlbumItem albumItem : deleSuccessItem) {
                yuntaifileInfolocation.remove(albumItem);
            }
            // The view is rebuilt with no selection before the progress dialog is dismissed.
            setlectAlbum(currentLocation);
            if (executingDialog != null && executingDialog.isShowing()) executingDialog.dismiss();
        }
    }
}
