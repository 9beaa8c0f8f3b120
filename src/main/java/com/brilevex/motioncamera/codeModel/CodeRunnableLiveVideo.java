/*
 * Runs a dedicated encoder thread that draws two CustomFilter layers, one for the camera and one
 * for the video, into an encoder input surface and hands each frame to a CodeVideo. prepareRecord
 * starts the thread and blocks on mReadyFence until the thread's Looper and CodeHandler exist,
 * then posts the prepare message. Start, frame and stop requests also arrive as messages, so the
 * handler runs every local_ method on that one thread, which creates, uses and releases the EGL
 * objects. The render side reaches the filters through onCodeRunnableListener to change rotation,
 * sizes, position and stacking. In recorder mode only the camera layer is drawn, through
 * drawEncoder, and touch and swap callbacks are ignored.
 */
package com.brilevex.motioncamera.codeModel;

import android.content.Context;
import android.graphics.Point;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brilevex.common.filter.CustomFilter;
import com.brilevex.common.utils.CustomFilterInfo;
import com.brilevex.common.utils.DisplayConfig;
import com.brilevex.common.utils.OpenGLUtils;
import com.brilevex.common.utils.TextureRotationUtil;
import com.brilevex.motioncamera.encoder.DisplayRotation;
import com.brilevex.motioncamera.encoder.EglCore;
import com.brilevex.motioncamera.encoder.WindowSurface;
import com.brilevex.motioncamera.myinterface.GetMediaData;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CodeRunnableLiveVideo extends CodeBase implements Runnable {
    private final static String TAG = "CodeRunnableLiveVideo";
    /**
     * Allocated in local_prepareEncoder and nulled by local_release; local_drawFrame draws nothing
     * while either buffer is null.
     */
    private FloatBuffer mGLCubeBuffer;
    private FloatBuffer mGLTextureBuffer;
    /**
     * Lock and monitor shared by the caller thread and the encoder thread; it guards mReady,
     * mRunning and codeHandler across thread start and exit.
     */
    private final Object mReadyFence = new Object();
    private static final int MSG_CODE_PREPARE_RECODE = 1;
    private static final int MSG_CODE_STOP_RECODE = 2;
    private static final int MSG_CODE_FRAME_AVAILABLE = 3;
    private static final int MSG_CODE_START_RECODE = 4;
    /**
     * Set by prepareRecord so a second call cannot start another thread; run clears it once the
     * looper has quit.
     */
    private boolean mRunning;
    private CodeHandler codeHandler;
    /**
     * True only between handler creation and looper exit; drawFrame drops frames while it is
     * false.
     */
    private boolean mReady;
    private static final int MSG_CODE_QUIT = 8;

    /**
     * Set once the encoder and EGL surface are ready; local_startRecord sets isRecoding only when
     * this is already true.
     */
    private boolean isPrepare;

    private CustomFilter cameraDisplayFilter;
    private CustomFilter videoDisplayFilter;
    private EglCore mEglCore;
    private WindowSurface windowSurface;
    /**
     * The camera layer is drawn only while this is true, and swapDisplay does nothing without it.
     */
    private boolean hasOpenCamera;
    private CodeVideo codeVideo;
    /**
     * Set when encoder preparation fails; local_drawFrame then only clears the buffer, and
     * local_stopRecord passes it in the quit message before resetting it.
     */
    private boolean isError;
    /**
     * Gate read by onCameraDrawFrame: camera frames turn into encoder messages only while this is
     * true.
     */
    private boolean isRecoding;
    private boolean isRecorder;
    private boolean isStartMediaMux;
    /**
     * Passed to CodeVideo during preparation and told about preparation failures; stopRecord nulls
     * it on the caller thread.
     */
    private GetMediaData getMediaData;

    public CodeRunnableLiveVideo(Context mContext, boolean isRecorder) {
        this.mContext = mContext;
        // Later code picks between the two filters by display type or location.
        this.cameraDisplayFilter = new CustomFilter(DisplayConfig.LOCATION_FORWARD);
        // The video filter starts at LOCATION_BACKWARD, so the camera layer begins in the forward
        // position.
        this.videoDisplayFilter = new CustomFilter(DisplayConfig.LOCATION_BACKWARD);
        this.isRecorder = isRecorder;
    }

    @Override
    public void run() {
        // Looper.prepare must run before the Handler is built so that CodeHandler binds to this
        // thread's message queue.
        Looper.prepare();
        synchronized (mReadyFence) {
            // The handler is published under the lock and the waiting prepareRecord is woken, so
            // it never posts to a null handler.
            codeHandler = new CodeHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        // Blocks here, handling messages, until MSG_CODE_QUIT calls quit.
        Looper.loop();
        Log.w(TAG, "Encoder thread exiting");
        synchronized (mReadyFence) {
            // Clearing both flags lets a later prepareRecord start a fresh thread and makes
            // drawFrame stop posting frames.
            mReady = mRunning = false;
            codeHandler = null;
        }
    }

    /**
     * Does directly what onRenderSurfaceCreated and onRenderSurfaceChange do, for callers that
     * already have the textures and surface size.
     */
    public void init(int[] textureID, int mSurfaceWidth, int mSurfaceHeight) {
        initFilter(textureID);
        setSurfaceSize(mSurfaceWidth, mSurfaceHeight);
    }

    public OnCodeRunnableListener getOnCodeRunnableListener() {
        return onCodeRunnableListener;
    }

    //启动编码线程并准备编码器，等待录制
    public void prepareRecord(MediaInfo mMediaInfo, boolean isStartMediaMux, GetMediaData getMediaData) {
        // Stored before the thread starts because local_prepareEncoder, running on the encoder
        // thread, passes it to CodeVideo.
        this.getMediaData = getMediaData;
        synchronized (mReadyFence) {
            // While a thread is still alive a repeated call only logs; it neither re-prepares nor
            // replaces getMediaData's use by the running encoder.
            if (mRunning) {
                Log.w(TAG, "Record thread already running");
                return;
            }
            mRunning = true;
            this.isStartMediaMux = isStartMediaMux;
            Log.d(TAG, "prepareRecord: start");
            new Thread(this, TAG).start();
            // Looping on mReady covers spurious wake-ups; an interrupt is swallowed and the wait
            // goes on.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
            // Posted while still holding the lock; the encoder itself is built on the encoder
            // thread when this message is handled.
            codeHandler.sendMessage(codeHandler.obtainMessage(MSG_CODE_PREPARE_RECODE, mMediaInfo));
        }
    }

    //开始录制，设置好数据
    public void startRecord() {
        // Safe to call before preparation finishes: local_startRecord records requestStart, and
        // local_prepareEncoder turns recording on as soon as it completes. Without a handler the
        // request is dropped.
        if (codeHandler != null) codeHandler.sendMessage(codeHandler.obtainMessage(MSG_CODE_START_RECODE));
    }

    /**
     * Remembers a start request that arrived before the encoder was ready; local_prepareEncoder
     * reads it.
     */
    private boolean requestStart;

    public void stopRecord(boolean isError) {
        if (codeHandler == null) {
            return;
        }
        // Clearing isRecoding first stops onCameraDrawFrame from queuing further frames before the
        // stop message runs.
        isRecoding = false;
        requestStart = false;
        // Drops every pending frame, prepare or start message so that stop is the next thing the
        // encoder thread handles.
        codeHandler.removeCallbacksAndMessages(null);
        codeHandler.sendMessage(codeHandler.obtainMessage(MSG_CODE_STOP_RECODE, isError));
        getMediaData = null;
    }

    private void drawFrame(long timeStamp) {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }
        // A zero timestamp is treated as invalid and the frame is skipped.
        if (timeStamp == 0) {
            Log.w(TAG, "HEY: got SurfaceTexture with timestamp of zero");
            return;
        }
        // The 64-bit timestamp is split into two int arguments, high word in arg1 and low word in
        // arg2; for 0x0000000100000005 that gives arg1 = 1 and arg2 = 5. CodeHandler reassembles
        // them.
        codeHandler.sendMessage(codeHandler.obtainMessage(MSG_CODE_FRAME_AVAILABLE, (int) (timeStamp >> 32), (int) timeStamp));
    }

    /**
     * Callbacks from the rendering side; they run on the caller's thread and mostly forward to the
     * filter helpers below.
     */
    private OnCodeRunnableListener onCodeRunnableListener = new OnCodeRunnableListener() {
        @Override
        public void onRenderSurfaceCreated(int[] textureId) {
            initFilter(textureId);
        }

        @Override
        public void onRenderSurfaceChange(int mSurfaceWidth, int mSurfaceHeight, float mDistance) {
            setSurfaceSize(mSurfaceWidth, mSurfaceHeight);
        }

        @Override
        public void onRenderSurfaceDestroy(boolean mIsFinish) {
            // Destroying the surface always stops recording with the error flag set; the filters
            // themselves are destroyed only when mIsFinish is true.
            stopRecord(true);
            if (mIsFinish) releaseDisplayFilter();
        }

        @Override
        public void onCameraDrawFrame(EGLContext eglContext, long timeStamp) {
            if (isRecoding) drawFrame(timeStamp);
        }

        @Override
        public void onCameraChangeStatus(boolean hasOpenCamera, int previewWidth, int previewHeight) {
            cameraChangeStatus(hasOpenCamera, previewWidth, previewHeight);
        }

        @Override
        public void onInitDownOffset(Point mDownPoint) {
            // Touch-driven callbacks are ignored in recorder mode and always target the filter at
            // LOCATION_FORWARD.
            if (!isRecorder) initDownOffset(DisplayConfig.LOCATION_FORWARD, mDownPoint);
        }

        @Override
        public void onSetCurrentPoint(float x, float y) {
            if (!isRecorder) setCurrentPoint(x, y);
        }

        @Override
        public void onSetTranslate(Point point, boolean isSmooth) {
            if (!isRecorder) setTranslate(DisplayConfig.LOCATION_FORWARD, point, isSmooth);
        }

        @Override
        public void onInitScale() {

        }

        @Override
        public void onSetScale(double mScale) {

        }

        @Override
        public void onResetCameraRotation(DisplayRotation cameraRotation) {
            Log.d(TAG, "onResetCameraRotation: " + cameraRotation.toString());
            setCameraRotation(cameraRotation);
        }

        @Override
        public void onSwapDisplay() {
            if (!isRecorder) swapDisplay();
        }

        @Override
        public void onFormatFullScreen(boolean isFullScreen, int mSurfaceWidth, int mSurfaceHeight) {
            formatFullScreen(isFullScreen, mSurfaceWidth, mSurfaceHeight);
        }

        @Override
        public void onVideoSizeChange(boolean isFullScreen, int videoWidth, int videoHeight) {
            videoSizeChange(isFullScreen, videoWidth, videoHeight);
        }

        @Override
        public void onChangeRotation(boolean isFront, int displayType, int degress, boolean flipH, boolean flipV) {
            Log.d(TAG, "onChangeRotation: " + "displayType = " + displayType + " , rotation = " + degress + " , flipH = " + flipH + " , flipV = " + flipV);
            changeDisplayRotation(isFront, displayType, degress, flipH, flipV);
        }
    };

    /**
     * Only logs start and error; completion does nothing.
     */
    private OnCodeMediaMuxListener onCodeMediaMuxListener = new OnCodeMediaMuxListener() {
        @Override
        public void onMediaMuxStart() {
            Log.d(TAG, "onMediaMuxStart: ");
        }

        @Override
        public void onMediaMuxCompleted() {

        }

        @Override
        public void onMediaMuxError() {
            Log.d(TAG, "onMediaMuxError: ");
        }
    };

    /**
     * textureId[0] feeds the camera filter and textureId[1] the video filter, so the array needs
     * at least two entries; a null array only logs.
     */
    private void initFilter(int[] textureId) {
        if (textureId == null || cameraDisplayFilter == null || videoDisplayFilter == null) {
            Log.e(TAG, "initFilter: " + this.cameraDisplayFilter + " , " + this.videoDisplayFilter);
            return;
        }
        cameraDisplayFilter.setTextureId(textureId[0], false);
        videoDisplayFilter.setTextureId(textureId[1], false);
    }


    /**
     * Both layers always share the same output surface size.
     */
    private void setSurfaceSize(int mSurfaceWidth, int mSurfaceHeight) {
        cameraDisplayFilter.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);
        videoDisplayFilter.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);
    }

    //设置相机旋转角度
    private void setCameraRotation(DisplayRotation cameraRotation) {
        Log.d(TAG, "setCameraRotation: " + cameraDisplayFilter.getDisplayType() + " , " + videoDisplayFilter
                .getDisplayType() + " , " + cameraRotation.getDisplayType());
        // The rotation goes to whichever filter has the matching display type, and both then
        // rebuild their round buffers. The video filter is always rebuilt without flips.
        if (cameraDisplayFilter.getDisplayType() == cameraRotation.getDisplayType()) {
            Log.d(TAG, "setCameraRotation00: " + cameraRotation.toString());
            cameraDisplayFilter.changedRotation(cameraRotation.getDegress(), cameraRotation.isFlipH(), cameraRotation.isFlipV());
        } else {
            Log.d(TAG, "setCameraRotation11: " + cameraRotation.toString());
            videoDisplayFilter.changedRotation(cameraRotation.getDegress(), cameraRotation.isFlipH(), cameraRotation.isFlipV());
        }
        cameraDisplayFilter.initRoundBuffer(cameraRotation.isFront(), cameraRotation.getDegress(), cameraRotation.isFlipH(), cameraRotation.isFlipV());
        videoDisplayFilter.initRoundBuffer(cameraRotation.isFront(), cameraRotation.getDegress(), false, false);
    }

    //更改旋转角度
    private void changeDisplayRotation(boolean isFront, int displayType, int rotation, boolean flipH, boolean flipV) {
        // Same routing as setCameraRotation, but with the values passed in separately.
        if (cameraDisplayFilter.getDisplayType() == displayType) {
            cameraDisplayFilter.changedRotation(rotation, flipH, flipV);
        } else {
            videoDisplayFilter.changedRotation(rotation, flipH, flipV);
        }
        cameraDisplayFilter.initRoundBuffer(isFront, rotation, flipH, flipV);
        videoDisplayFilter.initRoundBuffer(isFront, rotation, false, false);
    }

    private void cameraChangeStatus(boolean hasOpenCamera, int previewWidth, int previewHeight) {
        // When the camera closes only the flag is cleared; the sizes set earlier remain in the
        // filters.
        this.hasOpenCamera = hasOpenCamera;
        if (hasOpenCamera) {
            float width = previewWidth;
            float height = previewHeight;
            // The preview size becomes the forward size of both filters, and only the camera
            // filter's display is initialised from it.
            cameraDisplayFilter.initDisplay(width, height);
            cameraDisplayFilter.setForWardSize(width, height);
            // In recorder mode the camera layer's scale is reset to 1.0 each time the camera
            // opens.
            if (isRecorder) cameraDisplayFilter.setScaleValue(1.0f);
            videoDisplayFilter.setForWardSize(width, height);
        }
    }

    private void initDownOffset(int curDisplayType, Point mDownPoint) {
        // The filter whose location equals curDisplayType gets the offset, and the other filter
        // gets it otherwise.
        if (cameraDisplayFilter.getDisplayLocation() == curDisplayType) {
            cameraDisplayFilter.initDownOffset(mDownPoint);
        } else {
            videoDisplayFilter.initDownOffset(mDownPoint);
        }
    }

    private void setCurrentPoint(float x, float y) {
        // The point goes to whichever filter is at LOCATION_FORWARD.
        if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_FORWARD) {
            cameraDisplayFilter.setCenterFromDevice(x, y);
        } else {
            videoDisplayFilter.setCenterFromDevice(x, y);
        }
    }

    //设置偏移
    private void setTranslate(int curDisplayType, Point currentPoint, boolean isSetTranslate) {
        // The third argument is always false here; only isSetTranslate varies with the caller.
        if (cameraDisplayFilter.getDisplayLocation() == curDisplayType) {
            cameraDisplayFilter.setTranslateValue(currentPoint, isSetTranslate, false);
        } else {
            videoDisplayFilter.setTranslateValue(currentPoint, isSetTranslate, false);
        }
    }

    //交换画面
    private void swapDisplay() {
        if (!hasOpenCamera) {
            return;
        }
        // Both branches trade the two filters' CustomFilterInfo objects the same way; each call
        // exchanges them again.
        if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_BACKWARD) {
            CustomFilterInfo cameraFilterInfo = cameraDisplayFilter.getCustomFilterInfo();
            CustomFilterInfo videoFilterInfo = videoDisplayFilter.getCustomFilterInfo();
            cameraDisplayFilter.setCustomFilterInfo(videoFilterInfo);
            videoDisplayFilter.setCustomFilterInfo(cameraFilterInfo);
        } else {
            CustomFilterInfo videoFilterInfo = videoDisplayFilter.getCustomFilterInfo();
            CustomFilterInfo cameraFilterInfo = cameraDisplayFilter.getCustomFilterInfo();
            cameraDisplayFilter.setCustomFilterInfo(videoFilterInfo);
            videoDisplayFilter.setCustomFilterInfo(cameraFilterInfo);
        }
    }

    private void formatFullScreen(boolean isFullDevice, int mSurfaceWidth, int mSurfaceHeight) {
        if (cameraDisplayFilter == null || videoDisplayFilter == null) {
            Log.e(TAG, "formatFullScreen: cameraDisplayFilter = " + this.cameraDisplayFilter + " , videoDisplayFilter = " + this.videoDisplayFilter);
            return;
        }
        // Both filters get the full-device flag, but only the one at LOCATION_FORWARD has its
        // canvas resized to the given size.
        this.cameraDisplayFilter.setFullDevice(isFullDevice);
        videoDisplayFilter.setFullDevice(isFullDevice);
        if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_FORWARD) {
            cameraDisplayFilter.initCanvas(mSurfaceWidth, mSurfaceHeight);
        } else {
            videoDisplayFilter.initCanvas(mSurfaceWidth, mSurfaceHeight);
        }
    }


    //video 分辨率变化
    public void videoSizeChange(boolean isFullDevice, int videoWidth, int videoHeight) {
        if (videoDisplayFilter == null || cameraDisplayFilter == null) {
            Log.e(TAG, "setVideoSize: videoDisplayFilter = " + videoDisplayFilter + " , cameraDisplayFilter = " + cameraDisplayFilter);
            return;
        }
        float width = videoWidth;
        float height = videoHeight;
        // Both filters record the video size as their backward size before either is
        // re-initialised.
        cameraDisplayFilter.setBackWardSize(width, height);
        videoDisplayFilter.setBackWardSize(width, height);
        // Each filter gets the video size as its backward size; the filter not at LOCATION_FORWARD
        // is re-initialised to it, and formatFullScreen then sets the canvas of the one at
        // LOCATION_FORWARD.
        if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_FORWARD) {
            videoDisplayFilter.initDisplay(width, height);
            videoDisplayFilter.initCanvas(width, height);
            // The video dimensions are passed as the surface size, so the forward filter's canvas
            // is also set to the video size here and again on the next line.
            formatFullScreen(isFullDevice, videoWidth, videoHeight);
            cameraDisplayFilter.initCanvas(width, height);
        } else {
            cameraDisplayFilter.initDisplay(width, height);
            cameraDisplayFilter.initCanvas(width, height);
            formatFullScreen(isFullDevice, videoWidth, videoHeight);
            videoDisplayFilter.initCanvas(width, height);
        }
    }


    //释放图像效果
    private void releaseDisplayFilter() {
        // The null checks let this run even when construction did not complete.
        if (cameraDisplayFilter != null) cameraDisplayFilter.destroy();
        if (videoDisplayFilter != null) videoDisplayFilter.destroy();
    }

    /**
     * prepare the Encoder and its input surface to capture encoded data
     *
     * @throws Exception
     */
    private void local_prepareEncoder(MediaInfo mMediaInfo) throws Exception {
        // CodeVideo is prepared first because its input surface is the window the EGL surface
        // wraps.
        codeVideo = new CodeVideo(null, getMediaData);
        codeVideo.prepare(mMediaInfo, null);

        // The EGL context comes from mMediaInfo, and the window surface must be made current
        // before any GL call on this thread.
        mEglCore = new EglCore(mMediaInfo.mEglContext, 1);
        windowSurface = new WindowSurface(mEglCore, codeVideo.getInputSurface(), true);
        windowSurface.makeCurrent();

        // Four bytes per float, in native byte order, in a direct buffer, as OpenGL buffers
        // require; position(0) rewinds after the put.
        mGLCubeBuffer = ByteBuffer.allocateDirect(OpenGLUtils.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLCubeBuffer.put(OpenGLUtils.CUBE).position(0);
        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
        // A start that arrived before preparation takes effect here, so recording begins as soon
        // as the encoder is ready.
        if (requestStart) isRecoding = true;
        isPrepare = true;
    }

    private void local_prepareRecord(MediaInfo mMediaInfo) {
        isError = false;
        // A failure at any preparation step marks isError and reports through
        // startSurfaceCodeError; frames are then cleared but not drawn.
        try {
            local_prepareEncoder(mMediaInfo);
        } catch (Exception e) {
            e.printStackTrace();
            isError = true;
            if (getMediaData != null) getMediaData.startSurfaceCodeError();
        }
    }

    private void local_startRecord() {
        // Before preparation this only records requestStart, which local_prepareEncoder turns into
        // isRecoding later.
        if (isPrepare) {
            isRecoding = true;
        }
        requestStart = true;
    }

    private void local_stopRecord(boolean isError) {
        try {
            // Queued frames are dropped before the final codeVideoFrame(true) call, which differs
            // from the per-frame false call.
            codeHandler.removeCallbacksAndMessages(null);
            codeVideo.codeVideoFrame(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the final encode throws, because that exception is caught above.
        local_release();
        // Quitting is delayed 500 ms. arg1 carries the stop error flag and obj the preparation
        // error flag, but the handler reads neither and only quits the looper.
        codeHandler.sendMessageDelayed(codeHandler.obtainMessage(MSG_CODE_QUIT, isError ? 1 : 0, 0, this.isError), 500);
        this.isError = false;
    }

    private void local_drawFrame(long timestamp) throws Exception {
        try {
            System.nanoTime();
            // The clear runs on every call; when not prepared or after an error the method returns
            // before anything is encoded or swapped.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            if (isError || mGLCubeBuffer == null || mGLTextureBuffer == null) {
                return;
            }
            // Draw order sets stacking: the filter drawn second ends up on top. At
            // LOCATION_BACKWARD the camera is drawn first and the video over it; otherwise the
            // video is drawn first.
            if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_BACKWARD) {
                // In recorder mode the video layer is never drawn and the camera layer uses
                // drawEncoder; a layer that reports a size error is skipped.
                if (!cameraDisplayFilter.isErrorFromSize() && hasOpenCamera) {
                    if (!isRecorder)
                        cameraDisplayFilter.draw(false);
                    else
                        cameraDisplayFilter.drawEncoder(false);
                }
                if (!isRecorder && !videoDisplayFilter.isErrorFromSize()) {
                    videoDisplayFilter.draw(false);
                }
            } else {
                if (!isRecorder && !videoDisplayFilter.isErrorFromSize()) {
                    videoDisplayFilter.draw(false);
                }
                if (!cameraDisplayFilter.isErrorFromSize() && hasOpenCamera) {
                    if (!isRecorder)
                        cameraDisplayFilter.draw(false);
                    else
                        cameraDisplayFilter.drawEncoder(false);
                }
            }
            // The frame is passed to CodeVideo after drawing and before swapBuffers presents it to
            // the encoder surface.
            codeVideo.codeVideoFrame(false);
            windowSurface.swapBuffers();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    //释放EGL资源
    private void local_release() {
        // The surface is released before the EGL core it belongs to, and nulling each field makes
        // a repeated call skip it.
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


    public static class CodeHandler extends Handler {
        /**
         * Held weakly so the handler's queue does not keep the outer object reachable.
         */
        private WeakReference<CodeRunnableLiveVideo> codeRunnableVideo;

        public CodeHandler(CodeRunnableLiveVideo codeRunnableVideo) {
            this.codeRunnableVideo = new WeakReference<>(codeRunnableVideo);
        }

        @Override
        public void handleMessage(Message msg) {
            CodeRunnableLiveVideo thread = this.codeRunnableVideo.get();
            int what = msg.what;
            Object object = msg.obj;
            switch (what) {
                case MSG_CODE_PREPARE_RECODE:
                    thread.local_prepareRecord((MediaInfo) object);
                    break;
                case MSG_CODE_START_RECODE:
                    thread.local_startRecord();
                    break;
                case MSG_CODE_STOP_RECODE:
                    try {
                        // msg.obj is unboxed from the Boolean that stopRecord posted; any failure
                        // during stop is logged rather than ending the thread.
                        boolean isError = (boolean) msg.obj;
                        Log.d(TAG, "MSG_CODE_STOP_RECODE");
                        thread.local_stopRecord(isError);
                    } catch (Exception e) {
                        Log.e(TAG, "handle stop recording exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;

                case MSG_CODE_FRAME_AVAILABLE:
                    // Masking the low word stops sign extension: arg2 = -1 becomes 0xFFFFFFFF
                    // rather than all ones, so arg1 = 1, arg2 = -1 gives 0x1FFFFFFFF.
                    long timeStamp = (((long) msg.arg1) << 32) |
                            (((long) msg.arg2) & 0xffffffffL);
                    try {
                        thread.local_drawFrame(timeStamp);
                    } catch (Exception e) {
                        Log.e(TAG, "on frame availbale" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case MSG_CODE_QUIT:
                    try {
                        // handleMessage runs on the encoder thread, so myLooper is that thread's
                        // looper, and quitting it lets run finish and clear its state.
                        Looper looper = Looper.myLooper();
                        if (looper != null) looper.quit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
