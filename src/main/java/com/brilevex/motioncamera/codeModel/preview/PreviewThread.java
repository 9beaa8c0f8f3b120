package com.brilevex.motioncamera.codeModel.preview;

import android.graphics.Point;
import android.opengl.EGLContext;
import android.opengl.GLES20;

import com.brilevex.common.filter.CustomFilter;
import com.brilevex.common.utils.CustomFilterInfo;
import com.brilevex.common.utils.DisplayConfig;
import com.brilevex.common.utils.Log;
import com.brilevex.common.utils.OpenGLUtils;
import com.brilevex.motioncamera.encoder.DisplayRotation;

import java.nio.IntBuffer;

/**
 * A small copy of the screen for pixel reading. It keeps its own camera and video filters, fed
 * the same events as the screen's, and on each render-thread frame (while started) draws them
 * into a framebuffer frameScale times the render surface and reads the pixels back: whole frames,
 * top row first, for tracking and the pixel reader, and time-lapse frames that keep the black
 * bars only with addBlackFrame. All GL work runs on the render thread, in the context that was
 * current at startPreview.
 */
public class PreviewThread {
    private static final String TAG = "PreviewThread";

    public interface OnPixelReaderListener {
        void onPixelReader(IntBuffer buffer, int width, int height);
    }

    public interface OnTimeLapseListener {
        void onPixelReader(IntBuffer buffer, int width, int height);
    }

    public interface onTrackListener {
        void onTrackFrame(IntBuffer buffer, int width, int height);
    }

    private final CustomFilter cameraDisplayFilter;
    private final CustomFilter videoDisplayFilter;
    private boolean hasOpenCamera;
    private int surfaceWidth;
    private int surfaceHeight;

    private volatile float frameScale = 1;
    private volatile boolean addBlackFrame = true;
    private volatile OnPixelReaderListener onPixelReaderListener;
    private volatile OnTimeLapseListener onTimeLapseListener;
    private volatile onTrackListener onTrackListener;

    private int[] frameBuffer;
    private int[] frameTexture;
    private int frameWidth;
    private int frameHeight;
    private IntBuffer readBuffer;
    private int[] framePixels;

    public PreviewThread() {
        cameraDisplayFilter = new CustomFilter(DisplayConfig.LOCATION_FORWARD);
        videoDisplayFilter = new CustomFilter(DisplayConfig.LOCATION_BACKWARD);
    }

    public void initFilter(int[] textureIds) {
        if (textureIds == null) {
            Log.e(TAG, "initFilter: textureIds = null");
            return;
        }
        cameraDisplayFilter.setTextureId(textureIds[0], false);
        videoDisplayFilter.setTextureId(textureIds[1], false);
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        cameraDisplayFilter.onOutputSizeChanged(width, height);
        videoDisplayFilter.onOutputSizeChanged(width, height);
    }

    public void releaseDisplayFilter() {
        cameraDisplayFilter.destroy();
        videoDisplayFilter.destroy();
    }

    public void cameraChangeStatus(boolean isOpen, int width, int height) {
        hasOpenCamera = isOpen;
        if (isOpen) {
            cameraDisplayFilter.initDisplay(width, height);
            cameraDisplayFilter.setForWardSize(width, height);
            videoDisplayFilter.setForWardSize(width, height);
        }
    }

    public void initDownOffset(int type, Point point) {
        filterAt(type).initDownOffset(point);
    }

    public void setCurrentPoint(float x, float y) {
        filterAt(DisplayConfig.LOCATION_FORWARD).setCenterFromDevice(x, y);
    }

    public void setTranslate(int type, Point point, boolean isFrame) {
        filterAt(type).setTranslateValue(point, isFrame, false);
    }

    public void setCameraRotation(DisplayRotation displayRotation) {
        changeDisplayRotation(displayRotation.isFront(), displayRotation.getDisplayType(), displayRotation.getDegress(),
                displayRotation.isFlipH(), displayRotation.isFlipV());
    }

    /**
     * Rotates the filter of the given display type; only the camera filter's rounded window gets
     * the flips.
     */
    public void changeDisplayRotation(boolean isFront, int displayType, int degress, boolean flipH, boolean flipV) {
        if (cameraDisplayFilter.getDisplayType() == displayType) {
            cameraDisplayFilter.changedRotation(degress, flipH, flipV);
        } else {
            videoDisplayFilter.changedRotation(degress, flipH, flipV);
        }
        cameraDisplayFilter.initRoundBuffer(isFront, degress, flipH, flipV);
        videoDisplayFilter.initRoundBuffer(isFront, degress, false, false);
    }

    /**
     * The two filters trade places. Ignored until the camera is open.
     */
    public void swapDisplay() {
        if (!hasOpenCamera) {
            return;
        }
        CustomFilterInfo cameraInfo = cameraDisplayFilter.getCustomFilterInfo();
        CustomFilterInfo videoInfo = videoDisplayFilter.getCustomFilterInfo();
        cameraDisplayFilter.setCustomFilterInfo(videoInfo);
        videoDisplayFilter.setCustomFilterInfo(cameraInfo);
    }

    public void formatFullScreen(boolean fullScreen, int width, int height) {
        cameraDisplayFilter.setFullDevice(fullScreen);
        videoDisplayFilter.setFullDevice(fullScreen);
        filterAt(DisplayConfig.LOCATION_FORWARD).initCanvas(width, height);
    }

    public void videoSizeChange(boolean isFullDevice, int width, int height) {
        cameraDisplayFilter.setBackWardSize(width, height);
        videoDisplayFilter.setBackWardSize(width, height);
        CustomFilter main = filterAt(DisplayConfig.LOCATION_BACKWARD);
        main.initDisplay(width, height);
        main.initCanvas(width, height);
        formatFullScreen(isFullDevice, width, height);
        filterAt(DisplayConfig.LOCATION_FORWARD).initCanvas(width, height);
    }

    public void setOnPixelReaderListener(OnPixelReaderListener onPixelReaderListener) {
        this.onPixelReaderListener = onPixelReaderListener;
    }

    public void setOnTimeLapseListener(OnTimeLapseListener onTimeLapseListener) {
        this.onTimeLapseListener = onTimeLapseListener;
    }

    public void setOnTrackListener(onTrackListener onTrackListener) {
        this.onTrackListener = onTrackListener;
    }

    /**
     * Size of the read frames against the render surface; a change takes effect on the next frame.
     */
    public void setFrameScale(float frameScale) {
        this.frameScale = frameScale;
    }

    public float getFrameScale() {
        return frameScale;
    }

    /**
     * Whether time-lapse frames keep the black bars around the main picture (true) or hold the
     * main picture alone (false). Tracking frames always cover the whole surface, so their
     * coordinates are the screen's.
     */
    public void setAddBlackFrame(boolean addBlackFrame) {
        this.addBlackFrame = addBlackFrame;
    }

    /**
     * False while both tracking and time lapse use the frames, so that stopping one leaves them
     * running for the other.
     */
    public boolean canClose() {
        return onTrackListener == null || onTimeLapseListener == null;
    }

    /**
     * Makes the framebuffer in the render context (the given one, current on this thread).
     * Returns 0 when ready, -1 while the surface size is unknown.
     */
    public int startPreview(EGLContext eglContext, int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG, "startPreview: width = " + width + " , height = " + height + " , eglContext = " + eglContext);
            return -1;
        }
        surfaceWidth = width;
        surfaceHeight = height;
        createFrame();
        return 0;
    }

    public void framePreview() {
        if (frameBuffer == null) {
            return;
        }
        if (frameWidth != scaled(surfaceWidth) || frameHeight != scaled(surfaceHeight)) {
            deleteFrame();
            createFrame();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The main (LOCATION_BACKWARD) filter first, the overlay over it, as on the screen.
        CustomFilter main = filterAt(DisplayConfig.LOCATION_BACKWARD);
        CustomFilter overlay = filterAt(DisplayConfig.LOCATION_FORWARD);
        if (!main.isErrorFromSize() && (main == videoDisplayFilter || hasOpenCamera)) {
            main.draw(false);
        }
        if (!overlay.isErrorFromSize() && (overlay == videoDisplayFilter || hasOpenCamera)) {
            overlay.draw(false);
        }
        readBuffer.position(0);
        GLES20.glReadPixels(0, 0, frameWidth, frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, readBuffer);
        OpenGLUtils.checkGlError("framePreview glReadPixels");
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

        // GL rows run bottom up; bitmaps want the top row first.
        int[] read = readBuffer.array();
        for (int row = 0; row < frameHeight; row++) {
            System.arraycopy(read, (frameHeight - 1 - row) * frameWidth, framePixels, row * frameWidth, frameWidth);
        }
        onTrackListener trackListener = onTrackListener;
        if (trackListener != null) {
            trackListener.onTrackFrame(IntBuffer.wrap(framePixels), frameWidth, frameHeight);
        }
        OnPixelReaderListener pixelReaderListener = onPixelReaderListener;
        if (pixelReaderListener != null) {
            pixelReaderListener.onPixelReader(IntBuffer.wrap(framePixels), frameWidth, frameHeight);
        }
        OnTimeLapseListener timeLapseListener = onTimeLapseListener;
        if (timeLapseListener != null) {
            int width = Math.min(Math.round(main.getDisplayWidth() * frameScale), frameWidth);
            int height = Math.min(Math.round(main.getDisplayHeight() * frameScale), frameHeight);
            if (addBlackFrame || width <= 0 || height <= 0) {
                timeLapseListener.onPixelReader(IntBuffer.wrap(framePixels), frameWidth, frameHeight);
            } else {
                // The main picture is centred, as MotionRender's capture reads it.
                int[] picture = new int[width * height];
                int left = (frameWidth - width) / 2;
                int top = (frameHeight - height) / 2;
                for (int row = 0; row < height; row++) {
                    System.arraycopy(framePixels, (top + row) * frameWidth + left, picture, row * width, width);
                }
                timeLapseListener.onPixelReader(IntBuffer.wrap(picture), width, height);
            }
        }
    }

    public void stopPreview() {
        deleteFrame();
    }

    private CustomFilter filterAt(int displayLocation) {
        return cameraDisplayFilter.getDisplayLocation() == displayLocation ? cameraDisplayFilter : videoDisplayFilter;
    }

    private int scaled(float size) {
        return Math.max(1, Math.round(size * frameScale));
    }

    private void createFrame() {
        frameWidth = scaled(surfaceWidth);
        frameHeight = scaled(surfaceHeight);
        frameTexture = new int[1];
        frameBuffer = new int[1];
        GLES20.glGenTextures(1, frameTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameWidth, frameHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                frameTexture[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        OpenGLUtils.checkGlError("createFrame");
        readBuffer = IntBuffer.allocate(frameWidth * frameHeight);
        framePixels = new int[frameWidth * frameHeight];
        Log.d(TAG, "createFrame: " + frameWidth + "x" + frameHeight);
    }

    private void deleteFrame() {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, frameTexture, 0);
            frameBuffer = null;
            frameTexture = null;
        }
    }
}
