/*
 * Callback contract for video encoder output: a start-error signal, the SPS and PPS buffers, and
 * encoded frame buffers with their codec metadata.
 */
package com.brilevex.motioncamera.myinterface;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface GetMediaData {
    void startSurfaceCodeError();

    void onSurfaceSpsPps(ByteBuffer sps, ByteBuffer pps);

    void getSurfaceVideoData(ByteBuffer outBuffer, MediaCodec.BufferInfo bufferInfo);
}
