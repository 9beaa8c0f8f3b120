/*
 * Robolectric tests that drive the camera screen, MotionActivity, through a Host object that opens
 * it and exposes a camera whose received command frames, HTTP requests, settings and card state
 * the tests read and change. Each test calls open with option pairs first, which fills the host
 * and screen fields; tearDown closes the host after every test. Actions go through clicks and
 * hand-built MotionEvents, and checks mostly poll with host.waitFor until a given frame reaches
 * the camera or a view reaches a state. The helpers build on each other: parameter uses tap and
 * pick, pick uses touch, and mode uses tap.
 */
package com.brilevex.motioncamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevex.Vmate.Host;
import com.brilevex.Vmate.activity.HomePageActivity;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.model.motioncamera.motioncameramodel.SettingParameterModel;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.communication.CMD;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.dialog.FirstHintRecoderDialog;
import com.brilevex.motioncamera.dialog.FormatSDCardDialog;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.SurfaceGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The camera screen's shooting, parameter, focus, SD card, settings, hint and navigation jobs, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Set by open and closed in tearDown; it stays null if Host.withStandIn throws, which is why
     * tearDown checks it.
     */
    private Host host;
    private MotionActivity screen;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    /**
     * Options are passed unchanged to the Host factory as flag and value pairs, such as "--mode",
     * "7"; no options gives the host's defaults.
     */
    private void open(String... options) throws Exception {
        // Frames come every 15 ms of the main looper's clock, as a display sends them: a running
        // choreographer, which moves the clock itself, would draw the mode grid's endless guide forever.
        ShadowChoreographer.setPaused(true);
        host = Host.withStandIn(options);
        // The host must exist before the screen can be reached through it, so these two steps keep
        // this order.
        screen = host.toCameraScreen();
    }

    private boolean sent(String frame) {
        // Polls for up to 5000 ms for an exact match in the camera's command list, so a frame with
        // the same key but other parameter text does not count.
        return host.waitFor(() -> host.camera.getCommands().contains(frame), 5000);
    }

    /** A tap on a view of the screen, and the time its panel takes to slide. */
    private void tap(int id) {
        screen.findViewById(id).performClick();
        // performClick only starts the panel's slide, so the 1500 ms idle lets it finish before
        // the next lookup or tap.
        host.idle(1500);
    }

    /** A finger down on the view, through the points (x, y, ms to the next event), up at the last one. */
    private void touch(View v, float... points) {
        // All events of one gesture share this down time, as MotionEvent expects; each event's own
        // time is read when it is sent.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 3) {
            // The first triple is DOWN, the last is UP and the rest are MOVE; with only one
            // triple, index 0 is both first and last, DOWN is tested first, and no UP is sent.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points[i], points[i + 1], 0);
            v.dispatchTouchEvent(e);
            // The event goes back to the pool once it is dispatched, so it must not be touched
            // after this line.
            e.recycle();
            // The third value of each triple is the wait after that event, so the last one is the
            // wait after the finger lifts.
            host.idle((long) points[i + 2]);
        }
    }

    /** Slides a scroll picker by that many items (negative: back), then holds still before letting go, so that it does not fling. */
    private void pick(View picker, int items) {
        // A picker wider than tall scrolls sideways; a square one counts as vertical.
        boolean across = picker.getWidth() > picker.getHeight();
        // The distance is items times one item's share of the picker's length, with the sign
        // flipped so the finger moves against the direction of travel. For a picker 300 px tall
        // with visibleCount 5 and items 2, step = -2 * 300 / 5 = -120. The division is integer
        // division, so 301 px with 1 item gives -60, not -60.2.
        float step = -items * (across ? picker.getWidth() : picker.getHeight()) / (int) ReflectionHelpers.getField(picker, "visibleCount");
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f, dx = across ? step : 0, dy = across ? 0 : step;
        // Down at the centre, halfway after 60 ms, at the full distance, then held 300 ms there
        // and moved by zero so the last velocity is near nought; the 1000 ms after lifting lets it
        // settle and report its item.
        touch(picker, x, y, 60, x + dx / 2, y + dy / 2, 60, x + dx, y + dy, 300, x + dx, y + dy, 60, x + dx, y + dy, 1000);
    }

    /** Chooses the shooting mode at that place of the mode grid and closes the grid. */
    private void mode(int place) {
        tap(R.id.video_picture_item);
        GridView grid = screen.findViewById(R.id.shootingListView);
        // GridView only has child views for visible rows, so it is scrolled to the place first.
        // The child index is then the place minus the first visible position.
        grid.setSelection(place);
        host.idle(300);
        // The place serves as both the position and the item id of the click.
        grid.performItemClick(grid.getChildAt(place - grid.getFirstVisiblePosition()), place, place);
        host.idle(1500);
        tap(R.id.shootingitemback);
    }

    /** Opens the right panel from that control item, slides that row by that many items, sees the frame reach the camera and closes the panel. */
    private void parameter(int item, int row, int items, String frame) {
        tap(item);
        // getChildAt counts only the visible rows of the list, so the row must be on screen; these
        // tests use rows 0 to 2.
        pick(((ListView) screen.findViewById(R.id.parameterlist)).getChildAt(row).findViewById(R.id.scrollPicker), items);
        // The frame itself is the failure message, so a failing run names the missing frame.
        assertTrue(frame, sent(frame));
        tap(R.id.parameterviewback);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int background(View v) {
        // Gives the resource id the background was inflated from, which is what the assertions
        // compare with R.drawable and R.mipmap ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The yellow and white hints shown, newest last. */
    private List<TextView> hintViews() {
        ViewGroup layout = screen.findViewById(R.id.track_dialog_iew);
        List<TextView> hints = new ArrayList<>();
        // Every child is cast to TextView, so any other kind of child in this layout would throw
        // ClassCastException.
        for (int i = 0; i < layout.getChildCount(); i++) hints.add((TextView) layout.getChildAt(i));
        return hints;
    }

    private boolean hintShown(int text) {
        // Compares the shown text with the string resource, not with a literal, so it holds in any
        // locale the resources give.
        return host.waitFor(() -> hintViews().stream().anyMatch(h -> h.getText().toString().equals(screen.getString(text))), 3000);
    }

    /** What Glide was last asked to show in the image view. */
    private String imageOf(ImageView v) {
        // Glide keeps its request on the view under this tag; null means nothing was ever
        // requested for the view.
        Object request = v.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The cast to Object makes String.valueOf take its Object overload and not the char[] one
        // that the generic getField result could otherwise bind to.
        return request == null ? null : String.valueOf((Object) ReflectionHelpers.getField(request, "model"));
    }

    private SettingParameterModel settings() {
        // The account is a process-wide singleton, so the tests read the settings the screen saved
        // straight from it.
        return MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel;
    }

    @Test
    public void aPhotoAndAVideoAreTakenWithTheTimerAndTheirFilesShowInTheAlbumIconAndThePlayback() throws Exception {
        open();
        ImageView album = screen.findViewById(R.id.album_image);
        screen.findViewById(R.id.startrecoder).performClick();
        // In the default mode, a tap on the shutter must produce this frame.
        assertTrue(sent("1&1804&4&1"));
        String photo = CMD.CMDURL + "sd/DCIM/100MEDIA/IMG_0001.JPG";
        // The album icon's request is the file URL followed by a query, so the test checks the
        // prefix up to the '?' and not the whole string. A BitmapDrawable shows the picture was
        // decoded and not only requested.
        assertTrue(host.waitFor(() -> imageOf(album) != null && imageOf(album).startsWith(photo + "?") && album.getDrawable() instanceof BitmapDrawable, 5000));
        assertTrue(new File(host.camera.getDir(), "DCIM/100MEDIA/IMG_0001.JPG").isFile());

        mode(1);
        // Grid place 1 sends this frame, and the camera then reports mode value "5"; places and
        // mode values are not the same numbers.
        assertTrue(sent("1&1032&4&5"));
        assertEquals("5", host.camera.getShootingMode());
        parameter(R.id.item0, 0, 1, "1&1536&4&2");
        screen.findViewById(R.id.startrecoder).performClick();
        host.idle(300);
        // The first start in this mode opens the hint dialog instead of recording. Its two buttons
        // are tapped in turn, 1000 ms apart, before the start frame goes out.
        Dialog hints = ShadowDialog.getLatestDialog();
        assertTrue(hints instanceof FirstHintRecoderDialog);
        hints.findViewById(R.id.hintfllowingnext).performClick();
        host.idle(1000);
        hints.findViewById(R.id.hintfoucscomplete).performClick();
        assertTrue(sent("1&1551&4&1"));
        assertTrue(host.waitFor(host.camera::isRecording, 3000));
        assertTrue(hintShown(R.string.m_current_in_promote_mode));
        // The newest hint is the last child, and this recording hint uses the white background,
        // unlike the yellow failure hint.
        assertEquals(R.drawable.track_dialog_bg, background(hintViews().get(hintViews().size() - 1)));
        // The timer reads 00:00:02 only after the camera has been recording for two seconds of the
        // screen's clock.
        assertTrue(host.waitFor(() -> screen.findViewById(R.id.recodereredpoint).isShown() && text(R.id.recodertime).equals("00:00:02"), 5000));

        Thread.sleep(2600); // the button takes a second tap 2.5 s (of the phone's clock) after the first
        screen.findViewById(R.id.startrecoder).performClick();
        assertTrue(sent("1&1551&4&0"));
        // the playback layout is made on first use, once the stop's reply comes
        assertTrue(host.waitFor(() -> !host.camera.isRecording() && screen.findViewById(R.id.playbackwholeView) != null
                && screen.findViewById(R.id.playbackwholeView).isShown(), 5000));
        assertFalse(screen.findViewById(R.id.recodereredpoint).isShown());
        String thumbnail = CMD.CMDURL + "sd/DCIM/100MEDIA/VID_0002.THM";
        ImageView playback = screen.findViewById(R.id.ijk_thumbnail);
        assertTrue(host.waitFor(() -> playback.getDrawable() instanceof BitmapDrawable && imageOf(album).startsWith(thumbnail + "?"), 5000));
        assertEquals(thumbnail, imageOf(playback));
        // Exactly two GETs of the thumbnail are allowed; a third load of the same file would fail
        // the test.
        assertEquals(2, Collections.frequency(host.camera.getHttpRequests(), "GET /sd/DCIM/100MEDIA/VID_0002.THM"));
    }

    @Test
    public void anUnansweredStartFailsAfterItsTimeAndTheBusyCameraRefusesAModeAndAParameter() throws Exception {
        // The camera is asked not to answer the frames keyed 1551, which the start and stop frames
        // carry in the first test.
        open("--mode", "7", "--no-reply", "1551");
        screen.findViewById(R.id.startrecoder).performClick();
        assertTrue(host.waitFor(host.camera::isRecording, 3000));
        // Eleven seconds is long enough for the unanswered start to give up.
        host.idle(11000);
        assertTrue(hintViews().isEmpty());
        assertTrue(hintShown(R.string.m_recoder_faild));
        // The failure hint is the only child and has the yellow background.
        assertEquals(R.drawable.yellow_hint_bg, background(hintViews().get(0)));
        // After the failure the right-hand panel is shown again.
        assertTrue(screen.findViewById(R.id.l_functionselectlayout).isShown());
        // The hint disappears within 3500 ms.
        host.idle(3500);
        assertTrue(hintViews().isEmpty());

        mode(0);
        // The mode frame is still sent, but the busy camera keeps mode "7".
        assertTrue(sent("1&1032&4&0"));
        assertEquals("7", host.camera.getShootingMode());
        assertEquals(R.mipmap.icon_delay_c, background(screen.findViewById(R.id.video_picture_item_image)));
        assertEquals("1s", text(R.id.item0text));
        // The frame goes out, yet the item text goes back to "1s" and the camera keeps its own
        // lapse values, because the busy camera refused the change.
        parameter(R.id.item0, 0, 2, "1&1546&4&interval:4000;totalTime:10;num:300");
        assertTrue(host.waitFor(() -> text(R.id.item0text).equals("1s"), 3000));
        assertEquals("interval:1000;totalTime:10;num:300", host.camera.getLapseParameters());
    }

    @Test
    public void theVideoModesParametersReachTheCameraAndShowOnTheirItems() throws Exception {
        open("--mode", "3");
        parameter(R.id.item0, 0, 1, "1&1802&4&1");
        mode(9);
        assertEquals("9", host.camera.getShootingMode());
        // A negative count moves the picker back by one item.
        parameter(R.id.item1, 1, -1, "1&1550&4&2");
        assertEquals("1080Px8", text(R.id.item1text));
        mode(5);
        parameter(R.id.item0, 0, 2, "1&1546&4&interval:4000;totalTime:10;num:300");
        mode(7);
        parameter(R.id.item1, 1, 1, "1&1547&4&interval:4000;totalTime:30;num:900");
        assertEquals("30s", text(R.id.item1text));
        mode(3);
        parameter(R.id.item2, 2, 1, "1&1548&4&interval:4000;totalTime:60;num:1800");
        assertEquals("interval:4000;totalTime:60;num:1800", host.camera.getLapseParameters());
        mode(1);
        parameter(R.id.item0, 0, -1, "1&1536&4&0");
        parameter(R.id.item1, 1, 1, "1&1538&4&3");
        parameter(R.id.item2, 2, 1, "1&1540&4&1");
        // The three item texts are joined with spaces so that one assertion checks all of them.
        assertEquals("4K 50fps H265", text(R.id.item0text) + " " + text(R.id.item1text) + " " + text(R.id.item2text));
        assertEquals("1", host.camera.getSetting(1540));
    }

    @Test
    public void thePhotoModesParametersReachTheCameraAndUnsupportedModesAreRefused() throws Exception {
        open("--mode", "4");
        parameter(R.id.item0, 0, 3, "1&1803&4&4");
        mode(0);
        parameter(R.id.item0, 0, 1, "1&1792&4&1");
        parameter(R.id.item1, 1, 2, "1&1794&4&2");
        assertEquals("DNG 3:2", text(R.id.item0text) + " " + text(R.id.item1text));
        mode(2);
        parameter(R.id.item0, 0, 1, "1&1799&4&1");
        assertEquals("180°", text(R.id.item0text));

        // Place 4 is not supported here: a toast says so, the camera stays in mode "1", and the
        // mode frame for that place is never sent.
        mode(4);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.mymessage);
        assertEquals(screen.getString(R.string.m_not_supported_function), toast.getText().toString());
        assertEquals("1", host.camera.getShootingMode());
        assertFalse(host.camera.getCommands().contains("1&1032&4&2"));
    }

    @Test
    public void isoEvShutterAndWhiteBalanceAreSetOnTheSecondPageAndGoBackToAuto() throws Exception {
        open("--mode", "2");
        parameter(R.id.item1, 1, 1, "1&1801&4&1");
        tap(R.id.item0);
        ListView list = screen.findViewById(R.id.parameterlist);
        // The last row of the parameter list opens the second page, which holds the ISO, EV,
        // shutter and white balance pickers.
        list.getChildAt(list.getChildCount() - 1).performClick();
        host.idle(1500);
        assertEquals("AUTO 0.0 AUTO AUTO", text(R.id.isotext) + " " + text(R.id.evtext) + " " + text(R.id.sectext) + " " + text(R.id.wbtext));
        // Each picker is moved by a different number of items. The four frames may arrive in any
        // order, so each one is waited for separately.
        pick(screen.findViewById(R.id.isoscroll), 3);
        pick(screen.findViewById(R.id.evscroll), 5);
        pick(screen.findViewById(R.id.secscroll), 2);
        pick(screen.findViewById(R.id.wbscroll), 2);
        assertTrue(sent("1&1024&4&300") && sent("1&1028&4&0.5") && sent("1&1030&4&312") && sent("1&1026&4&2900"));
        assertEquals("300 0.5 1/3200 2900", text(R.id.isotext) + " " + text(R.id.evtext) + " " + text(R.id.sectext) + " " + text(R.id.wbtext));
        assertEquals("300", host.camera.getSetting(1024));
        // The second page keeps the panel 220 dp wide, converted to pixels for the screen's
        // density.
        assertEquals(UtilFunction.dip2px(screen, 220), screen.findViewById(R.id.parameterViewPager).getWidth());

        View ev = screen.findViewById(R.id.evscroll);
        float x = ev.getWidth() / 2f, y = ev.getHeight() / 2f;
        // Two quick taps at the EV picker's centre, each lasting 50 ms, count as a double tap,
        // which sets EV back to 0.0.
        touch(ev, x, y, 50, x, y, 50);
        touch(ev, x, y, 50, x, y, 50);
        assertTrue(host.waitFor(() -> "0.0".equals(host.camera.getSetting(1028)), 3000));
        // A tap on the ISO label sets ISO back to 0 on the camera, which the screen shows as AUTO;
        // EV stays at 0.0 from the double tap.
        tap(R.id.isodescribe);
        assertTrue(host.waitFor(() -> "0".equals(host.camera.getSetting(1024)) && "AUTO 0.0".equals(text(R.id.isotext) + " " + text(R.id.evtext)), 3000));
    }

    @Test
    public void aTapOnThePreviewAndTheSliderFocusTheCamera() throws Exception {
        open();
        // One preview frame is drawn first, so the preview has a picture to tap on.
        host.drawPreview(1);
        SurfaceGridView preview = screen.findViewById(R.id.surfacegridview);
        touch(preview, 200, 150, 50, 200, 150, 50);
        // The tap's frame carries focus 0 and the tap point as whole numbers, ending in ';'.
        assertTrue(host.waitFor(() -> host.camera.getCommands().stream().anyMatch(c -> c.matches("1&1035&4&focus:0;x:\\d+;y:\\d+;")), 3000));
        // The focus mark's animation must end before its result flag can be read.
        assertTrue(host.waitFor(() -> !(Boolean) ReflectionHelpers.getField(preview, "foucusDrawing"), 3000));
        assertTrue(ReflectionHelpers.getField(preview, "foucusResultSucceed"));

        View slider = screen.findViewById(R.id.focusSeekBar);
        float x = slider.getWidth() * 0.2f, h = slider.getHeight();
        // The finger goes down at half height and moves up to 30% of the slider's height, which
        // raises the focus value above 512.
        touch(slider, x, h / 2, 100, x, h * 0.4f, 100, x, h * 0.3f, 100, x, h * 0.3f, 100);
        int af = MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter.AF;
        assertTrue(af > 512);
        // The slider's frame carries the value with x and y of 0 and no trailing ';', unlike the
        // tap's frame.
        assertTrue(sent("1&1035&4&focus:" + af + ";x:0;y:0"));
        assertTrue(host.waitFor(() -> host.camera.getFocus() == af, 3000));
    }

    @Test
    public void theCardIsFormattedAndItsPushesShowTheirHintsRefuseShotsAndOpenTheFormatDialog() throws Exception {
        open();
        File old = new File(host.camera.getDir(), "DCIM/100MEDIA/IMG_0007.JPG");
        old.getParentFile().mkdirs();
        // A 100-byte file on the card should be gone once the format has finished.
        Files.write(old.toPath(), new byte[100]);
        tap(R.id.settingviewitem);
        tap(R.id.formattingsdcard);
        Dialog format = ShadowDialog.getLatestDialog();
        assertTrue(format instanceof FormatSDCardDialog && format.findViewById(R.id.formatsdcardview).isShown());
        format.findViewById(R.id.startformat).performClick();
        assertTrue(sent("1&257&4&-100"));
        TextView result = format.findViewById(R.id.resulttext);
        assertTrue(host.waitFor(() -> result.isShown() && result.getText().toString().equals(screen.getString(R.string.m_format_sdcard_succeed)), 3000));
        assertTrue(host.waitFor(() -> !format.isShowing(), 3000));
        // The file being gone shows the camera really cleared its card.
        assertFalse(old.exists());
        tap(R.id.settingviewback);

        host.camera.setSdCardPresent(false);
        assertTrue(hintShown(R.string.m_sdcard_hint257));
        // With no card, the free-space figure is hidden and the card icon changes.
        assertTrue(host.waitFor(() -> !screen.findViewById(R.id.memory).isShown(), 3000));
        assertEquals(R.mipmap.icon_nosdcard, background(screen.findViewById(R.id.sdcardicon)));
        // the camera's next report of its card tells the app there is none (status 0: 260)
        assertTrue(host.waitFor(() -> "260".equals(Communication.getInstance().getSdstatusEvent().getSdstatus()), 20000));
        // Once the screen knows there is no card, a shutter tap only shows a hint and sends no
        // photo frame.
        screen.findViewById(R.id.startrecoder).performClick();
        assertTrue(hintShown(R.string.m_sdcard_hint260));
        assertFalse(host.camera.getCommands().contains("1&1804&4&1"));

        host.camera.setSdCardPresent(true);
        assertTrue(hintShown(R.string.m_sdcard_hint265));
        assertTrue(host.waitFor(() -> screen.findViewById(R.id.memory).isShown(), 3000));

        host.camera.insertUnusableCard();
        // The new dialog must be a different one from the format dialog above, and it must be
        // showing.
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != format && ShadowDialog.getLatestDialog().isShowing(), 3000));
        Dialog unusable = ShadowDialog.getLatestDialog();
        assertTrue(unusable.findViewById(R.id.formatsdcarderrorview).isShown());
        unusable.findViewById(R.id.startrrorformat).performClick();
        // The second format frame gives a count of two with the first format included.
        assertTrue(host.waitFor(() -> host.camera.getCommands().stream().filter("1&257&4&-100"::equals).count() == 2, 3000));
        assertTrue(host.waitFor(() -> !unusable.isShowing(), 5000));
        // The icon turns back only after a later card report, hence the long wait.
        assertTrue(host.waitFor(() -> background(screen.findViewById(R.id.sdcardicon)) == R.mipmap.icon_sdcard, 20000));
    }

    @Test
    public void theSettingsSwitchGridPictureInPictureFullScreenSavingAndHandAndShowTheCardAndVersion() throws Exception {
        // The version string and the card size are passed as options and should appear unchanged
        // in the settings panel.
        open("--version", "2.3.4.5", "--total-size", "8G");
        host.drawPreview(1);
        tap(R.id.settingviewitem);
        assertEquals("2.3.4.5", text(R.id.version));
        // 8L << 30 is 8 GiB in bytes, turned into text with the same helper the screen uses.
        assertEquals(UtilFunction.bytes2kb(8L << 30), text(R.id.sdcardmemory));

        SurfaceGridView preview = screen.findViewById(R.id.surfacegridview);
        int[] grids = new int[3];
        // The first tap is on the grid switch and the next two are on the diagonal switch; the
        // preview's gridType is read after each one.
        for (int i = 0; i < 3; i++) {
            tap(i == 0 ? R.id.gridding_view : R.id.gridding_add_diagonal_view);
            grids[i] = ReflectionHelpers.getField(preview, "gridType");
        }
        assertEquals("1 3 0", grids[0] + " " + grids[1] + " " + grids[2]);
        tap(R.id.pip_view);
        assertTrue(settings().selfieSwitch && screen.findViewById(R.id.pip_textselect).isShown());
        tap(R.id.openfullscreenview);
        assertTrue(settings().openfullscreen && screen.findViewById(R.id.openfullscreen_text).isShown());
        // In full screen, the preview is as tall as the window.
        assertEquals(screen.getWindow().getDecorView().getHeight(), preview.getHeight());
        tap(R.id.openfullscreenview);
        assertEquals(preview.getWidth() * 720 / 1280, preview.getHeight()); // the 1280x720 picture whole
        tap(R.id.synchronization_save_to_phone_view);
        assertTrue(settings().saveSDSwitch);
        assertEquals(R.mipmap.icon_transmission_selected_c, background(screen.findViewById(R.id.synchronization_save_to_phone_image)));

        View right = screen.findViewById(R.id.l_functionselectlayout);
        // At first the right-hand panel's left edge is in the left half of the window.
        assertTrue(right.getLeft() < screen.getWindow().getDecorView().getWidth() / 2);
        tap(R.id.lefthand_view);
        View left = screen.findViewById(R.id.l_functionselectlayout);
        // After the hand switch the panel is a new view object on the right half, so the layout
        // was built again.
        assertTrue(left != right && left.getLeft() > screen.getWindow().getDecorView().getWidth() / 2);
        // Building the layout again opened a second preview connection, and only one of the two
        // stays open.
        assertTrue(host.waitFor(() -> host.camera.getOpenPreviewConnections() == 1 && host.camera.getPreviewConnections() == 2, 5000));

        tap(R.id.homepageitem);
        assertTrue(host.waitFor(() -> host.top() instanceof HomePageActivity, 3000));
    }

    @Test
    public void theBatteryAndCardFiguresFollowTheCamera() throws Exception {
        open("--battery", "80", "--total-size", "32G");
        // After the camera reports battery 20 with state 1, the battery view's fields should read
        // progress 20 and status 2.
        host.camera.setBattery(20, 1);
        View battery = screen.findViewById(R.id.yuntaibattery);
        assertTrue(host.waitFor(() -> (int) ReflectionHelpers.getField(battery, "progress") == 20 && (int) ReflectionHelpers.getField(battery, "status") == 2, 20000));
        try (RandomAccessFile video = new RandomAccessFile(new File(host.camera.getDir(), "VID_0009.MP4"), "rw")) {
            // setLength makes a 2 GiB file without writing any data. Free space should then drop
            // from 32 GiB to 30 GiB (30L << 30).
            video.setLength(2L << 30);
        }
        assertTrue(host.waitFor(() -> text(R.id.memory).equals(UtilFunction.bytes2kb(30L << 30)), 20000));
    }

    @Test
    public void theFirstRunHintsComeOneByOneAndBackLeavesThePanelsThenTheScreen() throws Exception {
        open();
        View hints = screen.findViewById(R.id.l_firstinhintlayout);
        int[] texts = {R.id.firstinhinttext1, R.id.firstinhinttext2, R.id.firstinhinttext3, R.id.firstinhinttext4,
                R.id.firstinhinttext5, R.id.firstinhinttext6, R.id.firstinhinttext7};
        int[] taps = {R.id.firstinhint1click, R.id.firstinhint2click, R.id.firstinhint3click, R.id.firstinhint4click,
                R.id.firstinhint5click, R.id.firstinhint6click, R.id.firstinhint7click};
        for (int i = 0; i < taps.length; i++) {
            // At step i only hint text i is shown, and every other hint text is hidden.
            for (int j = 0; j < texts.length; j++) assertEquals(i == j, hints.findViewById(texts[j]).isShown());
            hints.findViewById(taps[i]).performClick();
            host.idle(800);
        }
        TextView done = ShadowToast.getLatestToast().getView().findViewById(R.id.mymessage);
        assertEquals(screen.getString(R.string.m_boot_and_boot_complete_hint), done.getText().toString());

        tap(R.id.item0);
        // The parameter panel brings up the eighth hint.
        assertTrue(hints.findViewById(R.id.firstinhint8).isShown());
        hints.findViewById(R.id.firstinhint8click).performClick();
        // Back first closes the open panel and leaves the screen in place.
        screen.onBackPressed();
        host.idle(1500);
        assertFalse(screen.findViewById(R.id.parameterview).isShown());
        assertTrue(screen.findViewById(R.id.controlitemview).isShown());

        tap(R.id.album_item);
        assertTrue(host.top() instanceof PhotoAlbumActivity);
        // Back from the album returns to this same activity object.
        host.top().onBackPressed();
        host.idle(1500);
        assertTrue(host.top() == screen);
        // Back on the screen with no panel open goes to the home page.
        screen.onBackPressed();
        assertTrue(host.waitFor(() -> host.top() instanceof HomePageActivity, 3000));
        assertNotNull(host.top().findViewById(com.brilevex.Vmate.R.id.homefragment));
    }
}
