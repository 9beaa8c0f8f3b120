/*
 * Runs the camera screen through firmware offer, download, transfer to the camera and upgrade,
 * with host.camera set up by option strings and a local update server serving files written into a
 * TemporaryFolder. serve writes a firmware and its notes, phone and cameraScreen build the Host
 * with mobile data on, updateDialog waits for the offer the camera screen opens, and backAndIn
 * goes home and in again so the screen checks once more. The update.server system property joins
 * the app to the server, so tearDown stops the server and puts back the value read when the test
 * instance was made.
 */
package com.brilevex.Vmate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.brilevex.Vmate.activity.HomePageActivity;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.UrlUtils;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.activity.MotionActivity;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.dialog.HintUpdateDialog;
import com.brilevex.standin.UpdateServerStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/** The camera's firmware update and version from the camera screen, against the camera and update server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Read once per test instance, before any serve call overwrites the property.
     */
    private final String setting = System.getProperty("update.server");
    private Host host;
    private UpdateServerStandIn server;

    @After
    public void tearDown() {
        if (host != null) host.close();
        if (server != null) server.stop();
        if (setting != null) System.setProperty("update.server", setting);
    }

    /** The update server offers this firmware (68/name) to a phone with mobile data on. */
    private byte[] serve(String name) throws Exception {
        // 300 * 1024 = 307200 bytes from a fixed seed, so the content is the same on every call
        // and run.
        byte[] firmware = new byte[300 * 1024];
        new Random(1).nextBytes(firmware);
        new File(folder.getRoot(), "68").mkdirs();
        Files.write(new File(folder.getRoot(), "68/" + name).toPath(), firmware);
        // The .txt beside a file holds its notes; the settings test expects this text back in
        // updatecontenttextview.
        Files.write(new File(folder.getRoot(), "68/" + name + ".txt").toPath(), "Steadier tracking".getBytes());
        // Started once per test and serving the whole folder, so a second serve only adds a file
        // to the same server; port 0 lets it take a free port, read back through getPort.
        if (server == null) server = UpdateServerStandIn.start("--dir", folder.getRoot().getPath(), "--port", "0", "--quiet");
        System.setProperty("update.server", "http://127.0.0.1:" + server.getPort());
        return firmware;
    }

    /** The phone, with the camera stand-in's options and mobile data on. */
    private void phone(String... camera) throws Exception {
        host = Host.withStandIn(camera);
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setDataEnabled(true);
    }

    /** From the start to the camera screen, with the camera stand-in's options and mobile data on. */
    private MotionActivity cameraScreen(String... camera) throws Exception {
        phone(camera);
        return host.toCameraScreen();
    }

    /** The user goes back to the home page and into the camera screen again. */
    private MotionActivity backAndIn() {
        // Presses back with 300 ms of idling each time until the home page is on top, however deep
        // the camera screen had gone.
        while (!(host.top() instanceof HomePageActivity)) {
            host.top().onBackPressed();
            host.idle(300);
        }
        // Opening the camera screen again makes it check the firmware again; it is given 5 s to
        // come up.
        host.top().findViewById(com.brilevex.Vmate.R.id.connectDevice).performClick();
        assertTrue(host.waitFor(() -> host.top() instanceof MotionActivity, 5000));
        return (MotionActivity) host.top();
    }

    /** The firmware update dialog the camera screen opened, offering 1.0.0.6. */
    private HintUpdateDialog updateDialog(MotionActivity camera) {
        // Up to 10 s for the camera screen to set its hintUpdateDialog field, which is then read
        // by reflection.
        host.waitFor(() -> ReflectionHelpers.getField(camera, "hintUpdateDialog") != null, 10000);
        HintUpdateDialog dialog = ReflectionHelpers.getField(camera, "hintUpdateDialog");
        assertTrue(dialog.isShowing());
        assertEquals("(V1.0.0.6)", text(dialog.findViewById(R.id.latest_version)));
        return dialog;
    }

    private long sent(String command) {
        // Counts exact matches, repeats included, which the resend checks below depend on.
        return host.camera.getCommands().stream().filter(command::equals).count();
    }

    @Test
    public void aNewerFirmwareIsDownloadedSentToTheCameraAndTheUpgradeRunsToItsEnd() throws Exception {
        byte[] firmware = serve("1.0.0.6_fw.bin");
        // the camera leaves the phone's firmware state (527) unanswered
        HintUpdateDialog dialog = updateDialog(cameraScreen("--version", "1.0.0.5", "--no-reply", "527"));
        dialog.findViewById(R.id.updateyuntai).performClick();
        assertTrue(host.waitFor(() -> host.camera.getLastUpload() != null, 10000));
        // The camera must have received the served bytes unchanged, and the request log shows they
        // were fetched from the server.
        assertArrayEquals(firmware, Files.readAllBytes(host.camera.getLastUpload().toPath()));
        assertTrue(server.getRequests().contains("GET /68/1.0.0.6_fw.bin"));
        // After the transfer, one 520 command with 0 and one state:0 are expected, and state:1 has
        // gone out once.
        assertTrue(host.waitFor(() -> sent("1&520&4&0") == 1 && sent("1&527&4&state:0") == 1, 5000));
        assertEquals(1, sent("1&527&4&state:1"));
        // unanswered, the state is sent again every 5 s
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Ten seconds at one resend per 5 s adds two, taking state:0 from 1 to 3.
        assertTrue(host.waitFor(() -> sent("1&527&4&state:0") == 3, 2000));
        assertTrue(dialog.findViewById(R.id.hintUpdateCompleted).isShown());
        assertEquals(host.app.getString(R.string.m_update_completed_hint), text(dialog.findViewById(R.id.hintUpdateCompletedText)));

        // the camera's upgrade steps come 0.5 s apart; the dialog closes 2 s after the last
        assertTrue(host.waitFor(() -> !dialog.isShowing(), 30000));
        // Once the dialog closes, both the camera and the app's account hold the new version.
        assertEquals("1.0.0.6", host.camera.getFirmwareVersion());
        assertEquals("1.0.0.6", MotioncameraAccount.getInstance().userInfo.yuntaiCurrentVersion);
    }

    @Test
    public void aFirmwareTheServerAnswersWithNotFoundIsNotSentToTheCamera() throws Exception {
        serve("1.0.0.6_fw.bin");
        HintUpdateDialog dialog = updateDialog(cameraScreen("--version", "1.0.0.5"));
        // The file goes after the offer is shown but before the tap, so the version check found it
        // and only the download gets a not-found answer.
        assertTrue(new File(folder.getRoot(), "68/1.0.0.6_fw.bin").delete());
        dialog.findViewById(R.id.updateyuntai).performClick();
        TextView result = dialog.findViewById(R.id.updateresultText);
        assertTrue(host.waitFor(() -> result.getText().length() > 0, 10000));
        // Any non-empty result other than the success text passes, since the failure wording is
        // not pinned here.
        assertNotEquals(host.app.getString(R.string.m_upload_succeed), result.getText().toString());
        assertTrue(server.getRequests().contains("GET /68/1.0.0.6_fw.bin"));
        assertNull(host.camera.getLastUpload());
    }

    @Test
    public void aFirmwareOnThePhoneIsRefusedOnALowBatteryAndWithoutAnSdCardAndThenSent() throws Exception {
        // No serve call here: the offer comes from the file put on the phone, and battery 49 is
        // one below the 50 that passes later.
        phone("--version", "1.0.0.5", "--battery", "49");
        File onThePhone = new File(UrlUtils.FirmwareDriPath_tpm, "1.0.0.6_fw.bin");
        onThePhone.getParentFile().mkdirs();
        // 1024 zero bytes, whose only role is to be compared with what the camera receives.
        Files.write(onThePhone.toPath(), new byte[1024]);
        HintUpdateDialog dialog = updateDialog(host.toCameraScreen());
        dialog.findViewById(R.id.updateyuntai).performClick();
        assertTrue(dialog.findViewById(R.id.hintupdateNoElectric).isShown());
        dialog.findViewById(R.id.knowElectricCantUpdate).performClick();
        assertFalse(dialog.isShowing());

        // Battery 50 with charge flag 0 passes the battery check, so the missing card is what gets
        // refused next.
        host.camera.setBattery(50, 0);
        host.camera.setSdCardPresent(false);
        dialog = updateDialog(backAndIn());
        dialog.findViewById(R.id.updateyuntai).performClick();
        assertTrue(dialog.findViewById(R.id.hintupdateNoSDCard).isShown());
        assertEquals(host.app.getString(R.string.m_sd_undercapacity), text(dialog.findViewById(R.id.sdcarhint)));
        // Neither refusal sent any 527 command to the camera.
        assertTrue(host.camera.getCommands().stream().noneMatch(c -> c.contains("&527&")));
        dialog.findViewById(R.id.knowSDCantUpdate).performClick();

        host.camera.setSdCardPresent(true);
        updateDialog(backAndIn()).findViewById(R.id.updateyuntai).performClick();
        assertTrue(host.waitFor(() -> host.camera.getLastUpload() != null, 10000));
        // With the card back, the same phone file reaches the camera byte for byte.
        assertArrayEquals(Files.readAllBytes(onThePhone.toPath()), Files.readAllBytes(host.camera.getLastUpload().toPath()));
        assertTrue(host.waitFor(() -> sent("1&527&4&state:1") == 1, 3000));
    }

    @Test
    public void theSettingsShowTheCamerasVersionAndWhetherANewerFirmwareIsThere() throws Exception {
        serve("1.0.0.5_fw.bin");
        MotionActivity camera = cameraScreen("--version", "1.0.0.5");
        // Waits for the app's version query to have an answer, then idles 500 ms more before
        // opening the settings.
        assertTrue(host.waitFor(() -> Communication.getInstance().getLatestFirmWareVersionInfo() != null, 10000));
        host.idle(500);
        camera.findViewById(R.id.settingviewitem).performClick();
        assertEquals("1.0.0.5", text(camera.findViewById(R.id.version)));
        assertEquals(host.app.getString(R.string.m_not_found_new_version), text(camera.findViewById(R.id.update_text)));
        assertFalse(camera.findViewById(R.id.newversionview).isShown());
        assertNull(ReflectionHelpers.getField(camera, "hintUpdateDialog"));

        // The server is already running, so this only adds the newer file; backAndIn makes the
        // camera screen ask again.
        serve("1.0.0.6_fw.bin");
        camera = backAndIn();
        // Dismissing the offer leaves the settings, reached next, to show the same news: version,
        // can-update text and notes.
        updateDialog(camera).findViewById(R.id.dismissdialog).performClick();
        camera.findViewById(R.id.settingviewitem).performClick();
        assertEquals("1.0.0.5", text(camera.findViewById(R.id.version)));
        assertEquals(host.app.getString(R.string.m_device_can_update), text(camera.findViewById(R.id.update_text)));
        assertEquals("1.0.0.6", text(camera.findViewById(R.id.newversiontextview)));
        assertEquals("Steadier tracking", text(camera.findViewById(R.id.updatecontenttextview)));
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
