package com.brilevex.motioncamera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gimbal's battery icon: like the phone's, and greyed out empty while the gimbal's level is
 * not known (disconnected).
 */
public class YuntaiBatteryView extends PhoneBatteryView {

    public YuntaiBatteryView(Context context) {
        this(context, null);
    }

    public YuntaiBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YuntaiBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isDisconnect = true;
    }

    public void setDisconnectStaus() {
        isDisconnect = true;
        invalidate();
    }
}
