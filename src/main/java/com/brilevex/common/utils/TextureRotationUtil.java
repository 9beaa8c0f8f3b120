package com.brilevex.common.utils;

/**
 * Texture coordinates that match OpenGLUtils.CUBE vertex for vertex.
 */
public class TextureRotationUtil {

    /**
     * Upright image: the bottom-left vertex samples (0, 1) and the top-right one (1, 0).
     */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
}
