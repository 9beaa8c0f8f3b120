package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.brilevex.motioncamera.codeModel.CodeBase;
import com.brilevex.motioncamera.encoder.MotionRender;
import com.brilevex.motioncamera.encoder.OnRendererCallback;

/**
 * The GL view that shows MotionRender's picture. It draws only when asked: each new camera or
 * video frame on MotionRender's SurfaceTextures asks for one, as do requestFrame and the calls
 * that change the picture.
 */
public class MotionSurfaceView extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener {

    private MotionRender motionRender;

    public MotionSurfaceView(Context context) {
        this(context, null);
    }

    public MotionSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        motionRender = new MotionRender(this, context);
        setRenderer(motionRender);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public MotionRender getMotionRender() {
        return motionRender;
    }

    public void setCodeRunnableListener(CodeBase.OnCodeRunnableListener onCodeRunnableListener) {
        motionRender.setOnCodeRunnableListener(onCodeRunnableListener);
    }

    public void setLiveRunnableListener(CodeBase.OnCodeRunnableListener onLiveRunnableListener) {
        motionRender.setOnLiveRunnableListener(onLiveRunnableListener);
    }

    public void setCameraRenderCallback(OnRendererCallback onRendererCallback) {
        motionRender.setOnRendererCallback(onRendererCallback);
    }

    /**
     * The render thread's context, known once a frame has been drawn; the encoders share its
     * textures.
     */
    public EGLContext getEglContext() {
        return motionRender.getEglContext();
    }

    public void requestFrame() {
        requestRender();
    }

    public void changeCameraRotation(int degress, int cameraId) {
        motionRender.changeCameraRotation(degress, cameraId);
        requestRender();
    }

    /**
     * The next frame is drawn blank.
     */
    public void clearFrame() {
        motionRender.clearFrame();
        requestRender();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        motionRender.onSurfaceDestroy();
        super.surfaceDestroyed(holder);
    }
}
