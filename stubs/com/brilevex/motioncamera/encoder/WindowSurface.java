package com.brilevex.motioncamera.encoder;

import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * Small replacement for Grafika's WindowSurface helper, which is not served: an EGL window
 * surface on a Surface (here an encoder's input surface), drawn with an EglCore's context.
 */
public class WindowSurface {

    private EglCore mEglCore;
    private EGLSurface mEGLSurface;
    private Surface mSurface;
    private boolean mReleaseSurface;

    /**
     * @param releaseSurface whether releaseEglSurface also releases the Surface
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mSurface = surface;
        mReleaseSurface = releaseSurface;
        mEGLSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    /**
     * Sends the drawn frame to the Surface's consumer.
     */
    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }

    public void releaseEglSurface() {
        if (mEGLSurface != null) {
            mEglCore.releaseSurface(mEGLSurface);
            mEGLSurface = null;
        }
        if (mReleaseSurface && mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }
}
