/*
 * Collects up to five device track points for shooting model "6", shows their thumbnails in a
 * horizontal strip and drives a track preview on the device. Tapping add asks the device for the
 * next point through Communication, and requestPointReturn stores the reply in myPoints. Once two
 * or more points exist, sendPoint pushes the whole list back to the device. Thumbnails enter
 * bitmapList through addParameterBitmapPoint; tapping one enlarges it and arms deletion, and a
 * second tap removes that entry from both lists. Delayed MyHandler messages act as timeouts for
 * each request, and the matching *Return callbacks cancel them.
 */
package com.brilevex.motioncamera.layout.layout_land;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.adapter.DisplayBitmap;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.MyPoint;
import com.brilevex.motioncamera.dialog.HandleDialog;
import com.brilevex.motioncamera.dialog.TrackPreviewDialog;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.AbsLinearView;
import com.brilevex.motioncamera.view.CustomRoundAngleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Point-collection strip, visible only in shooting model "6". It holds up to MAX_POINT_COUNT
 * thumbnails in bitmapList and device points in myPoints. removeBitmap drops the same index from
 * both lists, mirrored for the point list in left-hand mode.
 */
public class L_DisplayPonitImageLayout extends AbsLinearView implements View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "L_DisplayPonitImageLayo";
    private View showPointImageLayout;
    private ImageView displayAddPointImage;
    private View preview;
    private ImageView diverline1;
    private RecyclerView bitmapgridview;
    private ImageView diverline2;
    private TextView addpointdescrible;
    private View addpoint;
    /**
     * Thumbnails in display order; in left-hand mode new items go to the front, so this list is
     * the reverse of myPoints.
     */
    private ArrayList<DisplayBitmap> bitmapList;
    /**
     * True while one thumbnail (adapter clickPosition) shows its delete icon; a second tap on that
     * same thumbnail deletes it.
     */
    private boolean isDelectStatus;
    private BtimapAdapter btimapAdapter;
    private MyHandler mHandler;
    /**
     * Handler message codes for timeouts; each is removed when the matching reply or dismissal
     * arrives, and reSetView cancels them all at once.
     */
    private static final int msg_preview_send_start_order_timeout = 2201;
    private static final int msg_preview_timeout = 2203;
    private static final int msg_getpoint_timeout = 2204;
    private static final int msg_send_preview_point_timeout = 2205;
    private HandleDialog handleDialog;
    /**
     * Points returned by the device, in the order they were collected; their count, not the
     * thumbnail count, decides whether preview can start.
     */
    private ArrayList<MyPoint> myPoints;
    private TrackPreviewDialog trackPreviewDialog;
    private View previewcontrolView;
    private static final int MAX_POINT_COUNT = 5;

    public L_DisplayPonitImageLayout(Context context) {
        super(context);
    }

    public L_DisplayPonitImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public L_DisplayPonitImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Left-hand mode inflates a mirrored layout; the same flag also reverses the thumbnail order
     * and the index mapping in removeBitmap.
     */
    @Override
    public int setContentResID() {
        if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch) {
            return R.layout.m_displaypointimagelayout_l;
        }
        return R.layout.m_displaypointimagelayout_r;
    }

    @Override
    public void onCreateView() {
        setOnTouchListener(this);
        mHandler = new MyHandler(this);
        preview = findViewById(R.id.preview);
        diverline1 = (ImageView) findViewById(R.id.diverline1);
        bitmapgridview = (RecyclerView) findViewById(R.id.bitmapgridview);
        bitmapgridview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        diverline2 = (ImageView) findViewById(R.id.diverline2);
        addpointdescrible = (TextView) findViewById(R.id.addpointdescrible);
        addpoint = findViewById(R.id.addpoint);
        showPointImageLayout = findViewById(R.id.showPointImageLayout);
        displayAddPointImage = (ImageView) findViewById(R.id.displayAddPointImage);
        previewcontrolView = findViewById(R.id.previewcontrolView);
        preview.setOnClickListener(this);
        addpoint.setOnClickListener(this);
        addpointdescrible.setOnClickListener(this);
        bitmapList = new ArrayList<DisplayBitmap>();
        myPoints = new ArrayList<>();
        btimapAdapter = new BtimapAdapter();
        bitmapgridview.setAdapter(btimapAdapter);
        // reSetView runs after every view is looked up and both lists exist, since it touches them
        // and calls addpoint without a null check.
        reSetView();
        if ("6".equals(MotioncameraAccount.getInstance().userInfo.getShootingModel())) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The first touch-down while the enlarged image is showing only closes it and leaves
        // delete mode; returning true consumes that touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN && showPointImageLayout.getVisibility() == VISIBLE) {
            showPointImageLayout.setVisibility(GONE);
            isDelectStatus = false;
            btimapAdapter.setClickPosition(-1);
            Log.e(TAG, "onTouch: afafdadfad");
            return true;
        }
        return false;
    }

    public boolean onBackPressed() {
        if (showPointImageLayout != null && showPointImageLayout.getVisibility() == VISIBLE) {
            showPointImageLayout.setVisibility(GONE);
            isDelectStatus = false;
            btimapAdapter.setClickPosition(-1);
            return true;
        }
        return false;
    }

    private long clicktime;

    @Override
    public void onClick(View v) {
        // Ignores any click within 1000 ms of the previous accepted one, so a double tap cannot
        // send two device commands.
        if (System.currentTimeMillis() - clicktime < 1000) {
            return;
        }
        clicktime = System.currentTimeMillis();
        if (v.getId() == R.id.preview) {
            // Preview needs at least two stored points; the 10-second message fails the preview if
            // the device never answers the start command.
            if (trackDelayCanStart()) {
                mHandler.removeMessages(msg_preview_send_start_order_timeout);
                mHandler.sendEmptyMessageDelayed(msg_preview_send_start_order_timeout, 10000);
                Communication.getInstance().SP_SET_TRACK_LAPSE_PREVIEW("1");
                startPreviewTrackUI();
            } else {
                EventBus.getDefault().post(new BroadcastActionEvent("action_show_yellow_hint", getResources().getString(R.string.m_getpoint_at_least_two), true));
            }
        } else if (v.getId() == R.id.addpoint || v.getId() == R.id.addpointdescrible) {
            requestAddPoint();
        }
    }


    public void changeShootingModel(String shootingModel) {
        reSetView();
        if ("6".equals(shootingModel)) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Returns to the empty state: only the description and add button are visible, both lists are
     * emptied and every pending timeout is cancelled.
     */
    public void reSetView() {
        if (preview != null)
            preview.setVisibility(View.GONE);
        if (diverline1 != null)
            diverline1.setVisibility(View.GONE);
        if (bitmapgridview != null)
            bitmapgridview.setVisibility(View.GONE);
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (diverline2 != null)
            diverline2.setVisibility(View.GONE);
        if (addpointdescrible != null)
            addpointdescrible.setVisibility(View.VISIBLE);
        if (showPointImageLayout != null)
            showPointImageLayout.setVisibility(View.GONE);
        if (bitmapList != null)
            bitmapList.clear();
        if (myPoints != null)
            myPoints.clear();
        addpoint.setVisibility(View.VISIBLE);
        if (btimapAdapter != null)
            btimapAdapter.notifyDataSetChanged();

    }


    /**
     * The description still being visible means this is the first thumbnail, so the strip, preview
     * button and dividers are revealed once.
     */
    public void addParameterBitmapPoint(Bitmap bitmap) {
        if (addpointdescrible != null && addpointdescrible.getVisibility() == View.VISIBLE) {
            preview.setVisibility(View.VISIBLE);
            diverline1.setVisibility(View.VISIBLE);
            diverline2.setVisibility(View.VISIBLE);
            addpointdescrible.setVisibility(View.GONE);
            bitmapgridview.setVisibility(View.VISIBLE);
        }
        if (bitmap != null && btimapAdapter != null) {
            btimapAdapter.addBitmap(new DisplayBitmap(bitmap));
        }
        // When the fifth thumbnail arrives the add button and its divider hide; removeBitmap shows
        // them again when the count drops below five.
        if (addpoint != null && bitmapList.size() >= MAX_POINT_COUNT) {
            addpoint.setVisibility(GONE);
            diverline2.setVisibility(GONE);
        }
    }


    /**
     * Adapter over the enclosing bitmapList; clickPosition marks the thumbnail in delete mode, and
     * -1 means none.
     */
    class BtimapAdapter extends RecyclerView.Adapter {
        private int clickPosition = -1;

        public int getClickPosition() {
            return clickPosition;
        }

        public void setClickPosition(int clickPosition) {
            this.clickPosition = clickPosition;
            notifyDataSetChanged();
        }

        /**
         * A bitmap that is turned away is recycled here, so the caller must not use it after this
         * call.
         */
        public void addBitmap(DisplayBitmap bitmap) {
            if (bitmapList == null) {
                bitmapList = new ArrayList<>();
            }
            if (bitmapList.size() > MAX_POINT_COUNT) {
                isDelectStatus = false;
                clickPosition = -1;
                notifyDataSetChanged();
                if (!bitmap.getOriginalBitmap().isRecycled()) {
                    bitmap.getOriginalBitmap().recycle();
                }
                return;
            }
            if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch) {
                bitmapList.add(0, bitmap);
            } else {
                bitmapList.add(bitmap);
            }
            isDelectStatus = false;
            clickPosition = -1;
            notifyDataSetChanged();
        }


        /**
         * Removes one thumbnail and its point, recycles the bitmap, resends the remaining points
         * if two or more are left, and resets the view when the strip becomes empty.
         */
        public void removeBitmap(int position) {
            try {
                DisplayBitmap remove = bitmapList.remove(position);
                // In left-hand mode the lists run in opposite order, so index p among n thumbnails
                // maps to point n-1-p. After the remove, size is n-1, so size - p gives that
                // index: with 3 items, position 0 (the newest) removes point 2.
                if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch) {
                    myPoints.remove(bitmapList.size() - position);
                } else {
                    myPoints.remove(position);
                }
                if (myPoints.size() > 1) {
                    sendPoint();
                }
                Bitmap bitmapbackground = remove.getOriginalBitmap();
                if (bitmapbackground != null && !bitmapbackground.isRecycled()) {
                    bitmapbackground.recycle();
                }
                isDelectStatus = false;
                clickPosition = -1;
                btimapAdapter.notifyDataSetChanged();
                if (addpoint != null && bitmapList.size() < MAX_POINT_COUNT) {
                    addpoint.setVisibility(VISIBLE);
                    diverline2.setVisibility(VISIBLE);
                }
                if (bitmapList.size() == 0) {
                    reSetView();
                }
            } catch (Exception e) {
                Log.e("Exception", "removeBitmap:e = " + e);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(getContext()).inflate(R.layout.m_parameterbitmapitem, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageHolder viewHolder = (ImageHolder) holder;
            viewHolder.bitmap.setImageBitmap(bitmapList.get(position).getOriginalBitmap());
            // Only the selected thumbnail in delete mode shows the delete icon; every rebind
            // resets the others.
            if (isDelectStatus && position == clickPosition) {
                viewHolder.delecticon.setVisibility(VISIBLE);
                viewHolder.delecticonbg.setVisibility(VISIBLE);
            } else {
                viewHolder.delecticon.setVisibility(GONE);
                viewHolder.delecticonbg.setVisibility(GONE);
            }
            viewHolder.bitmap.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener uses the position from bind time; each add or remove calls
                    // notifyDataSetChanged, which rebinds with current positions.
                    if (isDelectStatus && position == btimapAdapter.getClickPosition()) {
                        btimapAdapter.removeBitmap(position);
                        showPointImageLayout.setVisibility(GONE);
                    } else {
                        isDelectStatus = true;
                        btimapAdapter.setClickPosition(position);
                        // The enlarged image is 122 dp high, and its width keeps the bitmap's
                        // aspect ratio with integer division. For example, 366 px high and a
                        // 1920x1080 bitmap give 366*1920/1080 = 650 px wide.
                        int height = UtilFunction.dip2px(getContext(), 122);
                        RelativeLayout.LayoutParams showPointImageLayoutLp = (RelativeLayout.LayoutParams) showPointImageLayout.getLayoutParams();
                        showPointImageLayoutLp.height = height;
                        showPointImageLayoutLp.width = height * bitmapList.get(position).getOriginalBitmap().getWidth() / bitmapList.get(position).getOriginalBitmap().getHeight();
                        showPointImageLayout.setLayoutParams(showPointImageLayoutLp);
                        showPointImageLayout.setVisibility(VISIBLE);
                        displayAddPointImage.setImageBitmap(bitmapList.get(position).getOriginalBitmap());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Creates the list on demand, so the adapter can report zero items even before the
            // layout has set it up.
            if (bitmapList == null) {
                bitmapList = new ArrayList<>();
            }
            return bitmapList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ImageHolder extends RecyclerView.ViewHolder {
            public final CustomRoundAngleImageView bitmap;
            public final ImageView delecticon, delecticonbg;

            public ImageHolder(View view) {
                super(view);
                bitmap = (CustomRoundAngleImageView) view.findViewById(R.id.bitmap);
                delecticon = (ImageView) view.findViewById(R.id.delecticon);
                delecticonbg = (ImageView) view.findViewById(R.id.delecticonbg);
            }
        }
    }


    /**
     * In model "6", hides the strip during shooting; INVISIBLE keeps its space in the layout.
     */
    public void startUI() {
        if ("6".equals(MotioncameraAccount.getInstance().userInfo.getShootingModel())) {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * After shooting ends in model "6", any collected points are discarded before the strip is
     * shown again.
     */
    public void stopUI() {
        if ("6".equals(MotioncameraAccount.getInstance().userInfo.getShootingModel())) {
            if (myPoints != null && myPoints.size() > 0) {
                reSetView();
            }
            setVisibility(VISIBLE);
        }
    }

    public boolean trackDelayCanStart() {
        return myPoints != null && myPoints.size() > 1;
    }

    /**
     * Empty or absent list gives false; a null trackPoint with points stored gives true. Otherwise
     * it returns true only when every non-null stored point equals trackPoint.
     */
    public boolean isSamePoint(MyPoint trackPoint) {
        if (myPoints == null || myPoints.size() < 1) {
            return false;
        } else if (trackPoint == null) {
            return true;
        } else {
            boolean isSimilar = true;
            for (MyPoint myPoint : myPoints) {
                if (myPoint != null && !myPoint.equals(trackPoint)) {
                    isSimilar = false;
                    break;
                }
            }
            if (isSimilar) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Asks the device for the point numbered one past the current count, for example "point:3"
     * when two are stored. The 3-second message dismisses handleDialog if no reply comes.
     */
    private void requestAddPoint() {
        if (myPoints.size() < MAX_POINT_COUNT) {
            mHandler.removeMessages(msg_getpoint_timeout);
            mHandler.sendEmptyMessageDelayed(msg_getpoint_timeout, 3000);
            handleDialog = new HandleDialog(getContext(), R.style.NoDialogTitlAndTranslucence, 3000);
            if (Communication.getInstance().isLeftBlurViewVisible()) {
                EventBus.getDefault().post(new BroadcastActionEvent("action_set_left_burviewgone"));
            }
            Communication.getInstance().SP_GET_TRACK_LAPSE_POINT("point:" + (myPoints.size() + 1));
        }
    }

    /**
     * Every reply, including a timed-out one, dismisses the waiting dialog and cancels the
     * timeout. Only a non-timeout reply with ret 0 and room below five adds to myPoints;
     * bitmapList is not touched here.
     */
    public void requestPointReturn(MyPoint myPoint, boolean isTimeOut) {
        if (myPoints == null)
            myPoints = new ArrayList<>();
        if (handleDialog != null && handleDialog.isShowing()) {
            handleDialog.dismiss();
        }
        mHandler.removeMessages(msg_getpoint_timeout);
        if (isTimeOut) return;
        if (myPoints.size() < MAX_POINT_COUNT && myPoint != null && myPoint.getRet() == 0) {
            EventBus.getDefault().post(new BroadcastActionEvent("add_point"));
            myPoints.add(myPoint);
            // The device receives the full list each time; a single point is never sent.
            if (myPoints.size() > 1) {
                sendPoint();
            }
        }
    }

    /**
     * Builds a count followed by numbered coordinates, for example two points (10,20) and (30,40)
     * give "n:2;p1:10,20;p2:30,40;". It then arms a 5-second message that sendPointOrderReturn
     * cancels.
     */
    private void sendPoint() {
        String s = "n:" + myPoints.size() + ";";
        for (int i = 0; i < myPoints.size(); i++) {
            MyPoint myPoint = myPoints.get(i);
            s += "p" + (i + 1) + ":" + myPoint.getX() + "," + myPoint.getY() + ";";
        }
        mHandler.removeMessages(msg_send_preview_point_timeout);
        mHandler.sendEmptyMessageDelayed(msg_send_preview_point_timeout, 5000);
        Communication.getInstance().SP_SET_TRACK_LAPSE_POINT(s);
    }

    public void sendPointOrderReturn(boolean success) {
        mHandler.removeMessages(msg_send_preview_point_timeout);
        Log.d(TAG, "sendPointOrderReturn: succeed =" + success);
    }

    /**
     * Also called again from preViewOrderReturn, which re-arms the 60-second limit. A new dialog
     * is built only when none is showing, so the repeat call reuses the open dialog.
     */
    public void startPreviewTrackUI() {
        Log.d(TAG, "startPreviewTrackUI: ");
        showPointImageLayout.setVisibility(GONE);
        mHandler.removeMessages(msg_preview_timeout);
        mHandler.sendEmptyMessageDelayed(msg_preview_timeout, 60000);
        if (trackPreviewDialog == null || !trackPreviewDialog.isShowing()) {
            // The preview controls stay hidden while the dialog is up; its dismiss callback makes
            // them visible again and cancels both preview timeouts.
            previewcontrolView.setVisibility(GONE);
            trackPreviewDialog = new TrackPreviewDialog(getContext(), R.style.NoDialogTitlAndTransparent, new TrackPreviewDialog.CanclePreview() {
                @Override
                public void canclepreview() {
                    if (trackPreviewDialog != null && trackPreviewDialog.isShowing()) {
                        trackPreviewDialog.dismiss();
                    }
                    mHandler.removeMessages(msg_preview_timeout);
                }

                @Override
                public void dismiss() {
                    mHandler.removeMessages(msg_preview_timeout);
                    mHandler.removeMessages(msg_preview_send_start_order_timeout);
                    previewcontrolView.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * Any reply cancels the start-command timeout. A successful start makes the open dialog begin
     * its preview; a failed start closes it and shows a failure hint. A stop reply only closes the
     * dialog and its 60-second limit.
     */
    public void preViewOrderReturn(boolean isStart, boolean succeed) {
        Log.d(TAG, "preViewOrderReturn: isStart =" + isStart + ",succeed =" + succeed);
        mHandler.removeMessages(msg_preview_send_start_order_timeout);
        if (isStart) {
            if (succeed) {
                startPreviewTrackUI();
                if (trackPreviewDialog != null && trackPreviewDialog.isShowing()) {
                    trackPreviewDialog.startPreview();
                }
            } else {
                if (trackPreviewDialog != null && trackPreviewDialog.isShowing()) {
                    trackPreviewDialog.dismiss();
                }
                mHandler.removeMessages(msg_preview_timeout);
                EventBus.getDefault().post(new BroadcastActionEvent("action_show_yellow_hint", getResources().getString(R.string.m_preview_faild), true));
            }
        } else {
            mHandler.removeMessages(msg_preview_timeout);
            if (trackPreviewDialog != null && trackPreviewDialog.isShowing()) {
                trackPreviewDialog.dismiss();
            }
        }
    }

    /**
     * Static, and holds the layout through a weak reference, so delayed timeout messages do not
     * keep a detached view alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<L_DisplayPonitImageLayout> weakReference;

        MyHandler(L_DisplayPonitImageLayout layout) {
            weakReference = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            L_DisplayPonitImageLayout layout = weakReference.get();
            if (layout == null || layout.mHandler == null)
                return;
            switch (msg.what) {
                // A missing start reply (10 s) and an overlong preview (60 s) end the same way:
                // the dialog closes and the failure hint is shown.
                case msg_preview_send_start_order_timeout:
                case msg_preview_timeout:
                    if (layout.trackPreviewDialog != null && layout.trackPreviewDialog.isShowing()) {
                        layout.trackPreviewDialog.dismiss();
                    }
                    EventBus.getDefault().post(new BroadcastActionEvent("action_show_yellow_hint", layout.getResources().getString(R.string.m_preview_faild), true));
                    break;
                case msg_getpoint_timeout:
                    if (layout.handleDialog != null && layout.handleDialog.isShowing()) {
                        layout.handleDialog.dismiss();
                    }
                    break;
            }
        }
    }
}
