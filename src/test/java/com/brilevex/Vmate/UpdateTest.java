/*
 * Tests the app's own update and the background firmware prefetch against a local update server
 * whose files each test writes into a TemporaryFolder. serve starts that server, points the
 * update.server property at it and launches a new Host; cellularUp turns mobile data on and waits
 * on the EventBus for the VersionInfo the app posts once the server has answered. The static
 * waitFor idles the main looper with real sleeps in between, so work on other threads can finish.
 * tearDown unregisters from the EventBus, closes the Host, stops the server and puts back the
 * property.
 */
package com.brilevex.Vmate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.brilevex.Vmate.background.BackgroundServer;
import com.brilevex.Vmate.view.UpdateAppDialog;
import com.brilevex.common.model.VersionInfo;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.UpdateVersionUtil;
import com.brilevex.common.utils.UrlUtils;
import com.brilevex.standin.UpdateServerStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/** App update from the app's start and firmware prefetch, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final String setting = System.getProperty("update.server");
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServerStandIn server;
    private Host host;
    private VersionInfo answered;

    /** Puts a file of that product (101 app, 68 firmware) on a new stand-in that the setting points at. */
    private byte[] serve(String product, String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeded with the size, so the content is fixed for each size and can be compared byte for
        // byte.
        new Random(size).nextBytes(data);
        File dir = new File(folder.getRoot(), product);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), data);
        // The notes file beside the served one; its text comes back in the dialog's what's-new
        // line.
        Files.write(new File(dir, name + ".txt").toPath(), "Faster preview".getBytes());
        // A new server on each call; every test calls serve at most once, so tearDown stops the
        // only one.
        server = UpdateServerStandIn.start("--dir", folder.getRoot().getPath(), "--port", "0", "--quiet");
        System.setProperty("update.server", "http://127.0.0.1:" + server.getPort());
        host = new Host(null);
        host.launch();
        return data;
    }

    /** Mobile data goes on: the host brings up the cellular channel the home page asks for; waits until the version reply is handled. */
    private UpdateAppDialog cellularUp() throws Exception {
        // Registering before data goes on makes sure a VersionInfo posted right after is not
        // missed.
        EventBus.getDefault().register(this);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(true);
        host.waitFor(() -> answered != null, 10000);
        // Null when no dialog was opened, which the same-version test asserts.
        return (UpdateAppDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Delivered on the main thread, so it arrives while waitFor idles the main looper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void answered(VersionInfo info) {
        answered = info;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (host != null) host.close();
        if (server != null) server.stop();
        if (setting != null) System.setProperty("update.server", setting);
    }

    @Test
    public void aNewerAppIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = serve("101", "Vmate_V1.0.1.apk", 2 * 1024 * 1024);
        UpdateAppDialog dialog = cellularUp();
        assertTrue(dialog.isShowing());
        assertEquals("Latest version：V1.0.1", text(dialog.findViewById(R.id.latestVersion)));
        // 2 * 1024 * 1024 = 2097152 bytes, shown as 2.0 MB.
        assertEquals("Size： 2.0 MB", text(dialog.findViewById(R.id.updateSize)));
        assertEquals("What's new：Faster preview", text(dialog.findViewById(R.id.updateDescribe)));
        // V1.0.1 is a patch step, which checkAppUpdate rates 2 against V1.0.0, and the cancel
        // button shows.
        assertTrue(dialog.findViewById(R.id.cancelUpdate).isShown());
        dialog.findViewById(R.id.updateNowView).performClick();
        // The intents the app hands out are recorded in host.otherApps; the last one is the
        // install request.
        assertTrue(host.waitFor(() -> !host.otherApps.isEmpty(), 10000));
        Intent install = host.otherApps.get(host.otherApps.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.brilevex.Vmate.fileProvider", install.getData().getAuthority());
        // Reading through the content resolver checks that the file provider URI resolves to the
        // downloaded bytes.
        assertArrayEquals(apk, app.getContentResolver().openInputStream(install.getData()).readAllBytes());
        ShadowLooper.idleMainLooper();
        assertEquals("100%", text(dialog.findViewById(R.id.dowloadprogress)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSameVersionOpensNothing() throws Exception {
        serve("101", "Vmate_V1.0.0.apk", 1024);
        assertNull(cellularUp());
        // The served V1.0.0 was read and posted, yet no dialog was opened for it.
        assertEquals("V1.0.0", answered.getVersionCode());
    }

    @Test
    public void aFailedDownloadShowsTheFailureText() throws Exception {
        serve("101", "Vmate_V1.1.0.apk", 1024);
        UpdateAppDialog dialog = cellularUp();
        // V1.1.0 is a minor step, rated 1 by checkAppUpdate, and no cancel button is shown.
        assertFalse(dialog.findViewById(R.id.cancelUpdate).isShown());
        // Stopped after the offer appeared, so only the download finds the server gone.
        server.stop();
        dialog.findViewById(R.id.updateNowView).performClick();
        waitFor(() -> text(dialog.findViewById(R.id.dowloadprogress)).equals(app.getString(R.string.s_file_download_faild_hint)));
    }

    @Test
    public void aDownloadAnsweredWithNotFoundShowsTheFailureTextAndInstallsNothing() throws Exception {
        serve("101", "Vmate_V1.1.0.apk", 1024);
        UpdateAppDialog dialog = cellularUp();
        // The server stays up but answers the download with not found.
        assertTrue(new File(folder.getRoot(), "101/Vmate_V1.1.0.apk").delete());
        dialog.findViewById(R.id.updateNowView).performClick();
        waitFor(() -> text(dialog.findViewById(R.id.dowloadprogress)).equals(app.getString(R.string.s_file_download_faild_hint)));
        assertTrue(host.otherApps.stream().noneMatch(intent -> Intent.ACTION_VIEW.equals(intent.getAction())));
    }

    @Test
    public void appUpdatesAreForcedForANewerMajorOrMinorAndOptionalForAPatch() {
        assertEquals(1, UpdateVersionUtil.checkAppUpdate("V1.0.0", "V2.0.0"));
        assertEquals(1, UpdateVersionUtil.checkAppUpdate("V1.0.0", "V1.1.0"));
        assertEquals(2, UpdateVersionUtil.checkAppUpdate("V1.0.0", "V1.0.1"));
        assertEquals(0, UpdateVersionUtil.checkAppUpdate("V1.0.1", "V1.0.0"));
        // A lower major rules out an update even when the minor is higher.
        assertEquals(0, UpdateVersionUtil.checkAppUpdate("V2.0.0", "V1.1.0"));
        assertEquals(0, UpdateVersionUtil.checkAppUpdate("V2.0.0", "V1.0.1"));
    }

    @Test
    public void firmwarePrefetchDownloadsOnlyANewerFirmwareAndResumesAPartOnThePhone() throws Exception {
        byte[] firmware = serve("68", "fw_1.0.0.6.bin", 200 * 1024);
        // The service the launch started, built with that same intent and run through create and
        // one start command.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BackgroundServer.class, started).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        File dir = new File(UrlUtils.FirmwareDriPath_tpm);

        MotioncameraAccount.getInstance().userInfo.yuntaiCurrentVersion = "1.0.0.6";
        connectivityChange();
        waitFor(() -> server.getRequests().contains("queryromversion 68"));
        // Half a second of real time gives any download request the chance to arrive before the
        // log is checked to hold the query alone.
        Thread.sleep(500);
        assertEquals(Arrays.asList("queryromversion 68"), server.getRequests());
        assertNull(shadowOf(notifications).getNotification(1));

        MotioncameraAccount.getInstance().userInfo.yuntaiCurrentVersion = "1.0.0.5";
        dir.mkdirs();
        // A part file with the first 1000 bytes, under the _tpm_ name, for the prefetch to resume
        // from.
        Files.write(new File(dir, "1.0.0.6_tpm_fw_1.0.0.6.bin").toPath(), Arrays.copyOf(firmware, 1000));
        connectivityChange();
        File done = new File(dir, "1.0.0.6_fw_1.0.0.6.bin");
        // Null until the finished file exists and notification 1 has been posted.
        Notification notification = waitFor(() -> done.exists() ? shadowOf(notifications).getNotification(1) : null);
        assertArrayEquals(firmware, Files.readAllBytes(done.toPath()));
        // The resumed request asks for bytes=1000-204800, 204800 being 200 * 1024.
        assertTrue(server.getRequests().contains("GET /68/fw_1.0.0.6.bin bytes=1000-" + firmware.length));
        assertEquals(app.getString(R.string.s_vmate_notify_new_version) + "1.0.0.6",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private void connectivityChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Three seconds of main looper time for the receiver to handle the broadcast and any step
        // it schedules after it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** Idles the main looper until the value is there (not null, not false), for at most 10 s. */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // 500 rounds with 20 ms sleeps add up to at least 10 s.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            // A Boolean supplier ends on TRUE; any other ends on its first non-null value, which
            // is returned.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        throw new AssertionError("not there in 10 s");
    }
}
