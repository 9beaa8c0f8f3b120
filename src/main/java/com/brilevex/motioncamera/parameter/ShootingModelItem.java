/*
 * Plain holder for one mode tile, filled through setters and read back through getters without
 * checks.
 */
package com.brilevex.motioncamera.parameter;

/**
 * One tile of the shooting-mode grid: its name, its mode code ("0"-"9") and its two images.
 */
public class ShootingModelItem {
    private int nameID;
    /**
     * A string code, so compare it with equals rather than ==.
     */
    private String shootingModel;
    /**
     * The item holds no selected flag, so the caller decides which of the two image IDs to show.
     */
    private int selectImageID;
    private int unSelectImageID;

    public int getNameID() {
        return nameID;
    }

    public void setNameID(int nameID) {
        this.nameID = nameID;
    }

    public String getShootingModel() {
        return shootingModel;
    }

    public void setShootingModel(String shootingModel) {
        this.shootingModel = shootingModel;
    }

    public int getSelectImageID() {
        return selectImageID;
    }

    public void setSelectImageID(int selectImageID) {
        this.selectImageID = selectImageID;
    }

    public int getUnSelectImageID() {
        return unSelectImageID;
    }

    public void setUnSelectImageID(int unSelectImageID) {
        this.unSelectImageID = unSelectImageID;
    }
}
