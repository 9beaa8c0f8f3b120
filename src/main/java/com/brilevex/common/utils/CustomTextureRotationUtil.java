package com.brilevex.common.utils;

/**
 * Texture coordinates for OpenGLUtils.CUBE with a rotation, flips and a centred crop. scaleX is
 * the fraction of the image cut off across the screen's width and scaleY across its height, half
 * on each side: 0.2 keeps the middle 80 %.
 */
public class CustomTextureRotationUtil {

    private static final float[] ROTATED_0   = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private static final float[] ROTATED_90  = {1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f};
    private static final float[] ROTATED_180 = {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
    private static final float[] ROTATED_270 = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};

    private float scaleX;
    private float scaleY;
    private float[] textureNoRotation = ROTATED_0.clone();

    /**
     * The upright coordinates with the crop given before the last formatScale().
     */
    public float[] getTEXTURE_NO_ROTATION() {
        return textureNoRotation;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void formatScale() {
        textureNoRotation = getRotation(Rotation.NORMAL, false, false);
    }

    /**
     * flipH mirrors the texture's s axis and flipV its t axis. At 90 and 270 degrees the texture's
     * t axis runs across the screen's width, so scaleX crops t there and scaleY crops s.
     */
    public float[] getRotation(Rotation rotation, boolean flipH, boolean flipV) {
        float[] base;
        switch (rotation) {
            case ROTATION_90:
                base = ROTATED_90;
                break;
            case ROTATION_180:
                base = ROTATED_180;
                break;
            case ROTATION_270:
                base = ROTATED_270;
                break;
            default:
                base = ROTATED_0;
                break;
        }
        boolean sideways = rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270;
        float cutS = sideways ? scaleY : scaleX;
        float cutT = sideways ? scaleX : scaleY;
        float[] result = new float[base.length];
        for (int i = 0; i < base.length; i += 2) {
            float s = flipH ? 1 - base[i] : base[i];
            float t = flipV ? 1 - base[i + 1] : base[i + 1];
            result[i] = cutS / 2 + s * (1 - cutS);
            result[i + 1] = cutT / 2 + t * (1 - cutT);
        }
        return result;
    }
}
