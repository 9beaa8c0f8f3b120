package com.brilevex.common.utils;

import java.text.SimpleDateFormat;

public class DateUtils {

    /** The current local date and time as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentDateString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
    }
}
