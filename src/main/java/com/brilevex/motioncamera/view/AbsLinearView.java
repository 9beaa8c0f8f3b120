package com.brilevex.motioncamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * Base of the camera screen's panels: each constructor inflates the layout named by
 * setContentResID() into this view, then calls onCreateView() to bind it. Both run inside the
 * constructor, before the subclass's own field initializers.
 */
public abstract class AbsLinearView extends RelativeLayout {
    protected String TAG = getClass().getSimpleName();
    protected Context context;
    protected OnViewOperationListener onViewOperationListener;

    public AbsLinearView(Context context) {
        super(context);
        init(context);
    }

    public AbsLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsLinearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(setContentResID(), this, true);
        onCreateView();
    }

    public abstract int setContentResID();

    public abstract void onCreateView();

    public void setOnViewOperationListener(OnViewOperationListener onViewOperationListener) {
        this.onViewOperationListener = onViewOperationListener;
    }

    public interface OnViewOperationListener {
        /**
         * @param startAnimation true when a panel starts sliding, false when it has finished
         */
        void onAnimationStart(boolean startAnimation);

        void adjustRecoderSunView(boolean isShowSun, boolean isLeft);
    }
}
