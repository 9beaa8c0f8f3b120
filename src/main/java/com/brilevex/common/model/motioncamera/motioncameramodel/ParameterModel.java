package com.brilevex.common.model.motioncamera.motioncameramodel;

import com.litesuits.orm.db.annotation.Table;
import com.brilevex.common.model.BaseModel;

@Table("ParameterModel")
public class ParameterModel extends BaseModel {

    private static final long serialVersionUID = 1234567891002L;
    public SettingParameterModel settingParameterModel = new SettingParameterModel();
    public VideoPictureCommonParameter videoPictureCommonParameter = new VideoPictureCommonParameter();
    public VideoCommonParameterModel videoCommonParameterModel = new VideoCommonParameterModel();
    public PictureCommonParameterModel pictureCommonParameterModel = new PictureCommonParameterModel();

    @Override
    public String toString() {
        return "ParameterModel{" +
                "settingParameterModel=" + settingParameterModel +
                ",videoPictureCommonParameter=" + videoPictureCommonParameter +
                ",videoCommonParameterModel=" + videoCommonParameterModel +
                ",pictureCommonParameterModel=" + pictureCommonParameterModel +
                '}' + " " + super.toString();
    }
}
