/*
 * Records the rendered camera view to a video file through an encoder thread, and mirrors every
 * display change into a background preview renderer and an object tracker. Render-thread callbacks
 * in onCodeRunnableListener update both CustomFilter layers here and the matching state in
 * PreviewThread. Each camera frame while recording becomes a MSG_CODE_FRAME_AVAILABLE message, and
 * the encoder thread draws the layers into an EGL window surface over the video encoder's input
 * surface. Calls must run prepareRecord, then startRecord, then stopRecord; the stop releases EGL
 * and quits the looper. Separately, preview frames are queued as bitmaps and TrackThread feeds
 * them to the native tracker, reporting through onTrackRectFCallback.
 */
package com.brilevex.motioncamera.codeModel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brilevex.common.filter.CustomFilter;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.CustomFilterInfo;
import com.brilevex.common.utils.DisplayConfig;
import com.brilevex.common.utils.NDKTrackerUtils;
import com.brilevex.common.utils.OpenGLUtils;
import com.brilevex.common.utils.TextureRotationUtil;
import com.brilevex.motioncamera.codeModel.preview.PreviewThread;
import com.brilevex.motioncamera.communication.CMD;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.communication.MediaFileUtils;
import com.brilevex.motioncamera.encoder.DisplayRotation;
import com.brilevex.motioncamera.encoder.EglCore;
import com.brilevex.motioncamera.encoder.WindowSurface;
import com.brilevex.motioncamera.myinterface.GetMediaData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

public class CodeRunnable extends CodeBase implements Runnable {
    private static final String TAG = "CodeRunnable";
    /**
     * Values of track_status, which TrackThread reads as its state. TRACK_START means the next
     * queued bitmap initialises the tracker, TRACK_INIT_OBJECT means each later bitmap updates it,
     * and TRACK_STOP ends the thread.
     */
    public static final int TRACK_INIT_OBJECT = 1;
    public static final int TRACK_START = 0;
    public static final int TRACK_STOP = 2;
    /**
     * Lock and wait/notify monitor for the handshake between prepareRecord and run, and the guard
     * for mReady, mRunning and codeHandler.
     */
    private final Object mReadyFence = new Object();
    /**
     * EGL渲染
     */
    private EglCore mEglCore;
    /**
     * EGL渲染 窗口
     */
    private WindowSurface windowSurface;
    /**
     * Last size from setSurfaceSize; onPreviewDraw passes it to previewThread.startPreview.
     */
    private int surfaceWidth, surfaceHeight;
    /**
     * 图像滤镜
     */
    private CustomFilter cameraDisplayFilter, videoDisplayFilter;
    /**
     * Created in the constructor and never replaced, so its null checks elsewhere pass once an
     * instance exists.
     */
    private PreviewThread previewThread;
    /**
     * When non-null at prepare time, the video encoder is built with it and no audio encoder is
     * created. stopRecord clears it.
     */
    private GetMediaData getMediaData;
    /**
     * Set on the encoder thread only after the whole encoder setup succeeds, and cleared by
     * setPause. local_startRecord starts recording at once only while it is true.
     */
    private boolean isPrepare;
    /**
     * Remembers a start request that reached the encoder thread before preparation finished, so
     * local_prepareEncoder can begin recording as soon as it is ready.
     */
    private boolean requestStart;

    /**
     * Allocated in local_prepareEncoder and nulled in local_release; local_drawFrame returns early
     * while either is null, so frames arriving before prepare or after release draw nothing.
     */
    private FloatBuffer mGLCubeBuffer;
    private FloatBuffer mGLTextureBuffer;
    /**
     * Path given to stopRecord; onMediaMuxCompleted hands it to renameVideoPath. startRecord
     * resets it to null.
     */
    private String stopPath;
    /**
     * Set when encoder setup throws; while true local_drawFrame only clears and returns.
     * local_stopRecord resets it after posting the quit message.
     */
    private boolean isError;
    /**
     * Recorder mode: only the camera layer is drawn, through drawEncoder, and gesture callbacks
     * leave this class's filters alone.
     */
    private boolean isRecorder;
    /**
     * Index 0 of the texture array feeds the camera filter and index 1 the video filter, so the
     * array needs at least two entries. A null array or filter leaves the filters unchanged.
     */
    private void initFilter(int[] surfaceTexture) {
        if (surfaceTexture == null || cameraDisplayFilter == null || videoDisplayFilter == null){
            Log.e(TAG, "initFilter: " + cameraDisplayFilter + " , " + videoDisplayFilter );
            return;
        }
        this.textureIds = surfaceTexture;
        cameraDisplayFilter.setTextureId(surfaceTexture[0], false);
        videoDisplayFilter.setTextureId(surfaceTexture[1], false);
    }

    /**
     * Assumes both filters exist, unlike the guarded methods below; both always get the same
     * output size.
     */
    private void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        cameraDisplayFilter.onOutputSizeChanged(width, height);
        videoDisplayFilter.onOutputSizeChanged(width, height);
    }

    /**
     * The rotation and flips go only to the filter whose display type matches the rotation's type.
     * Both filters then rebuild their round buffers with the same degrees, but the video filter
     * always gets no flips.
     */
    private void setCameraRotation(DisplayRotation displayRotation) {
        Log.d(TAG, "setCameraRotation: " + cameraDisplayFilter.getDisplayType() + " , " + videoDisplayFilter.getDisplayType() + " , " + displayRotation.getDisplayType());
        if (cameraDisplayFilter.getDisplayType() == displayRotation.getDisplayType()) {
            Log.d(TAG, "setCameraRotation00: " + displayRotation.toString());
            cameraDisplayFilter.changedRotation(displayRotation.getDegress(), displayRotation.isFlipH(), displayRotation.isFlipV());
        } else {
            Log.d(TAG, "setCameraRotation11: " + displayRotation.toString());
            videoDisplayFilter.changedRotation(displayRotation.getDegress(), displayRotation.isFlipH(), displayRotation.isFlipV());
        }
        cameraDisplayFilter.initRoundBuffer(displayRotation.isFront(), displayRotation.getDegress(), displayRotation.isFlipH(), displayRotation.isFlipV());
        videoDisplayFilter.initRoundBuffer(displayRotation.isFront(), displayRotation.getDegress(), false, false);
    }

    /**
     * Routes by display type, like setCameraRotation, and passes the account's full-screen setting
     * along with the scale.
     */
    private void setDefaultScale(int displayType, float currentX, float currentY, float defaultScale) {
        if (cameraDisplayFilter.getDisplayType() == displayType) {
            cameraDisplayFilter.setDefaultScale(currentX, currentY, defaultScale, MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen);
        } else {
            videoDisplayFilter.setDefaultScale(currentX, currentY, defaultScale, MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen);
        }
    }

    /**
     * Degrees from the last changeDisplayRotation call.
     */
    private int currentDegress;

    /**
     * Same routing as setCameraRotation but with explicit arguments, and it records the degrees in
     * currentDegress.
     */
    private void changeDisplayRotation(boolean isFront, int displayType, int degress, boolean flipH, boolean flipV) {
        this.currentDegress = degress;
        if (cameraDisplayFilter.getDisplayType() == displayType) {
            cameraDisplayFilter.changedRotation(degress, flipH, flipV);
        } else {
            videoDisplayFilter.changedRotation(degress, flipH, flipV);
        }
        cameraDisplayFilter.initRoundBuffer(isFront, degress, flipH, flipV);
        videoDisplayFilter.initRoundBuffer(isFront, degress, false, false);
    }

    /**
     * Set by cameraChangeStatus; while false, swapDisplay does nothing and local_drawFrame skips
     * the camera layer.
     */
    private boolean hasOpenCamera;

    /**
     * On open, the camera filter sizes its display and forward size to the preview, and the video
     * filter takes the same forward size; recorder mode also resets the camera scale to 1. On
     * close only the flag changes.
     */
    private void cameraChangeStatus(boolean isOpen, int width, int height) {
        hasOpenCamera = isOpen;
        if (isOpen) {
            cameraDisplayFilter.initDisplay(width, height);
            cameraDisplayFilter.setForWardSize(width, height);
            if (isRecorder){
                cameraDisplayFilter.setScaleValue(1.0f);
            }
            videoDisplayFilter.setForWardSize(width, height);
        }
    }

    /**
     * Unlike the rotation methods, this routes by display location rather than display type.
     */
    private void initDownOffset(int type, Point point) {
        if (cameraDisplayFilter.getDisplayLocation() == type) {
            cameraDisplayFilter.initDownOffset(point);
        } else {
            videoDisplayFilter.initDownOffset(point);
        }
    }

    private void setCurrentPoint(float mCurrentX, float mCurrentY) {
        // Centre updates always go to whichever filter reports LOCATION_FORWARD, whichever field
        // that is.
        if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_FORWARD) {
            cameraDisplayFilter.setCenterFromDevice(mCurrentX, mCurrentY);
        } else {
            videoDisplayFilter.setCenterFromDevice(mCurrentX, mCurrentY);
        }
    }

    /**
     * Routes by display location; the third argument passed to setTranslateValue is always false
     * here.
     */
    private void setTranslate(int type, Point point, boolean isFrame) {
        if (cameraDisplayFilter.getDisplayLocation() == type) {
            cameraDisplayFilter.setTranslateValue(point, isFrame, false);
        } else {
            videoDisplayFilter.setTranslateValue(point, isFrame, false);
        }
    }

    /**
     * Both branches do the same exchange: each filter ends up with the other's CustomFilterInfo.
     * The filter objects stay in their fields and only their info moves.
     */
    private void swapDisplay() {
        if (hasOpenCamera
                == false) {
            return;
        }
        if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_BACKWARD) {
            CustomFilterInfo camerainfo = cameraDisplayFilter.getCustomFilterInfo();
            CustomFilterInfo videoinfo = videoDisplayFilter.getCustomFilterInfo();
            cameraDisplayFilter.setCustomFilterInfo(videoinfo);
            videoDisplayFilter.setCustomFilterInfo(camerainfo);
        } else {
            CustomFilterInfo camerainfo = videoDisplayFilter.getCustomFilterInfo();
            CustomFilterInfo videoinfo = cameraDisplayFilter.getCustomFilterInfo();
            cameraDisplayFilter.setCustomFilterInfo(camerainfo);
            videoDisplayFilter.setCustomFilterInfo(videoinfo);
        }
    }

    /**
     * Every filter gets the full-device flag, but only the one at LOCATION_FORWARD has its canvas
     * rebuilt to the given size.
     */
    private void formatFullScreen(boolean fullScreen, int width, int height) {
        if (cameraDisplayFilter == null || videoDisplayFilter == null){
            Log.e(TAG, "formatFullScreen: cameraDisplayFilter = " + cameraDisplayFilter + " , videoDisplayFilter = " + videoDisplayFilter);
            return;
        }

        cameraDisplayFilter.setFullDevice(fullScreen);
        videoDisplayFilter.setFullDevice(fullScreen);
        if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_FORWARD) {
            cameraDisplayFilter.initCanvas(width, height);
        } else {
            videoDisplayFilter.initCanvas(width, height);
        }
    }

    /**
     * For example, with the camera filter at LOCATION_FORWARD and a 1920x1080 video, the video
     * filter gets display and canvas 1920x1080, both get the full-device flag, and the camera
     * filter gets canvas 1920x1080.
     */
    public void videoSizeChange(boolean isFullDevice, int nv21Width, int nv21Height) {
        if (videoDisplayFilter == null || cameraDisplayFilter == null){
            Log.e(TAG, "setVideoSize: videoDisplayFilter = " + videoDisplayFilter + " , cameraDisplayFilter = " + cameraDisplayFilter);
            return;
        }
        cameraDisplayFilter.setBackWardSize(nv21Width, nv21Height);
        videoDisplayFilter.setBackWardSize(nv21Width, nv21Height);
        // The filter that is not at LOCATION_FORWARD gets initDisplay with the video size.
        // formatFullScreen also calls initCanvas on the LOCATION_FORWARD filter, so that filter's
        // canvas is set twice with the same size.
        if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_FORWARD) {
            videoDisplayFilter.initDisplay(nv21Width, nv21Height);
            videoDisplayFilter.initCanvas(nv21Width, nv21Height);
            formatFullScreen(isFullDevice,nv21Width, nv21Height);
            cameraDisplayFilter.initCanvas(nv21Width, nv21Height);
        } else {
            cameraDisplayFilter.initDisplay(nv21Width, nv21Height);
            cameraDisplayFilter.initCanvas(nv21Width, nv21Height);
            formatFullScreen(isFullDevice,nv21Width, nv21Height);
            videoDisplayFilter.initCanvas(nv21Width, nv21Height);
        }
    }

    /**
     * Destroys the GL resources of both filters but keeps the field references.
     */
    private void releaseDisplayFilter() {
        if (cameraDisplayFilter != null) {
            cameraDisplayFilter.destroy();
        }
        if (videoDisplayFilter != null) {
            videoDisplayFilter.destroy();
        }
    }



    /**
     * Runs on the encoder thread. The muxer comes first because its listeners are handed to the
     * video and audio encoders. Any exception propagates to local_prepareRecord.
     */
    private void local_prepareEncoder(MediaInfo info) throws Exception {
        codeMediaMux = new CodeMediaMux(null);
        Log.d(TAG, "local_prepareEncoder: getMediaData =" + getMediaData);
        if (getMediaData != null) {
            codeVideo = new CodeVideo(null, getMediaData);
            codeAudio = null;
        } else {
            codeVideo = new CodeVideo(null);
            codeAudio = new CodeAudio(null);
        }

        codeMediaMux.prepare(info.filePath, isStartMediaMux, onCodeMediaMuxListener);
        codeVideo.prepare(info, codeMediaMux.getVideoListener());
        if (codeAudio != null)
            codeAudio.prepare(info.audioSource, info.audioSampleRate, false, 1f, codeMediaMux.getAudioListener());

        // Shares the renderer's EGL context from MediaInfo, so texture ids from the camera
        // renderer remain valid when drawn here.
        mEglCore = new EglCore(info.mEglContext, 1);
        Log.d(TAG, "local_prepareEncoder: codeVideo.getInputSurface() = " + codeVideo.getInputSurface());
        // Wraps the encoder's input surface, so codeVideo.prepare must run before this.
        // makeCurrent binds it to this thread, and every later draw in local_drawFrame relies on
        // that binding.
        windowSurface = new WindowSurface(mEglCore, codeVideo.getInputSurface(), true);
        windowSurface.makeCurrent();

        // Direct buffers in native byte order, four bytes per float, as OpenGL reads them.
        mGLCubeBuffer = ByteBuffer.allocateDirect(OpenGLUtils.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLCubeBuffer.put(OpenGLUtils.CUBE).position(0);
        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
        if (codeMediaMux != null){
            currentPath = codeMediaMux.getCurrentPath();
        }
        // Honours a startRecord that reached the encoder thread before this preparation finished.
        if (requestStart) {
            isRecoding = true;
            isStopRecode = false;
            if (codeAudio != null)
                codeAudio.startRecord();
        }
        isPrepare = true;

    }
    /**
     * Failure is turned into isError and a startSurfaceCodeError call instead of an exception, so
     * the handler thread keeps running and later stop messages still arrive.
     */
    private void local_prepareRecord(MediaInfo info){
        isError = false;
        try {
            local_prepareEncoder(info);
        } catch (Exception e) {
            e.printStackTrace();
            isError = true;
            if (getMediaData != null){
                getMediaData.startSurfaceCodeError();
            }
        }
    }

    /**
     * Without a finished prepare this only sets requestStart, and local_prepareEncoder starts
     * recording when it completes.
     */
    private void local_startRecord(){
        if (isPrepare) {
            isRecoding = true;
            isStopRecode = false;
            if (codeAudio != null)
                codeAudio.startRecord();
        }
        requestStart = true;
    }

    /**
     * Pending messages are dropped first so no queued frame is drawn after end of stream.
     * codeVideoFrame(true) drains the video encoder to its end, audio stops, EGL is released, and
     * the quit message is posted 200 ms later with cancel as arg1.
     */
    private void local_stopRecord(boolean cancel){
        try {
            codeHandler.removeCallbacksAndMessages(null);
            codeVideo.codeVideoFrame(true);
            if (codeAudio != null)
                codeAudio.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
        local_release();
        codeHandler.removeCallbacksAndMessages(null);
        codeHandler.sendMessageDelayed(codeHandler.obtainMessage(MSG_CODE_QUIT, cancel ? 1 : 0, 0, isError), 200);
        isError = false;
        Log.d(TAG, "local_stopRecord()  end");
    }

    /**
     * The timestamp is not used in drawing. A glClear always runs, but an error or a missing
     * buffer returns before swapBuffers, so nothing is submitted to the encoder for that frame.
     */
    private void local_drawFrame(long timestamp) throws Exception {
        try {
            long startMs = System.nanoTime();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            if (isError){
                return;
            }
            if (mGLCubeBuffer == null || mGLTextureBuffer == null)
                return;
            // Draw order decides which layer ends up on top. At LOCATION_BACKWARD the camera is
            // drawn first and the video over it; otherwise the order is reversed. In recorder mode
            // the video layer is never drawn, and the camera goes through drawEncoder.
            if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_BACKWARD) {
                if (cameraDisplayFilter.isErrorFromSize() == false && hasOpenCamera) {
                    if (isRecorder == false){
                    cameraDisplayFilter.draw(false);
                    }else{
                        cameraDisplayFilter.drawEncoder(false);
                    }
                }
                if (isRecorder == false){
                    if (videoDisplayFilter.isErrorFromSize() == false) {
                        videoDisplayFilter.draw(false);
                    }
                }
            } else {
                if (isRecorder == false){
                    if (videoDisplayFilter.isErrorFromSize() == false) {
                        videoDisplayFilter.draw(false);
                    }
                }
                if (cameraDisplayFilter.isErrorFromSize() == false && hasOpenCamera) {
                    if (isRecorder == false){
                        cameraDisplayFilter.draw(false);
                    }else{
                        cameraDisplayFilter.drawEncoder(false);
                    }

                }
            }
            // Pulls encoder output before the new frame is submitted; swapBuffers then sends the
            // drawn frame to the encoder's input surface.
            codeVideo.codeVideoFrame(false);
            windowSurface.swapBuffers();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Releases the window surface before the EGL core that owns it; the null checks let it run
     * more than once.
     */
    private void local_release(){
        if (windowSurface != null) {
            windowSurface.releaseEglSurface();
            windowSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (mGLCubeBuffer != null) {
            mGLCubeBuffer.clear();
            mGLCubeBuffer = null;
        }
        if (mGLTextureBuffer != null) {
            mGLTextureBuffer.clear();
            mGLTextureBuffer = null;
        }
    }

    /**
     * Moves the file at Communication's forwardVideoPath into the Vmate folder on external storage
     * under a name built from path, then asks the media scanner to index it. Nothing happens when
     * either path is empty or the source file is absent.
     */
    private void renameVideoPath(String path){
        try {
            if (TextUtils.isEmpty(Communication.getInstance().forwardVideoPath) || TextUtils.isEmpty(path)){
                Log.e(TAG, "renameVideoPath: path = " + path + " , Communication.getInstance().forwardVideoPath = " + Communication.getInstance().forwardVideoPath);
                return;
            }
            File file = new File(Communication.getInstance().forwardVideoPath);
            if (!file.exists()){
                return;
            }
            String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vmate/";
            // Drops the camera's URL prefix from path and turns the rest into a flat file name. For
            // example, a remainder of "a/b.mp4" gives ".../Vmate/a_b.mp4". A path shorter than the
            // prefix throws here and is caught below.
            String searchPath = path.substring(CMD.CMDURL.length()).replace("/", "_");
            File reNameFile = new File(externalPath + searchPath);
            file.renameTo(reNameFile);
            MediaFileUtils.getInstance().MediaScannerUpdate(reNameFile.getAbsolutePath(), true, true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called from TrackThread, not from the main thread: one init result per tracking start, then
     * one result per tracked frame.
     */
    public interface onTrackRectFCallback{
        void onTrackObject(TrackObject trackObject, float scale);
        void onTrackObjectFailed();
        void onInitObjectSucceed();
        void onInitObjectFailed();
    }

    /**
     * Producer side of tracking: PreviewThread calls onTrackFrame with RGBA pixels of each preview
     * frame while tracking is active.
     */
    private PreviewThread.onTrackListener onTrackListener = new PreviewThread.onTrackListener() {
        private Bitmap bitmap;
        private int bitmapWidth,bitmapHeight;
        // Pixels are copied into an ARGB_8888 bitmap of the frame's size and queued for
        // TrackThread.
        @Override
        public void onTrackFrame(IntBuffer intBuffer, int width,int height) {
            // A new Bitmap is allocated for every frame, because a queued instance belongs to
            // the tracker.
            if (bitmap == null || (width != bitmapWidth || height != bitmapHeight)){
               bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
               bitmapWidth = width;
               bitmapHeight = height;
            }
            bitmap.copyPixelsFromBuffer(intBuffer);
            // Caps the queue at 31 entries: at size 30 the frame is appended, and at size 31 it
            // replaces the newest entry at index 30, so TrackThread still takes the oldest first.
            if (trackBitmapVector.size() > 30) {
                trackBitmapVector.set(trackBitmapVector.size() - 1,bitmap);
            }else{
                trackBitmapVector.add(bitmap);
            }
            bitmap = null;
        }
    };

    /**
     * Returns a scaled copy using a matrix of width/bitmapWidth by height/bitmapHeight. For
     * example, 1280x720 asked for 512x288 gives factors 0.4 and 0.4. A null bitmap gives null.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float width, float height){
        if (bitmap == null){
            return null;
        }
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(width / bitmapWidth, height / bitmapHeight);
        return Bitmap.createBitmap(bitmap,0,0,bitmapWidth,bitmapHeight,matrix,false);
    }

    /**
     * Vector is synchronized, so the preview callback can append while TrackThread removes index
     * 0.
     */
    private Vector<Bitmap> trackBitmapVector;

    public void setOnTrackRectFCallback(onTrackRectFCallback onTrackFrameCallback) {
        this.onTrackRectFCallback = onTrackFrameCallback;
    }

    private onTrackRectFCallback onTrackRectFCallback;

    /**
     * Maps the selection into the tracker's coordinate space, which is frame pixels scaled by 0.4
     * to match the bitmaps TrackThread scales. For example, a centre x of 500 with frame scale 0.5
     * gives 500 * 0.5 * 0.4 = 100. x and y hold the centre, not the top-left corner.
     */
    public void startTracking(RectF rectF){
        if (trackObject == null){
            trackObject = new TrackObject();
        }
        Log.d(TAG, "startTracking: ");
        if (previewThread != null) {
            previewThread.setOnTrackListener(onTrackListener);
            isTrackStop = false;
            track_status = TRACK_START;
            trackThread = new TrackThread();
            trackThread.start();
            Log.d(TAG, "trackFrame: startTracking ------------ = " + rectF.toString());
            trackObject.x = rectF.centerX() * previewThread.getFrameScale() * 0.4f;
            trackObject.y = rectF.centerY() * previewThread.getFrameScale() * 0.4f;
            trackObject.width = rectF.width() * previewThread.getFrameScale() * 0.4f;
            trackObject.height = rectF.height() * previewThread.getFrameScale() * 0.4f;
            Log.d(TAG, "trackFrame: startTracking ------------ = " + trackObject.toString());
        }
    }

    private boolean isTrackStop;
    /**
     * The listener is removed first so no new frames are queued; join then waits until TrackThread
     * sees TRACK_STOP and returns. Bitmaps already queued stay in trackBitmapVector.
     */
    public void stopTracking(){
        Log.d(TAG, "stopTracking: ");
        if (previewThread != null) {
            previewThread.setOnTrackListener(null);
            isTrackStop = true;
            track_status = TRACK_STOP;
            try {
                if (trackThread != null)
                    trackThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * volatile because callers write it from their own threads while TrackThread reads it each
     * pass.
     */
    private volatile int track_status = TRACK_STOP;
    /**
     * -999 marks that no native tracker exists; initTracker and destroyTracker check it before
     * acting.
     */
    private long tracker_handle = -999;
    /**
     * Read from the video settings in initTracker; in this class it is only logged.
     */
    private int trackerIndex = 1;
    private TrackThread trackThread;
    private class TrackThread extends Thread{
        @Override
        public void run() {
            boolean isFailed;
            boolean isStop = false;
            // With an empty queue, continue goes straight back to reading track_status, so a stop
            // is still seen promptly.
            while (true){
                switch (track_status){
                    case TRACK_START:
                        if (trackBitmapVector.size() < 1){
                            continue;
                        }
                        // The oldest queued bitmap becomes the reference frame; the tracker
                        // receives a 0.4-scaled copy together with trackObject, which holds the
                        // selection in that scale.
                        Bitmap initBitmap = trackBitmapVector.remove(0);
                        Log.d(TAG, "run: NDKTrackerUtils.initEco isFailed = " + "00000000000");
                        // A true result means initialisation failed, as the callbacks below show.
                        isFailed = NDKTrackerUtils.initEco(tracker_handle, scaleBitmap(initBitmap, initBitmap.getWidth() * 0.4f, initBitmap.getHeight() * 0.4f), trackObject);

                        Log.d(TAG, "run: NDKTrackerUtils.initEco isFailed = "+ isFailed);
                        if (onTrackRectFCallback != null){
                            if (isFailed) {
                                onTrackRectFCallback.onInitObjectFailed();
                            } else {
                                onTrackRectFCallback.onInitObjectSucceed();
                            }
                        }
                        // The state moves on whether init succeeded or not, so later frames go to
                        // updateEco either way.
                        track_status = TRACK_INIT_OBJECT;
                        break;
                    case TRACK_INIT_OBJECT:
                        if (trackBitmapVector.size() < 1){
                            continue;
                        }
                        Bitmap trackBitmap = trackBitmapVector.remove(0);
                        // updateEco writes the new position into trackObject; the callback gets
                        // frameScale * 0.4 so the receiver can divide back, for example x = 100
                        // with scale 0.2 gives 500 in view terms.
                        isFailed = NDKTrackerUtils.updateEco(tracker_handle,scaleBitmap(trackBitmap, trackBitmap.getWidth() * 0.4f, trackBitmap.getHeight() * 0.4f),trackObject);
                        if (onTrackRectFCallback != null && isFailed){
                            onTrackRectFCallback.onTrackObjectFailed();
                        } else if (onTrackRectFCallback != null){
                            onTrackRectFCallback.onTrackObject(trackObject, previewThread.getFrameScale() * 0.4f);
                        }
                        break;
                    case TRACK_STOP:
                        isStop = true;
                        break;
                }
                if (isStop){
                    // trackObject is cleared on exit, and startTracking creates a new one for the
                    // next run.
                    trackObject = null;
                    return;
                }
            }
        }
    }

    private TrackObject trackObject;
    /**
     * Creates the native tracker only once; a second call while the handle is set only logs.
     */
    public void initTracker() {
        if (tracker_handle != -999){
            Log.e(TAG, "initTracker: tracker_handle = " + tracker_handle);
            return;
        }
        trackerIndex = MotioncameraAccount.getInstance().userInfo.parameterModel.videoCommonParameterModel.trackIndex;
        tracker_handle = NDKTrackerUtils.createEco();
        Log.d(TAG, "initTracker" + "  " + "tracker_handle=" + tracker_handle);
    }

    /**
     * Releases the native tracker and restores the -999 sentinel so initTracker can create a new
     * one.
     */
    public void destroyTracker() {
        Log.d(TAG, "destroyTracker: 111");
        if (tracker_handle == -999){
            Log.e(TAG, "destroyTracker: tracker_handle = " + tracker_handle);
            return;
        }
        Log.d(TAG, "destroyTracker: 222 " + " trackerIndex = " + trackerIndex);
        boolean result = NDKTrackerUtils.destroyEco(tracker_handle);
        Log.d(TAG, "destroyTracker: 333 " + " result = " + result);
        tracker_handle = -999;
    }

    public int getTrack_status() {
        return track_status;
    }

    /**
     * The routing methods pick a filter by its current location or type, not by field name.
     */
    public CodeRunnable(Context context, boolean isRecorder) {
        this.mContext = context;
        // The camera filter starts at LOCATION_FORWARD, so local_drawFrame draws the video first
        // and the camera over it until a swap.
        cameraDisplayFilter = new CustomFilter(DisplayConfig.LOCATION_FORWARD);
        videoDisplayFilter = new CustomFilter(DisplayConfig.LOCATION_BACKWARD);
        previewThread = new PreviewThread();
        trackBitmapVector = new Vector<>();
        this.isRecorder = isRecorder;
    }

    public boolean isRecoding() {
        return this.isRecoding;
    }

    public boolean isStopRecode() {
        return this.isStopRecode;
    }

    public boolean isHasOpenCamera(){
        return hasOpenCamera;
    }

    /**
     * Body of the encoder thread started by prepareRecord. It publishes codeHandler under the
     * fence and then processes messages until MSG_CODE_QUIT stops the looper.
     */
    @Override
    public void run() {
        // The looper must exist before CodeHandler is built, because the handler binds to the
        // current thread's looper.
        Looper.prepare();
        synchronized (mReadyFence) {
            codeHandler = new CodeHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        Looper.loop();

        Log.w(TAG, "Encoder thread exiting");
        // Resetting mRunning and mReady lets a later prepareRecord start a fresh encoder thread.
        synchronized (mReadyFence) {
            mReady = mRunning = false;
            codeHandler = null;
        }

    }

    private void initCamera(int type, float currentX) {
    }

    private void initScale(int type) {

    }

    private void setScale(int type, double currentScale) {

    }

    /**
     * Sets textures and size on this class's filters only; previewThread is not told, unlike with
     * the listener callbacks.
     */
    public void init(int[] surfaces, int displayWidth, int displayHeight) {

        initFilter(surfaces);
        setSurfaceSize(displayWidth, displayHeight);

        initCamera(1, 0.5f);
    }

    /**
     * Callbacks from the camera renderer. Each one applies the change to this class's filters and
     * the same change to previewThread, so both renderers keep the same layout; in recorder mode
     * the gesture callbacks skip this class's filters.
     */
    private OnCodeRunnableListener onCodeRunnableListener = new OnCodeRunnableListener() {
        @Override
        public void onRenderSurfaceCreated(int[] textureIds) {
            initFilter(textureIds);
            previewThread.initFilter(textureIds);
        }

        @Override
        public void onRenderSurfaceChange(int width, int height, float defaultScale) {
            setSurfaceSize(width, height);
            previewThread.setSurfaceSize(width, height);
        }

        // A surface loss always cancels any recording; filter GL resources are destroyed only when
        // the camera is being changed.
        @Override
        public void onRenderSurfaceDestroy(boolean isChangeCamera) {
            stopRecord(true, null);
            if (isChangeCamera) {
                releaseDisplayFilter();
                previewThread.releaseDisplayFilter();
            }
        }

        // Runs once per camera frame on the render thread: it posts the frame to the encoder while
        // recording, then advances the preview state machine with the same EGL context.
        @Override
        public void onCameraDrawFrame(EGLContext eglContext, long timeStamp) {
            if (isRecoding) {
                drawFrame(timeStamp);
            }
            onPreviewDraw(eglContext);
        }

        @Override
        public void onCameraChangeStatus(boolean open, int previewWidth, int previewHeight) {
            cameraChangeStatus(open, previewWidth, previewHeight);
            previewThread.cameraChangeStatus(open, previewWidth, previewHeight);
        }

        // Gestures always target LOCATION_FORWARD, whichever filter currently holds that location.
        @Override
        public void onInitDownOffset(Point point) {
            if (isRecorder == false) {
                initDownOffset(DisplayConfig.LOCATION_FORWARD, point);
            }
            previewThread.initDownOffset(DisplayConfig.LOCATION_FORWARD, point);
        }

        @Override
        public void onSetCurrentPoint(float currentX, float currentY) {
            if (isRecorder == false) {
                setCurrentPoint(currentX, currentY);
            }
            previewThread.setCurrentPoint(currentX, currentY);
        }
        @Override
        public void onInitScale() {
        }

        @Override
        public void onSetScale(double scaleValue) {
        }

        @Override
        public void onSetTranslate(Point point, boolean isFrame) {
            if (isRecorder == false) {
                setTranslate(DisplayConfig.LOCATION_FORWARD,point,isFrame);
            }
            previewThread.setTranslate(DisplayConfig.LOCATION_FORWARD,point,isFrame);

        }

        @Override
        public void onResetCameraRotation(DisplayRotation rotation) {
            Log.d(TAG, "onResetCameraRotation: " + rotation.toString());
            setCameraRotation(rotation);
            previewThread.setCameraRotation(rotation);
        }

        @Override
        public void onSwapDisplay() {
            if (isRecorder == false) {
                swapDisplay();
            }
            previewThread.swapDisplay();
        }

        @Override
        public void onFormatFullScreen(boolean isFull, int width, int height) {
            formatFullScreen(isFull, width, height);
            previewThread.formatFullScreen(isFull, width, height);
        }

        @Override
        public void onVideoSizeChange(boolean isFull, int nv21Width, int nv21Height) {

            videoSizeChange(isFull, nv21Width, nv21Height);
            previewThread.videoSizeChange(isFull, nv21Width, nv21Height);
        }

        @Override
        public void onChangeRotation(boolean isFront, int displayType, int degress, boolean flipH, boolean flipV) {
            Log.d(TAG, "onChangeRotation: displayType = " + displayType + " , rotation = " + degress + " , flipH = " + flipH + " , flipV = " + flipV);
            changeDisplayRotation(isFront,displayType,degress,flipH,flipV);
            previewThread.changeDisplayRotation(isFront,displayType,degress,flipH,flipV);
        }

    };


    public OnCodeRunnableListener getOnCodeRunnableListener() {
        return onCodeRunnableListener;
    }

    /**
     * Reflects the encoder thread's life, true from prepareRecord until the looper exits, which is
     * distinct from isRecoding.
     */
    public boolean isRecording() {
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    /**
     * 像素读取监听
     *
     * @param pixelReaderListener
     */
    public void setOnPixelReaderListener(PreviewThread.OnPixelReaderListener pixelReaderListener) {
        if (previewThread != null)
            previewThread.setOnPixelReaderListener(pixelReaderListener);
    }

    public void setOnTimeLapseListener(PreviewThread.OnTimeLapseListener timeLapseListener) {
        if (previewThread != null)
            previewThread.setOnTimeLapseListener(timeLapseListener);
    }


    public void setFrameScale(float frameScale) {
        if (previewThread != null)
            previewThread.setFrameScale(frameScale);
    }

    /**
     * 是否添加黑帧
     *
     * @param isAddFrame
     */
    public void setAddBlackFrame(boolean isAddFrame) {
        if (previewThread != null)
            previewThread.setAddBlackFrame(isAddFrame);
    }


    /**
     * 准备录制
     *
     * @param mediaInfo 录制参数
     */
    public void prepareRecord(MediaInfo mediaInfo, boolean isMediaMux) {

        // Starts the encoder thread and blocks until run has published codeHandler, then queues
        // the prepare so encoder setup happens on that thread. An interrupt is swallowed and the
        // loop waits again; a call while a thread is running is ignored.
        synchronized (mReadyFence) {
            if (mRunning) {
                Log.w(TAG, "Record thread already running");
                return;
            }
            mRunning = true;
            isStartMediaMux = isMediaMux;
            Log.d(TAG, "prepareRecord: start");
            new Thread(this, "CodeRunnable").start();
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException e) {
                }
            }
            codeHandler.sendMessage(codeHandler.obtainMessage(MSG_CODE_PREPARE_RECODE, mediaInfo));
        }
    }

    /**
     * getMediaData is stored before the running check, so it is replaced even when the call is
     * then ignored.
     */
    public void prepareRecord(MediaInfo mediaInfo, boolean isMediaMux, GetMediaData getMediaData) {
        this.getMediaData = getMediaData;
        synchronized (mReadyFence) {
            if (mRunning) {
                Log.w(TAG, "Record thread already running");
                return;
            }
            mRunning = true;
            isStartMediaMux = isMediaMux;
            Log.d(TAG, "prepareRecord: start");
            new Thread(this, "CodeRunnable").start();
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException e) {
                }
            }
            codeHandler.sendMessage(codeHandler.obtainMessage(MSG_CODE_PREPARE_RECODE, mediaInfo));
        }
    }


    /**
     * 正式开始录制
     */
    public void startRecord() {
        // Without a running encoder thread nothing is sent; stopPath is cleared either way.
        if (codeHandler != null) {
            codeHandler.sendMessage(codeHandler.obtainMessage(MSG_CODE_START_RECODE));
        }
        stopPath = null;
    }

    /**
     * Needs a completed prepare, since codeVideo and codeMediaMux are used directly. It also
     * clears isPrepare and requestStart, so a later startRecord on this recording only sets
     * requestStart.
     */
    public void setPause(boolean isPause) {
        if (isPause) {
            codeVideo.pause();
            if (codeAudio != null)
                codeAudio.pause();
        } else {
            codeVideo.resume();
            if (codeAudio != null)
                codeAudio.resume();
        }
        codeMediaMux.setPause(isPause);
        isPrepare = false;
        requestStart = false;
    }

    /**
     * 停止录制
     */
    public void stopRecord(boolean cancel, String path) {

        // The flags are set on the caller's thread so onCameraDrawFrame stops posting frames at
        // once; queued frame and start messages are removed before the stop is sent.
        if (codeHandler == null) {
            return;
        }
        isRecoding = false;
        isStopRecode = true;
        requestStart = false;
        this.stopPath = path;
        codeHandler.removeCallbacksAndMessages(null);
        codeHandler.sendMessage(codeHandler.obtainMessage(MSG_CODE_STOP_RECODE, (Boolean) cancel));
        getMediaData = null;
    }

    /**
     * Frames are posted only once the encoder thread is ready.
     */
    private void drawFrame(long timestamp) {

        synchronized (mReadyFence) {

            if (!mReady) {
                return;
            }
        }
        if (timestamp == 0) {
            // frames with a zero timestamp are skipped
            Log.w(TAG, "HEY: got SurfaceTexture with timestamp of zero");
            return;
        }

        // A 64-bit timestamp does not fit one int argument, so it is split into high bits in arg1
        // and low bits in arg2; for example 0x0000000100000002 gives arg1 = 1 and arg2 = 2.
        codeHandler.sendMessage(codeHandler.obtainMessage(MSG_CODE_FRAME_AVAILABLE, (int) (timestamp >> 32), (int) timestamp));
    }

    /**
     * Passed to codeMediaMux.prepare on the next prepare.
     */
    private boolean isStartMediaMux;
    private int[] textureIds;
    private boolean isStopRecode;
    private boolean isRecoding;

    /**
     * Both are guarded by mReadyFence: mReady means codeHandler exists, mRunning means an encoder
     * thread has been started.
     */
    private boolean mReady;
    private boolean mRunning;
    private CodeHandler codeHandler;
    private CodeVideo codeVideo;
    private CodeAudio codeAudio;
    private CodeMediaMux codeMediaMux;
    private MediaInfo mediaInfo;
    private int mTextureId;
    /**
     * Output path reported by the muxer after preparation.
     */
    private String currentPath;
    private static final int PREVIEW_THREAD_STATUS_DEFAULT = 0;
    private static final int PREVIEW_THREAD_STATUS_INIT = 1;
    private static final int PREVIEW_THREAD_STATUS_START = 2;
    private static final int PREVIEW_THREAD_STATUS_STOP = 3;
    /**
     * Preview state machine: DEFAULT goes to INIT in startPreviewThread, INIT goes to START when
     * startPreview succeeds on a camera frame, START goes to STOP in stopPreviewThread, and STOP
     * returns to DEFAULT when the next frame stops the preview.
     */
    private int status = PREVIEW_THREAD_STATUS_DEFAULT;
    /**
     * 启动后台预览线程
     */
    public void startPreviewThread() {
        Log.d(TAG, "startPreviewThread: ");
        // Moves DEFAULT to INIT; the preview actually starts on the next camera frame, in
        // onPreviewDraw. A stop that no frame has carried out yet is withdrawn.
        if (status == PREVIEW_THREAD_STATUS_STOP) {
            status = PREVIEW_THREAD_STATUS_START;
            return;
        }
        if (status != PREVIEW_THREAD_STATUS_DEFAULT) {
            Log.w(TAG, "startPreviewThread: thread is start");
            return;
        }
        status = PREVIEW_THREAD_STATUS_INIT;
    }

    /**
     * 停止后台预览线程
     */
    public void stopPreviewThread() {
        // A previewThread that reports it cannot close blocks the stop. Only START can move to
        // STOP, so a stop during INIT, before the first frame has started the preview, is ignored.
        Log.d(TAG, "stopPreviewThread: ");
        if (previewThread != null) {
            if (!previewThread.canClose()) {
                Log.e(TAG, "stopPreviewThread: ------------ ");
                return;
            }
        }
        if (status != PREVIEW_THREAD_STATUS_START) {
            Log.w(TAG, "startPreviewThread: thread is stop");
            return;
        }
        status = PREVIEW_THREAD_STATUS_STOP;
    }

    /**
     * Runs on the camera render thread, because the preview renderer needs that thread's EGL
     * context; a null context skips the whole step.
     */
    private void onPreviewDraw(EGLContext eglContext) {
        if (eglContext == null) {
            return;
        }
        switch (status) {
            case PREVIEW_THREAD_STATUS_DEFAULT:
                break;
            case PREVIEW_THREAD_STATUS_INIT:
                // A non-zero result leaves the state at INIT, so the start is retried on the next
                // frame.
                int ret = previewThread.startPreview(eglContext, surfaceWidth, surfaceHeight);
                Log.d(TAG, "onPreviewDraw: init --- ret = " + ret);
                if (0 == ret) {
                    status = PREVIEW_THREAD_STATUS_START;
                }
                break;
            case PREVIEW_THREAD_STATUS_START:
                previewThread.framePreview();
                break;
            case PREVIEW_THREAD_STATUS_STOP:
                Log.d(TAG, "onPreviewDraw: stop");
                previewThread.stopPreview();
                status = PREVIEW_THREAD_STATUS_DEFAULT;
                break;
            default:
                break;
        }
    }

    /**
     * Message codes understood by CodeHandler on the encoder thread.
     */
    private static final int MSG_CODE_PREPARE_RECODE = 1;
    private static final int MSG_CODE_STOP_RECODE = 2;
    private static final int MSG_CODE_FRAME_AVAILABLE = 3;
    private static final int MSG_CODE_START_RECODE = 4;
    private static final int MSG_CODE_QUIT = 8;

    /**
     * A static class holding only a WeakReference, so queued messages do not keep the CodeRunnable
     * itself reachable.
     */
    public static class CodeHandler extends Handler {
        private WeakReference<CodeRunnable> codeRunnable;

        public CodeHandler(CodeRunnable runnable) {
            this.codeRunnable = new WeakReference<>(runnable);
        }

        @Override
        public void handleMessage(Message msg) {
            CodeRunnable runnable = codeRunnable.get();
            int requestCode = msg.what;
            Object obj = msg.obj;
            switch (requestCode) {
                case MSG_CODE_PREPARE_RECODE:
                    runnable.local_prepareRecord((MediaInfo) obj);
                    break;
                case MSG_CODE_START_RECODE:
                    runnable.local_startRecord();
                    break;
                case MSG_CODE_STOP_RECODE:
                    try {
                        // The Boolean sent by stopRecord is unboxed here; a failure is logged and
                        // the loop keeps running.
                        boolean cancel = (boolean) obj;
                        Log.d(TAG, "MSG_CODE_STOP_RECODE");
                        runnable.local_stopRecord(cancel);
                    } catch (Exception e) {
                        Log.e(TAG, "handle stop recording exception:" + e.getMessage());
                        e.printStackTrace();
                    }

                    break;
                case MSG_CODE_FRAME_AVAILABLE:
                    // The low half is masked so a negative arg2 does not sign-extend over the high
                    // bits; for example arg2 = -1 contributes 0xFFFFFFFF rather than all ones.
                    long timestamp = (((long) msg.arg1) << 32) | (((long) msg.arg2) & 0xffffffffL);
                    try {

                        runnable.local_drawFrame(timestamp);
                    } catch (Exception e) {
                        Log.e(TAG, "on frame availbale" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;

                case MSG_CODE_QUIT:
                    try {
                        // Quitting ends Looper.loop in run, which then resets the thread flags.
                        Looper looper = Looper.myLooper();
                        if (looper != null) {
                            looper.quit();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Only completion acts; start and error are logged.
     */
    private OnCodeMediaMuxListener onCodeMediaMuxListener = new OnCodeMediaMuxListener() {
        @Override
        public void onMediaMuxStart() {
            Log.d(TAG, "onMediaMuxStart: ");
        }

        @Override
        public void onMediaMuxError() {
            Log.d(TAG, "onMediaMuxError: ");
        }

        @Override
        public void onMediaMuxCompleted() {
            Log.d(TAG, "onMediaMuxCompleted: ");
            // stopPath was set by stopRecord before the stop message, so it is in place when the
            // muxer completes.
            renameVideoPath(stopPath);
        }
    };

}
