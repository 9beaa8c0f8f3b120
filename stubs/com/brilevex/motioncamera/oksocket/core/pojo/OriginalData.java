// Small replacement for the OkSocket library class of that name: the bytes one read brought in.
// This replacement has no header protocol, so everything read is the body.
package com.brilevex.motioncamera.oksocket.core.pojo;

public class OriginalData {
    private final byte[] bodyBytes;

    public OriginalData(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }
}
