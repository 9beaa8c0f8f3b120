/*
 * Drives the app through Host from launch to the camera screen and beyond, with host.camera set up
 * by the option strings given to Host.withStandIn and then checked through its recorded commands,
 * connections, clock and power state. Each test makes its own Host in the host field and leaves
 * closing it to tearDown. Time moves only through host.idle and host.waitFor, so every limit
 * asserted here is measured on those clocks.
 */
package com.brilevex.Vmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevex.Vmate.activity.AuthenticationWifiDialogAcitvity;
import com.brilevex.Vmate.activity.HomePageActivity;
import com.brilevex.motioncamera.activity.MotionActivity;
import com.brilevex.motioncamera.dialog.WifiDisConnectDialog;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.YuntaiBatteryView;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The way from the home page to the camera screen, against the camera stand-in, and how it ends. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private Host host;

    @After
    public void tearDown() {
        // Runs after a failed assertion too, so sockets and screens are released before the next
        // test makes its Host; the null check covers a test that failed before assigning one.
        if (host != null) host.close();
    }

    @Test
    public void theWayInEndsOnTheCameraScreenWithTheCamerasFiguresAndSetsItsClock() throws Exception {
        // Battery 15, charge flag 1, a 3G card and a clock set off from the phone's, so each
        // figure checked below can only come from the camera.
        host = Host.withStandIn("--battery", "15", "--charge", "1", "--total-size", "3G", "--clock-offset", "60");
        MotionActivity camera = host.toCameraScreen();

        YuntaiBatteryView battery = camera.findViewById(com.brilevex.motioncamera.R.id.yuntaibattery);
        assertEquals(15, (int) ReflectionHelpers.getField(battery, "progress"));
        // Charge flag 1 from the camera is expected to show as status 2 in the battery view.
        assertEquals(2, (int) ReflectionHelpers.getField(battery, "status"));
        // 3L << 30 is 3221225472 bytes; the expected text is what UtilFunction.bytes2kb makes of
        // that, so the test follows the app's own formatting.
        assertEquals(UtilFunction.bytes2kb(3L << 30), ((TextView) camera.findViewById(com.brilevex.motioncamera.R.id.memory)).getText().toString());
        assertEquals(1, host.camera.getOpenPreviewConnections());
        List<String> commands = host.camera.getCommands();
        assertTrue(commands.contains("1&518&4&" + Host.SSID));
        assertTrue(commands.contains("1&519&4&" + host.camera.getKey(Host.SSID)));
        assertTrue(commands.stream().anyMatch(c -> c.startsWith("1&516&4&date:")));
        assertTrue(commands.contains("1&1034&4&-100"));
        // The camera's clock started off by the offset, so landing within 120_000 ms of the
        // phone's time shows the date command reached it and was applied.
        assertTrue(Math.abs(host.camera.getClock() - System.currentTimeMillis()) < 120_000);
    }

    @Test
    public void pullingTheListDownSearchesAgain() throws Exception {
        host = Host.withStandIn();
        host.tapToConnectPage(host.launch());
        ListView list = host.top().findViewById(R.id.wifi_listview);
        assertEquals(1, list.getCount());

        SmartRefreshLayout pull = host.top().findViewById(R.id.refreshlayout);
        pull.autoRefresh();
        host.idle(1000);
        // One second after the pull, the previous result is cleared and the empty-search view
        // shows.
        assertEquals(0, list.getCount());
        assertTrue(host.top().findViewById(R.id.nowifisearch).isShown());
        // Only the scan that host.bleScan runs fills the list again, and the refresh header is
        // back at None after it.
        host.bleScan();
        assertEquals(1, list.getCount());
        assertEquals(RefreshState.None, pull.getState());
    }

    @Test
    public void aRefusedKeyOpensTheAuthenticationScreenAndGoingOnConnects() throws Exception {
        host = Host.withStandIn("--refuse-keys");
        host.tapToConnectPage(host.launch());
        host.tapCamera();
        assertTrue(host.waitFor(() -> host.top() instanceof AuthenticationWifiDialogAcitvity, 5000));

        // Keys are accepted again before the continue tap, so the retry from the authentication
        // screen gets through; in the other order it would be refused once more.
        host.camera.setRefuseKeys(false);
        host.top().findViewById(R.id.shell_auth_continue).performClick();
        host.cameraScreen();
    }

    @Test
    public void withTheCameraStoppedTheAppKeepsTryingThenRenewsItsWifi() throws Exception {
        host = Host.withStandIn();
        host.camera.stop();
        host.tapToConnectPage(host.launch());
        host.tapCamera();
        ShadowWifiManager wifi = shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE));

        // At 5 s the app is still retrying and has saved no Wi-Fi configuration; by 40 s in all it
        // has saved one and is back on the home page showing its connect layout.
        host.idle(5_000);
        assertFalse(wifi.wasConfigurationSaved());
        host.idle(35_000);
        assertTrue(wifi.wasConfigurationSaved());
        assertTrue(host.top() instanceof HomePageActivity);
        assertTrue(host.top().findViewById(R.id.connectlayout).isShown());
    }

    @Test
    public void theCamerasClosePushTakesTheAppHome() throws Exception {
        host = Host.withStandIn();
        host.toCameraScreen();
        host.camera.powerOff();
        assertTrue(host.waitFor(() -> host.top() instanceof HomePageActivity, 5000));
        assertTrue(host.top().findViewById(R.id.homefragment).isShown());
        assertEquals(host.app.getString(R.string.s_connect_device), ((TextView) host.top().findViewById(R.id.hasConnectText)).getText().toString());
    }

    @Test
    public void aLostConnectionShowsTheDisconnectDialog() throws Exception {
        host = Host.withStandIn();
        host.toCameraScreen();
        host.camera.stop();
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WifiDisConnectDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    @Test
    public void eightTapsOnTheHiddenTilePowerTheCameraOff() throws Exception {
        host = Host.withStandIn();
        // Back from the camera screen lands on the home page, where the closeDevide tile is; 300
        // ms of idling lets the page settle first.
        host.toCameraScreen().onBackPressed();
        host.idle(300);
        // Eight clicks in a row; the camera must then report power off and have received the
        // command ending 525&4&-100.
        for (int i = 0; i < 8; i++) host.top().findViewById(R.id.closeDevide).performClick();
        assertTrue(host.waitFor(() -> host.camera.isPoweredOff() && host.camera.getCommands().contains("1&525&4&-100"), 3000));
    }

    @Test
    public void afterAMinuteInTheBackgroundTheSocketIsDroppedAndOnReturnItReconnects() throws Exception {
        host = Host.withStandIn();
        host.toCameraScreen();
        host.background();
        // At 59 s in the background the command socket is still open and by 61 s it is closed, so
        // the cut-off lies between the two.
        host.idle(59_000);
        assertEquals(1, host.camera.getCommandConnections());
        host.idle(2_000);
        assertEquals(0, host.camera.getCommandConnections());

        host.foreground();
        host.cameraScreen();
        assertTrue(host.waitFor(() -> host.camera.getCommandConnections() == 1 && host.camera.getOpenPreviewConnections() == 1, 5000));
    }
}
