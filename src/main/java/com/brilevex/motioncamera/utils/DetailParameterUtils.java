package com.brilevex.motioncamera.utils;

import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.model.motioncamera.motioncameramodel.VideoPictureCommonParameter;
import com.brilevex.motioncamera.communication.Communication;

/**
 * Sends the ISO / EV / shutter / white balance picked on the parameter page to the camera.
 * Like the mode parameters, the chosen index goes into the model first; the reply parser keeps it
 * on success and rolls it back to the _Old index on failure.
 */
public class DetailParameterUtils {

    public enum DetailParameterType {
        ISO, EV, SEC, WB
    }

    /**
     * @param index position in the picker's list (ISO, SEC and WB are auto at 0, EV at 40)
     * @param value the text sent to the camera for that position
     */
    public static void changeDetailParameter(DetailParameterType type, int index, String value) {
        VideoPictureCommonParameter parameter = MotioncameraAccount.getInstance().userInfo.parameterModel.videoPictureCommonParameter;
        switch (type) {
            case ISO:
                parameter.ISO = index;
                parameter.ISOIsAuto = index == 0;
                Communication.getInstance().SP_SET_ISO(value);
                break;
            case EV:
                parameter.EV = index;
                parameter.EVIsAuto = index == 40;
                Communication.getInstance().SP_SET_EV(value);
                break;
            case SEC:
                parameter.SEC = index;
                parameter.SECIsAuto = index == 0;
                Communication.getInstance().SP_SET_SHUTTER(value);
                break;
            case WB:
                parameter.WB = index;
                parameter.WBIsAuto = index == 0;
                Communication.getInstance().SP_SET_WB(value);
                break;
        }
    }
}
