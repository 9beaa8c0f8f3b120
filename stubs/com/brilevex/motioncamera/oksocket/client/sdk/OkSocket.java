// Small replacement for the OkSocket library class of that name: hands out one connection manager
// per address, and the same one again while its options hold the connection.
package com.brilevex.motioncamera.oksocket.client.sdk;

import com.brilevex.motioncamera.oksocket.client.impl.client.ConnectionManagerImpl;
import com.brilevex.motioncamera.oksocket.client.sdk.client.ConnectionInfo;
import com.brilevex.motioncamera.oksocket.client.sdk.client.connection.IConnectionManager;

import java.util.HashMap;
import java.util.Map;

public class OkSocket {
    private static final Map<String, IConnectionManager> holder = new HashMap<>();

    public static synchronized IConnectionManager open(ConnectionInfo connectInfo) {
        String key = connectInfo.getIp() + ":" + connectInfo.getPort();
        IConnectionManager manager = holder.get(key);
        if (manager == null) {
            manager = new ConnectionManagerImpl(connectInfo);
            holder.put(key, manager);
        }
        return manager;
    }

    /** Forgets a manager whose connection ended while not held. */
    public static synchronized void release(ConnectionInfo connectInfo, IConnectionManager manager) {
        holder.remove(connectInfo.getIp() + ":" + connectInfo.getPort(), manager);
    }
}
