package com.brilevex.common.model.motioncamera.motioncameramodel;

import com.litesuits.orm.db.annotation.Table;
import com.brilevex.common.model.BaseModel;

/**
 * Photo settings, each an index into its list in ParameterListUtils; an _old twin keeps the value
 * the camera last confirmed, to fall back on when a change is refused.
 */
@Table("PictureCommonParameterModel")
public class PictureCommonParameterModel extends BaseModel {

    private static final long serialVersionUID = 1234567891009L;
    public int pictureFormat;// Fmt
    public int pictureFormat_old;
    public int picture;// Scale
    public int picture_old;
    public int angle;// Pano
    public int angle_old;
    public int strength;// Light
    public int strength_old;
    public int time;// Night
    public int time_old;
    public int LightFieldPictureCount;// Mulit
    public int LightFieldPictureCount_old;

    @Override
    public String toString() {
        return "PictureCommonParameterModel{" +
                "pictureFormat=" + pictureFormat +
                ",picture=" + picture +
                ",angle=" + angle +
                ",strength=" + strength +
                ",time=" + time +
                ",LightFieldPictureCount=" + LightFieldPictureCount +
                '}' + " " + super.toString();
    }
}
