/*
 * Gives the encoder classes a shared base: a dequeue timeout, track flags, a Context, and the
 * listener contracts. The listeners cover encoders reporting tracks and frames, a muxer reporting
 * its lifecycle, and a render thread reporting surface, camera and transform changes. MediaMuxData
 * carries one encoded buffer tagged with its track flag, and MediaInfo bundles the recording
 * settings.
 */
package com.brilevex.motioncamera.codeModel;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGLContext;

import com.brilevex.motioncamera.encoder.DisplayRotation;

public class CodeBase {

    /**
     * In microseconds, so output dequeues wait at most 10 ms.
     */
    protected  static final int TIMEOUT_US = 10000;

    /**
     * Tags that tell track-ready callbacks and MediaMuxData which stream they belong to; CodeAudio
     * always uses CODE_FLAG_AUDIO.
     */
    protected static final int CODE_FLAG_VIDEO = 1;
    protected static final int CODE_FLAG_AUDIO = 2;

    protected Context mContext;

    protected  boolean mRequestStop;


    public interface OnCodeVideoListener{
        void onVideoTrackReady(MediaFormat mediaFormat,int codeFlag);
        void onVideoFrame(MediaMuxData data);
        void onVideoEncodeStop(long currentTime);
    }

    /**
     * CodeAudio calls onAudioTrackReady once at the first output format change, onAudioFrame for
     * each delivered buffer, and onAudioEncodeStop from release with the accumulated duration in
     * microseconds.
     */
    public interface OnCodeAudioListener{
        void onAudioTrackReady(MediaFormat mediaFormat,int codeFlag);
        void onAudioFrame(MediaMuxData data);
        void onAudioEncodeStop(long currentTime);
    }

    public interface OnCodeMediaMuxListener{
        void onMediaMuxStart();
        void onMediaMuxError();
        void onMediaMuxCompleted();
    }

    public interface OnCodeRunnableListener{
        void onRenderSurfaceChange(int width, int height, float cameraScale);
        void onRenderSurfaceCreated(int[] textures);
        void onRenderSurfaceDestroy(boolean isReset);
        void onCameraChangeStatus(boolean status, int width, int height);//切換引擎狀態
        void onCameraDrawFrame(EGLContext eglContext, long timestamp);
        void onVideoSizeChange(boolean status, int width, int height);
        void onSwapDisplay();
        void onInitScale();
        void onSetScale(double data);
        void onInitDownOffset(Point downPoint);
        void onSetTranslate(Point point, boolean clearDown);
        void onSetCurrentPoint(float x, float y);
        void onChangeRotation(boolean isFront, int displayType,int degress,boolean flipH, boolean flipV);
        void onFormatFullScreen(boolean full, int screenWidth, int screenHeight);
        void onResetCameraRotation(DisplayRotation rotation);
    }


    /**
     * data may hold zero padding before bufferInfo.offset, so readers take size bytes starting at
     * that offset.
     */
    protected class MediaMuxData {
        int code_flag;
        byte[] data;
        MediaCodec.BufferInfo bufferInfo;

        public MediaMuxData(int flag, byte[] data, MediaCodec.BufferInfo bufferInfo){
            this.code_flag = flag;
            this.data = data;
            this.bufferInfo = bufferInfo;
        }
    }

    public static class MediaInfo{
        EGLContext mEglContext;
        String filePath;
        int width;
        int height;
        int bitRate;
        int frameRate;
        int frameInterval;
        int audioSampleRate;
        int audioSource;

        /**
         * audioSource comes before audioSampleRate in the parameters but after it among the
         * fields; both are ints, so swapping them at a call site still compiles.
         */
        public MediaInfo(EGLContext mEglContext, String filePath, int width, int height, int bitRate, int frameRate, int frameInterval, int audioSource, int audioSampleRate) {

            this.mEglContext = mEglContext;
            this.filePath = filePath;
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
            this.frameRate = frameRate;
            this.frameInterval = frameInterval;
            this.audioSource = audioSource;
            this.audioSampleRate = audioSampleRate;
        }
        /**
         * Lets the EGL context be replaced after construction.
         */
        public void setEglContext(EGLContext mEglContext){
            this.mEglContext = mEglContext;
        }
    }
}
