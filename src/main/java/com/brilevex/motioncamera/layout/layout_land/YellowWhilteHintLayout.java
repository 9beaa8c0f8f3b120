/*
 * Stacks short text hints at the top of the screen, newest on top, either yellow with black text
 * or dark with white text, and drops each after about three seconds. addDialog creates and
 * measures a TextView and stores it with its size in hintTextVector, oldest first. startShow then
 * slides the stack down through a shared animator listener and queues a delayed removal message.
 * MyHandler turns each due message into stopShow(0), which drops the oldest hint, unless
 * advanceRemoveVector holds a matching token that cancels that one removal. Left-hand mode, read
 * once in init, mirrors the stack to the right edge.
 */
package com.brilevex.motioncamera.layout.layout_land;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.R;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * description:屏幕上方黄色提示和白色提示
 */
public class YellowWhilteHintLayout extends RelativeLayout {
    private static final String TAG = "TrackDialogLayout";
    private Context mContext;
    /**
     * Shown hints, oldest at index 0; index 0 is the hint every timed removal drops.
     */
    private Vector<TextViewHolder> hintTextVector;
    /**
     * Tokens for removals that should be skipped. addDialog adds one each time a repeated message
     * keeps or replaces a hint that is already shown.
     */
    private Vector<String> advanceRemoveVector;
    private AccelerateDecelerateInterpolator accelerateDecelerateInterpolator;
    private RelativeLayout.LayoutParams textLayoutParams;
    /**
     * Read once from the account settings in init, so a later change to the setting does not
     * affect this layout.
     */
    private boolean isLeftHandModel;
    private MyHandler myHandler;
    /**
     * Message code for delayed removals; the message obj carries the hint text.
     */
    private static final int remove_view = 10086;

    public YellowWhilteHintLayout(Context mContext) {
        super(mContext);
        init(mContext);
    }

    public YellowWhilteHintLayout(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        init(mContext);
    }

    public YellowWhilteHintLayout(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        init(mContext);
    }

    private void init(Context mContext) {
        this.mContext = mContext;
        hintTextVector = new Vector<>();
        advanceRemoveVector = new Vector<>();
        accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        myHandler = new MyHandler(this);
        isLeftHandModel = MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch;
    }

    /**
     * Holds the layout only weakly, so queued delayed messages do not keep it reachable; if it is
     * gone, the message is logged and dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<YellowWhilteHintLayout> weakReference;

        MyHandler(YellowWhilteHintLayout yellowWhilteHintLayout) {
            weakReference = new WeakReference<>(yellowWhilteHintLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            YellowWhilteHintLayout yellowWhilteHintLayout = weakReference.get();
            if (yellowWhilteHintLayout == null) {
                Log.e(TAG, "handleMessage: yellowWhilteHintLayout = null");
                return;
            }

            switch (msg.what) {
                case remove_view:
                    // No tokens pending, so this removal is real and drops the oldest hint,
                    // whatever its text.
                    if (yellowWhilteHintLayout.advanceRemoveVector.size() < 1) {
                        yellowWhilteHintLayout.stopShow(0);
                    } else {
                        // Tokens are used up in order, and a due message cancels itself only if
                        // its text matches the oldest token. For example, showing "A" twice in a
                        // row queues two messages for "A" and one token: the first message uses up
                        // the token, and the second removes a hint three seconds after the repeat.
                        if (((String) msg.obj).trim().equals(yellowWhilteHintLayout.advanceRemoveVector.get(0))) {
                            yellowWhilteHintLayout.advanceRemoveVector.remove(0);
                        } else {
                            yellowWhilteHintLayout.stopShow(0);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every pending removal message so none is handled after the view leaves the window.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * @param msg      提示内容
     * @param isYellow true:黄色提示 false:白色提示
     */
    public void addDialog(String msg, boolean isYellow) {
        if (mContext == null) {
            Log.e(TAG, "addDialog: mContext = null");
            return;
        }

        // A message already on screen is never stacked a second time.
        if (hintTextVector.size() > 0) {
            for (int i = 0; i < hintTextVector.size(); i++) {
                if (hintTextVector.get(i).textView.getText().toString().trim().equals(msg)) {
                    // The duplicate is the newest hint. It is kept as is, one token is added and
                    // one more removal is queued, which pushes the next removal back by a full
                    // timeout.
                    if (i == (hintTextVector.size() - 1)) {
                        advanceRemoveVector.add(msg);
                        if (myHandler == null) {
                            myHandler = new MyHandler(this);
                        }
                        myHandler.sendMessageDelayed(myHandler.obtainMessage(remove_view, msg), 3000);
                        return;
                    } else {
                        //先移除相同的提示
                        advanceRemoveVector.add(msg);
                        // The token added above cancels the removal still queued for the older
                        // copy, because stopShow removes that copy now; the new copy gets its own
                        // removal in startShow.
                        stopShow(i);
                        break;
                    }
                }
            }
        }

        TextView textView = new TextView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left-hand mode pins hints to the right edge; otherwise they sit at the default left
        // edge.
        if (isLeftHandModel) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        textView.setLayoutParams(layoutParams);
        textView.setMaxWidth(dip2px(384));
        textView.setPadding(dip2px(10), dip2px(7), dip2px(7), dip2px(10));
        if (isYellow) {
            textView.setBackgroundResource(R.drawable.yellow_hint_bg);
            textView.setTextColor(getResources().getColor(R.color.black));
        } else {
            textView.setBackgroundResource(R.drawable.track_dialog_bg);
            textView.setTextColor(getResources().getColor(R.color.white));
        }
        textView.setTextSize(14);
        textView.setText(msg);
        addView(textView);
        // getMode(0) is 0, the UNSPECIFIED spec, so the TextView measures at its own size within
        // the 384dp max width. The height stored here drives the stacking offsets.
        int widthMeasureSpec = View.MeasureSpec.getMode(0);
        int heightMeasureSpec = View.MeasureSpec.getMode(0);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        hintTextVector.add(new TextViewHolder(textView, textView.getMeasuredWidth(), textView.getMeasuredHeight()));
        startShow(textView.getMeasuredHeight(), msg);
    }

    /**
     * 进入动画
     *
     * @param textViewHeight textView的高度，用来计算初始位置
     */
    private synchronized void startShow(int textViewHeight, String msg) {
        // Animates from minus the new hint's height to 0 over 200ms, which slides the whole stack
        // down by one hint.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(-textViewHeight, 0);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(animatorUpdateListener);
        valueAnimator.setInterpolator(accelerateDecelerateInterpolator);
        valueAnimator.setRepeatCount(0);
        valueAnimator.start();
        if (myHandler == null) {
            myHandler = new MyHandler(this);
        }
        // Each call queues one removal three seconds later, carrying this hint's text.
        myHandler.sendMessageDelayed(myHandler.obtainMessage(remove_view, msg), 3000);
    }

    //动画监听
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try {
                TextView preView;
                int preHeight = 0;
                int size = hintTextVector.size();
                // Walks from newest to oldest and gives each hint a top margin of the animated
                // value plus the heights of all newer hints, each followed by a 10dp gap. At
                // density 2 with heights 40 and 30, the newest starts at -40 and the older at
                // -40+40+20 = 20; at the end they sit at 0 and 60.
                for (int i = size; i > 0; i--) {
                    preView = hintTextVector.get(i - 1).textView;
                    textLayoutParams = (RelativeLayout.LayoutParams) preView.getLayoutParams();
                    // The 69dp inset is on the side the hints align to: right in left-hand mode,
                    // left otherwise.
                    if (isLeftHandModel) {
                        textLayoutParams.setMargins(0, (Integer) animation.getAnimatedValue() + preHeight,
                                dip2px(69), 0);
                    } else {
                        textLayoutParams.setMargins(dip2px(69), (Integer) animation.getAnimatedValue() + preHeight,
                                0, 0);
                    }
                    preHeight = preHeight + hintTextVector.get(i - 1).height + dip2px(10);
                    preView.setLayoutParams(textLayoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Removes the hint at index from the list and from the layout; an empty list is logged and
     * ignored. The view is hidden and detached right after its zoom-out animation starts.
     */
    private synchronized void stopShow(int index) {
        if (hintTextVector.size() < 1) {
            Log.e(TAG, "stopShow: hintTextVector.size() = " + hintTextVector.size());
            return;
        }
        TextView textView = hintTextVector.remove(index).textView;
        if (mContext != null) {
            Animation animation = AnimationUtils.
                    loadAnimation(mContext, R.anim.zoom_hint_top_out);
            animation.setDuration(200);
            animation.setRepeatCount(1);
            animation.setAnimationListener(null);
            textView.startAnimation(animation);
        }

        textView.setVisibility(View.GONE);
        removeView(textView);
    }

    /**
     * Pairs a hint view with the size measured once in addDialog; only the height is read, when
     * stacking.
     */
    private class TextViewHolder {
        public TextView textView;
        public int width;
        public int height;

        public TextViewHolder(TextView textView, int width, int height) {
            this.textView = textView;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Scales dp by screen density and rounds to nearest, e.g. 69dp at density 2.0 gives (int)
     * 138.5 = 138. Without a context the value is returned unscaled.
     */
    private int dip2px(int dp) {
        if (mContext == null) {
            return dp;
        }
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
