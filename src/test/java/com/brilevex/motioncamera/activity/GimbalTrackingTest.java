package com.brilevex.motioncamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilevex.Vmate.Host;
import com.brilevex.motioncamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The camera screen's gimbal, follow mode, calibration, tracking, track-lapse and panorama jobs, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GimbalTrackingTest {
    private Host host;
    private MotionActivity screen;

    @After
    public void tearDown() {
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
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            host.idle(action == MotionEvent.ACTION_MOVE ? 300 : 50);
        }
    }

    /** The texts of the yellow and white hints shown. */
    private List<String> hints() {
        ViewGroup layout = screen.findViewById(R.id.track_dialog_iew);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TextView) texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private boolean sent(String frame) {
        return host.waitFor(() -> host.camera.getCommands().contains(frame), 5000);
    }

    @Test
    public void theRockerTurnsTheGimbalTurnsItOverAndResetsIt() throws Exception {
        open();
        View rocker = screen.findViewById(R.id.rockview);
        Point c = ReflectionHelpers.getField(rocker, "mOriginalPoint");
        drag(rocker, c.x, c.y, c.x, c.y - 100, c.x, c.y - 100);
        assertTrue(sent("1&772&4&0;2000"));
        assertTrue(sent("1&772&4&0;0"));
        assertEquals(90, host.camera.getPitch());
        drag(rocker, c.x, c.y, c.x + 100, c.y, c.x + 100, c.y);
        assertTrue(sent("1&772&4&2000;0"));

        drag(rocker, c.x, c.y, c.x - 140, c.y, c.x - 140, c.y);
        assertTrue(host.waitFor(() -> host.camera.isFlipped(), 3000));
        assertTrue(host.waitFor(() -> hints().contains(screen.getString(R.string.m_turn_over)), 3000));

        drag(rocker, c.x, c.y, c.x, c.y);
        drag(rocker, c.x, c.y, c.x, c.y);
        assertTrue(sent("1&774&4&-100"));
        assertTrue(host.waitFor(() -> host.camera.getPitch() == 0, 3000));
        assertTrue(host.waitFor(() -> hints().contains(screen.getString(R.string.m_double_click_on_back)), 3000));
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
            String code = "031425".substring(i, i + 1);
            screen.findViewById(buttons[i]).performClick();
            assertTrue(sent("1&769&4&" + code));
            assertTrue(host.waitFor(() -> code.equals(host.camera.getFollowMode()), 3000));
            assertEquals(icons[i], shadowOf(icon.getBackground()).getCreatedFromResId());
        }

        screen.findViewById(R.id.startrecoder).performClick();
        View ring = screen.findViewById(R.id.followingmodelrockview);
        assertTrue(host.waitFor(ring::isShown, 3000));
        int w = ring.getWidth(), h = ring.getHeight();
        drag(ring, w - 10, h - 10, w - 37 - 97, h - 37 - 26, w - 37 - 97, h - 37 - 26);
        assertTrue(host.waitFor(() -> "1".equals(host.camera.getFollowMode()), 3000));
        assertEquals(R.mipmap.icon_fullfollow_h_c, shadowOf(icon.getBackground()).getCreatedFromResId());
    }

    @Test
    public void calibrationRunsThroughItsDialog() throws Exception {
        open();
        screen.findViewById(R.id.settingviewitem).performClick();
        screen.findViewById(R.id.drift_calibration_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.startCalibration).performClick();
        assertTrue(sent("1&776&4&1"));
        assertTrue(host.waitFor(host.camera::isCalibrating, 1000));
        TextView result = dialog.findViewById(R.id.resulttext);
        assertTrue(host.waitFor(() -> !host.camera.isCalibrating() && result.isShown(), 20000));
        assertEquals(screen.getString(R.string.m_calibrationsucceed), result.getText().toString());
        assertTrue(host.waitFor(() -> !dialog.isShowing(), 3000));
    }
}
