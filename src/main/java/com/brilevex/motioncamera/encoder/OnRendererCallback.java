package com.brilevex.motioncamera.encoder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * MotionRender's surface events, passed on after its own work.
 */
public interface OnRendererCallback {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onSurfaceDestroyed();

    void onDrawFrame(GL10 gl);

    void onFrameEncoder();
}
