/*
 * Robolectric tests for the camera screen's gimbal controls, follow modes, calibration, subject
 * tracking, track-lapse points and panorama joining, each run against the host's camera object.
 * Each test calls open first to fill the host and screen fields, and tearDown closes the host.
 * Gestures are sent by drag, which builds a down, move and up sequence with fixed waits. Checks
 * either poll the camera's command list through sent, or poll the camera's state and the texts in
 * the hint layout. Tests that need picture data draw preview frames on demand through
 * host.drawPreview.
 */
package com.brilevex.motioncamera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilevex.Vmate.Host;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.dialog.CompoundDialog;
import com.brilevex.motioncamera.dialog.TrackPreviewDialog;
import com.brilevex.motioncamera.view.SurfaceGridView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The camera screen's gimbal, follow mode, calibration, tracking, track-lapse and panorama jobs, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GimbalTrackingTest {
    private Host host;
    private MotionActivity screen;

    @After
    public void tearDown() {
        // Only closed when open got as far as building the host.
        if (host != null) host.close();
    }

    private void open(String... options) throws Exception {
        host = Host.withStandIn(options);
        screen = host.toCameraScreen();
    }

    /** A finger on the view: down, moves through the points, up at the last one. */
    private void drag(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // Two points give a tap, with DOWN and then UP at the same spot; a single point sends
            // DOWN only, because that check comes first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            // Each move waits 300 ms, so the view sees a held position; the down and the up wait
            // 50 ms.
            host.idle(action == MotionEvent.ACTION_MOVE ? 300 : 50);
        }
    }

    /** The texts of the yellow and white hints shown. */
    private List<String> hints() {
        ViewGroup layout = screen.findViewById(R.id.track_dialog_iew);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Views that are not TextViews are skipped, so other children in the layout do not
            // break the check.
            if (layout.getChildAt(i) instanceof TextView) texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** The preview draws frames until the point list shows that many thumbnails, and a few more as a display goes on. */
    private boolean thumbnailsShown(RecyclerView list, int count) {
        boolean shown = host.waitFor(() -> {
            // Thumbnails come from preview frames, so each poll draws one more frame until the
            // list shows the expected count.
            host.drawPreview(1);
            return list.isShown() && list.getAdapter().getItemCount() == count;
        }, 3000);
        host.drawPreview(3);
        return shown;
    }

    private boolean sent(String frame) {
        return host.waitFor(() -> host.camera.getCommands().contains(frame), 5000);
    }

    @Test
    public void theRockerTurnsTheGimbalTurnsItOverAndResetsIt() throws Exception {
        open();
        View rocker = screen.findViewById(R.id.rockview);
        // The rocker's rest point; every drag is measured from it.
        Point c = ReflectionHelpers.getField(rocker, "mOriginalPoint");
        drag(rocker, c.x, c.y, c.x, c.y - 100, c.x, c.y - 100);
        // Pushing up 100 px sends a nonzero move frame, and letting go sends the zero frame after
        // it; the camera then reports pitch 90.
        assertTrue(sent("1&772&4&0;2000"));
        assertTrue(sent("1&772&4&0;0"));
        assertEquals(90, host.camera.getPitch());
        drag(rocker, c.x, c.y, c.x + 100, c.y, c.x + 100, c.y);
        assertTrue(sent("1&772&4&2000;0"));

        // A push 140 px to the left, farther than the 100 px used to steer, turns the gimbal over.
        drag(rocker, c.x, c.y, c.x - 140, c.y, c.x - 140, c.y);
        assertTrue(host.waitFor(() -> host.camera.isFlipped(), 3000));
        assertTrue(host.waitFor(() -> hints().contains(screen.getString(R.string.m_turn_over)), 3000));

        // Two taps at the centre make a double tap, which sends the reset frame and brings pitch
        // back to 0.
        drag(rocker, c.x, c.y, c.x, c.y);
        drag(rocker, c.x, c.y, c.x, c.y);
        assertTrue(sent("1&774&4&-100"));
        assertTrue(host.waitFor(() -> host.camera.getPitch() == 0, 3000));
        assertTrue(host.waitFor(() -> hints().contains(screen.getString(R.string.m_double_click_on_back)), 3000));
    }

    @Test
    public void aCancelledTurnOverAndAFarThenNearTapLeaveTheGimbalAsItIs() throws Exception {
        open();
        View rocker = screen.findViewById(R.id.rockview);
        Point c = ReflectionHelpers.getField(rocker, "mOriginalPoint");
        long t = SystemClock.uptimeMillis();
        // The gesture ends in CANCEL instead of UP, so the 140 px push left must not turn the
        // gimbal over.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL}) {
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, action == MotionEvent.ACTION_DOWN ? c.x : c.x - 140, c.y, 0);
            rocker.dispatchTouchEvent(e);
            e.recycle();
            host.idle(300);
        }
        drag(rocker, c.x, c.y, c.x, c.y);
        host.idle(500);
        // A tap 60 px off centre between the two centre taps means neither pair counts as a double
        // tap, so no reset frame is sent.
        drag(rocker, c.x + 60, c.y, c.x + 60, c.y);
        drag(rocker, c.x, c.y, c.x, c.y);
        host.idle(1000);
        assertFalse(host.camera.isFlipped());
        assertFalse(host.camera.getCommands().contains("1&774&4&-100"));
    }

    @Test
    public void followModeFromThePanelAndFromTheRecordingRing() throws Exception {
        open("--mode", "8");
        screen.findViewById(R.id.followingmodelitem).performClick();
        int[] buttons = {R.id.levelfollowmodel, R.id.fastlevelfollowmodel, R.id.allfollowingmodel, R.id.fastallfollowingmodel, R.id.locksmodel, R.id.fastmodel};
        int[] icons = {R.mipmap.icon_levelfollow_h_c, R.mipmap.icon_quicklevelfollow_h_c, R.mipmap.icon_fullfollow_h_c,
                R.mipmap.icon_quickfullfollow_h_c, R.mipmap.icon_lockmode_h_c, R.mipmap.icon_quickfollow_h_c};
        View icon = screen.findViewById(R.id.followingmodel_item_image);
        for (int i = 0; i < buttons.length; i++) {
            // Button i sends digit i of "031425", so the buttons map to the codes 0, 3, 1, 4, 2
            // and 5 in their order.
            String code = "031425".substring(i, i + 1);
            screen.findViewById(buttons[i]).performClick();
            assertTrue(sent("1&769&4&" + code));
            int shown = icons[i];
            // the icon follows the camera's reply, which comes after the camera has changed
            assertTrue(host.waitFor(() -> code.equals(host.camera.getFollowMode()) && shown == shadowOf(icon.getBackground()).getCreatedFromResId(), 3000));
        }

        screen.findViewById(R.id.startrecoder).performClick();
        View ring = screen.findViewById(R.id.followingmodelrockview);
        assertTrue(host.waitFor(ring::isShown, 3000));
        int w = ring.getWidth(), h = ring.getHeight();
        // The drag goes from near the ring's bottom-right corner to a point inside it, which
        // selects follow mode "1" while recording.
        drag(ring, w - 10, h - 10, w - 37 - 97, h - 37 - 26, w - 37 - 97, h - 37 - 26);
        assertTrue(host.waitFor(() -> "1".equals(host.camera.getFollowMode())
                && R.mipmap.icon_fullfollow_h_c == shadowOf(icon.getBackground()).getCreatedFromResId(), 3000));
    }

    @Test
    public void calibrationRunsThroughItsDialog() throws Exception {
        open();
        screen.findViewById(R.id.settingviewitem).performClick();
        screen.findViewById(R.id.drift_calibration_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.startCalibration).performClick();
        assertTrue(sent("1&776&4&1"));
        // Calibration must first be seen running on the camera; the result text is checked only
        // after it stops.
        assertTrue(host.waitFor(host.camera::isCalibrating, 1000));
        TextView result = dialog.findViewById(R.id.resulttext);
        assertTrue(host.waitFor(() -> !host.camera.isCalibrating() && result.isShown(), 20000));
        assertEquals(screen.getString(R.string.m_calibrationsucceed), result.getText().toString());
        assertTrue(host.waitFor(() -> !dialog.isShowing(), 3000));
    }

    @Test
    public void aBoxDrawnInTrackingModeGoesToTheCameraInItsFrameAndItsPushesAreDrawnBack() throws Exception {
        open("--mode", "5");
        host.drawPreview(2);
        // Tapping the track button sends the start state and puts the camera into tracking.
        screen.findViewById(R.id.trackimage).performClick();
        assertTrue(sent("1&781&4&State:1;"));
        assertTrue(host.waitFor(host.camera::isTracking, 3000));

        SurfaceGridView grid = screen.findViewById(R.id.surfacegridview);
        // A 30 x 30 px box is refused on the phone: a hint appears and no box frame is sent.
        drag(grid, 100, 80, 130, 110, 130, 110);
        assertTrue(host.waitFor(() -> hints().contains(screen.getString(R.string.m_track_init_failed)), 3000));
        assertFalse(host.camera.getCommands().stream().anyMatch(c -> c.startsWith("1&779&")));

        // the grid spans the picture, which the camera's box frame is 426x240 of
        float w = grid.getWidth(), h = grid.getHeight();
        drag(grid, w / 4, h / 4, w / 2, h * 3 / 4, w / 2, h * 3 / 4);
        assertTrue(sent("1&781&4&State:0;"));
        assertTrue(host.waitFor(() -> host.camera.getTrackBox() != null, 3000));
        int[] box = Arrays.stream(host.camera.getTrackBox().split(";")).mapToInt(t -> Integer.parseInt(t.substring(2))).toArray();
        // Each token's two-character prefix is dropped before parsing. For 426x240, the box from
        // w/4 to w/2 and from h/4 to 3h/4 gives x = 106.5, y = 60, width = 106.5 and height = 120,
        // checked to within 1.
        assertArrayEquals(new float[] {106, 60, 106, 120}, new float[] {box[0], box[1], box[2], box[3]}, 1);
        RectF drawn = ReflectionHelpers.getField(grid, "trackingRectF");
        assertTrue(host.waitFor(() -> drawn.width() > 0, 5000));
        // The camera's pushed box is mapped back to the grid's pixels and must match the drawn
        // corners to within 2 px.
        assertArrayEquals(new float[] {w / 4, h / 4, w / 2, h * 3 / 4}, new float[] {drawn.left, drawn.top, drawn.right, drawn.bottom}, 2);
    }

    @Test
    public void trackLapsePointsAreAddedWithThumbnailsSavedOnTheCameraAndPreviewed() throws Exception {
        open("--mode", "6");
        View points = screen.findViewById(R.id.l_displaypointimagelayout);
        RecyclerView thumbnails = points.findViewById(R.id.bitmapgridview);
        assertTrue(points.isShown());
        points.findViewById(R.id.addpoint).performClick();
        assertTrue(sent("1&777&4&point:1"));
        assertTrue(thumbnailsShown(thumbnails, 1));

        Thread.sleep(1000); // the layout takes one tap a second
        points.findViewById(R.id.preview).performClick();
        // A single point is not enough to preview, so a hint appears and the preview frame is
        // never sent.
        assertTrue(host.waitFor(() -> hints().contains(screen.getString(R.string.m_getpoint_at_least_two)), 3000));
        assertFalse(host.camera.getCommands().contains("1&1549&4&1"));

        View rocker = screen.findViewById(R.id.rockview);
        Point c = ReflectionHelpers.getField(rocker, "mOriginalPoint");
        // Tilting the gimbal before the second point makes that point different from the first.
        drag(rocker, c.x, c.y, c.x, c.y - 100, c.x, c.y - 100);
        Thread.sleep(1000);
        points.findViewById(R.id.addpoint).performClick();
        assertTrue(sent("1&777&4&point:2"));
        assertTrue(thumbnailsShown(thumbnails, 2));
        // The point list frame gives the count and each point's pan and pitch, and the camera
        // keeps it as sent.
        assertTrue(sent("1&778&4&n:2;p1:0,0;p2:0,90;"));
        assertEquals("n:2;p1:0,0;p2:0,90;", host.camera.getLapsePoints());

        Thread.sleep(1000);
        points.findViewById(R.id.preview).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof TrackPreviewDialog && preview.isShowing());
        assertTrue(sent("1&1549&4&1"));
        // Once the preview is running its cancel button is hidden, and the dialog closes itself
        // when the preview ends.
        assertTrue(host.waitFor(() -> !preview.findViewById(R.id.cancle_preview).isShown(), 3000));
        assertTrue(host.waitFor(() -> !preview.isShowing(), 20000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void panoramaShotsAreFetchedFromTheCameraAndJoinedIntoOnePictureOnThePhone() throws Exception {
        open("--mode", "1");
        screen.findViewById(R.id.startrecoder).performClick();
        assertTrue(sent("1&1804&4&1"));
        TextView left = screen.findViewById(R.id.remainpanocnt);
        Set<String> shown = new HashSet<>();
        // Every shots-left text seen while waiting is gathered, because the counter changes
        // between polls.
        assertTrue(host.waitFor(() -> {
            if (left.isShown()) shown.add(left.getText().toString());
            return ShadowDialog.getLatestDialog() instanceof CompoundDialog;
        }, 30000));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("Shots left: [1-4]")));
        assertTrue(host.waitFor(() -> hints().contains(screen.getString(R.string.m_save_picture_succeed)), 30000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Each of the four shots is fetched over HTTP exactly once.
        assertEquals(4, host.camera.getHttpRequests().stream().filter(r -> r.matches("GET /sd/DCIM/100MEDIA/PANO_000[1-4].JPG")).count());

        File[] saved = new File(Environment.getExternalStorageDirectory(), "Vmate").listFiles((d, name) -> name.endsWith("_PANO.jpg"));
        assertEquals(1, saved.length);
        Bitmap pano = BitmapFactory.decodeFile(saved[0].getPath());
        Bitmap first = BitmapFactory.decodeFile(new File(host.camera.getDir(), "DCIM/100MEDIA/PANO_0001.JPG").getPath());
        Bitmap last = BitmapFactory.decodeFile(new File(host.camera.getDir(), "DCIM/100MEDIA/PANO_0004.JPG").getPath());
        // The joined picture is four shots wide and as tall as one shot.
        assertEquals(4 * first.getWidth() + "x" + first.getHeight(), pano.getWidth() + "x" + pano.getHeight());
        // Red values within 16 allow for JPEG re-encoding. The x of 3*64+10 is compared with x =
        // 10 of the last shot, which treats each tile as 64 px wide.
        assertTrue(Math.abs(Color.red(pano.getPixel(10, 18)) - Color.red(first.getPixel(10, 18))) < 16);
        assertTrue(Math.abs(Color.red(pano.getPixel(3 * 64 + 10, 18)) - Color.red(last.getPixel(10, 18))) < 16);
    }
}
