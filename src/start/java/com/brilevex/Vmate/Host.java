package com.brilevex.Vmate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevex.Vmate.activity.HomePageActivity;
import com.brilevex.Vmate.activity.WifiBroadcast;
import com.brilevex.common.BrilevexApp;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.motioncamera.activity.MotionActivity;
import com.brilevex.motioncamera.communication.CMD;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.communication.MediaFileUtils;
import com.brilevex.motioncamera.communication.NetworkSwitcher;
import com.brilevex.motioncamera.communication.SocketHelper;
import com.brilevex.motioncamera.encoder.MotionRender;
import com.brilevex.motioncamera.media.IjkVideoView;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.MotionSurfaceView;
import com.brilevex.standin.CameraStandIn;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The host's part of a run, for the start and the tests: what the phone and its system do around
 * the app under Robolectric, and no more. It starts the launcher activity, brings up the activities
 * the app starts and takes down those it finishes (the activity manager), reports the BLE scan
 * result of the camera's name to the scanner the app registered, joins the WiFi network the app
 * enabled and sends the broadcasts a phone sends, reports that network to the network requests
 * for WiFi (and a cellular one to those for cellular when mobile data is on), and idles the main looper while the app's threads and the camera stand-in work.
 * toCameraScreen() walks a user's taps from the start to the camera screen.
 */
public class Host {
    private static final Path STORAGE;

    static {
        try {
            STORAGE = Files.createTempDirectory("phone-storage");
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The camera's WiFi name; it advertises "bt_" + ssid over BLE. */
    public static final String SSID = "vmate_standin";

    public final Application app = RuntimeEnvironment.getApplication();
    /** The stand-in this run started, or null when a running one answers. */
    public final CameraStandIn camera;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Activity> stopped = new ArrayList<>();
    /** Intents the app started for other apps (settings, web pages, an editor). */
    public final List<Intent> otherApps = new ArrayList<>();
    /** The clock of the app's Rx timers, moved with the main looper's. */
    private final TestScheduler clock = new TestScheduler();
    private Network wifi;
    private final Network cellular = ShadowNetwork.newInstance(2);

    /** A host for the app; camera is the stand-in this run started, or null (none, or one running on its own). */
    public Host(CameraStandIn camera) {
        this.camera = camera;
        phone();
        newProcess();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /**
     * The phone's parts that the media jobs meet, set before the app's classes load (they fix paths
     * in the storage when they do): its shared storage, one folder for the whole run as a phone
     * keeps it across app starts, emptied for each host, with the public folders inside it; its
     * media index of that storage (MediaIndex); its cameras (a back one at id 0, a front one at
     * id 1, for both camera APIs); its AAC encoder (input buffers of 8 KB, as phones have; the
     * host's default is 512 bytes); and its microphone, which records silence at its real pace
     * instead of returning at once.
     */
    private void phone() {
        try (Stream<Path> old = Files.walk(STORAGE)) {
            old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(STORAGE)).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, info.orientation);
            shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(String.valueOf(id), characteristics);
        }
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / (record.getSampleRate() * record.getChannelCount() * 2));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                return readInByteArray(null, 0, size, blocking);
            }
        });
    }

    /**
     * Each run starts the app in a new process: the singletons and the activity count that an
     * earlier run in this JVM left are dropped, as a process start would.
     */
    private static void newProcess() {
        for (Class<?> c : List.of(Communication.class, SocketHelper.class, WifiBroadcast.class, NetworkSwitcher.class,
                MotioncameraAccount.class, MediaFileUtils.class, EventBus.class)) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) ReflectionHelpers.setStaticField(f, null);
            }
        }
        ReflectionHelpers.setStaticField(BrilevexApp.class, "startedActivities", 0);
    }

    /** A host with the camera stand-in started in-process on a new folder, with the stand-in's options. */
    public static Host withStandIn(String... options) throws IOException {
        String dir = Files.createTempDirectory("camera").toString();
        List<String> args = new ArrayList<>(List.of("--dir", dir, "--host", CMD.CMDIP, "--quiet"));
        Collections.addAll(args, options);
        return new Host(CameraStandIn.start(args.toArray(new String[0])));
    }

    /** A host with the stand-in that answers on the camera's command port, or else one started on the folder. */
    public static Host withCamera(String dir) throws IOException {
        try (Socket probe = new Socket()) {
            probe.connect(new InetSocketAddress(CMD.CMDIP, CMD.CMDPORT), 500);
            System.out.println("== using the camera stand-in running on " + CMD.CMDIP);
            return new Host(null);
        } catch (IOException notRunning) {
            return new Host(CameraStandIn.start("--dir", dir, "--host", CMD.CMDIP));
        }
    }

    /** Starts the app as a launcher does. */
    public HomePageActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomePageActivity.class);
        start(launcher);
        idle(300);
        return (HomePageActivity) top();
    }

    /** From the start to the camera screen showing the camera's battery and SD card figures. */
    public MotionActivity toCameraScreen() {
        tapToConnectPage(launch());
        tapCamera();
        return cameraScreen();
    }

    /** Waits for the camera screen to show the camera's battery and SD card figures. */
    public MotionActivity cameraScreen() {
        if (!waitFor(() -> top() instanceof MotionActivity && batteryAndSdShown(), 20000)) {
            throw new AssertionError("the camera screen did not come up; top: " + top());
        }
        return (MotionActivity) top();
    }

    /** Home page -> connect page, which scans: the camera's BLE name is reported. */
    public void tapToConnectPage(HomePageActivity home) {
        home.findViewById(R.id.connectDevice).performClick();
        idle(300);
        bleScan();
    }

    /** Taps the camera in the connect page's list; the WiFi it enables is joined and reported. */
    public void tapCamera() {
        ListView list = top().findViewById(R.id.wifi_listview);
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) if (SSID.equals(list.getItemAtPosition(i))) position = i;
        if (position < 0) throw new AssertionError("the connect page lists no " + SSID);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        if (!waitFor(() -> enabledSsid() != null, 5000)) throw new AssertionError("the app joined no WiFi");
        joinWifi();
    }

    /** The battery icon shows a level and the SD card's free space is shown (not the placeholder before a reply). */
    private boolean batteryAndSdShown() {
        TextView memory = top().findViewById(com.brilevex.motioncamera.R.id.memory);
        return memory.isShown() && !memory.getText().toString().equals(UtilFunction.bytes2kb(-1))
                && !(Boolean) ReflectionHelpers.getField(top().findViewById(com.brilevex.motioncamera.R.id.yuntaibattery), "isDisconnect");
    }

    /** The phone's BLE scan sees the camera: its result goes to each scan callback registered. */
    public void bleScan() {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("bt_" + SSID);
        ScanResult result = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle(600);
    }

    /** The SSID of the network the app last enabled, or null. */
    private String enabledSsid() {
        Pair<Integer, Boolean> last = shadowOf(wifiManager()).getLastEnabledNetwork();
        return last == null ? null : wifiManager().getConfiguredNetworks().stream()
                .filter(c -> c.networkId == last.first).map(c -> c.SSID).findFirst().orElse(null);
    }

    /** The phone joins the network the app enabled: its connection info, network info and broadcasts. */
    public void joinWifi() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(enabledSsid());
        shadowOf(info).setNetworkId(shadowOf(wifiManager()).getLastEnabledNetwork().first);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.10"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(wifiManager()).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        connectivity().setActiveNetworkInfo(network);
        wifi = ShadowNetwork.newInstance(100);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        idle(300);
    }

    /**
     * The connectivity service's part: once the phone is on the camera's WiFi, each request for a
     * WiFi network that has not had it is told it is available; with mobile data on, so is each
     * request for a cellular network.
     */
    private void networkAvailable() {
        boolean data = app.getSystemService(TelephonyManager.class).isDataEnabled();
        Map<ConnectivityManager.NetworkCallback, Object> callbacks = ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkCallbacks");
        for (Map.Entry<ConnectivityManager.NetworkCallback, Object> e : new ArrayList<>(callbacks.entrySet())) {
            NetworkRequest request = ReflectionHelpers.getField(e.getValue(), "request");
            Set<Network> available = ReflectionHelpers.getField(e.getValue(), "availableNetworks");
            Network network = request.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? wifi
                    : request.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && data ? cellular : null;
            if (network != null && available.add(network)) e.getKey().onAvailable(network);
        }
    }

    /** Idles the main looper for that much of its clock, letting the app's threads and the stand-in work meanwhile. */
    public void idle(long ms) {
        long step = Math.max(50, ms / 200);
        for (long t = 0; t < ms; t += step) step(step);
    }

    /** Idles until the condition holds, up to about that many milliseconds; returns whether it holds. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        for (long t = 0; t < timeoutMs; t += 50) {
            if (condition.getAsBoolean()) return true;
            step(50);
        }
        return condition.getAsBoolean();
    }

    private void step(long ms) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        networkAvailable();
        follow();
    }

    /**
     * The display's part for the camera screen's preview: its GL surface comes up at the view's
     * size (once) and draws that many frames, as a GLSurfaceView's render thread would.
     */
    public void drawPreview(int frames) {
        MotionSurfaceView view = ((IjkVideoView) top().findViewById(com.brilevex.motioncamera.R.id.jklparentView)).getMotionSurfaceView();
        MotionRender render = view.getMotionRender();
        if (render.getOutputWidth() == 0) {
            render.onSurfaceCreated(null, null);
            render.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        }
        for (int i = 0; i < frames; i++) {
            render.onDrawFrame(null);
            idle(50);
        }
    }

    /** The activity on top. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The activity manager's part: activities the app started come up, those it finished go. */
    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && app.getPackageManager().resolveActivity(next, 0) != null) {
                start(next);
            } else {
                otherApps.add(next);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (!stopped.remove(c.get())) c.pause().stop();
            c.destroy();
            if (wasTop && !stack.isEmpty()) {
                ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                orientation(back.get());
                if (stopped.remove(back.get())) back.restart();
                back.resume();
                tasks();
            }
        }
    }

    private void start(Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        ActivityController<? extends Activity> c;
        try {
            c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.add(c);
        orientation(c.get());
        c.setup();
        tasks();
        if (below != null && !c.get().getWindow().isFloating()) {
            below.stop();
            stopped.add(below.get());
        }
    }

    /** The display turns to the orientation the activity asks for in the manifest. */
    private void orientation(Activity activity) {
        try {
            int asked = app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation;
            boolean land = asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ActivityManager.getRunningTasks reports the app's task with its top activity. */
    private void tasks() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, top().getClass());
        task.baseActivity = new ComponentName(app, stack.get(0).get().getClass());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** The user leaves the app (home key): the top activity is paused and stopped. */
    public void background() {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        c.pause().stop();
        stopped.add(c.get());
    }

    /** The user comes back to the app. */
    public void foreground() {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        if (stopped.remove(c.get())) c.restart();
        c.resume();
    }

    /** Takes the app down (its activities, top first) and stops the stand-in this host started. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.remove(i);
            if (!stopped.remove(c.get())) c.pause().stop();
            c.destroy();
        }
        if (camera != null) camera.stop();
        idle(200);
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    private WifiManager wifiManager() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }
}
