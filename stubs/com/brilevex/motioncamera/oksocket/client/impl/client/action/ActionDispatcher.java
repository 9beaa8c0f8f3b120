// Small replacement for the OkSocket library class of that name: keeps a connection's receivers
// and hands each event to them through the options' ThreadModeToken (or at once when there is
// none).
package com.brilevex.motioncamera.oksocket.client.impl.client.action;

import com.brilevex.motioncamera.oksocket.client.sdk.client.ConnectionInfo;
import com.brilevex.motioncamera.oksocket.client.sdk.client.OkSocketOptions;
import com.brilevex.motioncamera.oksocket.client.sdk.client.action.SocketActionAdapter;
import com.brilevex.motioncamera.oksocket.core.iocore.interfaces.ISendable;
import com.brilevex.motioncamera.oksocket.core.pojo.OriginalData;
import com.brilevex.motioncamera.oksocket.core.utils.SLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionDispatcher {
    public static final String ACTION_CONNECTION_SUCCESS = "action_connection_success";
    public static final String ACTION_CONNECTION_FAILED = "action_connection_failed";
    public static final String ACTION_DISCONNECTION = "action_disconnection";
    public static final String ACTION_READ_RESPONSE = "action_read_response";
    public static final String ACTION_WRITE_RESPONSE = "action_write_response";

    /** An event as handed to the callback thread. */
    public static abstract class ActionRunnable implements Runnable {
    }

    private final ConnectionInfo info;
    private final List<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();

    public ActionDispatcher(ConnectionInfo info) {
        this.info = info;
    }

    public void register(SocketActionAdapter receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unRegister(SocketActionAdapter receiver) {
        receivers.remove(receiver);
    }

    /**
     * The receivers registered now get the event; arg is the Exception, OriginalData or
     * ISendable that goes with the action.
     */
    public void dispatch(final String action, final Object arg, OkSocketOptions options) {
        SLog.i("dispatch " + action + " for " + info.getIp() + ":" + info.getPort());
        for (final SocketActionAdapter receiver : receivers) {
            ActionRunnable runnable = new ActionRunnable() {
                @Override
                public void run() {
                    deliver(receiver, action, arg);
                }
            };
            OkSocketOptions.ThreadModeToken token = options.getCallbackThreadModeToken();
            if (token != null) {
                token.handleCallbackEvent(runnable);
            } else {
                runnable.run();
            }
        }
    }

    private void deliver(SocketActionAdapter receiver, String action, Object arg) {
        switch (action) {
            case ACTION_CONNECTION_SUCCESS:
                receiver.onSocketConnectionSuccess(info, action);
                break;
            case ACTION_CONNECTION_FAILED:
                receiver.onSocketConnectionFailed(info, action, (Exception) arg);
                break;
            case ACTION_DISCONNECTION:
                receiver.onSocketDisconnection(info, action, (Exception) arg);
                break;
            case ACTION_READ_RESPONSE:
                receiver.onSocketReadResponse(info, action, (OriginalData) arg);
                break;
            case ACTION_WRITE_RESPONSE:
                receiver.onSocketWriteResponse(info, action, (ISendable) arg);
                break;
        }
    }
}
