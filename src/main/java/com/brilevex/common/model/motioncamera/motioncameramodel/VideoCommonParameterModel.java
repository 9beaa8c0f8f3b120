package com.brilevex.common.model.motioncamera.motioncameramodel;

import com.litesuits.orm.db.annotation.Table;
import com.brilevex.common.model.BaseModel;

/**
 * Video settings, each an index into its list in ParameterListUtils; an _old twin keeps the value
 * the camera last confirmed, to fall back on when a change is refused.
 */
@Table("VideoCommonParameterModel")
public class VideoCommonParameterModel extends BaseModel {

    private static final long serialVersionUID = 1234567891008L;
    public int videoResolution;// Res
    public int videoResolution_old;
    public int videoFps;// Fps
    public int videoFps_old;
    public int videoFormat;// Fmt
    public int videoFormat_old;
    public int slowFPS;// SlowType
    public int slowFPS_old;
    public int timeInterval;// Interval
    public int pictureCount;// Num
    public int screenBright;// 0 screen on, 1 screen off (local)
    public int trackIndex;

    @Override
    public String toString() {
        return "VideoCommonParameterModel{" +
                "videoResolution=" + videoResolution +
                ",videoFps=" + videoFps +
                ",videoFormat=" + videoFormat +
                ",slowFPS=" + slowFPS +
                ",timeInterval=" + timeInterval +
                ",pictureCount=" + pictureCount +
                ",screenBright=" + screenBright +
                ",trackIndex=" + trackIndex +
                '}' + " " + super.toString();
    }
}
