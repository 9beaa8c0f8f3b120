/*
 * Mutable holder for the parameters used to place a filter: a location code, a scale factor,
 * default horizontal and vertical scales, the preview surface size, the centre of the gray box and
 * a display size. Every field has a plain getter and setter with no checks. No field is linked to
 * another, so setting one never changes another.
 */
package com.brilevex.common.utils;

/**
 * 用于保存针对滤镜位置调整的参数
 */
public class CustomFilterInfo {
    private static final String TAG = CustomFilterInfo.class.getSimpleName();



    /**
     * Any int is accepted here and no range is enforced, so values outside the expected location
     * codes are stored exactly as given.
     */
    private int displayLocation;

    /**
     * A new instance holds 0 here, not 1, until setScaleValue is called, so readers must not
     * assume an identity scale.
     */
    private float scaleValue;//缩放倍数

    private float defaultScaleX;//默认水平方向的缩放比例

    private float defaultScaleY;//默认垂直方向的缩放比例

    /**
     * The preview and display sizes are floats that default to 0, and nothing keeps them positive.
     */
    private float previewWidth;//surface的宽度

    private float previewHeight;//surface的高度

    private float centerXFromDevice;//灰色框的中心点x坐标

    private float centerYFromDevice;//灰色框的中心点y坐标

    private float displayWidth;

    private float displayHeight;


    public int getDisplayLocation() {
        return displayLocation;
    }

    public void setDisplayLocation(int displayLocation) {
        this.displayLocation = displayLocation;
    }

    public float getScaleValue() {
        return scaleValue;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public float getDefaultScaleX() {
        return defaultScaleX;
    }

    public void setDefaultScaleX(float defaultScaleX) {
        this.defaultScaleX = defaultScaleX;
    }

    public float getDefaultScaleY() {
        return defaultScaleY;
    }

    public void setDefaultScaleY(float defaultScaleY) {
        this.defaultScaleY = defaultScaleY;
    }

    public float getPreviewWidth() {
        return previewWidth;
    }

    public void setPreviewWidth(float previewWidth) {
        this.previewWidth = previewWidth;
    }

    public float getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewHeight(float previewHeight) {
        this.previewHeight = previewHeight;
    }

    public float getCenterXFromDevice() {
        return centerXFromDevice;
    }

    public void setCenterXFromDevice(float centerXFromDevice) {
        this.centerXFromDevice = centerXFromDevice;
    }

    public float getCenterYFromDevice() {
        return centerYFromDevice;
    }

    public void setCenterYFromDevice(float centerYFromDevice) {
        this.centerYFromDevice = centerYFromDevice;
    }

    public float getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayWidth(float displayWidth) {
        this.displayWidth = displayWidth;
    }

    public float getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayHeight(float displayHeight) {
        this.displayHeight = displayHeight;
    }
}
