/*
 * Wraps a single bitmap that is set once in the constructor and only read afterwards through
 * getOriginalBitmap.
 */
package com.brilevex.motioncamera.adapter;

import android.graphics.Bitmap;

public class DisplayBitmap {
    // DisplayBitmap的原始图
    private Bitmap originalBitmap;

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }
    public DisplayBitmap(Bitmap original) {
        this.originalBitmap = original;
    }
}
