package com.brilevex.motioncamera.encoder;

/**
 * Encoder settings holder. MotionRender keeps a field of this type but nothing sets or reads it;
 * the encoders take their settings from CodeBase.MediaInfo.
 */
public class EncodeConfig {
}
