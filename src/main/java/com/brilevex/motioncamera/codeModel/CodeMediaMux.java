/*
 * Merges the frames of one video and one audio encoder into a single MP4 through MediaMuxer, with
 * every change to its state taken under muxLock. prepare resets all counters and opens the muxer;
 * getVideoListener and getAudioListener each count their track once, and that count decides how
 * many track formats must arrive before the muxer starts. Frames that come before the start are
 * queued and written in arrival order as soon as the last format is added. Each encoder's stop
 * bumps a counter, and when all counted tracks have stopped the muxer is stopped, released and the
 * listener told whether the file completed.
 */
package com.brilevex.motioncamera.codeModel;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.brilevex.common.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the encoders' frames into an MP4 file. Each listener handed out stands for one track:
 * the muxer starts once every such track has reported its format, keeps the frames that come
 * before that, and finishes the file once every track's encoder has stopped.
 */
public class CodeMediaMux extends CodeBase {
    private static final String TAG = "CodeMediaMux";

    /**
     * Guards the muxer, the counters and the queue, since the listeners, setPause and prepare all
     * change them.
     */
    private final Object muxLock = new Object();
    private MediaMuxer mediaMuxer;
    private String currentPath;
    private OnCodeMediaMuxListener onCodeMediaMuxListener;

    /**
     * Number of listeners handed out since prepare, so at most 2.
     */
    private int trackCount;
    private int readyTracks;
    private int stoppedTracks;
    /**
     * Muxer track indices, -1 until that track's format has been added.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private boolean videoListenerGiven;
    private boolean audioListenerGiven;
    /**
     * True once the muxer has started; frames before then go to pendingFrames.
     */
    private boolean started;
    private boolean isPause;
    private final List<MediaMuxData> pendingFrames = new ArrayList<>();

    public CodeMediaMux(Context context) {
        this.mContext = context;
    }

    /**
     * Without isStartMediaMux no file is made and the frames are dropped.
     */
    public void prepare(String path, boolean isStartMediaMux, OnCodeMediaMuxListener onCodeMediaMuxListener) throws IOException {
        synchronized (muxLock) {
            this.currentPath = path;
            this.onCodeMediaMuxListener = onCodeMediaMuxListener;
            trackCount = 0;
            readyTracks = 0;
            stoppedTracks = 0;
            videoTrackIndex = -1;
            audioTrackIndex = -1;
            videoListenerGiven = false;
            audioListenerGiven = false;
            started = false;
            isPause = false;
            pendingFrames.clear();
            // With no muxer, addTrack and addFrame return at once and trackStopped only counts, so
            // the owner's listener is never called.
            mediaMuxer = isStartMediaMux ? new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4) : null;
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public OnCodeVideoListener getVideoListener() {
        synchronized (muxLock) {
            // Asking twice for the same listener does not count it twice: two video requests and
            // one audio request still give trackCount 2.
            if (!videoListenerGiven) {
                videoListenerGiven = true;
                trackCount++;
            }
        }
        return videoListener;
    }

    public OnCodeAudioListener getAudioListener() {
        synchronized (muxLock) {
            if (!audioListenerGiven) {
                audioListenerGiven = true;
                trackCount++;
            }
        }
        return audioListener;
    }

    /**
     * Frames that arrive while paused are dropped.
     */
    public void setPause(boolean isPause) {
        synchronized (muxLock) {
            this.isPause = isPause;
        }
    }

    private void addTrack(MediaFormat mediaFormat, int codeFlag) {
        synchronized (muxLock) {
            if (mediaMuxer == null) {
                return;
            }
            int index = mediaMuxer.addTrack(mediaFormat);
            if (codeFlag == CODE_FLAG_VIDEO) {
                videoTrackIndex = index;
            } else {
                audioTrackIndex = index;
            }
            readyTracks++;
            Log.d(TAG, "addTrack: flag = " + codeFlag + " , " + readyTracks + "/" + trackCount);
            // With trackCount 2 the first format returns here; the second one starts the muxer.
            if (readyTracks < trackCount) {
                return;
            }
            // MediaMuxer takes no track after start, so every counted track must have been added
            // by this point.
            mediaMuxer.start();
            started = true;
            if (onCodeMediaMuxListener != null) {
                onCodeMediaMuxListener.onMediaMuxStart();
            }
            // Queued video and audio frames are written in the order they arrived, still under the
            // lock.
            for (MediaMuxData data : pendingFrames) {
                writeFrame(data);
            }
            pendingFrames.clear();
        }
    }

    private void addFrame(MediaMuxData data) {
        synchronized (muxLock) {
            // Frames that arrive while paused are neither written nor queued.
            if (mediaMuxer == null || isPause) {
                return;
            }
            if (started) {
                writeFrame(data);
            } else {
                pendingFrames.add(data);
            }
        }
    }

    private void writeFrame(MediaMuxData data) {
        // Codec config data is already in the track's format.
        if ((data.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        // Any flag other than the video flag is written to the audio track.
        int track = data.code_flag == CODE_FLAG_VIDEO ? videoTrackIndex : audioTrackIndex;
        mediaMuxer.writeSampleData(track, ByteBuffer.wrap(data.data), data.bufferInfo);
    }

    private void trackStopped() {
        synchronized (muxLock) {
            // Stops are counted even without a muxer.
            stoppedTracks++;
            if (mediaMuxer == null || stoppedTracks < trackCount) {
                return;
            }
            // completed is true only if the muxer had started and stop threw nothing; a recording
            // where not every format arrived ends in onMediaMuxError.
            boolean completed = false;
            try {
                if (started) {
                    mediaMuxer.stop();
                    completed = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "stop: " + e.getMessage());
            }
            // The muxer is released and cleared either way, so later frames and formats are
            // ignored until the next prepare.
            mediaMuxer.release();
            mediaMuxer = null;
            if (onCodeMediaMuxListener != null) {
                if (completed) {
                    onCodeMediaMuxListener.onMediaMuxCompleted();
                } else {
                    onCodeMediaMuxListener.onMediaMuxError();
                }
            }
        }
    }

    /**
     * Both listeners feed the same locked methods; codeFlag from the encoder chooses the track
     * index that is filled.
     */
    private final OnCodeVideoListener videoListener = new OnCodeVideoListener() {
        @Override
        public void onVideoTrackReady(MediaFormat mediaFormat, int codeFlag) {
            addTrack(mediaFormat, codeFlag);
        }

        @Override
        public void onVideoFrame(MediaMuxData data) {
            addFrame(data);
        }

        @Override
        public void onVideoEncodeStop(long currentTime) {
            // The stop time is only logged; the muxer does not use it.
            Log.d(TAG, "onVideoEncodeStop: " + currentTime);
            trackStopped();
        }
    };

    private final OnCodeAudioListener audioListener = new OnCodeAudioListener() {
        @Override
        public void onAudioTrackReady(MediaFormat mediaFormat, int codeFlag) {
            addTrack(mediaFormat, codeFlag);
        }

        @Override
        public void onAudioFrame(MediaMuxData data) {
            addFrame(data);
        }

        @Override
        public void onAudioEncodeStop(long currentTime) {
            Log.d(TAG, "onAudioEncodeStop: " + currentTime);
            trackStopped();
        }
    };
}
