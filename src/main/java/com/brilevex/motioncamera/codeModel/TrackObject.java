package com.brilevex.motioncamera.codeModel;

/**
 * A tracked box in frame pixels: x and y are its centre.
 */
public class TrackObject {
    public float x;
    public float y;
    public float width;
    public float height;

    @Override
    public String toString() {
        return "TrackObject{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "}";
    }
}
