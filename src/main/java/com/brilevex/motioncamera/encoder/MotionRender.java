/*
 * Draws two external textures, the camera preview and a video, into one GLSurfaceView. One fills
 * the main area and the other is drawn over it as a movable overlay, and every render, camera and
 * geometry event is passed to an optional encoding listener, an optional live listener and an
 * OnRendererCallback, in that order. The GL thread drives onSurfaceCreated (textures),
 * onSurfaceChanged (sizes and layout) and onDrawFrame (draw, optional readback, listener tick).
 * Callers open, close or switch the camera, rebuild rotation, swap the two filters, clamp the
 * overlay and react to video-size or full-screen changes; sizes and rects are written to the
 * Communication singleton. openCamera reads mOutputWidth/Height, so the surface should be sized
 * first, and motionRenderLock serialises listener setup, rotation rebuilding and edge clamping.
 */
package com.brilevex.motioncamera.encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Surface;

import com.brilevex.common.filter.CustomFilter;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.CustomFilterInfo;
import com.brilevex.common.utils.DisplayConfig;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.OpenGLUtils;
import com.brilevex.motioncamera.codeModel.CodeBase;
import com.brilevex.motioncamera.communication.Communication;

import java.nio.IntBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera preview and a video texture into one GLSurfaceView. The filter at display
 * location LOCATION_BACKWARD fills the main area and the other one is drawn over it. Geometry is
 * published to Communication, and each change is passed on to the encoding and live listeners.
 */
public class MotionRender implements GLSurfaceView.Renderer {

    private static final String TAG = "MotionRender";

    /**
     * Held by both listener setters, resetCameraRotation and translateEdge, so a listener set
     * while rotation is being rebuilt either sees the finished displayRotation or is replayed it.
     */
    private final Object motionRenderLock = new Object();

    private static final int CAMERA_WIDTH = 220;
    private static final int CAMERA_HEIGHT = 130;

    /**
     * The camera filter starts at LOCATION_FORWARD (overlay) and the video filter at
     * LOCATION_BACKWARD (main); swapDisplay can exchange their roles, so most methods check the
     * location rather than assume which filter is which.
     */
    private CustomFilter cameraDisplayFilter;
    private CustomFilter videoDisplayFilter;

    /**
     * Given to both filters on every onSurfaceChanged, so one listener hears new frames from both
     * the camera and the video SurfaceTexture.
     */
    private SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener;

    private Context mContext;
    private Camera mCamera;
    private int cameraId;

    /**
     * Null until onSurfaceCreated; index 0 belongs to the camera filter and index 1 to the video
     * filter, and the listeners receive the same array.
     */
    private int[] textureIds;

    /**
     * One-shot flag: the next onDrawFrame clears the screen, resets the flag and returns before
     * drawing or notifying anyone.
     */
    private boolean clearFrame = false;

    /**
     * Both stay 0 until onSurfaceChanged; they decide preview orientation in openCamera, the
     * readback area for pictures and the right and bottom bounds in translateEdge.
     */
    private int mOutputWidth;
    private int mOutputHeight;

    /**
     * Filled from the GL thread on the first drawn frame unless set earlier, then passed to the
     * listeners on every frame.
     */
    private EGLContext eglContext;

    private EncodeConfig encodeConfig;

    /**
     * Both listeners get the same calls with the same arguments, the encoding one always first.
     */
    private CodeBase.OnCodeRunnableListener onCodeRunnableListener;//编码
    private CodeBase.OnCodeRunnableListener onLiveRunnableListener;//直播

    //**********************surface回调******************************
    private OnRendererCallback mOnRendererCallback;

    public void setOnRendererCallback(OnRendererCallback onRendererCallback){
        this.mOnRendererCallback = onRendererCallback;
    }
    //**********************surface回调 end******************************

    private int encodingStatus = RECORD_OFF;
    private boolean recordingEnabled;
    private static final int RECORD_OFF = 0;
    private static final int RECORD_ON = 1;
    private static final int RECORD_RESUME = 2;
    private boolean isPause;
    /**
     * Read and cleared by onDrawFrame, so each setTakePicture(true, ...) yields at most one
     * bitmap.
     */
    private boolean takePicture;
    private AddPointBitmp addPointBitmp;

    /**
     * True only after openCamera reaches startPreview, and false again after closeCamera or at the
     * start of switchCamera; the overlay is drawn and all overlay geometry methods act only while
     * it is true.
     */
    private boolean hasOpenCamera;
    /**
     * Null until the first resetCameraRotation; kept so listeners set later can be given the
     * current rotation.
     */
    private DisplayRotation displayRotation;

    /**
     * Last size accepted by videoSizeChange; 0 means no video size yet, which onSurfaceChanged
     * checks before laying the video out again.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Only builds the two filters with their starting locations; their texture ids are assigned
     * later in onSurfaceCreated.
     */
    public MotionRender(SurfaceTexture.OnFrameAvailableListener l, Context context) {
        onFrameAvailableListener = l;
        mContext = context;
        cameraDisplayFilter = new CustomFilter(DisplayConfig.LOCATION_FORWARD);
        videoDisplayFilter = new CustomFilter(DisplayConfig.LOCATION_BACKWARD);
        hasOpenCamera = false;
    }

    public void clearFrame() {
        clearFrame = true;
    }

    /**
     * The picture is read on the GL thread during the next onDrawFrame, and returnBitmap is called
     * from that thread.
     */
    public void setTakePicture(boolean takePicture, AddPointBitmp addPointBitmp) {
        this.takePicture = takePicture;
        this.addPointBitmp = addPointBitmp;
    }

    /**
     * The canvas size of the filter at LOCATION_BACKWARD, or 0 when either filter is missing.
     */
    public float getDisplayWidth(){
        if(videoDisplayFilter == null || cameraDisplayFilter == null){
            return 0;
        }
        if(videoDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_BACKWARD){
            return videoDisplayFilter.getCanvasWidth();
        }
        return cameraDisplayFilter.getCanvasWidth();
    }

    /**
     * Same selection as getDisplayWidth, for the height of the filter at LOCATION_BACKWARD.
     */
    public float getDisplayHeight(){
        if(videoDisplayFilter == null || cameraDisplayFilter == null){
            return 0;
        }
        if(videoDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_BACKWARD){
            return videoDisplayFilter.getCanvasHeight();
        }
        return cameraDisplayFilter.getCanvasHeight();
    }

    /**
     * Replays the current displayRotation at once, so a listener attached after the camera was
     * opened starts with the preview's orientation instead of waiting for the next rotation
     * change.
     */
    public void setOnCodeRunnableListener(CodeBase.OnCodeRunnableListener onCodeRunnableListener) {
        synchronized (motionRenderLock) {
            this.onCodeRunnableListener = onCodeRunnableListener;
            Log.d(TAG, "setOnCodeRunnableListener: onResetCameraRotation"+displayRotation);
            if (displayRotation != null) {
                this.onCodeRunnableListener.onResetCameraRotation(displayRotation);
            }
        }
    }

    /**
     * Same replay as setOnCodeRunnableListener, for the live listener.
     */
    public void setOnLiveRunnableListener(CodeBase.OnCodeRunnableListener onLiveRunnableListener) {
        synchronized (motionRenderLock) {
            this.onLiveRunnableListener = onLiveRunnableListener;
            Log.d(TAG, "setOnLiveRunnableListener: onResetCameraRotation"+displayRotation);
            if (displayRotation != null) {
                this.onLiveRunnableListener.onResetCameraRotation(displayRotation);
            }
        }
    }

    /**
     * Frames written to this SurfaceTexture are what videoDisplayFilter draws as the video
     * texture.
     */
    public SurfaceTexture getVideoSurfaceTexture(){
        if(videoDisplayFilter != null) return videoDisplayFilter.getSurfaceTexture();
        return null;
    }

    public int[] getTextureIds() {
        return textureIds;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    /**
     * Runs with a new GL context, so textures are created anew each time and the listeners get the
     * new ids before any frame is drawn.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated: ");
        // Two ids: index 0 is bound to the camera filter and index 1 to the video filter.
        textureIds = OpenGLUtils.createTextureObjs(2);

        cameraDisplayFilter.setTextureId(textureIds[0]);
        videoDisplayFilter.setTextureId(textureIds[1]);

        if (onCodeRunnableListener != null) {
            onCodeRunnableListener.onRenderSurfaceCreated(textureIds);
        }
        if (onLiveRunnableListener != null) {
            onLiveRunnableListener.onRenderSurfaceCreated(textureIds);
        }

        if(mOnRendererCallback != null){
            mOnRendererCallback.onSurfaceCreated(gl,config);
        }
    }

    /**
     * Publishes the surface size, resizes both filters, passes the size to every listener, then
     * rebuilds rotation and video layout, which depend on that size.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged: width = " + width + " , height = " + height);
        // gl is checked because the method can be called without a GL10 object.
        if(gl != null) gl.glViewport(0, 0, width, height);
        mOutputWidth = width;
        mOutputHeight = height;
        // Published for other code reading Communication; the same size is also kept locally in
        // mOutputWidth/Height.
        Communication.getInstance().renderWidth = width;
        Communication.getInstance().renderHeight = height;

        cameraDisplayFilter.onOutputSizeChanged(width, height);
        // The frame listener is set again on each size change along with the new output size.
        cameraDisplayFilter.setOnFrameAvailableListener(onFrameAvailableListener);

        videoDisplayFilter.onOutputSizeChanged(width, height);
        videoDisplayFilter.setOnFrameAvailableListener(onFrameAvailableListener);

        if (onCodeRunnableListener != null) {
            onCodeRunnableListener.onRenderSurfaceChange(width, height, 0.5f);
        }

        if (onLiveRunnableListener != null) {
            onLiveRunnableListener.onRenderSurfaceChange(width, height, 0.5f);
        }

        if(mOnRendererCallback != null){
            mOnRendererCallback.onSurfaceChanged(gl,width,height);
        }

        // Rotation is rebuilt here for the open camera's id, or the front-facing id when none is open.
        resetCameraRotation(hasOpenCamera ? cameraId : Camera.CameraInfo.CAMERA_FACING_FRONT);
        // A video size that came before this surface size is laid out again on it.
        if (videoWidth != 0 && videoHeight != 0) {
            // videoWidth is zeroed first because videoSizeChange returns early when the size has
            // not changed; the local keeps the width. For a stored 1280x720, videoWidth becomes 0
            // and videoSizeChange(1280, 720) then sees a change and lays the video out on the new
            // surface.
            int sizeWidth = videoWidth;
            videoWidth = 0;
            videoSizeChange(sizeWidth, videoHeight);
        }
    }

    /**
     * Allocated on the first picture as mOutputWidth * mOutputHeight * 4 ints and reused for later
     * pictures.
     */
    private IntBuffer mIntBuffer;

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clearing comes before the clearFrame check so the skipped frame is shown blank.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (clearFrame) {//结束后清除最后一帧
            clearFrame = false;
            return;
        }

        // The filter at LOCATION_BACKWARD is drawn first, and the other is drawn over it only while
        // the camera is open. The forward rects describe the overlay, and the renderDisplay sizes
        // describe the main filter.
        if(cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_BACKWARD){
            cameraDisplayFilter.draw(true);//相机画面，需要更新纹理
            if(hasOpenCamera) {
                videoDisplayFilter.draw(true);//视频纹理
                Communication.getInstance().forwardDeviceRectF = videoDisplayFilter.getDisplayDeviceRectF();
                Communication.getInstance().forwardCanvasRectF = videoDisplayFilter.getDisplayCanvasRectF();
                Communication.getInstance().renderDisplayWidth = cameraDisplayFilter.getDisplayWidth();
                Communication.getInstance().renderDisplayHeight = cameraDisplayFilter.getDisplayHeight();
            }else{
                // With the camera closed only forwardRectF is cleared; the device and canvas rects
                // and the render display size keep their last values.
                Communication.getInstance().forwardRectF = null;
            }
        }else{
            videoDisplayFilter.draw(true);//视频纹理
            if(hasOpenCamera){
                cameraDisplayFilter.draw(true);//相机画面，需要更新纹理
                Communication.getInstance().forwardDeviceRectF = cameraDisplayFilter.getDisplayDeviceRectF();
                Communication.getInstance().forwardCanvasRectF = cameraDisplayFilter.getDisplayCanvasRectF();
                Communication.getInstance().renderDisplayWidth = videoDisplayFilter.getDisplayWidth();
                Communication.getInstance().renderDisplayHeight = videoDisplayFilter.getDisplayHeight();
            }else{
                Communication.getInstance().forwardRectF = null;
            }
        }

        // Readback runs after both draws, so the picture contains the overlay as well as the main
        // filter.
        if (takePicture) {
            takePicture = false;
            if (mIntBuffer == null)
                mIntBuffer = IntBuffer.allocate(mOutputWidth * mOutputHeight * 4);
            mIntBuffer.position(0);

            // The area read is the main filter's display size centred in the output. With output
            // 1080x1920 and a main display of 1080x608, glReadPixels starts at ((1080-1080)/2,
            // (1920-608)/2) = (0, 656) and reads 1080x608 pixels.
            int width = 0;
            int height = 0;
            if(cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_BACKWARD){
                width = (int) cameraDisplayFilter.getDisplayWidth();
                height = (int) cameraDisplayFilter.getDisplayHeight();
            }else{
                width = (int) videoDisplayFilter.getDisplayWidth();
                height = (int) videoDisplayFilter.getDisplayHeight();
            }
            GLES20.glReadPixels((mOutputWidth-width)/2, (mOutputHeight-height)/2, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mIntBuffer);
            Bitmap canvas = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.copyPixelsFromBuffer(mIntBuffer);
            if (canvas == null) return;
            // The bitmap is delivered only when a receiver was given with setTakePicture.
            if (addPointBitmp != null) {
                addPointBitmp.returnBitmap(canvas);
            }
        }

        // onDrawFrame runs on the GL thread where the render context is current, so that is where
        // it can be captured.
        if(eglContext == null) eglContext = EGL14.eglGetCurrentContext();
        // Each listener gets its own System.nanoTime() value taken just before its call.
        if (onCodeRunnableListener != null) {
            onCodeRunnableListener.onCameraDrawFrame(eglContext, System.nanoTime());
        }
        if (onLiveRunnableListener != null) {
            onLiveRunnableListener.onCameraDrawFrame(eglContext, System.nanoTime());
        }

        if(mOnRendererCallback != null){
            mOnRendererCallback.onDrawFrame(gl);
        }
    }

    /**
     * Only forwards to the renderer callback; the camera, filters and listeners are left as they
     * are.
     */
    public void onSurfaceDestroy(){
        Log.d(TAG, "onDestroy: ");
        if(mOnRendererCallback != null){
            mOnRendererCallback.onSurfaceDestroyed();
        }
    }

    /**
     * Closes the camera without swapping, then destroys both filters only when stopFilter is true.
     * If closeCamera throws, the filters are not destroyed and the listeners are not told.
     */
    public void onDestroy(boolean stopFilter) throws Exception {
        closeCamera(false);
        if (stopFilter) {
            if(cameraDisplayFilter != null) cameraDisplayFilter.destroy();
            if(videoDisplayFilter!= null) videoDisplayFilter.destroy();
        }
        if (onCodeRunnableListener != null) {
            onCodeRunnableListener.onRenderSurfaceDestroy(stopFilter);
        }
        if (onLiveRunnableListener != null) {
            onLiveRunnableListener.onRenderSurfaceDestroy(stopFilter);
        }
    }

    /**
     * Releases the camera but leaves hasOpenCamera unchanged and tells no listener; exceptions are
     * only printed.
     */
    public void onStop(){
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles between ids 0 and 1, where any id other than 0 leads to 0. hasOpenCamera is cleared
     * before reopening, so it stays false if opening the other camera fails; that failure is
     * caught and printed inside the private openCamera, not thrown here.
     */
    public void switchCamera() throws Exception {
        try {
            if(mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
                hasOpenCamera = false;
                if (cameraId == 0) {
                    openCamera(1);
                } else {
                    openCamera(0);
                }
            }else{
                throw new NullPointerException("mCamera = null");
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Always feeds the camera filter's SurfaceTexture, whichever display location that filter
     * holds at the moment.
     */
    public void openCamera(int id) throws Exception {
        if(cameraDisplayFilter == null) throw new NullPointerException("cameraDisplayFilter = null");
        openCamera(id, cameraDisplayFilter.getSurfaceTexture());
    }

    /**
     * Returns quietly when no camera is open, and then no listener is told anything.
     */
    public void closeCamera(boolean swapFirst) throws Exception {

        if(mCamera == null) return;

        // swapDisplay runs while hasOpenCamera is still true, because it returns early otherwise,
        // so the video takes the main area before the camera goes away.
        if(swapFirst && cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_BACKWARD){
            swapDisplay();//如果当前相机在主显，先交换视频到主显
        }

        try {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }

        // Only reached when release succeeded; a throwing stopPreview or release leaves
        // hasOpenCamera true and notifies no one.
        hasOpenCamera = false;

        if (onCodeRunnableListener != null) {
            onCodeRunnableListener.onCameraChangeStatus(false, 1920, 1080);
        }
        if (onLiveRunnableListener != null) {
            onLiveRunnableListener.onCameraChangeStatus(false, 1920, 1080);
        }
    }

    /**
     * Returns without opening anything below Lollipop. Rotation is rebuilt before Camera.open
     * because it needs only getCameraInfo, and listeners hear the new status only after
     * startPreview succeeds. Any exception is printed and swallowed, and hasOpenCamera is then
     * left as it was.
     */
    private void openCamera(int id, SurfaceTexture surfaceTexture) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            // The id is stored before opening, so it is kept even when Camera.open fails.
            this.cameraId = id;
            Camera.Parameters parameters;
            resetCameraRotation(id);

            mCamera = Camera.open(id);
            parameters = mCamera.getParameters();
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            List<String> modes = parameters.getSupportedFlashModes();
            if(modes != null && modes.contains(Camera.Parameters.FLASH_MODE_AUTO)){
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }

            // An empty size list makes getPreviewSize throw, which the catch below absorbs.
            List<Camera.Size> list = parameters.getSupportedPreviewSizes();
            Camera.Size sizeTemp = getPreviewSize(list);
            parameters.setPreviewSize(sizeTemp.width, sizeTemp.height);

            Camera.Size size = parameters.getPreviewSize();
            Log.d(TAG, "openCamera: previewSize = " + size.width + " x " + size.height);
            Log.d(TAG, "openCamera: mOutputSize = " + mOutputWidth + " x " + mOutputHeight);

            // With landscape output the preview size is used as reported, for example 1920x1080;
            // with portrait output, or before onSurfaceChanged when both sizes are 0, it is
            // swapped to 1080x1920 for the display and forward sizes.
            if (mOutputWidth > mOutputHeight) {
                cameraDisplayFilter.initDisplay(size.width, size.height);
                cameraDisplayFilter.setForWardSize(size.width, size.height);
                videoDisplayFilter.setForWardSize(size.width, size.height);
            } else {
                cameraDisplayFilter.initDisplay(size.height, size.width);
                cameraDisplayFilter.setForWardSize(size.height, size.width);
                videoDisplayFilter.setForWardSize(size.height, size.width);
            }

            mCamera.setParameters(parameters);
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.startPreview();

            hasOpenCamera = true;
            // Listeners get the same width and height order that the filters were given above.
            if (onCodeRunnableListener != null) {
                if (mOutputWidth > mOutputHeight) {
                    onCodeRunnableListener.onCameraChangeStatus(true, size.width, size.height);
                } else {
                    onCodeRunnableListener.onCameraChangeStatus(true, size.height, size.width);
                }
            }
            if (onLiveRunnableListener != null) {
                if (mOutputWidth > mOutputHeight) {
                    onLiveRunnableListener.onCameraChangeStatus(true, size.width, size.height);
                } else {
                    onLiveRunnableListener.onCameraChangeStatus(true, size.height, size.width);
                }
            }
            // Clamps the overlay again now that the filters hold the new preview size.
            translateEdge();
            Log.d(TAG, "openCamera: end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 优先选择16:9的预览尺寸，否则取第一个
    private Camera.Size getPreviewSize(List<Camera.Size> list){
        // The first entry is the fallback. The 16:9 test multiplies across to stay in integers:
        // 1920*9 and 1080*16 are both 17280, so 1920x1080 matches.
        Camera.Size temp = list.get(0);
        for(Camera.Size size : list){
            if(size.width * 9 == size.height * 16){
                return size;
            }
        }
        return temp;
    }

    /**
     * Compares the id with CAMERA_FACING_FRONT, so id 1 is handled as front and any other id as
     * back. It sets the camera filter's rotation and buffers, records a new DisplayRotation and
     * sends it to both listeners. It is reached from the GL thread (onSurfaceChanged) and from
     * camera opening, which is why it holds the lock.
     */
    public void resetCameraRotation(int cameraId) {
        synchronized (motionRenderLock){
            int degress = getCameraDisplayRotation(cameraId);
            int mRotation = 0;
            try{
                mRotation = Communication.getInstance().screenRotation;
            }catch (Exception e){
                e.printStackTrace();
            }
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                isFront = true;
                Log.d(TAG, "resetCameraRotation: isFront = true");
                // For the front camera the two flags differ by screen rotation: (false, true) at
                // ROTATION_0 or ROTATION_180 and (true, false) otherwise; the back camera always
                // gets (false, false).
                if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
                    Log.d(TAG, "resetCameraRotation: 111111");
                    cameraDisplayFilter.changedRotation(degress, false, true);
                    displayRotation = new DisplayRotation(isFront, degress, cameraDisplayFilter.getDisplayLocation(), DisplayConfig.DISPLAY_CAMERA, false, true);
                    cameraDisplayFilter.initRoundBuffer(true, degress, false, true);
                } else {
                    Log.d(TAG, "resetCameraRotation: 22222  -- degress = " + degress);
                    cameraDisplayFilter.changedRotation(degress, true, false);
                    cameraDisplayFilter.initRoundBuffer(true, degress, true, false);
                    displayRotation = new DisplayRotation(isFront, degress, cameraDisplayFilter.getDisplayLocation(), DisplayConfig.DISPLAY_CAMERA, true, false);
                }
                // The video filter gets the front flag but never the two orientation flags.
                videoDisplayFilter.initRoundBuffer(true, degress, false, false);
            } else {
                isFront = false;
                cameraDisplayFilter.changedRotation(degress, false, false);
                displayRotation = new DisplayRotation(isFront, degress, cameraDisplayFilter.getDisplayLocation(), DisplayConfig.DISPLAY_CAMERA, false, false);
                cameraDisplayFilter.initRoundBuffer(false, degress, false, false);
                videoDisplayFilter.initRoundBuffer(false, degress, false, false);
            }

            if (onCodeRunnableListener != null) {
                Log.d(TAG, "resetCameraRotation: " + displayRotation.toString());
                onCodeRunnableListener.onResetCameraRotation(displayRotation);
            }
            if (onLiveRunnableListener != null) {
                Log.d(TAG, "resetCameraRotation: " + displayRotation.toString());
                onLiveRunnableListener.onResetCameraRotation(displayRotation);
            }
        }
    }

    /**
     * Last angle computed by changeCameraRotation.
     */
    private int currentDegress;
    /**
     * The front id uses degress as given. Other ids add 90 plus the settings offset unless the
     * offset is -1, and wrap by 360 once: 270 + 90 with no offset gives 360, then 0. Only 0, 90,
     * 180 and 270 change anything. isFront comes from the last resetCameraRotation, not from
     * cameraId.
     */
    public void changeCameraRotation(int degress,int cameraId){
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            currentDegress = degress;
        }else{
            int camera_locaiton_offset = MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.front_sensor_orientation_offset;
            Log.d(TAG, "changeCameraRotation: front_sensor_orientation_offset = "+camera_locaiton_offset);
            currentDegress = (degress + 90);
            if(camera_locaiton_offset != -1){
                currentDegress += camera_locaiton_offset;
            }
            if(currentDegress >= 360){
                currentDegress -= 360;
            }
        }
        Log.d(TAG, "changeCameraRotation: currentDegress = "+currentDegress+" , isFront = "+isFront);
        // At 0 and 180 the camera filter's first flag follows isFront, and the video filter gets
        // (false, false); at 90 and 270 both filters get (true, true), front or back. The
        // listeners receive the same flags as the camera filter.
        switch (currentDegress) {
            case 0:
            case 180:
                cameraDisplayFilter.changedRotation(currentDegress, isFront, false);
                if (onCodeRunnableListener != null) {
                    onCodeRunnableListener.onChangeRotation(isFront, DisplayConfig.DISPLAY_CAMERA, currentDegress, isFront, false);
                }
                if (onLiveRunnableListener != null) {
                    onLiveRunnableListener.onChangeRotation(isFront, DisplayConfig.DISPLAY_CAMERA, currentDegress, isFront, false);
                }
                cameraDisplayFilter.initRoundBuffer(isFront, currentDegress, isFront, false);
                videoDisplayFilter.initRoundBuffer(isFront, currentDegress, false, false);
                break;
            case 90:
            case 270:
                cameraDisplayFilter.changedRotation(currentDegress, true, true);
                if (onCodeRunnableListener != null) {
                    onCodeRunnableListener.onChangeRotation(isFront, DisplayConfig.DISPLAY_CAMERA, currentDegress, true, true);
                }
                if (onLiveRunnableListener != null) {
                    onLiveRunnableListener.onChangeRotation(isFront, DisplayConfig.DISPLAY_CAMERA, currentDegress, true, true);
                }
                cameraDisplayFilter.initRoundBuffer(isFront, currentDegress, true, true);
                videoDisplayFilter.initRoundBuffer(isFront, currentDegress, true, true);
                break;
        }
    }

    /**
     * Written only by resetCameraRotation, read by changeCameraRotation.
     */
    private boolean isFront;

    /**
     * Turns the screen rotation into degrees, then adds them to the sensor orientation for a front
     * camera or subtracts them for a back one, mod 360. A back sensor at 90 with ROTATION_90 gives
     * (90 - 90 + 360) % 360 = 0, and a front sensor at 270 with ROTATION_0 gives 270. If
     * getCameraInfo throws, info keeps its default fields and the back-camera formula is used.
     */
    private int getCameraDisplayRotation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();

        int mRotation = 0;
        try {
            android.hardware.Camera.getCameraInfo(cameraId, info);
            mRotation = Communication.getInstance().screenRotation;
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d(TAG, "getCameraDisplayRotation : rotation -- "+mRotation+" , info.orientation : "+info.orientation +" , info.facing : "+info.facing);
        int degrees = 0;
        switch (mRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (info.orientation + degrees)%360;
        }else {
            degrees = (info.orientation - degrees + 360) % 360;
        }

        Log.i(TAG, "rotate degress:" + degrees);
        return degrees;
    }

    /**
     * Acts on the filter at LOCATION_FORWARD, the one drawn over the other. Does nothing until the
     * camera is open.
     */
    public void initDownOffset(Point point){
        if(!hasOpenCamera) return;

        if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_FORWARD) {
            cameraDisplayFilter.initDownOffset(point);
        } else {
            videoDisplayFilter.initDownOffset(point);
        }
        // Listeners get the same point as the overlay filter, and only while the camera is open.
        if (onCodeRunnableListener != null) {
            onCodeRunnableListener.onInitDownOffset(point);
        }
        if (onLiveRunnableListener != null) {
            onLiveRunnableListener.onInitDownOffset(point);
        }
    }

    /**
     * Keeps the centre of the filter at LOCATION_FORWARD inside the device area, 3 px from the
     * edges. x is held between half the overlay width plus the side margin on the left and the same
     * distance from the right edge. y always moves to the top or bottom edge, whichever half the
     * centre is in. Example: output 1080x1920, no margins, a 400x300 overlay centred at (100,
     * 1500) gives x = 203 and y = 1920 - 150 - 3 = 1767.
     */
    public void translateEdge(){
        if(!hasOpenCamera) return;
        synchronized (motionRenderLock){
            Point p2 = new Point(0,0);
            Point center;
            RectF rectF;
            float end;
            float bottom;
            if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_FORWARD) {
                center = cameraDisplayFilter.getCenterFromDevice();
                rectF = cameraDisplayFilter.getDisplayDeviceRectF();
                // end and bottom are the side and top margins: half the gap between the device
                // size and the canvas size.
                end = (cameraDisplayFilter.getDeviceWidth() - cameraDisplayFilter.getCanvasWidth()) / 2;
                bottom = (cameraDisplayFilter.getDeviceHeight() - cameraDisplayFilter.getCanvasHeight()) / 2;
            } else {
                center = videoDisplayFilter.getCenterFromDevice();
                rectF = videoDisplayFilter.getDisplayDeviceRectF();
                end = (videoDisplayFilter.getDeviceWidth() - videoDisplayFilter.getCanvasWidth()) / 2;
                bottom = (videoDisplayFilter.getDeviceHeight() - videoDisplayFilter.getCanvasHeight()) / 2;
            }

            float offset = 3;//3个像素的误差
            // Runs on the centre as it was, before setCurrentPoint and setTranslate pass on the
            // clamped one.
            initDownOffset(center);
            p2.x = center.x;
            if(center.x<((rectF.width()/2)+end)){
                //如果中心点+宽的1半,小于左侧坐标点,中心点等于左侧坐标点+宽的一半
                p2.x = (int) ((rectF.width()/2)+end) + (int) offset;
            }else if(center.x> (mOutputWidth-end-(rectF.width()/2))){
                //如果中心点-宽的1半,大于右侧坐标点,中心点等于右侧坐标点-宽的一半
                p2.x = (int) (mOutputWidth - end - (rectF.width()/2)) - (int) offset;
            }
            if(center.y>(mOutputHeight/2)){
                //当Y轴下侧多余时：向上移动
                p2.y = (int) (mOutputHeight - bottom - (rectF.height()/2)) - (int) offset;
            }else{
                //当Y轴上侧多余时：向下移动
                p2.y = (int) ((rectF.height()/2)+bottom) + (int) offset;
            }

            setCurrentPoint(p2.x,p2.y);
            setTranslate(p2,true);
        }
    }

    public void initScale(){
    }


    //设置中心点
    private void setCurrentPoint(float x,float y){
        if(!hasOpenCamera) return;
        if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_FORWARD) {
            cameraDisplayFilter.setCenterFromDevice(x,y);
        } else {
            videoDisplayFilter.setCenterFromDevice(x,y);
        }
        if(onCodeRunnableListener!=null){
            onCodeRunnableListener.onSetCurrentPoint(x,y);
        }
        if(onLiveRunnableListener != null){
            onLiveRunnableListener.onSetCurrentPoint(x,y);
        }
    }

    /**
     * isRun is passed through to the overlay filter and both listeners; the filter's third
     * argument is always false here.
     */
    public void setTranslate(Point point,boolean isRun){
        if(!hasOpenCamera) return;
        if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_FORWARD) {
            cameraDisplayFilter.setTranslateValue(point,isRun,false);
        } else {
            videoDisplayFilter.setTranslateValue(point,isRun,false);
        }
        if(onCodeRunnableListener!=null){
            onCodeRunnableListener.onSetTranslate(point,isRun);
        }
        if(onLiveRunnableListener != null){
            onLiveRunnableListener.onSetTranslate(point,isRun);
        }
    }

    public void setScale(double scale){
    }

    /**
     * 交换相机和视频
     */
    public void swapDisplay() {
        // With the camera closed nothing is swapped and no listener is told.
        if(!hasOpenCamera) return;
        // Each branch gives each filter the other's CustomFilterInfo; the two branches differ only
        // in the names of their locals.
        if (cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_BACKWARD) {
            CustomFilterInfo cameraInfo = cameraDisplayFilter.getCustomFilterInfo();
            CustomFilterInfo videoInfo = videoDisplayFilter.getCustomFilterInfo();
            cameraDisplayFilter.setCustomFilterInfo(videoInfo);
            videoDisplayFilter.setCustomFilterInfo(cameraInfo);
        }else{
            CustomFilterInfo cameraInfo = videoDisplayFilter.getCustomFilterInfo();
            CustomFilterInfo videoInfo = cameraDisplayFilter.getCustomFilterInfo();
            cameraDisplayFilter.setCustomFilterInfo(cameraInfo);
            videoDisplayFilter.setCustomFilterInfo(videoInfo);
        }

        if (onCodeRunnableListener != null){
            onCodeRunnableListener.onSwapDisplay();
        }
        if(onLiveRunnableListener != null){
            onLiveRunnableListener.onSwapDisplay();
        }

        // forwardIsVideo is true when the video is the overlay, that is when the camera is at
        // LOCATION_BACKWARD.
        if(cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_FORWARD){
            Communication.getInstance().forwardIsVideo = false;
        }else{
            Communication.getInstance().forwardIsVideo = true;
        }
    }

    /**
     * Reads the full-screen setting on every call. Only the filter at LOCATION_FORWARD gets its
     * canvas rebuilt before the edge is clamped again.
     */
    public void formatFullScreen() {
        // The setting is read fresh on each call, and both filters get it before any canvas is
        // rebuilt.
        if(cameraDisplayFilter == null || videoDisplayFilter == null){
            Log.e(TAG, "formatFullScreen: cameraDisplayFilter = "+cameraDisplayFilter+" , videoDisplayFilter = "+videoDisplayFilter);
            return;
        }
        cameraDisplayFilter.setFullDevice(
                MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen);
        videoDisplayFilter.setFullDevice(
                MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen);

        // Uses the stored video size, which is 0x0 until videoSizeChange has run.
        if(cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_FORWARD){
            cameraDisplayFilter.initCanvas(videoWidth,videoHeight);
        }else{
            videoDisplayFilter.initCanvas(videoWidth,videoHeight);
        }

        // Does nothing while the camera is closed, but the listeners below are told in either
        // case.
        translateEdge();

        if (onCodeRunnableListener != null) {
            onCodeRunnableListener.onFormatFullScreen(
                    MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen,
                    videoWidth,videoHeight);
        }
        if (onLiveRunnableListener != null) {
            onLiveRunnableListener.onFormatFullScreen(
                    MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen,
                    videoWidth,videoHeight);
        }
    }

    /**
     * A repeated size returns early and notifies no one. The size reaches Communication before the
     * filter check, so it is published even when the filters are missing.
     */
    public void videoSizeChange(int width,int height){
        if(videoWidth == width && videoHeight == height) return;
        Log.w(TAG, "videoSizeChange: videoWidth = "+width+" , videoHeight = "+height );
        videoWidth = width;
        videoHeight = height;
        Communication.getInstance().videoWidth = videoWidth;
        Communication.getInstance().videoHeight = videoHeight;

        if(videoDisplayFilter == null || cameraDisplayFilter == null){
            Log.e(TAG, "videoSizeChange: videoDisplayFilter = "+videoDisplayFilter+" , cameraDisplayFilter = "+cameraDisplayFilter);
            return;
        }

        // Both filters learn the video size as the backward size, whichever of them is main.
        cameraDisplayFilter.setBackWardSize(videoWidth, videoHeight);
        videoDisplayFilter.setBackWardSize(videoWidth, videoHeight);

        // The main filter's display and canvas follow the video size. formatFullScreen runs in
        // between and can rebuild the overlay's canvas, so the overlay's canvas is set again
        // afterwards; translateEdge therefore runs twice on this path, once inside
        // formatFullScreen and once below.
        if(cameraDisplayFilter.getDisplayLocation() == DisplayConfig.LOCATION_FORWARD){
            videoDisplayFilter.initDisplay(videoWidth, videoHeight);
            videoDisplayFilter.initCanvas(videoWidth,videoHeight);
            formatFullScreen();
            cameraDisplayFilter.initCanvas(videoWidth,videoHeight);
        }else{
            cameraDisplayFilter.initDisplay(videoWidth, videoHeight);
            cameraDisplayFilter.initCanvas(videoWidth,videoHeight);
            formatFullScreen();
            videoDisplayFilter.initCanvas(videoWidth,videoHeight);
        }

        translateEdge();

        if (onCodeRunnableListener != null) {
            onCodeRunnableListener.onVideoSizeChange(
                    MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen,
                    videoWidth,videoHeight);
        }
        if (onLiveRunnableListener != null) {
            onLiveRunnableListener.onVideoSizeChange(
                    MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.openfullscreen,
                    videoWidth,videoHeight);
        }
    }

    /**
     * Receives the bitmap from onDrawFrame on the GL thread, at most once per setTakePicture(true,
     * ...) call.
     */
    public interface AddPointBitmp {
        void returnBitmap(Bitmap bitmap);
    }
}
