/*
 * Holds the connected camera's state as a LiteOrm-persisted model: network SSID, following and
 * shooting mode codes, version text, video flag and a nested ParameterModel. Instances come only
 * from create(), and the mode getters replace null with their defaults, so callers never receive
 * null for them.
 */
package com.brilevex.common.model.motioncamera.motioncameramodel;

import com.litesuits.orm.db.annotation.Table;
import com.brilevex.common.model.BaseModel;

@Table("MotionCameraInfo")
public class MotionCameraInfo extends BaseModel {

    private static final long serialVersionUID = 1234567891005L;
    private String networkSSID = "";
    private String followingModel = "0";// 跟随模式
    /**
     * Copies the default "0" when the object is built; setFollowingModel never updates it, so
     * callers must keep it in step themselves.
     */
    public String returnSucceedFollowingModel = followingModel;
    private String shootingModel = "5";// 拍摄模式
    public String returnSucceedShootingModel = shootingModel;
    public String yuntaiCurrentVersion;
    public boolean isVideoModel = true;

    public ParameterModel parameterModel = new ParameterModel();

    /**
     * Private so instances come only from create().
     */
    private MotionCameraInfo() {
    }

    /**
     * Turns null into "" and strips every double quote, writing the result back, e.g. "\"Cam_01\""
     * becomes Cam_01.
     */
    public String getNetworkSSID() {
        if (networkSSID == null) {
            networkSSID = "";
        }
        networkSSID = networkSSID.replace("\"", "");
        return networkSSID;
    }

    public void setNetworkSSID(String networkSSID) {
        this.networkSSID = networkSSID;
    }

    public static MotionCameraInfo create() {
        return new MotionCameraInfo();
    }

    public String getFollowingModel() {
        // Restores the field initializer's default "0" when the field was set to null.
        if (followingModel == null) {
            followingModel = "0";
        }
        return followingModel;
    }

    public void setFollowingModel(String model) {
        this.followingModel = model;
    }

    public String getShootingModel() {
        // Restores the field initializer's default "5" when the field was set to null.
        if (shootingModel == null) {
            shootingModel = "5";
        }
        return shootingModel;
    }

    public void setShootingModel(String model) {
        this.shootingModel = model;
    }

    @Override
    public String toString() {
        return "MotionCameraInfo{" +
                "followingModel =" + followingModel +
                "parameterModel =" + parameterModel +
                "shootingModel =" + shootingModel +
                "returnSucceedShootingModel =" + returnSucceedShootingModel +
                "isVideoModel =" + isVideoModel +
                '}' + " " + super.toString();
    }
}
