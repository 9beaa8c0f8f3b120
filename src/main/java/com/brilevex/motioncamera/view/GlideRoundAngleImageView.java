package com.brilevex.motioncamera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The album thumbnail that Glide loads into, clipped to rounded corners like
 * CustomRoundAngleImageView.
 */
public class GlideRoundAngleImageView extends CustomRoundAngleImageView {

    public GlideRoundAngleImageView(Context context) {
        this(context, null);
    }

    public GlideRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlideRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
