package com.brilevex.motioncamera.communication;

import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.utils.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * The command socket to the camera at CMD.CMDIP:CMD.CMDPORT. Text goes out as it is given, on a
 * thread of its own; what comes back is cut into cmdType&code&serialType&msg# frames, and each
 * code and message goes to Communication.parseSocketCMD. A connection made, failed or lost is
 * posted as action_socket_connect (connected, connect failed, background); a disconnect asked
 * for posts nothing. While connected a heartbeat goes out, unless it is paused.
 */
public class SocketHelper {

    private static final String TAG = "SocketHelper";
    /** Heartbeat: a frame with code -1, which Communication drops should the camera send it back. */
    private static final String PULSE = "1&-1&4&-100#";
    private static final long PULSE_PERIOD_MS = 3000;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private static SocketHelper instance;
    /** The connected socket; null while not connected. */
    private Socket socket;
    /** Sends of the current connection, in order, and its heartbeat. */
    private ScheduledExecutorService sender;
    private ScheduledFuture<?> pulse;
    private boolean pulsePaused;
    private boolean connecting;
    /** Counts the disconnects asked for, so that a connect still under way then is dropped. */
    private int disconnects;

    public static synchronized SocketHelper getInstance() {
        if (instance == null) {
            instance = new SocketHelper();
        }
        return instance;
    }

    public synchronized boolean sockerIsConnect() {
        return socket != null;
    }

    /**
     * Connects in the background, unless connected or connecting already.
     */
    public synchronized void connectSocket() {
        if (socket != null || connecting) {
            return;
        }
        connecting = true;
        final int disconnectsAtStart = disconnects;
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(disconnectsAtStart);
            }
        }, "SocketHelper-connect").start();
    }

    private void connect(int disconnectsAtStart) {
        final Socket newSocket = new Socket();
        try {
            newSocket.connect(new InetSocketAddress(CMD.CMDIP, CMD.CMDPORT), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            Log.e(TAG, "connect: " + e);
            close(newSocket);
            synchronized (this) {
                connecting = false;
            }
            postConnect(false, true);
            return;
        }
        synchronized (this) {
            connecting = false;
            if (disconnects != disconnectsAtStart) {
                close(newSocket);
                return;
            }
            socket = newSocket;
            sender = Executors.newSingleThreadScheduledExecutor();
            if (!pulsePaused) {
                startPulse();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(newSocket);
            }
        }, "SocketHelper-read").start();
        Log.d(TAG, "connect: connected to " + CMD.CMDIP + ":" + CMD.CMDPORT);
        postConnect(true, false);
    }

    public synchronized void disConnectSocket() {
        disconnects++;
        closeConnection();
    }

    /**
     * Queues the text to be sent.
     *
     * @throws IOException when the socket is not connected
     */
    public synchronized void sendMessage(final String message) throws IOException {
        if (socket == null) {
            throw new IOException("socket not connected");
        }
        final Socket target = socket;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                write(target, message);
            }
        });
    }

    public synchronized void pausePulse() {
        pulsePaused = true;
        if (pulse != null) {
            pulse.cancel(false);
            pulse = null;
        }
    }

    public synchronized void resumePulse() {
        pulsePaused = false;
        if (socket != null && pulse == null) {
            startPulse();
        }
    }

    private void startPulse() {
        final Socket target = socket;
        pulse = sender.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                write(target, PULSE);
            }
        }, PULSE_PERIOD_MS, PULSE_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    private void write(Socket target, String message) {
        try {
            OutputStream out = target.getOutputStream();
            out.write(message.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "write: " + e);
            lost(target);
        }
    }

    private void read(Socket source) {
        try {
            Reader in = new InputStreamReader(source.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder pending = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                pending.append(buffer, 0, count);
                int end;
                while ((end = pending.indexOf("#")) >= 0) {
                    handleFrame(pending.substring(0, end));
                    pending.delete(0, end + 1);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "read: " + e);
        }
        lost(source);
    }

    /** Hands a cmdType&code&serialType&msg frame on; the message may itself hold '&'. */
    private void handleFrame(String frame) {
        String[] parts = frame.split("&", 4);
        if (parts.length < 2) {
            return;
        }
        int code;
        try {
            code = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "handleFrame: no code in " + frame);
            return;
        }
        Communication.getInstance().parseSocketCMD(code, parts.length == 4 ? parts[3] : null);
    }

    /** The connection broke: unless it was already closed on purpose, it is closed and reported. */
    private void lost(Socket source) {
        synchronized (this) {
            if (socket != source) {
                return;
            }
            closeConnection();
        }
        postConnect(false, false);
    }

    private synchronized void closeConnection() {
        if (pulse != null) {
            pulse.cancel(false);
            pulse = null;
        }
        if (sender != null) {
            sender.shutdown();
            sender = null;
        }
        if (socket != null) {
            close(socket);
            socket = null;
        }
    }

    private static void close(Socket target) {
        try {
            target.close();
        } catch (IOException e) {
            Log.e(TAG, "close: " + e);
        }
    }

    private static void postConnect(boolean connected, boolean connectFailed) {
        EventBus.getDefault().post(new BroadcastActionEvent("action_socket_connect", connected, connectFailed, false));
    }
}
