/*
 * Singleton broadcast receiver that finds camera hotspots by BLE scanning and joins the chosen one
 * over Wi-Fi. It also handles Bluetooth SCO audio, adapter state, battery and connectivity
 * broadcasts. initData must run first: it stores the application context, system services and the
 * chosen SSID, then either starts a scan or turns Bluetooth on, and the later STATE_ON broadcast
 * starts the scan. Scan batches add device names containing "vmate", minus the "bt_" prefix, to
 * wifiNameList. When the chosen name appears, startAutoConnectTimer calls startConnectWifi now and
 * again on later timer ticks until isConnected confirms the link. hasVmateWifiConnectComplete and
 * wifiDissConnect flip the shared isWifiConnected flag, stop or restart scanning and the timer,
 * and post BroadcastActionEvent strings over EventBus.
 */
package com.brilevex.Vmate.activity;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brilevex.Vmate.utils.StringUtil;
import com.brilevex.common.BrilevexApp;
import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.RxTimer;
import com.brilevex.motioncamera.activity.MotionActivity;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.communication.NetworkSwitcher;
import com.brilevex.motioncamera.communication.ordermodel.myEvent.NetworkSwitcherEvent;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.greenrobot.eventbus.EventBus;

public class WifiBroadcast extends BroadcastReceiver {
    private final static String TAG = "WifiBroadcastlogb";
    private AudioManager mAudioManager = null;
    private WifiManager wifiManager;
    /**
     * Holds the lazily built singleton. It is public, so other code can read it directly, but
     * getInstance is the only place that creates it.
     */
    public static WifiBroadcast wifiBroadcast;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScannerCompat scanner;
    private Context mContext;
    /**
     * True between a successful startScan and a call to stopBleScaner or onScanFailed. startScaner
     * uses it to refuse a second scan while one is running.
     */
    private boolean isScaning;
    /**
     * Set from outside through setClickOpenWifi and cleared when Wi-Fi is turning off or is off.
     * Its value is carried in the action_wifi_close event posted on WIFI_STATE_ENABLED.
     */
    private boolean isClickOpenWifi;

    /**
     * hasVmateWifiConnectComplete and wifiDissConnect each act only when this flag changes, so
     * repeated broadcasts for the same state do nothing.
     */
    private boolean isWifiConnected;//WiFi是否连接成功

    /**
     * The SSID the user chose, kept without quotes. initData loads it from the account and
     * setWifiConnected overwrites it. Both auto-connect paths require it to contain "vmate".
     */
    private String clickWifiName;

    /**
     * Non-null only while auto-connect is pending. stopAutoConnectTimer cancels it and sets it to
     * null, so startAutoConnectTimer can build a new one.
     */
    private RxTimer autoConnectTimer;

    /**
     * Left empty, so the scan reports every advertiser and the name check in onBatchScanResults
     * does the filtering.
     */
    private List<ScanFilter> filters = new ArrayList<>();
    /**
     * Low-latency scan with batched results. The 500 ms report delay sends devices to
     * onBatchScanResults instead of onScanResult, which is why the single-result callback is
     * empty.
     */
    private final ScanSettings settings = new ScanSettings.Builder()
            .setLegacy(false)
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setReportDelay(500)
            .setUseHardwareBatchingIfSupported(false)
            .build();
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // A device advertising "bt_vmate1" is stored as "vmate1". The match on "vmate" is
            // case-sensitive, and devices with no name are skipped.
            for (ScanResult result : results) {
                BluetoothDevice device = result.getDevice();
                if (device != null) {
                    String name = device.getName();
                    if (name == null || !name.contains("vmate")) {
                        continue;
                    }
                    //去掉蓝牙名前缀
                    String bluetoothName = name.replace("bt_", "").trim();
                    Log.i(TAG, "搜索蓝牙 vmate蓝牙:searchwifi bluetoothName =" + bluetoothName);
                    // Only the first sighting of a name triggers the auto-connect check and the
                    // event, so repeated batches with the same devices add nothing.
                    if (!wifiNameList.contains(bluetoothName)) {
                        wifiNameList.add(bluetoothName);
                        // Auto-connect starts only once the saved SSID has shown up nearby and the
                        // app is in the foreground showing MotionActivity or HomePageActivity.
                        if (wifiNameList.contains(clickWifiName)) {
                            if (!giveUpAutoConnect()) {
                                startAutoConnectTimer();
                            }
                        }
                        // Listeners are told the list changed. getWifiList hands out this same
                        // list object.
                        EventBus.getDefault().post(new BroadcastActionEvent("action_wifi_scanresult"));
                    }
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "onScanFailed: errorCode = " + errorCode);
            // Clearing the flag lets a later startScaner try again. After the adapter is disabled,
            // STATE_OFF reaches systemBtStatuChange, if this receiver is registered for adapter
            // changes.
            isScaning = false;
            try {
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                }
            } catch (Exception e) {
                Log.e(TAG, "onScanFailed: Exception =" + e);
            }

        }
    };
    /**
     * Set after startConnectWifi hands a config to the system. Both the connect and the disconnect
     * handlers clear it. While it is set, startConnectWifi does not retry for a hotspot that is
     * not yet in wifiNameList.
     */
    private boolean hasforceDoConnect;//强制进行过连接,不可以重连再次连接

    private WifiBroadcast() {
    }

    /**
     * Lazily creates the single instance on the first call. It locks the class only while the
     * field is still null.
     */
    public static WifiBroadcast getInstance() {
        if (wifiBroadcast == null) {
            synchronized (WifiBroadcast.class) {
                if (wifiBroadcast == null) {
                    wifiBroadcast = new WifiBroadcast();
                }
            }
        }
        return wifiBroadcast;
    }

    //进入app之后需要执行的扫描
    public void initData(Context context) {
        // The application context keeps this long-lived singleton from holding on to an Activity.
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiNameList == null) {
            wifiNameList = new ArrayList<>();
        }
        // Each entry into the app starts from an empty hotspot list.
        wifiNameList.clear();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Starting from disconnected means the next confirmed link goes through the full path of
        // hasVmateWifiConnectComplete.
        isWifiConnected = false;//默认明确没有连接
        isClickOpenWifi = false;
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                startScaner(false);
            } else {
                mBluetoothAdapter.enable();//打开蓝牙之后会接到通知自动搜索蓝牙
            }
        }
        //        点击的wifiname
        clickWifiName = MotioncameraAccount.getInstance().userInfo.getNetworkSSID().replace("\"", "");
        Log.d(TAG, "initData: clickWifiName =" + clickWifiName);
    }

    /**
     * Teardown for the home page: it empties the list, stops scanning, cancels auto-connect and
     * drops SCO. It leaves isWifiConnected and clickWifiName as they are.
     */
    public void homePageActivityDestroy() {
        wifiNameList.clear();
        stopBleScaner();
        stopAutoConnectTimer();
        closeSco();
    }

    public void setClickOpenWifi(boolean clickOpenWifi) {
        isClickOpenWifi = clickOpenWifi;
    }


    /**
     * Returns true to mean give up. It returns false only when BrilevexApp.isForeground is true and
     * the top task shows MotionActivity or HomePageActivity; when the flag is false the scan is
     * also stopped.
     */
    private boolean giveUpAutoConnect() {
        // Without a context no ActivityManager can be fetched, so auto-connect is given up.
        if (mContext == null) {
            Log.e(TAG, "giveUpAutoConnect: mContext = null");
            return true;
        }
        boolean isForeground = BrilevexApp.isForeground;
        Log.d(TAG, "giveUpAutoConnect: APP isForeground =" + isForeground);
        if (isForeground) {//等于false说明在后磊
//            当前Activity不是HomePageActivity也不是MotionActivity直接放弃自动连接
            ActivityManager mAm = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the single top task is checked. A null or empty result falls through to giving
            // up.
            List<ActivityManager.RunningTaskInfo> task = mAm.getRunningTasks(1);
            if (task != null && task.size() > 0) {
                ComponentName cn = task.get(0).topActivity;
                if (MotionActivity.class.getName().equals(cn.getClassName())
                        || HomePageActivity.class.getName().equals(cn.getClassName())) {
                    Log.e(TAG, "giveUpAutoConnect = false");
                    return false;
                }
            }
        } else {
            stopBleScaner();//在后台的话自动停止扫描
        }
        return true;
    }

    /**
     * Does nothing unless a scan is marked as running and a scanner exists. The scanner is dropped
     * afterwards, so the next startScaner fetches a new one.
     */
    public void stopBleScaner() {
        Log.d(TAG, "搜索蓝牙 stopBleScaner: ");
        if (isScaning && scanner != null) {
            isScaning = false;
            try {
                scanner.stopScan(scanCallback);
            } catch (Exception e) {
                Log.e(TAG, "搜索蓝牙 stopBleScaner: Exception =" + e);
            }
            scanner = null;
            Log.e(TAG, "搜索蓝牙 stopBleScaner: 真正执行完成");
        }
    }

    /**
     * Starts a BLE hotspot scan unless Wi-Fi is already joined. With force true it stops any
     * running scan and calls itself once with false, so a fresh scan replaces the old one. If
     * Bluetooth is off it only enables the adapter, and the STATE_ON broadcast later calls back
     * here with false.
     */
    public void startScaner(boolean force) {
        Log.e(TAG, "搜索蓝牙 startScaner: force =" + force);
        if (isWifiConnected) {
            Log.d(TAG, "搜索蓝牙 startScaner: WiFi已连接 主动停止扫描");
            stopBleScaner();
            return;
        }
        // The GPS check only posts a request event. The scan goes ahead whether or not location is
        // on.
        if (!checkGpsIsOpen()) {
            EventBus.getDefault().post(new BroadcastActionEvent("action_requs_gps"));
        }
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (force) {
            stopBleScaner();
            startScaner(false);
            return;
        }
        if (isScaning) {
            Log.w(TAG, "搜索蓝牙 startScaner: 蓝牙已经在扫描状态");
            return;
        }
        if (mBluetoothAdapter.isEnabled()) {
            try {
                if (scanner == null) {
                    scanner = BluetoothLeScannerCompat.getScanner();
                }
                scanner.startScan(filters, settings, scanCallback);
                isScaning = true;
            } catch (Exception e) {
                // After a first failure the callback is stopped and the scan is retried once. If
                // that also throws, isScaning stays false, so a later call can try again.
                Log.e(TAG, "搜索蓝牙 startScaner: 111111Exception =" + e);
                try {
                    scanner.stopScan(scanCallback);
                    scanner.startScan(filters, settings, scanCallback);
                    isScaning = true;
                } catch (Exception e1) {
                    Log.e(TAG, "搜索蓝牙 startScaner: 22222Exception =" + e);
                }
            }
        } else {
            mBluetoothAdapter.enable();
        }
    }

    private void stopAutoConnectTimer() {
        Log.d(TAG, "stopAutoConnectTimer: ");
        if (autoConnectTimer != null) {
            autoConnectTimer.cancel();
        }
        autoConnectTimer = null;
    }

    //开启定时器不断尝试连接wifi
    public void startAutoConnectTimer() {
        Log.d(TAG, "startAutoConnectTimer:clickWifiName =" + clickWifiName);
        // A name without "vmate" also resets isWifiConnected, so the flag cannot stay true for a
        // non-camera SSID.
        if (clickWifiName == null || !clickWifiName.contains("vmate")) {
            Log.e(TAG, "startAutoConnectTimer: clickWifiName = null 主动停止连接定时器");
            isWifiConnected = false;
            stopAutoConnectTimer();
            return;
        }
        // Passing false lets isConnected update the shared state itself. A confirmed link runs
        // hasVmateWifiConnectComplete and a mismatch runs wifiDissConnect.
        if (isConnected(clickWifiName, false)) {
            stopAutoConnectTimer();
            Log.w(TAG, "startAutoConnectTimer: 2222222222");
            return;
        }

        if (!giveUpAutoConnect()) {
            if (System.currentTimeMillis() - lastConnctTime > 1000) {
                startConnectWifi(clickWifiName);
            }
        }

        // A timer that is already running is kept, so repeated calls from scan batches and
        // disconnects do not stack timers.
        if (autoConnectTimer != null) {
            Log.w(TAG, "startAutoConnectTimer: autoConnectTimer != null");
            return;
        }
        autoConnectTimer = new RxTimer();
        // RxTimer.interval receives 1500 as its interval argument, and each tick repeats the
        // checks made before the first attempt.
        autoConnectTimer.interval(1500, new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                if (clickWifiName == null || !clickWifiName.contains("vmate")) {
                    isWifiConnected = false;
                    stopAutoConnectTimer();
                    Log.d(TAG, "自动连接timer中 clickWifiName 不符合规则，停止自动连接 ");
                    return;
                }
                if (isConnected(clickWifiName, false)) {
                    stopAutoConnectTimer();
                    Log.d(TAG, "自动连接timer中 :  isWifiConnected =" + isWifiConnected);
                    return;
                }
                if (giveUpAutoConnect()) {
                    stopAutoConnectTimer();
                    Log.w(TAG, "自动连接timer中   停止timer:  ");
                    return;
                }
                startConnectWifi(clickWifiName);
            }
        });
    }

    /**
     * Acts only while a camera hotspot is joined and Wi-Fi is on. With attentionWifi true it
     * removes the saved network for clickWifiName and re-adds a fresh open config. With false it
     * turns Wi-Fi off, but only when mobile data is available.
     */
    public void closeWifi(boolean attentionWifi) {
        if (wifiManager == null || !wifiManager.isWifiEnabled() || !isWifiConnected) {
            return;
        }
        if (attentionWifi) {
            try {
                // The saved entry is found by the quoted SSID. The result of removeNetwork decides
                // whether the fresh config is added and enabled.
                int id = getExistingNetworkId("\"" + clickWifiName + "\"");
                boolean disableSucceed = wifiManager.disableNetwork(id);
                boolean disSucceed = wifiManager.disconnect(); //true成功
                boolean remove = wifiManager.removeNetwork(id);//有效移除保存当前的无效WiFi
                Log.e(TAG, "closeWifi: disSucceed =" + disSucceed + ",succeed =" + remove + ",disableNetwork =" + disableSucceed);
                wifiManager.saveConfiguration();
                if (remove) {
                    // The flag is cleared directly, which skips the events and scan restart that
                    // wifiDissConnect would perform.
                    isWifiConnected = false;
                    WifiConfiguration mWifiConfig = createWifiConfig("\"" + clickWifiName + "\"");
                    if (mWifiConfig == null) return;
//                开始连接WiFi
                    int newId = wifiManager.addNetwork(mWifiConfig);
                    enableNetwork("\"" + clickWifiName + "\"", newId);
                }
            } catch (Exception e) {
                Log.e(TAG, "closeWifi: Exception e =" + e);
            }
            return;
        }
//        当前具备移动网络才可以关闭WiFi
        if (BrilevexApp.isMobileEnabled(mContext)) {
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Returns the list itself, not a copy, so callers see later scan additions and clears.
     */
    public ArrayList<String> getWifiList() {
        if (wifiNameList == null) {
            wifiNameList = new ArrayList<>();
        }
        return wifiNameList;
    }

    /**
     * Empties the list, then adds the chosen SSID back only if isConnected confirms it is joined,
     * so the current hotspot stays listed after a reset. The isConnected call may also run the
     * connect or disconnect handling.
     */
    public void restWifiList() {
        if (wifiNameList == null) {
            wifiNameList = new ArrayList<>();
        }
        wifiNameList.clear();
        if (isConnected(clickWifiName, false)) {
            wifiNameList.add(clickWifiName);
        }
    }

    public boolean isWifiConnected() {
        return isWifiConnected;
    }

    /**
     * Lets other code report the link state for a named SSID. The name replaces clickWifiName in
     * both cases. True runs the connect handler with tag 1 and false runs the disconnect handler
     * with tag 3.
     */
    public void setWifiConnected(boolean wifiConnected, String wifiName) {
        clickWifiName = wifiName;
        if (wifiConnected) {
            hasVmateWifiConnectComplete(clickWifiName, 1);
        } else {
            wifiDissConnect(3);
        }
    }

    /**
     * Relies on mContext, so initData must have run first.
     */
    public boolean checkGpsIsOpen() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    //设备蓝牙开关状态
    private void systemBtStatuChange(Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                stopBleScaner();
                closeSco();
                break;
            case BluetoothAdapter.STATE_ON:
                startScaner(false);
                break;
            default:
                if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    stopBleScaner();
                }
                break;
        }
    }

    /**
     * Limits SCO retries. mConnectIndex counts from 0, so up to 10 delayed restarts follow the
     * first attempt before failure is posted.
     */
    private static final int SCO_CONNECT_TIME = 10;//连接的最大次数
    private static final int msg_delay_opensco = 1;
    /**
     * True from openSco until closeSco. When it is false, a CONNECTED update is answered by
     * stopping SCO and failures are not retried.
     */
    private boolean needReConnect = false;//是否需要重连
    private int mConnectIndex = 0;//连接的次数
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Delayed-retry handler. The no-argument Handler constructor ties it to the looper of the
     * thread that created the singleton, and it reaches the receiver through a weak reference.
     */
    public class MyHandler extends Handler {
        private WeakReference<WifiBroadcast> weakReference;

        MyHandler(WifiBroadcast wifiBroadcast) {
            weakReference = new WeakReference<>(wifiBroadcast);
        }

        // 处理消息队列中的消息
        @Override
        public void handleMessage(Message msg) {
            WifiBroadcast wifiBroadcast = weakReference.get();
            if (wifiBroadcast != null && wifiBroadcast.myHandler != null) {
                // Only msg_delay_opensco is acted on. It restarts SCO without resetting the retry
                // count, unlike openSco.
                if (msg.what == msg_delay_opensco) {
                    wifiBroadcast.mAudioManager.startBluetoothSco();
                }
            }
        }
    }

    /**
     * Begins an SCO session with a fresh retry budget. stopBluetoothSco comes before
     * startBluetoothSco so each open starts from a stopped state. The result arrives later as
     * ACTION_SCO_AUDIO_STATE_UPDATED in onReceive.
     */
    public void openSco() {
        needReConnect = true;
        mConnectIndex = 0;
        Log.d(TAG, "openSco: UploadAudio");
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        if (mAudioManager != null && mAudioManager.isBluetoothScoAvailableOffCall()) {
            mAudioManager.stopBluetoothSco();
            mAudioManager.startBluetoothSco();
        } else {
            Log.e(TAG, "UploadAudio 系统不支持蓝牙录音");
        }
    }

    /**
     * Cancels any queued retry first, so a pending message cannot reopen SCO after the close. It
     * then clears the reconnect state and turns SCO off only if it is on.
     */
    public void closeSco() {
        myHandler.removeMessages(msg_delay_opensco);
        needReConnect = false;
        mConnectIndex = 0;
        if (mAudioManager == null) {
            return;
        }
        boolean bluetoothScoOn = mAudioManager.isBluetoothScoOn();
        Log.i(TAG, "closeSco UploadAudio bluetoothScoOn=" + bluetoothScoOn);
        if (bluetoothScoOn) {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "action_bluetooth_sco_on":
                openSco();
                break;
            case "action_bluetooth_sco_off":
                closeSco();
                break;
            case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED:
                // A missing extra gives -1, which is handled like any other non-connected state.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                Log.w(TAG, "UploadAudio state=" + state + ",bluetoothScoOn=" + mAudioManager.isBluetoothScoOn());
                if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                    // A connection that arrives after closeSco is undone at once.
                    if (!needReConnect) {
                        mAudioManager.stopBluetoothSco();
                        break;
                    }
                    Log.e(TAG, "UploadAudio 打开SCO success!");
                    mAudioManager.setBluetoothScoOn(true);
                    //录音来源标记为蓝牙SCO
                    Communication.getInstance().sourceForm = 1;
                    EventBus.getDefault().post(new BroadcastActionEvent("action_bluetooth_open_sco_succeed"));
                } else {
                    Log.e(TAG, "UploadAudio failed index=" + mConnectIndex + ",needReConnect =" + needReConnect);
                    // Every update other than CONNECTED counts as a failure, including CONNECTING.
                    // With mConnectIndex at 3, such an update raises it to 4 and schedules a
                    // restart 1000 ms later; removeMessages first leaves only one restart pending.
                    // Once the index reaches 10, the next such update posts the failure event
                    // instead.
                    if (needReConnect && mConnectIndex < SCO_CONNECT_TIME) {
                        mConnectIndex++;
                        myHandler.removeMessages(msg_delay_opensco);
                        myHandler.sendEmptyMessageDelayed(msg_delay_opensco, 1000);
                    } else {
                        EventBus.getDefault().post(new BroadcastActionEvent("action_bluetooth_open_sco_failure"));
                    }
                }
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    Log.e(TAG, "onReceive:UploadAudio 蓝牙连接广播  ,device =" + device.getName() + ",type =" + device.getBluetoothClass().getMajorDeviceClass());
                }
                // The event is posted even when the device extra is missing.
                EventBus.getDefault().post(new BroadcastActionEvent("action_acl_connected", true));
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED://切断Sco链接
                Log.d(TAG, "onReceive:UploadAudio 蓝牙断开广播");
//                全部关闭
                EventBus.getDefault().post(new BroadcastActionEvent("action_acl_connected", false));
                closeSco();
                // Value 1 is the marker set when SCO succeeds. On ACL loss it becomes 2, and other
                // values are left alone.
                if (Communication.getInstance().sourceForm == 1) {
                    Communication.getInstance().sourceForm = 2;
                }
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                systemBtStatuChange(intent);
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                // The level is scaled to a percentage with integer math. For example, level 45
                // with scale 50 gives 45*100/50 = 90. A missing level gives 0.
                Communication.getInstance().phoneleve = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
                Communication.getInstance().phonelevestatus = intent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, 0);
                EventBus.getDefault().post(new BroadcastActionEvent("action_battery_changed"));
                break;
            case "action_user_request_close_wifi"://只关闭WiFi
                closeWifi(false);
                break;
            case "action_user_close_vmate":
                // Tag 10 identifies this path in the disconnect log.
                wifiDissConnect(10);
                break;
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // The default 0 equals WIFI_STATE_DISABLING, so a missing extra clears
                // isClickOpenWifi. ENABLING and UNKNOWN are ignored.
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifistate) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        isClickOpenWifi = false;
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        isClickOpenWifi = false;
                        EventBus.getDefault().post(new BroadcastActionEvent("action_wifi_close", true, false));
                        stopBleScaner();
                        stopAutoConnectTimer();
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        // Turning Wi-Fi on restarts the BLE scan. If isWifiConnected is still
                        // true, startScaner stops the scan instead.
                        startScaner(false);
                        if (!checkGpsIsOpen()) {
                            EventBus.getDefault().post(new BroadcastActionEvent("action_requs_gps"));
                        }
                        EventBus.getDefault().post(new BroadcastActionEvent("action_wifi_close", false, isClickOpenWifi));
                        break;
                }
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                // A missing NetworkInfo extra or a missing WifiManager counts as a disconnect (tag
                // 8).
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (wifiManager == null || networkInfo == null) {
                    wifiDissConnect(8);
                    return;
                }
                WifiInfo connectedWifiInfo = wifiManager.getConnectionInfo();
                String connetSSID;
                if (connectedWifiInfo == null) {
                    wifiDissConnect(4);
                    return;
                }
                connetSSID = connectedWifiInfo.getSSID();
                // If the SSID comes back as "<unknown ssid>", it is looked up by network id among
                // the saved configs. If nothing matches, the placeholder stays and fails the
                // "vmate" check below. If no saved list is available, the broadcast is dropped.
                if ("<unknown ssid>".equals(connetSSID)) {
                    List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
                    if (existingConfigs == null) return;
                    for (WifiConfiguration existingConfig : existingConfigs) {
                        if (existingConfig.networkId == connectedWifiInfo.getNetworkId()) {
                            connetSSID = existingConfig.SSID;
                            break;
                        }
                    }
                }
                if (connetSSID == null) {
                    wifiDissConnect(5);
                    return;
                }
                connetSSID = connetSSID.replace("\"", "");
                Log.d(TAG, "  广播WiFi状态变化 SSID =" + connetSSID + ",networkInfoIsConnect =" + networkInfo.isConnected() + ",clickWifiName=" + clickWifiName);
                // Any non-camera SSID counts as a disconnect. A camera SSID goes to isConnected,
                // which chooses between the connect and disconnect handlers.
                if (!connetSSID.contains("vmate")) {
                    wifiDissConnect(6);
                    return;
                }
                isConnected(connetSSID, false);
                break;
            default:
                break;
        }
    }

    //已经成功连接上Wi-Fi热点了
    private void hasVmateWifiConnectComplete(String connetSSID, int from) {
        connetSSID = connetSSID.replace("\"", "");
        if (clickWifiName == null) {
            Log.d(TAG, "hasVmateWifiConnectComplete: clickWifiName == null");
            return;
        }
        if (connetSSID.equals(clickWifiName)) {
            if (isWifiConnected) {
                return;
            }
            Log.e(TAG, "wifi连接完成: 搜索蓝牙 connetSSID =" + connetSSID + ",clickWifiName = " + clickWifiName + ",position =" + from);
            isWifiConnected = true;
            // Clearing this lets a later disconnect start fresh connect attempts.
            hasforceDoConnect = false;
            stopBleScaner();
            stopAutoConnectTimer();
            MotioncameraAccount.getInstance().userInfo.setNetworkSSID(connetSSID);
            Communication.getInstance().setHasAuthenticationWifi(false);
            MotioncameraAccount.getInstance().updataAccount(false);
            EventBus.getDefault().post(new BroadcastActionEvent("action_broadcast_wifi_connect"));
        } else {
            isWifiConnected = false;
//            不是当前选中的WIFI,不做连接成功接受
            Log.d(TAG, "hasVmateWifiConnectComplete: 不是点击选中的WiFi不处理 connetSSID =" + connetSSID);
            Communication.getInstance().setHasAuthenticationWifi(false);
        }

    }

    //WiFi连接失败
    private void wifiDissConnect(int from) {
        Communication.getInstance().setHasAuthenticationWifi(false);
        if (!isWifiConnected) {
            return;
        }
        Log.e(TAG, "  wifi断开连接  :isWifiConnected =" + isWifiConnected + ",position =" + from);
        // The flag must be false before startScaner runs, because startScaner stops the scan while
        // it is true.
        isWifiConnected = false;
        wifiNameList.clear();
        EventBus.getDefault().post(new BroadcastActionEvent("action_wifi_scanresult"));
        startScaner(false);
        startAutoConnectTimer();
        NetworkSwitcher.getInstance().requestNetwork(new NetworkSwitcherEvent());
        EventBus.getDefault().post(new BroadcastActionEvent("action_wifi_dissconnect"));
        // Runs after startAutoConnectTimer, so a true value set there by an immediate
        // startConnectWifi attempt is reset here.
        hasforceDoConnect = false;
    }

    /**
     * Names of camera hotspots seen by BLE, without quotes or the bt_ prefix. getWifiList shares
     * this list with callers.
     */
    private ArrayList<String> wifiNameList = new ArrayList<>();
    /**
     * Time the last config was handed to the system. startAutoConnectTimer skips its immediate
     * attempt within 1000 ms of it.
     */
    private long lastConnctTime;

    //开始真正的进行Wi-Fi连接
    public void startConnectWifi(String wifiName) {
        if (mContext == null || wifiName == null) {
            return;
        }
        if (!wifiNameList.contains(wifiName)) {
            Log.d(TAG, "startConnectWifi: 没有找到蓝牙 isScaning = " + isScaning + ",hasforceDoConnect =" + hasforceDoConnect);
            EventBus.getDefault().post(new BroadcastActionEvent("action_start_connect_wifi", true));
            if (isScaning) {
                if (!checkGpsIsOpen()) {
                    EventBus.getDefault().post(new BroadcastActionEvent("action_requs_gps"));
                    if (hasforceDoConnect) {
                        return;
                    }
                }
            } else {
                startScaner(false);
                if (hasforceDoConnect) {
                    return;
                }
            }
            if (hasforceDoConnect) {
                stopAutoConnectTimer();
                return;
            }
        }
        if (wifiManager == null) {
            wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        if (wifiManager == null) {
            Log.e(TAG, "startConnectWifi: wifiManager =null 返回");
            return;
        }
        if (!isWifiOpen(mContext)) {
            stopAutoConnectTimer();
            Log.e(TAG, "startConnectWifi: wifi没打开停止timer");
            return;
        }
        // Quotes are normalised: "vmate1" and "\"vmate1\"" both become "\"vmate1\"", the quoted
        // form WifiConfiguration.SSID expects.
        wifiName = wifiName.replace("\"", "");
        wifiName = "\"" + wifiName + "\"";
        EventBus.getDefault().post(new BroadcastActionEvent("action_start_connect_wifi", false));
        // isConnected compares this quoted name both to the current SSID as returned and to that
        // SSID with quotes removed, so it matches in either form.
        if (isConnected(wifiName, false)) {
            Log.e(TAG, "startConnectWifi: WiFi 已连接返回");
            return;
        }
        WifiConfiguration mWifiConfig = createWifiConfig(wifiName);
        if (mWifiConfig == null) return;
        // The time is taken before addNetwork, so even a failed add counts toward the 1000 ms gap.
        lastConnctTime = System.currentTimeMillis();
//                开始连接WiFi
        int newId = wifiManager.addNetwork(mWifiConfig);
        // If addNetwork returned -1, enableNetwork falls back to a saved entry with the same SSID.
        boolean enbleSucceed = enableNetwork(wifiName, newId);
        Log.e(TAG, "startConnectWifi: enbleSucceed =" + enbleSucceed);
        // Set whether or not enabling succeeded.
        hasforceDoConnect = true;
    }

    /**
     * Passing true to WifiManager.enableNetwork asks the system to connect to this network in
     * preference to the others.
     */
    public boolean enableNetwork(String SSID, int networkId) {
        // When networkId is -1, we look for the SSID in saved networks.
        if (networkId == -1) {
            networkId = getExistingNetworkId(SSID);
            if (networkId == -1) {
                return false;
            }
        }
        return wifiManager.enableNetwork(networkId, true);
    }

    /**
     * Returns the id of the first saved network whose SSID matches with surrounding quotes
     * ignored. It returns -1 if there is no match or no WifiManager.
     */
    private int getExistingNetworkId(String SSID) {
        if (wifiManager == null) {
            return -1;
        }
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration existingConfig : configuredNetworks) {
                if (areEqual(StringUtil.trimQuotes(existingConfig.SSID), StringUtil.trimQuotes(SSID))) {
                    return existingConfig.networkId;
                }
            }
        }
        return -1;
    }

    private boolean areEqual(String str1, String str2) {
        // Both sides are trimmed again, so callers may pass quoted or unquoted names.
        // TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(StringUtil.trimQuotes(str1), StringUtil.trimQuotes(str2));
    }

    /**
     * Builds an open config with no key management and a priority above every saved network. It
     * adds a static IPv4 setup on 192.168.0.x with prefix length 24, and the gateway and both DNS
     * entries at 192.168.0.1. If an address fails to parse, the config is returned without the
     * static settings.
     */
    public WifiConfiguration createWifiConfig(String s) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = s;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        assignHighestPriority(config);
        try {
            //静态IP: 192.168.0.10 ~ 192.168.0.249 中随机
            InetAddress gatewayAddr = InetAddress.getByName("192.168.0.1");
            InetAddress[] dns = {InetAddress.getByName("192.168.0.1"), InetAddress.getByName("192.168.0.1")};
            // For example, Math.random() of 0.5 gives 0.5*240+10 = 130, so the address is
            // 192.168.0.130. The cast truncates, so the host part runs from 10 to 249.
            config = IPSettings.setStaticIpConfiguration(config, InetAddress.getByName("192.168.0." + (int) (Math.random() * 240 + 10)), 24, gatewayAddr, dns);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.e(TAG, "createWifiConfig: UnknownHostException e =" + e);
        }
        return config;
    }

    /**
     * 设置最高优先级
     *
     * @param config WiFi信息
     */
    private void assignHighestPriority(WifiConfiguration config) {
        // Each saved network at or above the current priority lifts it to that network's priority
        // plus one. With saved priorities 3, 7 and 5, the value goes 0 to 4 to 8 and stays at 8.
        // This uses the wifiManager field, which callers have already set.
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration existingConfig : configuredNetworks) {
                if (config.priority <= existingConfig.priority) {
                    config.priority = existingConfig.priority + 1;
                }
            }
        }
    }

    /**
     * 判断WIFI是否打开
     */
    private boolean isWifiOpen(Context context) {
        if (context == null) return false;
        // Uses its own WifiManager from the given context, not the field.
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager == null) return false;
        if (mWifiManager.isWifiEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the device is currently joined to SSID. When isSupportWifi is false it also
     * updates state: a confirmed link runs hasVmateWifiConnectComplete, and anything else runs
     * wifiDissConnect with a tag for the reason. Joined means the supplicant is in one of the
     * listed association or handshake states, the SSID matches, and the Wi-Fi NetworkInfo is
     * connected or an IP is assigned.
     */
    public boolean isConnected(String SSID, boolean isSupportWifi) {
        Log.d(TAG, "isConnected: ssid =" + SSID + ",isInitWifi =" + isSupportWifi);
        if (mContext == null) {
            return false;
        }
        if (wifiManager == null) {
            wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        if (wifiManager == null) {
            return false;
        }
        WifiInfo connectedWifiInfo = wifiManager.getConnectionInfo();
        String connetSSID;
        if (SSID == null) {
            return false;
        }
        if (connectedWifiInfo == null) {
            return false;
        }
        connetSSID = connectedWifiInfo.getSSID();
        // The same lookup by network id as in onReceive fills in an SSID reported as "<unknown
        // ssid>".
        if ("<unknown ssid>".equals(connetSSID)) {
            List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
            if (existingConfigs != null) {
                for (WifiConfiguration existingConfig : existingConfigs) {
                    if (existingConfig.networkId == connectedWifiInfo.getNetworkId()) {
                        connetSSID = existingConfig.SSID;
                        break;
                    }
                }
            }
        }
        // The "vmate" check applies to the requested SSID, not the current one. A request for a
        // non-camera SSID is reported as a disconnect (tag 1).
        if (!SSID.contains("vmate")) {
            if (!isSupportWifi) {
                wifiDissConnect(1);
            }
            return false;
        }
        /*若当前WiFi已经连接上*/
        switch (connectedWifiInfo.getSupplicantState()) {
            /*当前无线网已经连接上，正在进行授权*/
            case AUTHENTICATING:
                /*当前无线网已经关联上*/
            case ASSOCIATED:
                /*当前无线网四次握手中*/
            case FOUR_WAY_HANDSHAKE:
                /*当前无线网密钥交换中*/
            case GROUP_HANDSHAKE:
                /*当前无线网已经连接上,并可以传递相关数据*/
            case COMPLETED:
                /*当前无线网连接上并且获取到ip地址*/
                int mIpAdress = (connectedWifiInfo == null) ? 0 : connectedWifiInfo.getIpAddress();
                /*当前网络信息*/
                boolean connected = false;
                // For example, the current SSID "\"vmate1\"" matches a request for either
                // "\"vmate1\"" or "vmate1".
                if ((connetSSID.equals(SSID) || connetSSID.replace("\"", "").equals(SSID))) {
                    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null) {
                        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // An IP address other than 0 counts as connected even if NetworkInfo does
                        // not report connected yet.
                        if (info != null && (info.isConnected() || mIpAdress != 0)) {
                            connected = true;
                        }
                    }
                }

                String connetWifiName = connetSSID.replace("\"", "");
                if (connected && !isSupportWifi) {
                    hasVmateWifiConnectComplete(connetWifiName, 0);
                } else {
                    // While Communication reports authentication done and the SSID is still
                    // hidden, the link is treated as connected and no handler runs.
                    if (!isSupportWifi && Communication.getInstance().isHasAuthenticationWifi() && "<unknown ssid>".equals(connetWifiName)) {
                        return true;
                    }
                    if (!isSupportWifi) {
                        wifiDissConnect(2);
                    }
                }
                return connected;
        }
        // Any other supplicant state, such as DISCONNECTED or SCANNING, ends here and is reported
        // as a disconnect (tag 9).
        if (!isSupportWifi) {
            wifiDissConnect(9);
        }
        return false;
    }
}
