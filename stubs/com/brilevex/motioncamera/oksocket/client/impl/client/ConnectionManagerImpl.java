// Small replacement for the OkSocket library class of that name: an IConnectionManager over
// java.net.Socket. connect() opens the socket on a thread; a reader thread hands whatever arrives
// to the receivers as OriginalData; send() writes on the caller's thread. It never reconnects.
package com.brilevex.motioncamera.oksocket.client.impl.client;

import com.brilevex.motioncamera.oksocket.client.impl.client.action.ActionDispatcher;
import com.brilevex.motioncamera.oksocket.client.sdk.OkSocket;
import com.brilevex.motioncamera.oksocket.client.sdk.client.ConnectionInfo;
import com.brilevex.motioncamera.oksocket.client.sdk.client.OkSocketOptions;
import com.brilevex.motioncamera.oksocket.client.sdk.client.action.SocketActionAdapter;
import com.brilevex.motioncamera.oksocket.client.sdk.client.connection.IConnectionManager;
import com.brilevex.motioncamera.oksocket.core.iocore.interfaces.ISendable;
import com.brilevex.motioncamera.oksocket.core.pojo.OriginalData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class ConnectionManagerImpl implements IConnectionManager {
    private final ConnectionInfo info;
    private final ActionDispatcher dispatcher;
    private volatile OkSocketOptions options = new OkSocketOptions.Builder().build();
    private final Object writeLock = new Object();
    private volatile Socket socket;
    private boolean connecting;

    public ConnectionManagerImpl(ConnectionInfo info) {
        this.info = info;
        this.dispatcher = new ActionDispatcher(info);
    }

    @Override
    public IConnectionManager option(OkSocketOptions okOptions) {
        if (okOptions != null) {
            options = okOptions;
        }
        return this;
    }

    @Override
    public OkSocketOptions getOption() {
        return options;
    }

    @Override
    public void registerReceiver(SocketActionAdapter socketResponseHandler) {
        dispatcher.register(socketResponseHandler);
    }

    @Override
    public void unRegisterReceiver(SocketActionAdapter socketResponseHandler) {
        dispatcher.unRegister(socketResponseHandler);
    }

    @Override
    public boolean isConnect() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    @Override
    public synchronized void connect() {
        if (connecting || isConnect()) {
            return;
        }
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(info.getIp(), info.getPort()),
                            options.getConnectTimeoutSecond() * 1000);
                } catch (IOException e) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                    connectEnded(null);
                    dispatcher.dispatch(ActionDispatcher.ACTION_CONNECTION_FAILED, e, options);
                    return;
                }
                connectEnded(s);
                dispatcher.dispatch(ActionDispatcher.ACTION_CONNECTION_SUCCESS, null, options);
                read(s);
            }
        }, "OkSocket-connect").start();
    }

    private synchronized void connectEnded(Socket s) {
        connecting = false;
        socket = s;
    }

    /** Runs until the socket ends; an end that disconnect() did not cause is reported. */
    private void read(Socket s) {
        Exception cause = null;
        try {
            InputStream in = s.getInputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                dispatcher.dispatch(ActionDispatcher.ACTION_READ_RESPONSE,
                        new OriginalData(Arrays.copyOf(buffer, len)), options);
            }
            cause = new IOException("connection closed by " + info.getIp() + ":" + info.getPort());
        } catch (IOException e) {
            cause = e;
        }
        if (closeSocket(s)) {
            dispatcher.dispatch(ActionDispatcher.ACTION_DISCONNECTION, cause, options);
        }
    }

    /** Closes s if it is still the current socket; true when this call ended it. */
    private synchronized boolean closeSocket(Socket s) {
        if (s == null || socket != s) {
            return false;
        }
        socket = null;
        try {
            s.close();
        } catch (IOException ignored) {
        }
        if (!options.isConnectionHolden()) {
            OkSocket.release(info, this);
        }
        return true;
    }

    @Override
    public void disconnect() {
        if (closeSocket(socket)) {
            dispatcher.dispatch(ActionDispatcher.ACTION_DISCONNECTION, null, options);
        }
    }

    @Override
    public IConnectionManager send(ISendable sendable) {
        Socket s = socket;
        if (s == null) {
            return this;
        }
        try {
            OutputStream out = s.getOutputStream();
            synchronized (writeLock) {
                out.write(sendable.parse());
                out.flush();
            }
        } catch (IOException e) {
            if (closeSocket(s)) {
                dispatcher.dispatch(ActionDispatcher.ACTION_DISCONNECTION, e, options);
            }
            return this;
        }
        dispatcher.dispatch(ActionDispatcher.ACTION_WRITE_RESPONSE, sendable, options);
        return this;
    }
}
