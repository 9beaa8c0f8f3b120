// Small replacement for the OkSocket library class of that name: the empty-string check.
package com.brilevex.motioncamera.oksocket.common.interfaces.utils;

public class TextUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
