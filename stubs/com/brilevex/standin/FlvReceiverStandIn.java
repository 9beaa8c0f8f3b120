/*
 * Stand-in for the live-stream server that a stream URL names, for runs and tests. It is not part
 * of the app. It listens on loopback, takes the plain FLV stream that the SrsFlvMuxer stand-in
 * sends over TCP (no RTMP handshake) and counts what arrives: connections, bytes, and FLV tags by
 * type (audio, video, script data). A stream that does not start with an FLV header is closed.
 * Run: java -cp target/classes com.brilevex.standin.FlvReceiverStandIn [--host 127.0.0.1]
 * [--port 1935] [--quiet]; it prints each stream's counts when it ends. Tests call start(args...)
 * (port 0 picks a free port: see getPort) and stop(), and read the counters.
 */
package com.brilevex.standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FlvReceiverStandIn {
    private static final int TAG_AUDIO = 8, TAG_VIDEO = 9, TAG_SCRIPT = 18;

    private final ServerSocket server = new ServerSocket();
    private final List<Socket> streams = new CopyOnWriteArrayList<>();
    private final AtomicInteger connections = new AtomicInteger(), audioTags = new AtomicInteger(),
            videoTags = new AtomicInteger(), scriptTags = new AtomicInteger();
    private final AtomicLong bytes = new AtomicLong();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private boolean quiet;

    private FlvReceiverStandIn(String[] args) throws IOException {
        String host = "127.0.0.1";
        int port = 1935;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--quiet": quiet = true; break;
                case "--host": host = args[++i]; break;
                case "--port": port = Integer.parseInt(args[++i]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
    }

    public static FlvReceiverStandIn start(String... args) throws IOException {
        FlvReceiverStandIn receiver = new FlvReceiverStandIn(args);
        Thread accept = new Thread(receiver::accept, "flv-accept");
        accept.setDaemon(true);
        accept.start();
        receiver.log("FLV receiver on " + receiver.server.getLocalSocketAddress());
        return receiver;
    }

    public static void main(String[] args) throws Exception {
        FlvReceiverStandIn receiver = start(args);
        Runtime.getRuntime().addShutdownHook(new Thread(receiver::stop));
        receiver.stopped.await();
    }

    public void stop() {
        try {
            server.close();
            for (Socket s : streams) s.close();
        } catch (IOException ignored) {
        }
        stopped.countDown();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                connections.incrementAndGet();
                Thread t = new Thread(() -> receive(s), "flv-stream");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The FLV header, then tags: type, 24-bit size, timestamp (4), stream id (3), data, previous-tag-size (4). */
    private void receive(Socket s) {
        streams.add(s);
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            byte[] header = new byte[9];
            in.readFully(header);
            if (header[0] != 'F' || header[1] != 'L' || header[2] != 'V') throw new IOException("not an FLV stream");
            in.skipBytes(readInt(header, 5) - 9 + 4);
            bytes.addAndGet(readInt(header, 5) + 4);
            byte[] tag = new byte[11];
            while (true) {
                in.readFully(tag);
                int size = (tag[1] & 0xff) << 16 | (tag[2] & 0xff) << 8 | (tag[3] & 0xff);
                in.readFully(new byte[size + 4]);
                bytes.addAndGet(11 + size + 4);
                int type = tag[0] & 0x1f;
                (type == TAG_AUDIO ? audioTags : type == TAG_VIDEO ? videoTags : type == TAG_SCRIPT ? scriptTags : new AtomicInteger()).incrementAndGet();
            }
        } catch (EOFException ended) {
            log("stream ended: " + audioTags + " audio, " + videoTags + " video, " + scriptTags + " script tags, " + bytes + " bytes in all");
        } catch (IOException e) {
            log("stream closed: " + e.getMessage());
        } finally {
            streams.remove(s);
        }
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    private void log(String line) {
        if (!quiet) System.out.println("[flv] " + line);
    }

    public int getPort() { return server.getLocalPort(); }
    public int getConnections() { return connections.get(); }
    public int getOpenStreams() { return streams.size(); }
    public int getAudioTags() { return audioTags.get(); }
    public int getVideoTags() { return videoTags.get(); }
    public int getScriptTags() { return scriptTags.get(); }
    public long getBytes() { return bytes.get(); }
}
