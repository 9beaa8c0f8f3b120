/*
 * Mutable record of a display's current position, its scale factor and its last touch point, with
 * constants for two display kinds and two location codes. It has no logic beyond its accessors and
 * a toString used for logging.
 */
package com.brilevex.common.utils;

import android.graphics.Point;

/**
 * 针对显示的配置
 */
public class DisplayConfig {

    /**
     * The display kinds start at 2 and the location codes at 0, so the two groups of constants
     * never share a value.
     */
    public static final int DISPLAY_CAMERA = 2;
    public static final int DISPLAY_VIDEO = 3;

    public static final int LOCATION_BACKWARD = 0;
    public static final int LOCATION_FORWARD = 1;

    private float currentX;

    private float currentY;

    private float scaleValue;//缩放倍数

    /**
     * The setter keeps the caller's Point object itself, so later changes made to that Point show
     * up here as well.
     */
    private Point lastMotionPoint;

    public DisplayConfig() {

    }

    public float getCurrentX() {
        return currentX;
    }

    public void setCurrentX(float currentX) {
        this.currentX = currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    public void setCurrentY(float currentY) {
        this.currentY = currentY;
    }

    public float getScaleValue() {
        return scaleValue;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public Point getLastMotionPoint() {
        return lastMotionPoint;
    }

    public void setLastMotionPoint(Point lastMotionPoint) {
        this.lastMotionPoint = lastMotionPoint;
    }

    @Override
    public String toString() {
        return "DisplayConfig{" +
                "currentX=" + currentX +
                ", currentY=" + currentY +
                ", scaleValue=" + scaleValue +
                ", lastMotionPoint=" + lastMotionPoint +
                '}';
    }
}
