/*
 * The constructor starts a worker thread that runs upload, then closes the socket and posts the
 * outcome whether upload returned or threw an IOException, so a failed connect or write still ends
 * in loadSucceed(false). upload works out Content-Length before connecting, streams the file in 8
 * KB chunks, then reads only the status line. The volatile closed flag is shared by the worker
 * loop, the main-thread callbacks and close().
 */
package com.brilevex.motioncamera.communication;

import android.os.Handler;
import android.os.Looper;

import com.brilevex.common.utils.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Uploads one file (the gimbal firmware) to the camera on its own thread, as soon as it is made.
 * The request is a plain HTTP/1.1 POST to http://host:port/<dir> with a multipart/form-data body
 * holding one part, name "file", filename = the file's name, type application/octet-stream.
 * Any 2xx answer counts as success. process() reports the percent sent (0..100) each time it
 * grows; loadSucceed() reports the end once, with the version given. Both run on the main thread.
 * close() stops the upload; nothing is reported after it.
 */
public class UploadClient implements Closeable {
    private static final String TAG = "UploadClient";
    private static final String BOUNDARY = "----UploadClientBoundary7d93a1c5";
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    private final String host;
    private final int port;
    private final String file;
    private final String dir;
    private final String version;
    private final CallBack callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held in a field so close() can shut it from another thread; a connect, write or read blocked
     * in upload then fails with an IOException.
     */
    private final Socket socket = new Socket();
    private volatile boolean closed;

    public interface CallBack {
        void process(long percent);

        void loadSucceed(boolean isSucceed, String version);
    }

    public UploadClient(String host, int port, String file, String dir, String version, CallBack callBack) {
        this.host = host;
        this.port = port;
        this.file = file;
        this.dir = dir;
        this.version = version;
        this.callBack = callBack;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean succeed = false;
                try {
                    succeed = upload();
                } catch (IOException e) {
                    Log.e(TAG, "upload failed: " + e);
                }
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                reportResult(succeed);
            }
        }, TAG).start();
    }

    private boolean upload() throws IOException {
        File upFile = new File(file);
        Charset utf8 = Charset.forName("utf-8");
        byte[] partHead = ("--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + upFile.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(utf8);
        byte[] partEnd = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(utf8);
        long fileLength = upFile.length();
        // Both "fw" and "/fw" give the path "/fw".
        String path = dir.startsWith("/") ? dir : "/" + dir;
        // Content-Length has to match exactly the bytes sent after the blank line: partHead, the
        // file and partEnd. With a 150-byte partHead and a 1000-byte file, the 40-byte partEnd
        // gives 150 + 1000 + 40 = 1190.
        String requestHead = "POST " + path + " HTTP/1.1\r\n"
                + "Host: " + host + ":" + port + "\r\n"
                + "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n"
                + "Content-Length: " + (partHead.length + fileLength + partEnd.length) + "\r\n"
                + "Connection: close\r\n\r\n";

        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        // Each later read is bounded, so a camera that never answers ends the status-line wait
        // with an IOException after 20 seconds.
        socket.setSoTimeout(READ_TIMEOUT);
        OutputStream out = socket.getOutputStream();
        out.write(requestHead.getBytes(utf8));
        out.write(partHead);
        InputStream in = new FileInputStream(upFile);
        try {
            byte[] buffer = new byte[8192];
            long sent = 0;
            long lastPercent = -1;
            int len;
            // closed is checked before each chunk is read, so close() stops the upload at the next
            // chunk boundary.
            while (!closed && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sent += len;
                // Whole percent of bytes sent; for example, 4096 of 10000 bytes gives 40.
                long percent = fileLength > 0 ? sent * 100 / fileLength : 100;
                // Only a changed percent is posted, so a large file gives about one update per
                // percent rather than one per chunk.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    reportProcess(percent);
                }
            }
        } finally {
            in.close();
        }
        // After close() the body is left unfinished and false is returned; the result posted
        // afterwards is dropped by its own closed check.
        if (closed) {
            return false;
        }
        out.write(partEnd);
        out.flush();

        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), utf8));
        String statusLine = reader.readLine();
        Log.d(TAG, "upload answer: " + statusLine);
        // "HTTP/1.1 200 OK": the second token is the status code.
        String[] parts = statusLine == null ? new String[0] : statusLine.split(" ");
        // Any status code starting with 2 counts as success. A missing status line, or one with a
        // single word, counts as failure.
        return parts.length > 1 && parts[1].startsWith("2");
    }

    private void reportProcess(final long percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // closed is read when the message runs on the main thread, not when it is posted,
                // so updates already queued are dropped after close().
                if (!closed && callBack != null) {
                    callBack.process(percent);
                }
            }
        });
    }

    private void reportResult(final boolean succeed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!closed && callBack != null) {
                    callBack.loadSucceed(succeed, version);
                }
            }
        });
    }

    @Override
    public void close() throws IOException {
        // The flag is set before the socket is closed, so the callbacks posted after the worker's
        // blocked I/O fails already see it.
        closed = true;
        socket.close();
    }
}
