/*
 * Hosts two tabs, a home page and a device-connection page, and drives the link to a camera
 * reached over Wi-Fi, reacting to broadcasts, a location-setting observer and EventBus events.
 * Once Wi-Fi is reported connected, connectSocketCommunication opens a socket and retries on a
 * one-second timer; a connected socket leads to authenticationConnect, which sends a stored code
 * for the current SSID or requests a key, and a successful reply leads to enterDevice. That step
 * opens MotionActivity when the device tab is on top. Delayed messages on one main-thread Handler
 * debounce and time out these steps. Connection state lives in shared singletons plus the fields
 * here; setup happens in onCreate and teardown, including unregistering, in onDestroy.
 */
package com.brilevex.Vmate.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import com.brilevex.Vmate.R;
import com.brilevex.Vmate.background.BackgroundServer;
import com.brilevex.Vmate.fragment.ConnectDeviceFragment;
import com.brilevex.Vmate.fragment.HomePageFragment;
import com.brilevex.Vmate.view.RequstOpenGPSDialog;
import com.brilevex.Vmate.view.UpdateAppDialog;
import com.brilevex.common.BrilevexApp;
import com.brilevex.common.activity.BaseActivity;
import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.VersionInfo;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.RxTimer;
import com.brilevex.common.utils.SharedPreferencesUtils;
import com.brilevex.common.utils.UpdateVersionUtil;
import com.brilevex.motioncamera.activity.MotionActivity;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.communication.MediaFileUtils;
import com.brilevex.motioncamera.communication.NetworkSwitcher;
import com.brilevex.motioncamera.communication.SocketHelper;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.NetworkSwitcherEvent;
import com.brilevex.motioncamera.utils.UtilFunction;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "WifiBroadcastloga";
    /**
     * Containers for the two tabs; selectItemChangeUI shows at most one of them and hides the
     * other.
     */
    private View homefragmentView, connectfragmentView;
    private HomePageFragment homePageFragment;
    private ConnectDeviceFragment connectDeviceFragment;
    private WifiManager wifiManager;
    /**
     * Time of the last device entry, read by msg_enter_device to drop repeats closer than 300 ms;
     * reset to 0 when the app is in the background so the next entry is not throttled.
     */
    private long entertime;
    /**
     * Non-null only while a socket retry timer runs; connectSocketCommunication starts at most
     * one, and every stop path cancels it and sets it back to null.
     */
    private RxTimer connetSocketTimer;
    /**
     * Counts socket-lost reports received while Wi-Fi stays connected; reset on a successful
     * connect or when Wi-Fi is down, and above 35 the socket is dropped and Wi-Fi closed.
     */
    private int socketDissConnetCount;
    /**
     * Last socket state seen in an action_socket_connect event; a true-to-false change releases
     * media file data, and onResume reads it on the home tab.
     */
    private boolean socketHelperIsConnect;
    private UpdateAppDialog updateDialog;
    /**
     * Set once a VersionInfo with a version code arrives, after which non-Wi-Fi network events
     * stop scheduling further version checks.
     */
    private boolean hasCheckAppVersion;

    /**
     * What values of mHandler messages; each is removed before being resent so only one of a kind
     * is pending.
     */
    private static final int msg_enter_device = 1;
    private static final int msg_reques_open_gps = 2;
    private static final int msg_check_app_version = 3;
    private static final int msg_wifi_network_available = 4;
    private static final int msg_request_check_wifi_channel_timeout = 5;
    private static final int msg_gps_change = 6;
    private static final int msg_app_in_backgroud_longtime = 8;
    private static final int msg_send_connet_key_timeout = 7;
    private RequstOpenGPSDialog requstOpenGPSDialog;
    /**
     * Request code passed with the location-settings intent so onActivityResult can recognise the
     * return.
     */
    private int GPS_REQUEST_CODE = 1;
    /**
     * Set true by onPause; on a later return to the foreground it allows the socket to be
     * reconnected.
     */
    private boolean needResumeConnectSorker;
    /**
     * Written by both the main thread and sendKeyThread, hence volatile, so the retry loop sees
     * the latest send result.
     */
    private volatile boolean sendSucced;
    /**
     * Background thread that keeps resending the key request; a new one is started only when none
     * is alive.
     */
    private Thread sendKeyThread;
    private CameraManager mCameraManager;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GPS_REQUEST_CODE){
            if(WifiBroadcast.getInstance().checkGpsIsOpen()){
                WifiBroadcast.getInstance().startScaner(false);
            }else {
                UtilFunction.showToast(getResources().getString(R.string.s_gps_hint), this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_activity);
        NetworkSwitcher.getInstance().initData(this);
        Communication.getInstance().initContent(this);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        initView();
        initCamera();
        // Reset so the first non-Wi-Fi network event after creation schedules a version check.
        hasCheckAppVersion = false;
        WifiBroadcast.getInstance().initData(this);
        myRegisterReceiver();
        MediaFileUtils.getInstance().getLoacalFileInfo(this);
        Intent server = new Intent(this, BackgroundServer.class);
        startService(server);
    }

    @Override
    protected void onResume() {
        // Re-reads the current Wi-Fi and restarts auto-connect each time the activity becomes
        // visible, then acts on the tab that was last shown.
        super.onResume();
        // 检查当前连接的wifi名称
        initClickWifiName();
        WifiBroadcast.getInstance().startAutoConnectTimer();
        MediaFileUtils.getInstance().resetGetYuntaiFileFlag();
        if (selectePosition == 0){
            // On the home tab, when no camera Wi-Fi is connected or the socket is already up, asks
            // for the cellular channel with a NetworkSwitcherEvent whose fields keep their
            // defaults, unless that channel is already available.
            if (!WifiBroadcast.getInstance().isWifiConnected() || socketHelperIsConnect){
                if (!NetworkSwitcher.getInstance().isCelluarchannelAvailable()){
                    NetworkSwitcherEvent event = new NetworkSwitcherEvent();
                    NetworkSwitcher.getInstance().requestNetwork(event);
                }
            }
        }else if (selectePosition == 1){
            // On the device tab the fragment is given the current Wi-Fi state and the socket
            // connection is retried.
            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putBoolean("connect", WifiBroadcast.getInstance().isWifiConnected());
            switchFragment(1, fragmentBundle);
            connectSocketCommunication(5);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        needResumeConnectSorker = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WifiBroadcast.getInstance().homePageActivityDestroy();
        Communication.getInstance().setHasAuthenticationWifi(false);
        MediaFileUtils.getInstance().releaseData(true, true);
        myUnregisterReceiver();
        mHandler.removeCallbacksAndMessages(null);
        SocketHelper.getInstance().disConnectSocket();
        NetworkSwitcher.getInstance().unregisterNetworkCallback();
        if (connetSocketTimer != null) {
            connetSocketTimer.cancel();
        }
        connetSocketTimer = null;
    }

    /**
     * One receiver instance, the WifiBroadcast singleton, handles Wi-Fi, connectivity, Bluetooth,
     * battery, SCO audio and the app's own custom actions; the location observer and EventBus
     * subscription are set up alongside and removed together in myUnregisterReceiver.
     */
    private void myRegisterReceiver(){
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
        EventBus.getDefault().register(this);

        IntentFilter intent = new IntentFilter();
        intent.addAction("action_user_request_close_wifi");
        intent.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intent.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //蓝牙相关广播
        intent.addAction(BluetoothDevice.ACTION_FOUND);
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.addAction("action_user_close_vmate");
        intent.addAction(Intent.ACTION_BATTERY_CHANGED);
        intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intent.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        intent.addAction("action_bluetooth_sco_on");
        intent.addAction("action_bluetooth_sco_off");
        registerReceiver(WifiBroadcast.getInstance(), intent);
    }

    private void myUnregisterReceiver(){
        EventBus.getDefault().unregister(this);
        unregisterReceiver(WifiBroadcast.getInstance());
        getContentResolver().unregisterContentObserver(mGpsMonitor);
    }

    /**
     * Builds the GPS prompt only while no camera Wi-Fi is connected and no earlier prompt is
     * showing, so repeated requests do not stack dialogs.
     */
    private void reQuestOpenGPS(){
        if (!WifiBroadcast.getInstance().isWifiConnected()){
            if (requstOpenGPSDialog == null || !requstOpenGPSDialog.isShowing()){
                requstOpenGPSDialog = new RequstOpenGPSDialog(this, R.style.NoDialogTitlAndTransparent, new RequstOpenGPSDialog.RequstOpenGPSDialogInterface() {
                    @Override
                    public void openGPS() {
                        // Opens the system location settings for a result; a failure to start it
                        // is only printed, leaving the dialog as the user's only path.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try{
                            startActivityForResult(intent, GPS_REQUEST_CODE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void closeGPS() {
                        // Declining GPS on the device tab with no Wi-Fi connected stops the BLE
                        // scan and returns to the home tab, since scanning cannot proceed.
                        if (selectePosition == 1 && !WifiBroadcast.getInstance().isWifiConnected()){
                            WifiBroadcast.getInstance().stopBleScaner();
                            switchFragment(0, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * With a null handler onChange may run off the main thread, so the work is posted to mHandler;
     * removing and resending with a 500 ms delay collapses a burst of setting changes into one
     * check.
     */
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "ContentObserver onChange: ");
            mHandler.removeMessages(msg_gps_change);
            mHandler.sendEmptyMessageDelayed(msg_gps_change, 500);
        }
    };

    @Override
    public void onBackPressed() {
        if (selectePosition != 0){
            switchFragment(0, null);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the home tab first, then creates the connection fragment, so that fragment exists
     * before any later switch to position 1.
     */
    private void initView() {
        homefragmentView = findViewById(R.id.homefragment);
        connectfragmentView = findViewById(R.id.connectfragment);
        switchFragment(0, null);
        initConnetFragment();
    }

    private void initCamera() {
        // The offset is computed only while it still holds -1, so it is worked out once and kept
        // in the account settings afterwards.
        if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.front_sensor_orientation_offset != -1) return;
        mCameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        if (mCameraManager == null) {
            return;
        }
        try {
            String[] ids = mCameraManager.getCameraIdList();
            boolean hasBack = false;
            for (int i = 0; i < ids.length; i++) {
                Log.d(TAG, "initCamera: ids[" + i + "] = " + ids[i]);
                // An id counts only when it equals the decimal text of
                // CameraCharacteristics.LENS_FACING_BACK; that same text is the id queried below.
                if (ids[i].equals(CameraCharacteristics.LENS_FACING_BACK + "")) {
                    hasBack = true;
                }
            }
            if (!hasBack) {
                Log.e(TAG, "initCamera: hasBack is false");
                return;
            }
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(CameraCharacteristics.LENS_FACING_BACK + "");
            Integer characteristics_sensor_orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // A missing sensor orientation leaves the offset at -1, so the computation is tried
            // again on the next creation.
            if (characteristics_sensor_orientation == null) return;
            Log.d(TAG, "initCamera: characteristics_sensor_orientation = " + characteristics_sensor_orientation);
            // The stored offset is the default front-sensor orientation minus the reported one;
            // for a sensor reporting 90 degrees it is DEFAULT_FRONT_SENSOR_ORIENTATION minus 90.
            MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.front_sensor_orientation_offset = MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.DEFAULT_FRONT_SENSOR_ORIENTATION - characteristics_sensor_orientation;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkAppVersion(VersionInfo versionInfo) {
        if (versionInfo != null && versionInfo.getVersionCode() != null) {
            hasCheckAppVersion = true;
            String appVersionName = UpdateVersionUtil.getVersionName(this);
            int checkAppUpdate = UpdateVersionUtil.checkAppUpdate(appVersionName, versionInfo.getVersionCode());
            if (checkAppUpdate == 1) {
                showUpdateAppDialog(versionInfo, appVersionName, true);
            } else if (checkAppUpdate == 2) {
                showUpdateAppDialog(versionInfo, appVersionName, false);
            }
        }
    }

    private void showUpdateAppDialog(VersionInfo versionInfo, String appVersionName, boolean forceUpdate){
        Log.d(TAG, "showUpdateAppDialog: ");
        // Only one update dialog at a time; a new one is built only when none is showing.
        if (updateDialog != null && updateDialog.isShowing())return;
        updateDialog = new UpdateAppDialog(this, R.style.NoDialogTitle, forceUpdate, versionInfo, appVersionName);
    }

    private void initClickWifiName() {
        // Determines the connected SSID and, when it names a camera network, records it in the
        // account and marks Wi-Fi as connected.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return;
        }
        String ssid = wifiManager.getConnectionInfo().getSSID();
        try {
            // When the system hides the SSID, it is recovered from the saved configuration whose
            // networkId matches the current connection.
            if ("<unknown ssid>".equals(ssid)) {
                List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                for (WifiConfiguration existingConfig : configuredNetworks) {
                    /**
                     * getSSID() 可能返回 <unknown ssid>，
                     * 因此用WifiConfiguration 类中的networkID 与已连接Wi-Fi网络的 networkID进行比较
                     */
                    if (existingConfig.networkId == wifiManager.getConnectionInfo().getNetworkId()) {
                        ssid = existingConfig.SSID;
                        break;
                    }
                }
            }
            if (ssid != null) {
                // The platform returns the SSID in double quotes, so "\"vmate_01\"" becomes
                // vmate_01 before it is compared and stored.
                ssid = ssid.replace("\"", "");
            }
            boolean isconnect = WifiBroadcast.getInstance().isConnected(ssid, true);
            Log.i(TAG, "initClickWifiName: ssid =" + ssid + ",isConnect =" + isconnect);
            // Only SSIDs containing vmate that WifiBroadcast also reports connected are accepted.
            if ((ssid != null) && ssid.contains("vmate") && isconnect) {
                MotioncameraAccount.getInstance().userInfo.setNetworkSSID(ssid);
                WifiBroadcast.getInstance().setWifiConnected(true, ssid);
            }
        }catch (Exception e){}
    }

    private void enterDevice() {
        // Debounced by 200 ms so several success events arriving together cause one entry attempt.
        Log.e(TAG, "验证wifi enterDevice");
        mHandler.removeMessages(msg_enter_device);
        mHandler.sendEmptyMessageDelayed(msg_enter_device, 200);
    }

    private void showAuthenticationActivity(){
        // The authentication screen opens only while the device tab is shown.
        if (selectePosition == 1){
            Intent authenticationActivity = new Intent(this, AuthenticationWifiDialogAcitvity.class);
            startActivity(authenticationActivity);
        }
    }

    /**
     * Updates tab visibility first, then creates each fragment lazily once; because initView
     * already creates the connection fragment, switching to position 1 normally just passes the
     * bundle, which may be null, to the existing fragment.
     */
    private void switchFragment(int position,Bundle bundle) {
        selectItemChangeUI(position);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        switch (position) {
            case 0:
                if (homePageFragment == null){
                    homePageFragment = (HomePageFragment) Fragment.instantiate(this,
                            HomePageFragment.class.getCanonicalName(), null);
                    fragmentTransaction.replace(R.id.homefragment, homePageFragment);
                    try {
                        // commitAllowingStateLoss lets the switch happen even after state is
                        // saved; an exception is only printed.
                        fragmentTransaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (connectDeviceFragment == null) {
                    connectDeviceFragment = (ConnectDeviceFragment) Fragment.instantiate(this,
                            ConnectDeviceFragment.class.getCanonicalName(), bundle);
                    fragmentTransaction.replace(R.id.connectfragment, connectDeviceFragment);
                    try {
                        fragmentTransaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    connectDeviceFragment.setBundle(bundle);
                }
                break;
        }
    }

    /**
     * Unconditionally creates and attaches a new connection fragment, replacing any in the
     * container, and keeps it in connectDeviceFragment.
     */
    private void initConnetFragment(){
        FragmentManager manager = getFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        connectDeviceFragment = (ConnectDeviceFragment) Fragment.instantiate(this,
                ConnectDeviceFragment.class.getCanonicalName(), null);
        fragmentTransaction.replace(R.id.connectfragment, connectDeviceFragment);
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickConnectDeviceView(){
        // Re-fetches WifiManager if needed; with Wi-Fi off it only turns Wi-Fi on and flags that
        // the user asked for it, without switching tabs.
        if (wifiManager == null) {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        }
        if (wifiManager == null) {
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            WifiBroadcast.getInstance().setClickOpenWifi(true);
        }else {
            // With Wi-Fi on, shows the device tab with the current connection state and starts the
            // socket connection.
            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putBoolean("connect", WifiBroadcast.getInstance().isWifiConnected());
            switchFragment(1, fragmentBundle);
            connectSocketCommunication(6);
        }
    }

    /**
     * Starts at -1 so the first switch to position 0 is not ignored as unchanged.
     */
    private int selectePosition = -1;

    private void selectItemChangeUI(int position) {
        // A repeat selection returns early, so the fragment is not notified twice; a position
        // other than 0 or 1 hides both containers.
        if (selectePosition == position ) return;
        if (connectDeviceFragment != null){
            connectDeviceFragment.homePageSelection(position);
        }
        selectePosition = position;
        homefragmentView.setVisibility(View.GONE);
        connectfragmentView.setVisibility(View.GONE);
        switch (position) {
            case 0://首页
                homefragmentView.setVisibility(View.VISIBLE);
                break;
            case 1://设备
                connectfragmentView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The from value only labels the caller in the log. Runs only in the foreground or during an
     * update, and needs Wi-Fi; a live socket goes straight to authentication, an available Wi-Fi
     * channel starts socket retries, otherwise a channel check is requested.
     */
    private void connectSocketCommunication(int from) {
        boolean socketIsConnect = SocketHelper.getInstance().sockerIsConnect();
        boolean wifiIsConnect = WifiBroadcast.getInstance().isWifiConnected();
        boolean isWifichannelAvailable = NetworkSwitcher.getInstance().isWifichannelAvailable();
        boolean isForeground = BrilevexApp.isForeground;

        Log.e(TAG, "connectSocketCommunication: --- : sockerIsConnect =" + socketIsConnect + ",wifiIsConnect =" +
                wifiIsConnect + ",isWifichannelAvailable =" + isWifichannelAvailable + ",position =" + from + ",isForeground =" + isForeground);
        if (!isForeground && !Communication.getInstance().isUpdating) {
            Log.e(TAG, "connectSocketCommunication: app不在前台" );
            return;
        }
        if (!wifiIsConnect){
            Log.d(TAG, "connectSocketCommunication: wifi 没有连接");
            // Without Wi-Fi any running retry timer is stopped, since there is nothing to connect
            // to.
            if (connetSocketTimer != null) {
                connetSocketTimer.cancel();
            }
            connetSocketTimer = null;
            return;
        }
        if (socketIsConnect){
            authenticationConnect(5);
        }
        else if (isWifichannelAvailable){
            SocketHelper.getInstance().connectSocket();
            // A timer that is already running keeps retrying, so a second call only makes one
            // extra connect attempt.
            if (connetSocketTimer != null) {
                Log.d(TAG, "connectSocketCommunication: connetSocketTimer != null");
                return;
            }
            connetSocketTimer = new RxTimer();
            // Each tick retries the connect; on ticks 5, 10, 15 and so on the Wi-Fi channel is
            // marked unavailable and rechecked, and once the tick number passes 35 the socket is
            // dropped and Wi-Fi closed.
            connetSocketTimer.interval(1000, new RxTimer.RxAction() {
                @Override
                public void action(long number) {
                    Log.d(TAG, "connetSocketTimer: number =" + number);
                    if (!BrilevexApp.isForeground && !Communication.getInstance().isUpdating) {
                        Log.e(TAG, "connectSocketCommunication: timer app不在前台" );
                        if (connetSocketTimer != null){
                            connetSocketTimer.cancel();
                        }
                        connetSocketTimer = null;
                    }
                    SocketHelper.getInstance().connectSocket();
                    if (number!=0 && number % 5 == 0) {
                        NetworkSwitcher.getInstance().setWifichannelAvailable(false);
                        requestNeedCheckWifiChannel(2);
                    }
                    if (number > 35) {
                        SocketHelper.getInstance().disConnectSocket();
                        WifiBroadcast.getInstance().closeWifi(true);
                        if (connetSocketTimer != null) {
                            connetSocketTimer.cancel();
                        }
                        connetSocketTimer = null;
                    }
                    // The timer also stops once Wi-Fi is lost or the app goes to the background; a
                    // successful socket event cancels it elsewhere.
                    if (!WifiBroadcast.getInstance().isWifiConnected() || !BrilevexApp.isForeground) {
                        Log.e(TAG, "停止connetSocketTimer wifi没有连接 或者当前是后台 isForeground =" + BrilevexApp.isForeground);
                        if (connetSocketTimer != null) {
                            connetSocketTimer.cancel();
                        }
                        connetSocketTimer = null;
                    }
                }
            });
        }else {
            requestNeedCheckWifiChannel(3);
        }
    }

    /**
     * The position value only labels the caller in the log. Requires Wi-Fi and a live socket,
     * falling back to connectSocketCommunication when the socket is down; an already authenticated
     * link goes straight to enterDevice.
     */
    private void authenticationConnect(int position){
        boolean sockerIsConnect = SocketHelper.getInstance().sockerIsConnect();
        boolean wifiIsConnect = WifiBroadcast.getInstance().isWifiConnected();
        boolean isWifichannelAvailable = NetworkSwitcher.getInstance().isWifichannelAvailable();
        boolean hasAuthenticationWifi = Communication.getInstance().isHasAuthenticationWifi();
        Log.d(TAG, "authenticationConnect: isWifichannelAvailable =" + isWifichannelAvailable + ",sockerIsConnect =" + sockerIsConnect +
                ",wifiIsConnect =" + wifiIsConnect + ",HasAuthenticationWifi =" + hasAuthenticationWifi + ",position =" + position);
        if (!wifiIsConnect) {
            Log.e(TAG, "authenticationConnect: wifi 未连接");
            return;
        }else if (!sockerIsConnect) {
            Log.e(TAG, "authenticationConnect:socket未连接 ");
            connectSocketCommunication(1);
            return;
        }
        if (hasAuthenticationWifi){
            Log.e(TAG,"authenticationConnect: HasAuthenticationWifi");
            enterDevice();
            return;
        }
        String code = null;
        boolean ssidIsCertification = false;
        // Looks up a code saved for the current SSID; a matching key ends the search and its value
        // is sent as the connect code.
        HashMap<String, String> map = SharedPreferencesUtils.getAuthenticationCodeMap(this);
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            if (MotioncameraAccount.getInstance().userInfo.getNetworkSSID().equals(key)) {
                code = map.get(key);
                ssidIsCertification = true;
                break;
            }
        }
        if (ssidIsCertification) {
            Communication.getInstance().SP_WIFI_CONNECT(code);
        }else if (sendKeyThread == null || !sendKeyThread.isAlive()) {
            // The key request is sent again every 200 ms on one thread until a send reports
            // success or this activity is destroyed.
            sendSucced = Communication.getInstance().SP_GET_WIFI_CONNECT_KEY();
            sendKeyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!sendSucced && !isDestroyed()) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendSucced = Communication.getInstance().SP_GET_WIFI_CONNECT_KEY();
                    }
                }
            });
            sendKeyThread.start();
        }
    }

    /**
     * Each request arms a 2 s timeout; if no Wi-Fi check result cancels it, the timeout sends the
     * request again while Wi-Fi stays connected, repeating every 2 s.
     */
    private void requestNeedCheckWifiChannel(int from){
        Log.d(TAG, "requestNeedCheckWifiChannel: position =" + from);
        mHandler.removeMessages(msg_request_check_wifi_channel_timeout);
        mHandler.sendEmptyMessageDelayed(msg_request_check_wifi_channel_timeout, 2000);
        NetworkSwitcherEvent networkSwitcherEvent = new NetworkSwitcherEvent();
        networkSwitcherEvent.isWifi = true;
        networkSwitcherEvent.needCheckwifi = true;
        NetworkSwitcher.getInstance().requestNetwork(networkSwitcherEvent);
    }

    /**
     * Created on the main thread, so all messages here run there and can touch views and fields
     * without locking.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msg_enter_device: {
                    if (homePageFragment != null){
                        homePageFragment.connectStatusChange();
                    }
                    // Entries within 300 ms of the previous one are ignored, after the home
                    // fragment has been told the status changed.
                    long timeinterval = System.currentTimeMillis() - entertime;
                    Log.d(TAG, "handleMessage: enterDevice timeInterval =" + timeinterval + ", isForeground =" + BrilevexApp.isForeground);
                    if (timeinterval < 300){
                        break;
                    }
                    if (BrilevexApp.isForeground){
                        // On the device tab and on top, opens the camera screen; if the camera
                        // screen is already on top, tells it preview may start instead.
                        if ((selectePosition == 1) &&  BrilevexApp.activityIsTopActivity(HomePageActivity.class.getName(), HomePageActivity.this)) {
                            Intent intent = new Intent(HomePageActivity.this, MotionActivity.class);
                            startActivity(intent);
                            entertime = System.currentTimeMillis();
                        }else if (BrilevexApp.activityIsTopActivity(MotionActivity.class.getName(), HomePageActivity.this)){
                            EventBus.getDefault().post(new BroadcastActionEvent("action_wifi_can_open_prevew"));
                            entertime = System.currentTimeMillis();
                        }
                    }else {
                        entertime = 0;
                    }
                    break;
                }
                case msg_reques_open_gps:
                    reQuestOpenGPS();
                    break;
                case msg_check_app_version:
                    UpdateVersionUtil.requestAppLatest();
                    break;
                case msg_wifi_network_available:
                    authenticationConnect(3);
                    break;
                case msg_gps_change:
                    // Also drops any other queued copy so a burst of changes causes one scan
                    // decision.
                    mHandler.removeMessages(msg_gps_change);
                    // With GPS on, scanning starts and any open GPS prompt is closed; with GPS
                    // off, BLE scanning stops and the prompt is raised only on the device tab.
                    if (WifiBroadcast.getInstance().checkGpsIsOpen()) {
                        WifiBroadcast.getInstance().startScaner(false);
                        if (requstOpenGPSDialog != null && requstOpenGPSDialog.isShowing()){
                            requstOpenGPSDialog.dismiss();
                        }
                    }else {
                        if (selectePosition == 1){
                            mHandler.sendEmptyMessage(msg_reques_open_gps);
                        }
                        WifiBroadcast.getInstance().stopBleScaner();
                    }
                    break;
                case msg_request_check_wifi_channel_timeout:
                    // Keeps asking for a Wi-Fi channel check while Wi-Fi is connected; once it is
                    // not, the loop ends.
                    if (WifiBroadcast.getInstance().isWifiConnected()){
                        requestNeedCheckWifiChannel(1);
                    }else {
                        mHandler.removeMessages(msg_request_check_wifi_channel_timeout);
                    }
                    break;
                // Fires 5 s after a failed connect-key reply and runs authentication again.
                case msg_send_connet_key_timeout:
                    authenticationConnect(4);
                    break;
                case msg_app_in_backgroud_longtime:
                    // After a long stay in the background, listeners are told the socket went down
                    // with the background flag set before it is closed.
                    if (SocketHelper.getInstance().sockerIsConnect()){
                        EventBus.getDefault().post(new BroadcastActionEvent("action_socket_connect", false, false, true));
                    }
                    SocketHelper.getInstance().disConnectSocket();
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void broadcastAction(BroadcastActionEvent broadcastActionEvent) {
        String action = broadcastActionEvent.getAction();
        if (action == null) return;
        switch (action) {
            case "action_home_page_select_position":
                // Opening the device tab with the flag set first resets the Wi-Fi list; anInt1
                // carries the tab position.
                if (broadcastActionEvent.isaBoolean() && broadcastActionEvent.getAnInt1() == 1){
                    WifiBroadcast.getInstance().restWifiList();
                }
                switchFragment(broadcastActionEvent.getAnInt1(), null);
                break;
            case "action_click_enten_device":
                clickConnectDeviceView();
                break;
            case "action_wifi_close":
                // When Wi-Fi is closed, the app returns home unless the second flag says to stay,
                // and socket, media data and the channel-check timeout are all cleared; otherwise
                // the first extra flag may open the device tab.
                if (broadcastActionEvent.isaBoolean()){
                    if (!broadcastActionEvent.isaBoolean2()){
                        switchFragment(0, null);
                    }
                    MediaFileUtils.getInstance().releaseData(false, true);
                    SocketHelper.getInstance().disConnectSocket();
                    mHandler.removeMessages(msg_request_check_wifi_channel_timeout);
                }else {
                    if (broadcastActionEvent.isaBoolean1()){
                    switchFragment(1, null);
                    }
                }
                break;
            case "action_requs_gps":
                reQuestOpenGPS();
                break;
            case "action_wifi_dissconnect":
                // On Wi-Fi loss, clears media data and the socket, marks the channel unusable and
                // stops retries so a later connect starts from scratch.
                MediaFileUtils.getInstance().releaseData(false, true);
                SocketHelper.getInstance().disConnectSocket();
                NetworkSwitcher.getInstance().setWifichannelAvailable(false);
                if (connetSocketTimer != null) {
                    connetSocketTimer.cancel();
                }
                connetSocketTimer = null;
                if (homePageFragment != null){
                    homePageFragment.connectStatusChange();
                }
                Log.e(TAG, "wifi 断开: ");
                Communication.getInstance().wifiDissConect();
                break;
            case "action_broadcast_wifi_connect":
                Log.e(TAG, "wifi 连接完成: ");
                // Marking the channel unavailable first makes connectSocketCommunication request a
                // channel check unless a socket is already up; the check result then triggers
                // authentication.
                NetworkSwitcher.getInstance().setWifichannelAvailable(false);
                connectSocketCommunication(2);
                break;
            case "action_continue_authenticationwifi":
                authenticationConnect(1);
                break;
            case "action_sp_get_wifi_connect_key":
                // A successful key request opens the authentication screen when the device tab is
                // shown.
                if (broadcastActionEvent.isaBoolean()){
                    showAuthenticationActivity();
                }
                break;
            case "action_sp_wifi_connect":
                // Any reply cancels the pending retry; the fragment is told the key wait is over,
                // and a successful reply enters the device.
                mHandler.removeMessages(msg_send_connet_key_timeout);
                boolean authenticationwifiSucceed = broadcastActionEvent.isaBoolean();
                if (connectDeviceFragment != null){
                    connectDeviceFragment.sendGetKeySucceed(false);
                }
                Log.d(TAG, "wifi验证结果返回: authenticationwifiSucceed =" + authenticationwifiSucceed);
                if (broadcastActionEvent.isaBoolean()){
                    enterDevice();
                }
                break;
            case "action_sp_get_system_time":
                enterDevice();
                break;
            case "action_socket_connect":
                boolean socketIsConnect = broadcastActionEvent.isaBoolean();
                boolean socketIsConnectFaild = broadcastActionEvent.isaBoolean1();
                boolean socketisBackground = broadcastActionEvent.isaBoolean2();
                Log.e(TAG, "socket连接变化广播:   socketIsConnect =" + socketIsConnect + ",socketIsConnectFaild =" + socketIsConnectFaild + ",socketisBackground =" + socketisBackground + ",socketDissConnetCount =" + socketDissConnetCount );
                // On connect, retries stop, the failure count resets and authentication begins;
                // with this activity on top the cellular channel is also requested if it is not
                // available.
                if (socketIsConnect){
                    if (connetSocketTimer != null) {
                        connetSocketTimer.cancel();
                        connetSocketTimer = null;
                    }
                    socketHelperIsConnect = true;
                    socketDissConnetCount = 0;
                    authenticationConnect(2);
                    if ( BrilevexApp.activityIsTopActivity(HomePageActivity.class.getName(), HomePageActivity.this)) {
                        if (!NetworkSwitcher.getInstance().isCelluarchannelAvailable()) {
                            NetworkSwitcherEvent networkSwitcherEvent = new NetworkSwitcherEvent();
                            NetworkSwitcher.getInstance().requestNetwork(networkSwitcherEvent);
                        }
                    }
                }else {
                    // On loss, the socket is fully closed in the background or without Wi-Fi,
                    // failures are counted only while Wi-Fi stays up, and media data is released
                    // only when the socket had been connected.
                    if (!BrilevexApp.isForeground) {
                        SocketHelper.getInstance().disConnectSocket();
                    }
                    if (homePageFragment != null) {
                        homePageFragment.connectStatusChange();
                    }
                    if (WifiBroadcast.getInstance().isWifiConnected()){
                        socketDissConnetCount++;
                    }else {
                        socketDissConnetCount = 0;
                        SocketHelper.getInstance().disConnectSocket();
                    }
                    if (socketDissConnetCount > 35) {
                        SocketHelper.getInstance().disConnectSocket();
                        WifiBroadcast.getInstance().closeWifi(true);
                        socketDissConnetCount = 0;
                    }
                    if (socketHelperIsConnect) {
                        MediaFileUtils.getInstance().releaseData(false, true);
                    }
                    socketHelperIsConnect = false;
                }
                break;
            case "action_network_onlost":
                boolean isWifi = broadcastActionEvent.isaBoolean();
                // Only a non-Wi-Fi network loss is passed to an open update dialog.
                if (!isWifi){
                    if (updateDialog!= null && updateDialog.isShowing()){
                        updateDialog.networkonLost();
                    }
                }
                break;
            case "action_send_get_key_succeed":
                // Lets the connection fragment show that the key request went out.
                if (connectDeviceFragment != null){
                    connectDeviceFragment.sendGetKeySucceed(true);
                }
                break;
            case "action_application_is_onforground":
                // Any foreground change cancels the pending background timeout; returning
                // reconnects the socket if it is down, and leaving arms a 60 s timeout unless an
                // update is running.
                boolean isForeground = broadcastActionEvent.isaBoolean();
                boolean isUpdating = Communication.getInstance().isUpdating;
                Log.i(TAG, "app是否处于前台: isForeground =" + isForeground + ",needResumeConnectSorker = " + needResumeConnectSorker);
                mHandler.removeMessages(msg_app_in_backgroud_longtime);
                if (isForeground){
                    if (needResumeConnectSorker && WifiBroadcast.getInstance().isWifiConnected() && !SocketHelper.getInstance().sockerIsConnect()){
                        connectSocketCommunication(3);
                    }
                }else {
                    if (!isUpdating){
                        mHandler.sendEmptyMessageDelayed(msg_app_in_backgroud_longtime, 60 * 1000);
                    }
                }
                break;
            case "action_sp_wifi_connect_timeout":
                // A failed connect reply arms a 5 s retry of authentication; otherwise any pending
                // retry is cancelled.
                boolean isFaild = broadcastActionEvent.isaBoolean();
                if (isFaild){
                    mHandler.removeMessages(msg_send_connet_key_timeout);
                    mHandler.sendEmptyMessageDelayed(msg_send_connet_key_timeout, 5000);
                }else {
                    mHandler.removeMessages(msg_send_connet_key_timeout);
                }
                break;
            case "action_start_auto_connetct_wifi":
                Log.e(TAG, "broadcastAction:MotionActivity请求验证wifi");
                // Re-reads the current SSID first so the Wi-Fi state is current before choosing
                // between connecting the socket and restarting auto-connect.
                initClickWifiName();
                if (WifiBroadcast.getInstance().isWifiConnected()) {
                    connectSocketCommunication(4);
                }else {
                    WifiBroadcast.getInstance().startAutoConnectTimer();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NetworkSwitcherEvent(NetworkSwitcherEvent networkSwitcherEvent) {
        if (networkSwitcherEvent == null) return;
        boolean isWifi = networkSwitcherEvent.isWifi;
        boolean needCheckwifi = networkSwitcherEvent.needCheckwifi;
        Log.d(TAG, "网络切换: isWifi =" +  isWifi + ",needCheckwifi =" + needCheckwifi);
        if (isWifi){
            if (needCheckwifi){
                mHandler.removeMessages(msg_request_check_wifi_channel_timeout);
                if (WifiBroadcast.getInstance().isWifiConnected() ) {
                    mHandler.removeMessages(msg_wifi_network_available);
                    mHandler.sendEmptyMessageDelayed(msg_wifi_network_available, 200);
                }
            }
            mHandler.removeMessages(msg_check_app_version);
        }else {
            if (networkSwitcherEvent.needDownloadApp){
                if (updateDialog!= null && updateDialog.isShowing()){
                    updateDialog.downLoadApk(networkSwitcherEvent.dowloadApkUrl);
                    return;
                }
            }
            if (BrilevexApp.activityIsTopActivity(HomePageActivity.class.getName(), HomePageActivity.this)){
                if (!hasCheckAppVersion){
                    mHandler.removeMessages(msg_check_app_version);
                    mHandler.sendEmptyMessageDelayed(msg_check_app_version, 500);
                }
            }
        }
    }
}
