/*
 * Holds the exposure and focus values shared by video and photo modes as a LiteOrm-persisted
 * model. ISO, EV, SEC and WB each have a current value, an _Old copy and an auto flag; AF has no
 * auto flag, and zoomValue stands alone. All fields start at 0 or false.
 */
package com.brilevex.common.model.motioncamera.motioncameramodel;

import com.litesuits.orm.db.annotation.Table;
import com.brilevex.common.model.BaseModel;

@Table("VideoPictureCommonParameter")
public class VideoPictureCommonParameter extends BaseModel {

    private static final long serialVersionUID = 1234567891010L;
    public int ISO;//int
    /**
     * Kept beside ISO so a previous value can be held; the same pattern repeats for EV, SEC, WB
     * and AF.
     */
    public int ISO_Old;//int
    public boolean ISOIsAuto;

    public int EV;//int
    public int EV_Old;//int
    public boolean EVIsAuto;

    public int SEC;//int
    public int SEC_Old;//int
    public boolean SECIsAuto;

    public int WB;//int
    public int WB_Old;//int
    public boolean WBIsAuto;

    public int AF;//int
    public int AF_Old;//int

    public int zoomValue;

    @Override
    public String toString() {
        // Prints only the current values and flags; the _Old fields are left out.
        return "VideoPictureCommonParameter{" +
                ",ISO=" + ISO +
                ",ISOIsAuto=" + ISOIsAuto +
                ",EV=" + EV +
                ",EVIsAuto=" + EVIsAuto +
                ",SEC=" + SEC +
                ",SECIsAuto=" + SECIsAuto +
                ",WB=" + WB +
                ",WBIsAuto=" + WBIsAuto +
                ",AF=" + AF +
                ",zoomValue=" + zoomValue +
                '}' + " " + super.toString();
    }

}
