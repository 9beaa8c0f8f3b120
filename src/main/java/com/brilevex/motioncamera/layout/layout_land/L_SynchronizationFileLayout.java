/*
 * Shows progress while files sync from the camera, in two forms: a large panel with a count and
 * bar, and a small badge. dowloadUpdateUI decides from the file counts whether to show anything
 * and which form to use. Each time it shows or keeps the panel, a handler message is posted 3
 * seconds later that collapses the panel into the badge. Tapping the badge re-expands it, tapping
 * the panel or backdrop collapses it at once, and cancel hides the layout and posts a cancel event
 * on EventBus. The overridden setVisibility drops the pending collapse and hides both forms
 * whenever the layout goes GONE, so the next show starts from neither form.
 */
package com.brilevex.motioncamera.layout.layout_land;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.communication.MediaFileUtils;
import com.brilevex.motioncamera.view.AbsLinearView;
import com.brilevex.motioncamera.view.SynchronizationProgressViewRect;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class L_SynchronizationFileLayout extends AbsLinearView implements View.OnClickListener {

    private static final String TAG = "L_SynchronizationFileLa";
    private View SynchronizationWholeView;
    private View bigdownloadview;
    private View littledownloadview;
    private SynchronizationProgressViewRect littlesynchronizationprogressview;
    private SynchronizationProgressViewRect synchronizationprogressview;
    private TextView synchronizationprogresstext;
    private ImageView cancel_synchronization;
    /**
     * Null until onCreateView; setVisibility checks for null because onCreateView itself calls it
     * before the handler exists.
     */
    private MyHandler myHandler;

    public L_SynchronizationFileLayout(Context context) {
        super(context);
    }

    public L_SynchronizationFileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public L_SynchronizationFileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (myHandler != null) {
            // Drops pending collapse messages so none arrive after the view leaves the window.
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int setContentResID() {
        return R.layout.synchronizationfile_layout;
    }

    @Override
    public void onCreateView() {

        SynchronizationWholeView = findViewById(R.id.SynchronizationWholeView);
        bigdownloadview = findViewById(R.id.bigdownloadview);
        littledownloadview = findViewById(R.id.littledownloadview);
        littlesynchronizationprogressview = findViewById(R.id.littlesynchronizationprogressview);
        synchronizationprogressview = findViewById(R.id.synchronizationprogressview);
        synchronizationprogresstext = findViewById(R.id.synchronizationprogresstext);
        cancel_synchronization = findViewById(R.id.cancel_synchronization);
        cancel_synchronization.setOnClickListener(this);
        bigdownloadview.setOnClickListener(this);
        littledownloadview.setOnClickListener(this);
        SynchronizationWholeView.setOnClickListener(this);
        // Runs while myHandler is still null, which is why setVisibility guards it.
        setVisibility(GONE);
        myHandler = new MyHandler(this);
    }

    /**
     * Hides when all downloads are done; otherwise shows progress only if saveSDSwitch is on. With
     * the switch off and downloads unfinished, visibility is left unchanged.
     */
    public void initData(boolean showDownloadProgressView) {
        boolean downloadDone = MediaFileUtils.getInstance().downloadDone();
        android.util.Log.d(TAG, "initData: downloadDone =" + downloadDone);
        if (downloadDone) {
            setVisibility(GONE);
        } else {
            boolean isChecked = MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.saveSDSwitch;
            if (isChecked) {
                int downloadFileCount = MediaFileUtils.getInstance().getDownloadFileCount();
                int downloadCompleteFileCount = MediaFileUtils.getInstance().getDownloadCompleteFileCount();
                dowloadUpdateUI(downloadFileCount, downloadCompleteFileCount, true, showDownloadProgressView);
            }
        }
    }

    /**
     * Alpha 0 hides the layout without calling setVisibility, so the badge, panel and collapse
     * timer keep their state.
     */
    public void setRecoderStart(boolean isRecoderStart) {
        if (isRecoderStart) {
            setAlpha(0);
        } else {
            setAlpha(1);
        }
    }

    public void dowloadUpdateUI(int downloadFileCount, int downloadCompleteFileCount, boolean isShowSyschrotUi, boolean showDownloadProgressView) {
        android.util.Log.e(TAG, "dowloadUpdateUI: downloadFileCount =" + downloadFileCount + ",downloadCompleteFileCount =" + downloadCompleteFileCount + ",init =" + isShowSyschrotUi + ",formMotionActivity =" + showDownloadProgressView);
        // Nothing is shown for a single-file sync or a finished one. Example: 1 file total, or 5
        // of 5 done, both hide.
        if (downloadFileCount == downloadCompleteFileCount || downloadFileCount < 2) {
            setVisibility(GONE);
            return;
        } else {
            // Coming from hidden always goes through the show logic, even when the caller passed
            // false.
            if (getVisibility() != VISIBLE) {
                isShowSyschrotUi = true;
            }
            if (isShowSyschrotUi) {
                setVisibility(VISIBLE);
                // Panel already open: only restart its 3 s collapse timer.
                if (bigdownloadview.getVisibility() == VISIBLE) {
                    myHandler.removeMessages(msg_hide_big_view);
                    myHandler.sendEmptyMessageDelayed(msg_hide_big_view, 3000);
                    SynchronizationWholeView.setClickable(true);
                } else if (littledownloadview.getVisibility() == VISIBLE) {
                    // Badge showing: it expands to the panel only when the caller asks for the
                    // progress view.
                    if (showDownloadProgressView) {
                        setViewTopInOut(getContext(), bigdownloadview, true);
                        SynchronizationWholeView.setClickable(true);
                        littledownloadview.setVisibility(GONE);
                        myHandler.removeMessages(msg_hide_big_view);
                        myHandler.sendEmptyMessageDelayed(msg_hide_big_view, 3000);
                    }
                } else {
                    // Neither form is visible, as after setVisibility(GONE): open the panel or the
                    // badge. Either way a collapse is posted, which leaves the badge shown.
                    if (showDownloadProgressView) {
                        setViewTopInOut(getContext(), bigdownloadview, true);
                        SynchronizationWholeView.setClickable(true);
                        littledownloadview.setVisibility(GONE);
                        myHandler.removeMessages(msg_hide_big_view);
                        myHandler.sendEmptyMessageDelayed(msg_hide_big_view, 3000);
                    } else {
                        setViewTopInOut(getContext(), bigdownloadview, false);
                        SynchronizationWholeView.setClickable(false);
                        littledownloadview.setVisibility(VISIBLE);
                        myHandler.removeMessages(msg_hide_big_view);
                        myHandler.sendEmptyMessageDelayed(msg_hide_big_view, 3000);
                    }
                }
            }
            // Text reads like "(3/10)"; both bars get the same totals even when no form change was
            // made above.
            synchronizationprogresstext.setText("(" + downloadCompleteFileCount + "/" + downloadFileCount + ")");
            synchronizationprogressview.setTotalProgress(downloadFileCount);
            synchronizationprogressview.setCurrentProgress(downloadCompleteFileCount);
            littlesynchronizationprogressview.setTotalProgress(downloadFileCount);
            littlesynchronizationprogressview.setCurrentProgress(downloadCompleteFileCount);
        }
    }

    /**
     * Every call, VISIBLE included, makes the backdrop non-clickable, so callers that want taps on
     * it set it clickable afterwards, as dowloadUpdateUI does.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (SynchronizationWholeView != null) {
            SynchronizationWholeView.setClickable(false);
        }
        if (visibility == GONE) {
            if (myHandler != null) {
                myHandler.removeMessages(msg_hide_big_view);
            }
            if (bigdownloadview != null) {
                bigdownloadview.setVisibility(GONE);
            }
            if (littledownloadview != null) {
                littledownloadview.setVisibility(GONE);
            }
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_synchronization) {
            setVisibility(GONE);
            // Other code reacts to this action string to stop the sync.
            EventBus.getDefault().post(new BroadcastActionEvent("action_cancle_syncroniz"));
        } else if (view.getId() == R.id.littledownloadview) {
            setViewTopInOut(getContext(), bigdownloadview, true);
            SynchronizationWholeView.setClickable(true);
            littledownloadview.setVisibility(GONE);
            myHandler.removeMessages(msg_hide_big_view);
            myHandler.sendEmptyMessageDelayed(msg_hide_big_view, 3000);
        } else if (view.getId() == R.id.bigdownloadview) {
            // Collapses at once by sending the same message the 3 s timer would.
            myHandler.removeMessages(msg_hide_big_view);
            myHandler.sendEmptyMessage(msg_hide_big_view);
        } else if (view.getId() == R.id.SynchronizationWholeView) {
            myHandler.removeMessages(msg_hide_big_view);
            myHandler.sendEmptyMessage(msg_hide_big_view);
        }
    }

    /**
     * Visibility is set right after the animation starts, so callers see the final state
     * immediately.
     */
    private void setViewTopInOut(Context context, View targetview, boolean inanimation) {
        if (context == null || targetview == null) {
            return;
        }

        if (inanimation) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_in_a);
            animation.setDuration(150);
            animation.setRepeatCount(1);
            targetview.startAnimation(animation);
            targetview.setVisibility(VISIBLE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_out_a);
            animation.setDuration(150);
            animation.setRepeatCount(1);
            targetview.startAnimation(animation);
            targetview.setVisibility(GONE);
        }
    }

    private static final int msg_hide_big_view = 1;

    /**
     * Holds the layout weakly so a pending collapse message does not keep a detached layout alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<L_SynchronizationFileLayout> weakReference;

        MyHandler(L_SynchronizationFileLayout layout) {
            weakReference = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            L_SynchronizationFileLayout layout = weakReference.get();
            if (layout == null || layout.myHandler == null) {
                return;
            }

            if (msg.what == msg_hide_big_view) {
                // The out animation runs only if the panel is open, but the badge is shown in
                // every case; any collapse leaves the badge visible and the backdrop
                // non-clickable.
                if (layout.bigdownloadview.getVisibility() == VISIBLE) {
                    layout.setViewTopInOut(layout.getContext(), layout.bigdownloadview, false);
                }
                layout.SynchronizationWholeView.setClickable(false);
                layout.littledownloadview.setVisibility(VISIBLE);

            }
        }
    }


}
