package com.brilevex.Vmate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilevex.Vmate.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Pull-to-refresh header of the camera list: a spinner while searching and a line saying what a
 * pull or release does.
 */
public class FreshHeaderLayout extends SimpleComponent implements RefreshHeader {

    private final ProgressBar progressBar;
    private final TextView stateText;

    public FreshHeaderLayout(Context context) {
        this(context, null);
    }

    public FreshHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        content.addView(progressBar, new LinearLayout.LayoutParams(padding * 2, padding * 2));
        stateText = new TextView(context);
        stateText.setText(R.string.shell_refresh_pull);
        content.addView(stateText);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(content, params);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        progressBar.setVisibility(newState == RefreshState.Refreshing ? VISIBLE : GONE);
        if (newState == RefreshState.ReleaseToRefresh) {
            stateText.setText(R.string.shell_refresh_release);
        } else if (newState == RefreshState.Refreshing || newState == RefreshState.RefreshReleased) {
            stateText.setText(R.string.shell_refresh_refreshing);
        } else {
            stateText.setText(R.string.shell_refresh_pull);
        }
    }
}
