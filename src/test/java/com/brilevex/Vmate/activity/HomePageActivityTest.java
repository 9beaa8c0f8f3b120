/*
 * Robolectric tests that drive HomePageActivity through a Host, which launches the activity, lets
 * the looper run (idle), reports the top activity (top) and collects intents aimed at other apps
 * (otherApps). Each test builds its own Host, and tearDown closes it. The tests cover the first
 * screen and its tiles, the eight-tap reset that clears the "vmateparameter" preferences, the
 * works list read from the phone's Vmate folder with one work shared to the editing app through a
 * content URI, and the location prompt with its hint when location stays off.
 */
package com.brilevex.Vmate.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;

import com.brilevex.Vmate.Host;
import com.brilevex.Vmate.R;
import com.brilevex.Vmate.view.RequstOpenGPSDialog;
import com.brilevex.common.BrilevexApp;
import com.brilevex.motioncamera.activity.MediaActivity;
import com.brilevex.motioncamera.parameter.AlbumItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
    /**
     * Set by each test and closed in tearDown; it stays null if a test fails before building it,
     * which is why tearDown checks for null.
     */
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void theAppStartsOnTheHomePageWithItsTiles() {
        // Confirms the tests run under the app's own BrilevexApp, whose static isForeground flag
        // is checked at the end.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BrilevexApp);
        host = new Host(null);
        HomePageActivity activity = host.launch();

        assertTrue(activity.findViewById(R.id.homefragment).isShown());
        // The connect fragment starts hidden while the home fragment is shown.
        assertTrue(!activity.findViewById(R.id.connectfragment).isShown());
        assertEquals(activity.getString(R.string.s_connect_device),
                ((TextView) activity.findViewById(R.id.hasConnectText)).getText().toString());
        // All five tiles must be visible on the first screen.
        for (int id : new int[]{R.id.connectDevice, R.id.courseClickView, R.id.myworksClickView, R.id.editClickView, R.id.customerClickView}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertTrue(BrilevexApp.isForeground);
    }

    @Test
    public void theTilesOpenTheirScreensAndEightTapsOnTheHiddenOneReset() {
        host = new Host(null);
        HomePageActivity home = host.launch();
        for (int tile : new int[]{R.id.courseClickView, R.id.customerClickView}) {
            home.findViewById(tile).performClick();
            // The idle lets the started activity come up before host.top() is read.
            host.idle(100);
            assertTrue(host.top() instanceof MyWebViewActivity);
            assertTrue(host.top().getIntent().getStringExtra("weburl").startsWith("https://"));
            host.top().onBackPressed();
            host.idle(100);
        }
        home.findViewById(R.id.myworksClickView).performClick();
        host.idle(100);
        assertTrue(host.top() instanceof MyWorksActivity);
        host.top().onBackPressed();
        host.idle(100);
        home.findViewById(R.id.editClickView).performClick();
        host.idle(100);
        // The edit tile leaves the app, so it is checked through the last intent in otherApps,
        // which targets the editing app's package.
        assertEquals("com.frontrow.vlog", host.otherApps.get(host.otherApps.size() - 1).getComponent().getPackageName());

        // A value is stored first, so that an empty map afterwards shows the reset cleared the
        // preferences rather than finding them never written.
        home.getSharedPreferences("vmateparameter", Context.MODE_PRIVATE).edit().putBoolean("set", true).commit();
        // Eight clicks on the hidden clickdata view finish the activity and leave "vmateparameter"
        // empty.
        for (int i = 0; i < 8; i++) home.findViewById(R.id.clickdata).performClick();
        assertTrue(home.isFinishing());
        assertTrue(home.getSharedPreferences("vmateparameter", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void myWorksListsThePhotosAndTheVideoThatWereOnThePhoneWithTheirSizesAndHandsOneToTheEditingApp() throws Exception {
        host = new Host(null);
        // The works are put in the Vmate folder on external storage: two 64x36 JPEGs and a
        // 3000-byte MP4 of zeros.
        File works = new File(Environment.getExternalStorageDirectory(), "Vmate");
        works.mkdirs();
        List<File> onPhone = new ArrayList<>();
        for (String name : new String[]{"IMG_0001.JPG", "IMG_0002.JPG"}) {
            File photo = new File(works, name);
            ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            onPhone.add(photo);
        }
        onPhone.add(Files.write(new File(works, "VID_0003.MP4").toPath(), new byte[3000]).toFile());

        HomePageActivity home = host.launch();
        home.findViewById(R.id.myworksClickView).performClick();
        // The list may load after the activity appears, so this waits up to 5 s for
        // MyWorksActivity with all three items in its grid.
        assertTrue(host.waitFor(() -> host.top() instanceof MyWorksActivity
                && ((GridView) host.top().findViewById(R.id.shell_works_grid)).getCount() == 3, 5000));
        GridView grid = host.top().findViewById(R.id.shell_works_grid);
        for (int i = 0; i < 3; i++) {
            AlbumItem item = (AlbumItem) grid.getItemAtPosition(i);
            File file = new File(item.getFilePath());
            // Removing each file from onPhone matches every item to a distinct written file, so a
            // duplicate or an unknown path fails.
            assertTrue(onPhone.remove(file));
            assertEquals(file.length(), item.getContentLength());
            // isVideo must be true only for the .MP4 file.
            assertEquals(file.getName().endsWith(".MP4"), item.isVideo());
        }

        // a work opened from the list goes to the editing app as a file it may read
        File first = new File(((AlbumItem) grid.getItemAtPosition(0)).getFilePath());
        // Clicking the first grid position opens that work in MediaActivity.
        grid.performItemClick(null, 0, 0);
        assertTrue(host.waitFor(() -> host.top() instanceof MediaActivity, 3000));
        host.top().findViewById(R.id.mediaedit).performClick();
        assertTrue(host.waitFor(() -> !host.otherApps.isEmpty(), 3000));
        Intent edit = host.otherApps.get(host.otherApps.size() - 1);
        assertEquals("com.frontrow.vlog", edit.getComponent().getPackageName());
        // The read-URI grant bit must be set so the editing app can open the shared URI.
        assertTrue((edit.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri shared = edit.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.brilevex.Vmate.fileProvider", shared.getAuthority());
        // Reading the shared URI through the content resolver must give exactly the bytes of the
        // file on the phone.
        assertArrayEquals(Files.readAllBytes(first.toPath()), host.app.getContentResolver().openInputStream(shared).readAllBytes());
    }

    @Test
    public void withLocationOffTheAppAsksForItAndHintsWhenItStaysOff() {
        host = new Host(null);
        // GPS is switched off before launch so that the startup check finds it off and shows
        // RequstOpenGPSDialog.
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomePageActivity home = host.launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RequstOpenGPSDialog && ShadowDialog.getLatestDialog().isShowing());

        // The dialog's open button sends the user to the location source settings, seen as the
        // last intent in otherApps.
        ShadowDialog.getLatestDialog().findViewById(R.id.shell_gps_open).performClick();
        host.idle(100);
        Intent settings = host.otherApps.get(host.otherApps.size() - 1);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Coming back from settings with RESULT_CANCELED and GPS still off must show a toast whose
        // mymessage view holds s_gps_hint.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.s_gps_hint),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.mymessage)).getText().toString());
    }
}
