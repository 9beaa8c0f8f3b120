package com.brilevex.common.utils;

import android.os.Environment;

/**
 * Local paths.
 */
public class UrlUtils {
    /** Where the background service keeps the camera firmware it fetched ahead of time. */
    public final static String FirmwareDriPath_tpm = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Vmate/firmware_tpm";
}
