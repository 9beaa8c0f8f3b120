package com.brilevex.Vmate.activity;

import android.os.Bundle;
import android.view.View;

import com.brilevex.Vmate.R;
import com.brilevex.common.activity.BaseActivity;
import com.brilevex.common.model.BroadcastActionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Shown when the camera gives no key for this phone: the user confirms the connection on the
 * camera and goes on, which asks the camera for the key again, or cancels and leaves the camera
 * screen. The camera screen is told while this shows.
 */
public class AuthenticationWifiDialogAcitvity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_authentication_wifi_dialog);
        setFinishOnTouchOutside(false);
        findViewById(R.id.shell_auth_continue).setOnClickListener(this);
        findViewById(R.id.shell_auth_cancel).setOnClickListener(this);
        EventBus.getDefault().post(new BroadcastActionEvent("action_show_authenticationactivity", true));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new BroadcastActionEvent("action_show_authenticationactivity", false));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.shell_auth_continue) {
            EventBus.getDefault().post(new BroadcastActionEvent("action_continue_authenticationwifi"));
        } else {
            EventBus.getDefault().post(new BroadcastActionEvent("action_back_home_page"));
        }
        finish();
    }
}
