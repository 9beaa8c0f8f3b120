/*
 * Callback contract that receives encoded AAC audio buffers with their codec metadata.
 */
package com.brilevex.motioncamera.myinterface;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface GetAudioData {
    void getAacData(ByteBuffer outBuffer, MediaCodec.BufferInfo bufferInfo);
}
