// Small replacement for the OkSocket library interface of that name: one TCP connection.
package com.brilevex.motioncamera.oksocket.client.sdk.client.connection;

import com.brilevex.motioncamera.oksocket.client.sdk.client.OkSocketOptions;
import com.brilevex.motioncamera.oksocket.client.sdk.client.action.SocketActionAdapter;
import com.brilevex.motioncamera.oksocket.core.iocore.interfaces.ISendable;

public interface IConnectionManager {
    IConnectionManager option(OkSocketOptions okOptions);

    OkSocketOptions getOption();

    void registerReceiver(SocketActionAdapter socketResponseHandler);

    void unRegisterReceiver(SocketActionAdapter socketResponseHandler);

    boolean isConnect();

    /** Connects in the background; the receivers hear of success or failure. */
    void connect();

    void disconnect();

    /** Writes the sendable's parse() bytes; does nothing while not connected. */
    IConnectionManager send(ISendable sendable);
}
