package com.brilevex.common.utils;

import java.io.File;

public class FileUtil {

    /** Deletes everything inside the folder; the folder itself stays. */
    public static void deleteAllFiles(File root) {
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteAllFiles(file);
            }
            file.delete();
        }
    }
}
