/*
 * Holds the app's on/off settings as public boolean flags, persisted by LiteOrm in the
 * TrackDelayModel table, plus a front sensor orientation offset. Fields are read and written
 * directly, with no accessors or checks.
 */
package com.brilevex.common.model.motioncamera.motioncameramodel;

import com.litesuits.orm.db.annotation.Table;
import com.brilevex.common.model.BaseModel;

@Table("TrackDelayModel")
public class SettingParameterModel extends BaseModel {


    private static final long serialVersionUID = 1234567891003L;
    public boolean isGridding;// 网格
    public boolean isGriddingAddDiagonal;//网格对角线
    public boolean orientationSwitch;// 横竖屏
    public boolean selfieSwitch;// 自拍
    public boolean lefthandSwitch;// 左右手
    public boolean yuntaipowerSwitch;// 云台息屏
    public boolean saveSDSwitch;
    public boolean openfullscreen;
    public boolean isTracking;
    /**
     * Defaults to false; toString leaves this flag out.
     */
    public boolean trackFromMobilePhone = false;//记录是否是从手机端进入

    /**
     * An instance field rather than static, so each object carries its own copy of 270.
     */
    public final int DEFAULT_FRONT_SENSOR_ORIENTATION = 270;
    /**
     * -1 is the initial value before any offset is stored.
     */
    public int front_sensor_orientation_offset = -1;

    public SettingParameterModel() {
    }


    @Override
    public String toString() {
        return "SettingParameterModel{" +
                "isGridding=" + isGridding +
                ",isGriddingAddDiagonal=" + isGriddingAddDiagonal +
                ",orientationSwitch=" + orientationSwitch +
                ",selfieSwitch=" + selfieSwitch +
                ",lefthandSwitch=" + lefthandSwitch +
                ",yuntaipowerSwitch=" + yuntaipowerSwitch +
                ",saveSDSwitch=" + saveSDSwitch +
                ",openfullscreen=" + openfullscreen +
                ",isTracking=" + isTracking +
                '}' + " " + super.toString();
    }
}
