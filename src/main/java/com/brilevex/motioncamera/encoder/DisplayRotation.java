package com.brilevex.motioncamera.encoder;

/**
 * The camera layer's rotation as MotionRender last set it, handed on to the encoders and the
 * preview copy so they draw the camera the same way.
 */
public class DisplayRotation {

    private final boolean isFront;
    private final int degress;
    private final int displayLocation;
    private final int displayType;
    private final boolean flipH;
    private final boolean flipV;

    public DisplayRotation(boolean isFront, int degress, int displayLocation, int displayType, boolean flipH, boolean flipV) {
        this.isFront = isFront;
        this.degress = degress;
        this.displayLocation = displayLocation;
        this.displayType = displayType;
        this.flipH = flipH;
        this.flipV = flipV;
    }

    public boolean isFront() {
        return isFront;
    }

    public int getDegress() {
        return degress;
    }

    public int getDisplayType() {
        return displayType;
    }

    public boolean isFlipH() {
        return flipH;
    }

    public boolean isFlipV() {
        return flipV;
    }

    @Override
    public String toString() {
        return "DisplayRotation{isFront=" + isFront + ", degress=" + degress + ", displayLocation=" + displayLocation
                + ", displayType=" + displayType + ", flipH=" + flipH + ", flipV=" + flipV + "}";
    }
}
