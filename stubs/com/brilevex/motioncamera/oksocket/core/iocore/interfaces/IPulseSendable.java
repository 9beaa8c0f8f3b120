// Small replacement for the OkSocket library interface of that name: a heartbeat to send.
package com.brilevex.motioncamera.oksocket.core.iocore.interfaces;

public interface IPulseSendable extends ISendable {
}
