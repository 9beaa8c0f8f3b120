/*
 * Drives the camera screen under Robolectric the way a user would and checks what each media
 * feature leaves behind. Every test opens the screen through cameraScreen, which waits until
 * Communication reports the camera ready. It then clicks views, sends system broadcasts and pumps
 * preview frames with host.drawPreview. Results are read from the Communication and
 * MotioncameraAccount singletons, from receiver counters, from files under the Vmate folder and,
 * through reflection, from private fields of views and the activity. tearDown clears the host, the
 * receiver and the static DisplayPicture.box so that one test's state does not reach the next.
 */
package com.brilevex.motioncamera.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilevex.Vmate.DisplayPicture;
import com.brilevex.Vmate.Host;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.activity.MotionActivity;
import com.brilevex.motioncamera.adapter.DisplayBitmap;
import com.brilevex.motioncamera.communication.CMD;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.encoder.MotionRender;
import com.brilevex.motioncamera.view.LiveStreamForwardView;
import com.brilevex.motioncamera.view.MotionSurfaceView;
import com.brilevex.standin.FlvReceiverStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** The camera screen's media jobs from the app's start: preview, recording, live stream, microphone, tracking, point frames. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Set by cameraScreen and kept in a field so tearDown can close it even after a failed
     * assertion.
     */
    private Host host;
    /**
     * Only the live stream test starts one; null otherwise.
     */
    private FlvReceiverStandIn receiver;

    @After
    public void tearDown() {
        if (host != null) host.close();
        if (receiver != null) receiver.stop();
        // Static and set by the tests that use DisplayPicture as a shadow, so it must be cleared
        // by hand.
        DisplayPicture.box = null;
    }

    /**
     * Options such as "--mode", "5" are passed to the host before the camera screen opens.
     */
    private MotionActivity cameraScreen(String... options) throws Exception {
        host = Host.withStandIn(options);
        // commit() writes the flag synchronously, so the screen already reads false when
        // toCameraScreen opens it.
        host.app.getSharedPreferences("vmateparameter", Context.MODE_PRIVATE).edit().putBoolean("fisrtshootingvideohint", false).commit();
        MotionActivity camera = host.toCameraScreen();
        // Fails the test early if the camera has not reported itself initialised within 5 s.
        assertTrue(host.waitFor(() -> Communication.getInstance().hasInitCamera, 5000));
        return camera;
    }

    private static MotionSurfaceView surface(Activity camera) {
        return ((IjkVideoView) camera.findViewById(R.id.jklparentView)).getMotionSurfaceView();
    }

    /**
     * Opens the settings menu, then taps the picture-in-picture item; each 500 ms idle lets the
     * previous click take effect.
     */
    private void pictureInPicture(Activity camera) {
        camera.findViewById(R.id.settingviewitem).performClick();
        host.idle(500);
        camera.findViewById(R.id.pip_view).performClick();
        host.idle(500);
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly; any view that is
     * not shown ends its branch, so text in hidden subtrees never counts.
     */
    private static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Waits up to 8 s for the string resource's text to appear anywhere in the window, dialogs and
     * toasts excluded since only the decor view is searched.
     */
    private boolean showsHint(Activity camera, int text) {
        return host.waitFor(() -> shows(camera.getWindow().getDecorView(), camera.getString(text)), 8000);
    }

    @Test
    public void thePreviewDrawsTheVideoAndWithPictureInPictureThePhonesFrontCameraOverIt() throws Exception {
        MotionActivity camera = cameraScreen();
        MotionSurfaceView view = surface(camera);
        MotionRender render = view.getMotionRender();
        host.drawPreview(2);
        assertNotNull(render.getVideoSurfaceTexture());
        // After two frames the render size matches the surface view's width, and the video width
        // is 1280 with no tolerance.
        assertEquals(view.getWidth(), (int) Communication.getInstance().renderWidth);
        assertEquals(1280, Communication.getInstance().videoWidth, 0);
        // No overlay rectangle exists until picture-in-picture is turned on.
        assertEquals(null, Communication.getInstance().forwardCanvasRectF);

        pictureInPicture(camera);
        host.drawPreview(2);
        // Turning on picture-in-picture opens camera id 1 and starts its preview; the camera is
        // read from the render's private mCamera field.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(render, "mCamera")).isPreviewing());
        RectF overlay = Communication.getInstance().forwardCanvasRectF;
        // The overlay must be narrower than the view and must end inside it.
        assertTrue(overlay.width() > 0 && overlay.width() < view.getWidth() && overlay.right <= view.getWidth());
    }

    @Test
    public void recordingInMode5SendsThePhonesMicrophoneAndRecordsThePictureInPictureUnderTheCamerasFileName() throws Exception {
        MotionActivity camera = cameraScreen("--mode", "5");
        host.drawPreview(1);
        pictureInPicture(camera);
        // The start time lets the later sleep top up the wait, so at least 2600 ms pass between
        // the start and stop clicks however long the checks in between took.
        long started = System.currentTimeMillis();
        camera.findViewById(R.id.startrecoder).performClick();
        assertTrue(host.waitFor(() -> host.camera.isRecording(), 5000));
        host.drawPreview(40);
        assertTrue(host.waitFor(() -> host.camera.getAudioFrames() > 5, 5000));
        File vmate = new File(Environment.getExternalStorageDirectory(), "Vmate");
        // While recording, exactly one file sits in Vmate/ijkplayer; after stopping, that folder
        // must be empty and the clip must be under the camera's name in Vmate.
        assertEquals(1, new File(vmate, "ijkplayer").list().length);

        Thread.sleep(Math.max(0, 2600 - (System.currentTimeMillis() - started)));
        camera.findViewById(R.id.startrecoder).performClick();
        File recorded = new File(vmate, "sd_DCIM_100MEDIA_VID_0001.MP4");
        assertTrue(host.waitFor(recorded::exists, 8000));
        assertTrue(recorded.length() > 0);
        assertEquals(0, new File(vmate, "ijkplayer").list().length);
        long frames = host.camera.getAudioFrames();
        // The last audio index equals the frame count minus one, which holds when indices start at
        // 0 and rise by one per frame.
        assertEquals(frames - 1, host.camera.getLastAudioIndex());
        host.idle(1000);
        // A second of idling adds no frames, so audio sending stops with the recording.
        assertEquals(frames, host.camera.getAudioFrames());
    }

    @Test
    public void withNothingOnTheCamerasMicrophonePortTheSenderGivesUpAfterItsRetries() throws Exception {
        // With the audio port option at 0, the sender gets no answer from the camera's microphone
        // port.
        MotionActivity camera = cameraScreen("--mode", "5", "--audio-port", "0");
        camera.findViewById(R.id.startrecoder).performClick();
        assertTrue(host.waitFor(() -> host.camera.isRecording(), 5000));
        Object sender = ReflectionHelpers.getField(camera, "sendAudioData");
        // The private isStart flag of the activity's sendAudioData must drop within 8 s, after
        // exactly 16 failed connections and with no audio frame received.
        assertTrue(host.waitFor(() -> !(Boolean) ReflectionHelpers.getField(sender, "isStart"), 8000));
        assertEquals(16, (int) ReflectionHelpers.getField(sender, "connectFailedNum"));
        assertEquals(0, host.camera.getAudioFrames());
    }

    /**
     * Opens the live stream editor from the settings menu, fills in an RTMP address at CMD.CMDIP
     * on the given port and the stream code "vmate", and taps start; the editor must close.
     */
    private void startLiveStream(Activity camera, int port) {
        camera.findViewById(R.id.settingviewitem).performClick();
        host.idle(500);
        camera.findViewById(R.id.livestreamview).performClick();
        host.idle(500);
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.livestreamurledit)).setText("rtmp://" + CMD.CMDIP + ":" + port + "/live");
        ((EditText) editor.findViewById(R.id.livestreamcodeedit)).setText("vmate");
        editor.findViewById(R.id.startlivestreamtext).performClick();
        host.idle(1000);
        assertFalse(editor.isShowing());
    }

    @Test
    public void theLiveStreamGoesToTheServerInTheEditorAndItsStatesShow() throws Exception {
        MotionActivity camera = cameraScreen("--mode", "5");
        // Mobile data is switched on in the shadow before streaming.
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setDataEnabled(true);
        LiveStreamForwardView state = camera.findViewById(R.id.livestreamforwardview);
        // Port "0" lets the receiver take any free port; stopping it right away leaves a port with
        // nothing listening, so the first attempt must fail.
        receiver = FlvReceiverStandIn.start("--host", CMD.CMDIP, "--port", "0", "--quiet");
        int port = receiver.getPort();
        receiver.stop();
        startLiveStream(camera, port);
        // After the failed attempt the state view stays hidden.
        assertTrue(showsHint(camera, R.string.m_livestream_faild));
        assertFalse(state.isShown());

        receiver = FlvReceiverStandIn.start("--host", CMD.CMDIP, "--port", "0", "--quiet");
        startLiveStream(camera, receiver.getPort());
        assertTrue(showsHint(camera, R.string.m_livestream_succeed));
        // After a successful start the private states field of the view holds 2.
        assertEquals(2, (int) ReflectionHelpers.getField(state, "states"));
        assertTrue(host.waitFor(() -> receiver.getAudioTags() > 10, 5000));
        // Exactly one script tag arrives over the whole stream, while audio tags keep coming.
        assertEquals(1, receiver.getScriptTags());

        camera.findViewById(R.id.livestream).performClick();
        assertTrue(showsHint(camera, R.string.m_livestream_disconnect));
        assertTrue(host.waitFor(() -> receiver.getOpenStreams() == 0, 5000));
        assertFalse(state.isShown());
        // Tapping the live stream button disconnects. Across both attempts only one connection
        // reached this receiver, and none remains open.
        assertEquals(1, receiver.getConnections());
    }

    @Test
    public void aBluetoothHeadsetIsTheMicrophoneOnceItsScoLinkOpensAndThePhonesWhenItFails() throws Exception {
        MotionActivity camera = cameraScreen("--mode", "5");
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // SCO must be reported available off call for the Bluetooth microphone to be offered at
        // all.
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        camera.findViewById(R.id.bluetoothimageItem).performClick();
        host.idle(500);
        Dialog mic = ShadowDialog.getLatestDialog();
        // Before any headset connects, the dialog hides the Bluetooth microphone entry.
        assertFalse(mic.findViewById(R.id.bleMic).isShown());
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        // The device class is set before the ACL_CONNECTED broadcast so the screen treats the
        // device as a headset and shows the entry.
        shadowOf(headset).setBluetoothClass(ReflectionHelpers.callConstructor(android.bluetooth.BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, 0x200404)));
        host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        host.idle(500);

        mic.findViewById(R.id.bleMic).performClick();
        host.idle(500);
        // Choosing the Bluetooth microphone alone is not enough; only the CONNECTED SCO broadcast
        // turns SCO on and sets sourceForm to 1.
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        host.idle(500);
        assertTrue(audio.isBluetoothScoOn());
        assertEquals(1, Communication.getInstance().sourceForm);
        // Choosing the phone microphone turns SCO off and sets sourceForm to 2.
        mic.findViewById(R.id.phoneMic).performClick();
        host.idle(500);
        assertFalse(audio.isBluetoothScoOn());
        assertEquals(2, Communication.getInstance().sourceForm);

        mic.findViewById(R.id.bleMic).performClick();
        // Sends 11 SCO errors (attempts 0 to 10), one second apart. After them SCO must be off and
        // the phone microphone (sourceForm 2) in use.
        for (int attempt = 0; attempt <= 10; attempt++) {
            host.app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR));
            host.idle(1000);
        }
        assertFalse(audio.isBluetoothScoOn());
        assertEquals(2, Communication.getInstance().sourceForm);
    }

    /**
     * Sends down, move and up events that share one down time, 100 ms apart, jumping straight from
     * the start point to the end point.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    @Config(shadows = DisplayPicture.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phoneSideTrackingFollowsTheBoxDrawnUntilItIsLostAndFailsOnAPlainPicture() throws Exception {
        MotionActivity camera = cameraScreen();
        // Set on the shared account singleton so tracking runs on the phone.
        MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.trackFromMobilePhone = true;
        MotionSurfaceView view = surface(camera);
        View grid = camera.findViewById(R.id.surfacegridview);
        host.drawPreview(1);
        camera.findViewById(R.id.trackimage).performClick();
        host.idle(300);
        drag(grid, 100, 100, 200, 200);
        host.drawPreview(10);
        // With no box in the picture, the area dragged from (100,100) to (200,200) is plain, so
        // tracking cannot start and the failure hint shows.
        assertTrue(showsHint(camera, R.string.m_track_init_failed));

        float w = view.getWidth(), h = view.getHeight();
        // The box is given as fractions of the view, here pixels 120 to 180 on both axes, inside
        // the dragged area, so its centre starts at (150,150).
        DisplayPicture.box = new RectF(120 / w, 120 / h, 180 / w, 180 / h);
        drag(grid, 100, 100, 200, 200);
        // Fetched once; the checks below read this same object after later frames, so they rely on
        // the grid moving it in place.
        RectF box = ReflectionHelpers.getField(grid, "trackingRectF");
        // Eight steps of 5 px to the right with three frames each move the object 40 px, so the
        // centre should reach 150 + 40 = 190 while y stays at 150, each within 15 px.
        for (int step = 1; step <= 8; step++) {
            DisplayPicture.box.offset(5 / w, 0);
            host.drawPreview(3);
        }
        assertEquals(190, box.centerX(), 15);
        assertEquals(150, box.centerY(), 15);
        assertTrue(box.width() > 60);

        float lastSeen = box.centerX();
        // Once the box is removed the object is lost, and the tracked box must stay within 6 px of
        // where it was last seen.
        DisplayPicture.box = null;
        host.drawPreview(10);
        assertEquals(lastSeen, box.centerX(), 6);
    }

    @Test
    @Config(shadows = DisplayPicture.class)
    public void aLapsePointKeepsTheFrameThePreviewShowed() throws Exception {
        MotionActivity camera = cameraScreen("--mode", "6");
        // Places the box over the top-right quarter; the checks below expect that area white in
        // the kept frame and the bottom-left quarter black.
        DisplayPicture.box = new RectF(0.5f, 0, 1, 0.5f);
        host.drawPreview(1);
        camera.findViewById(R.id.addpoint).performClick();
        host.drawPreview(10);
        // The point layout's private bitmapList must hold exactly one point after the add-point
        // click and ten frames.
        List<DisplayBitmap> points = ReflectionHelpers.getField(camera.findViewById(R.id.l_displaypointimagelayout), "bitmapList");
        assertEquals(1, points.size());
        Bitmap frame = points.get(0).getOriginalBitmap();
        assertEquals(0xFFFFFFFF, frame.getPixel(frame.getWidth() * 3 / 4, frame.getHeight() / 4));
        assertEquals(0xFF000000, frame.getPixel(frame.getWidth() / 4, frame.getHeight() * 3 / 4));
    }
}
