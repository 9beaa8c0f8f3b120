// Small replacement for the OkSocket copy's class of that name: a ready-made frame, sent as is.
package com.brilevex.motioncamera.oksocket.core.iocore;

import com.brilevex.motioncamera.oksocket.core.iocore.interfaces.ISendable;

public class ByteSendData implements ISendable {
    private final byte[] data;

    public ByteSendData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] parse() {
        return data;
    }
}
