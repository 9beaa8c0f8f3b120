// Small replacement for the OkSocket library class of that name: the reconnection manager that
// never reconnects. This replacement does no reconnecting of its own, so it is the only kind.
package com.brilevex.motioncamera.oksocket.client.sdk.client.connection;

public class NoneReconnect {
}
