/*
 * Builds the home screen. It has a connect-device entry whose text and background follow whether
 * Communication reports an authenticated Wi-Fi, plus entries that open help and product web pages,
 * the works list and an external editing app. Two hidden controls share one tap counter, and a
 * timeout message clears it about 2 seconds after the first counted tap. On the eighth tap in that
 * window, one control wipes stored camera info and preferences and closes the activity; the other
 * sends a power-off command to the device. connectStatusChange lets outside code refresh the entry
 * after the connection changes.
 */
package com.brilevex.Vmate.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevex.Vmate.R;
import com.brilevex.Vmate.activity.MyWebViewActivity;
import com.brilevex.Vmate.activity.MyWorksActivity;
import com.brilevex.Vmate.activity.WifiBroadcast;
import com.brilevex.common.Common;
import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.model.motioncamera.motioncameramodel.MotionCameraInfo;
import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.communication.Communication;

import org.greenrobot.eventbus.EventBus;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {

    private View       connectDevice;
    private TextView   hasConnectText;
    private TextView   courseClickView;
    private TextView   myworksClickView;
    private ImageView  editClickView;
    private ImageView  customerClickView;
    private ImageView clickdata;
    private ImageView closeDevide;
    /**
     * Tap counter shared by clickdata and closeDevide; it is reset by the timeout message or after
     * a trigger.
     */
    private int clicktime;
    private static final String TAG = "HomePageFragmentdb";
    private static final int msg_click_timeout = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        connectDevice = view.findViewById(R.id.connectDevice);
        hasConnectText = view.findViewById(R.id.hasConnectText);
        courseClickView = view.findViewById(R.id.courseClickView);
        myworksClickView = view.findViewById(R.id.myworksClickView);
        editClickView = view.findViewById(R.id.editClickView);
        customerClickView = view.findViewById(R.id.customerClickView);
        clickdata = view.findViewById(R.id.clickdata);
        closeDevide = view.findViewById(R.id.closeDevide);

        connectDevice.setOnClickListener(this);
        courseClickView.setOnClickListener(this);
        myworksClickView.setOnClickListener(this);
        editClickView.setOnClickListener(this);
        customerClickView.setOnClickListener(this);
        clickdata.setOnClickListener(this);
        closeDevide.setOnClickListener(this);
        /*是否已连接设备*/
        if(Communication.getInstance().isHasAuthenticationWifi()){
            hasConnectText.setText(R.string.s_hasconnet_device);
            connectDevice.setBackgroundResource(R.drawable.connect_frame_bg);
        }else {
            connectDevice.setBackgroundResource(R.drawable.disconnect_frame_bg);
            hasConnectText.setText(R.string.s_connect_device);
        }
    }

    /**
     * 连接状态改变
     *
     */
    public void connectStatusChange(){
        // The null checks let outside code call this before onCreateView has run.
        if(hasConnectText != null && connectDevice != null) {
            if (Communication.getInstance().isHasAuthenticationWifi()) {
                hasConnectText.setText(R.string.s_hasconnet_device);
                connectDevice.setBackgroundResource(R.drawable.connect_frame_bg);
            } else {
                connectDevice.setBackgroundResource(R.drawable.disconnect_frame_bg);
                hasConnectText.setText(R.string.s_connect_device);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every tap queues a timeout, and the first one to fire clears the counter and drops
            // the rest. With taps at 0, 0.5 and 1 s, the counter is cleared at 2 s, not 2 s after
            // the last tap.
            if (msg.what == msg_click_timeout) {
                clicktime = 0;
                handler.removeMessages(msg_click_timeout);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.customerClickView:
                Intent wwwintentcs = new Intent(getActivity(), MyWebViewActivity.class);
                wwwintentcs.putExtra("weburl","https://service.vendor.example/static/help.html");
                startActivity(wwwintentcs);
                break;
            case R.id.connectDevice:
                // Only posts an event; the move to the device screen is left to its subscriber.
                EventBus.getDefault().post(new BroadcastActionEvent("action_click_enten_device"));
                break;
            case R.id.myworksClickView:
                startActivity(new Intent(getActivity(), MyWorksActivity.class));
                break;
            case R.id.editClickView:
                try {
                    // Wi-Fi is closed before leaving for the external editing app. If the explicit
                    // launch throws, for example because the app is not installed, the code falls
                    // through to open its website in a browser.
                    WifiBroadcast.getInstance().closeWifi(false);
                    Intent intentViLog = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    ComponentName launchView = new ComponentName("com.frontrow.vlog", "com.frontrow.vlog.ui.main.MainActivity");
                    intentViLog.putParcelableArrayListExtra(Intent.EXTRA_STREAM, null);
                    intentViLog.setComponent(launchView);
                    startActivity(intentViLog);
                    // This break skips the browser fallback once the launch succeeds.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("https://vlognow.me/");
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    /*无法打开网页时忽略*/
                }
                break;
            case R.id.courseClickView:
                Intent wwwintent = new Intent(getActivity(), MyWebViewActivity.class);
                wwwintent.putExtra("weburl","https://www.vendor.example/product/camera.html");
                startActivity(wwwintent);
                break;
            case R.id.clickdata:
                Log.e(TAG, "onClick: clicktime =" + clicktime);
                // Taps on closeDevide add to the same counter, so mixed taps on both controls can
                // reach the threshold of 8.
                clicktime++;
                if (clicktime >= 8) {
                    /*删除数据库中的信息*/
                    Common.getInstance().mLiteOrm.deleteAll(MotionCameraInfo.class);
                    /*重新查询账户*/
                    MotioncameraAccount.getInstance().queryAccount();
                    /*清空偏好设置*/
                    SharedPreferences parameter = getActivity().getSharedPreferences("vmateparameter", Context.MODE_PRIVATE);
                    if (parameter != null) {
                        // commit() writes synchronously, so the preferences are empty before the
                        // activity finishes.
                        parameter.edit().clear().commit();
                    }
                    clicktime = 0;
                    getActivity().finish();
                }
                // A timeout is queued even after a trigger; it then only clears a counter that is
                // already 0.
                handler.sendEmptyMessageDelayed(msg_click_timeout, 2000);
                break;
            case R.id.closeDevide:
                Log.e(TAG, "onClick: clicktime =" + clicktime);
                clicktime++;
                if (clicktime >= 8) {
                    /*关机*/
                    Communication.getInstance().SP_CLOSE_DEVICE();
                    // Resetting here means further taps need another full run of eight before the
                    // command is sent again.
                    clicktime = 0;
                }
                handler.sendEmptyMessageDelayed(msg_click_timeout, 2000);
                break;
        }
    }
}
