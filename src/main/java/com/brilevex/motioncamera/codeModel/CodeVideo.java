package com.brilevex.motioncamera.codeModel;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.myinterface.GetMediaData;

import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input surface: the caller draws into getInputSurface() with EGL
 * and calls codeVideoFrame after each frame to collect what the encoder has produced.
 */
public class CodeVideo extends CodeBase {
    private static final String TAG = "CodeVideo";
    private static final String VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Tries of TIMEOUT_US each to wait for the end of stream after it was signalled: about 1 s.
     */
    private static final int EOS_TRIES = 100;

    private GetMediaData getMediaData;
    private OnCodeVideoListener onCodeVideoListener;

    private MediaCodec encoder;
    private Surface inputSurface;
    private MediaCodec.BufferInfo bufferInfo;
    private ByteBuffer[] outputBufs;
    private boolean isVideoTrackReady;

    private boolean mRequestPause;
    private long pauseStartUs;
    private long pausedUs;
    private long firstFrameUs;
    private long lastFrameUs;

    public CodeVideo(Context context) {
        this.mContext = context;
    }

    public CodeVideo(Context context, GetMediaData getMediaData) {
        this.mContext = context;
        this.getMediaData = getMediaData;
    }

    /**
     * Sizes are rounded down to even numbers, as H.264 encoders need. The listener may be null
     * when the frames only go to the GetMediaData.
     */
    public void prepare(MediaInfo info, OnCodeVideoListener onCodeVideoListener) throws Exception {
        this.onCodeVideoListener = onCodeVideoListener;
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, info.width & ~1, info.height & ~1);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, info.bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, info.frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, info.frameInterval);
        Log.d(TAG, "prepare: " + format);

        encoder = MediaCodec.createEncoderByType(VIDEO_MIME);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be made between configure and start.
        inputSurface = encoder.createInputSurface();
        encoder.start();
        bufferInfo = new MediaCodec.BufferInfo();
        outputBufs = encoder.getOutputBuffers();

        isVideoTrackReady = false;
        mRequestPause = false;
        pausedUs = 0;
        firstFrameUs = -1;
        lastFrameUs = 0;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Frames are still encoded while paused but not delivered, and the paused time is taken off
     * later timestamps, so the recording has no gap.
     */
    public void pause() {
        if (!mRequestPause) {
            pauseStartUs = System.nanoTime() / 1000;
        }
        mRequestPause = true;
    }

    public void resume() {
        if (mRequestPause) {
            pausedUs += System.nanoTime() / 1000 - pauseStartUs;
        }
        mRequestPause = false;
    }

    /**
     * Hands on every encoded frame waiting in the encoder. With endOfStream it first ends the
     * input, waits for the encoder's last frame and then releases it.
     */
    public void codeVideoFrame(boolean endOfStream) {
        if (encoder == null) {
            return;
        }
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        int eosTries = 0;
        while (true) {
            int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++eosTries > EOS_TRIES) {
                    break;
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBufs = encoder.getOutputBuffers();
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer adds its track from this format before any frame is written.
                if (isVideoTrackReady) {
                    throw new IllegalStateException("output format changed twice");
                }
                isVideoTrackReady = true;
                MediaFormat format = encoder.getOutputFormat();
                if (onCodeVideoListener != null) {
                    onCodeVideoListener.onVideoTrackReady(format, CODE_FLAG_VIDEO);
                }
                ByteBuffer sps = format.getByteBuffer("csd-0");
                if (getMediaData != null && sps != null) {
                    getMediaData.onSurfaceSpsPps(sps, format.getByteBuffer("csd-1"));
                }
            } else if (outputBufferIndex >= 0) {
                // Codec config data already came with the output format.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0 && !mRequestPause) {
                    deliverFrame(outputBufs[outputBufferIndex]);
                }
                encoder.releaseOutputBuffer(outputBufferIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        if (endOfStream) {
            release();
        }
    }

    /**
     * Timestamps start at 0 with the first frame, like the audio encoder's.
     */
    private void deliverFrame(ByteBuffer buf) {
        long timeUs = bufferInfo.presentationTimeUs - pausedUs;
        if (firstFrameUs < 0) {
            firstFrameUs = timeUs;
        }
        timeUs = Math.max(timeUs - firstFrameUs, lastFrameUs);
        lastFrameUs = timeUs;

        buf.position(bufferInfo.offset);
        buf.limit(bufferInfo.offset + bufferInfo.size);
        byte[] data = new byte[bufferInfo.size];
        buf.get(data);
        if (onCodeVideoListener != null) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, bufferInfo.size, timeUs, bufferInfo.flags);
            onCodeVideoListener.onVideoFrame(new MediaMuxData(CODE_FLAG_VIDEO, data, info));
        }
        if (getMediaData != null) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, bufferInfo.size, timeUs, bufferInfo.flags);
            getMediaData.getSurfaceVideoData(ByteBuffer.wrap(data), info);
        }
    }

    private void release() {
        if (onCodeVideoListener != null) {
            onCodeVideoListener.onVideoEncodeStop(lastFrameUs);
        }
        try {
            encoder.stop();
        } catch (Exception e) {
            Log.e(TAG, "video encoder stop: " + e.getMessage());
        }
        encoder.release();
        encoder = null;
    }
}
