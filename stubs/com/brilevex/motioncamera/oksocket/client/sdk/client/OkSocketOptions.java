// Small replacement for the OkSocket library class of that name: a connection's settings.
package com.brilevex.motioncamera.oksocket.client.sdk.client;

import com.brilevex.motioncamera.oksocket.client.impl.client.action.ActionDispatcher;
import com.brilevex.motioncamera.oksocket.client.sdk.client.connection.NoneReconnect;
import com.brilevex.motioncamera.oksocket.core.utils.SLog;

public class OkSocketOptions {
    private boolean isConnectionHolden = true;
    private int connectTimeoutSecond = 3;
    private ThreadModeToken callbackThreadModeToken;

    /** Runs each callback on the thread the caller chooses. */
    public static abstract class ThreadModeToken {
        public abstract void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable);
    }

    /** Turns the library's debug log on or off. */
    public static void setIsDebug(boolean isDebug) {
        SLog.setIsDebug(isDebug);
    }

    public boolean isConnectionHolden() {
        return isConnectionHolden;
    }

    public int getConnectTimeoutSecond() {
        return connectTimeoutSecond;
    }

    public ThreadModeToken getCallbackThreadModeToken() {
        return callbackThreadModeToken;
    }

    private OkSocketOptions copy() {
        OkSocketOptions options = new OkSocketOptions();
        options.isConnectionHolden = isConnectionHolden;
        options.connectTimeoutSecond = connectTimeoutSecond;
        options.callbackThreadModeToken = callbackThreadModeToken;
        return options;
    }

    public static class Builder {
        private final OkSocketOptions options;

        public Builder() {
            options = new OkSocketOptions();
        }

        public Builder(OkSocketOptions okSocketOptions) {
            options = okSocketOptions.copy();
        }

        /** This replacement never reconnects by itself, so NoneReconnect is the only choice. */
        public Builder setReconnectionManager(NoneReconnect reconnectionManager) {
            return this;
        }

        /** A held connection is the one OkSocket.open gives again for the same address. */
        public Builder setConnectionHolden(boolean connectionHolden) {
            options.isConnectionHolden = connectionHolden;
            return this;
        }

        public Builder setConnectTimeoutSecond(int connectTimeoutSecond) {
            options.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setCallbackThreadModeToken(ThreadModeToken threadModeToken) {
            options.callbackThreadModeToken = threadModeToken;
            return this;
        }

        public OkSocketOptions build() {
            return options.copy();
        }
    }
}
