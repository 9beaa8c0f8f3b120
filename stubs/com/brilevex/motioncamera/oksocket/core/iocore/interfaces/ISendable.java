// Small replacement for the OkSocket library interface of that name: something that can be sent.
package com.brilevex.motioncamera.oksocket.core.iocore.interfaces;

public interface ISendable {
    /** The bytes written to the socket. */
    byte[] parse();
}
