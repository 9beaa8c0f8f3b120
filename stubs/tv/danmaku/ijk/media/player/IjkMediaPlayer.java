/*
 * Stand-in for ijkplayer's IjkMediaPlayer (a native player, not served): it decodes and draws
 * nothing, but goes through a player's states so that the app's code runs.
 * - prepareAsync opens the source on a background thread: for rtsp:// (default port 554) and
 *   http:// (default port 80) a TCP connection to the URL's host and port, for a file path the
 *   file. When that works it reports, on the main looper, onPrepared, onVideoSizeChanged with a
 *   plain fixed 1280x720 frame, and onInfo(MEDIA_INFO_VIDEO_RENDERING_START), and it starts by
 *   itself (ijkplayer's start-on-prepared). When it fails it reports onError.
 * - An rtsp connection is held open (no RTSP request is sent): the far end closing it ends the
 *   stream (onCompletion), a broken connection is an error. For other sources the duration comes
 *   from MediaMetadataRetriever, and the play clock reports onCompletion when it reaches it.
 * - Options, surfaces, volume and the video-buffer callback are taken and not used: with no
 *   decoder there are no frames, sound or buffers to deliver. loadLibrariesOnce and the native_*
 *   calls do nothing: there is no native code.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";
    public static final int IJK_LOG_FATAL = 7;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    /** The plain frame size reported once prepared; nothing is decoded to know the real one. */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Uri uri;
    private Map<String, String> headers;
    /** Bumped by stop, reset and release: events of an older session are dropped. */
    private volatile int session;
    private volatile Socket stream;
    private boolean prepared;
    private boolean started;
    private long durationMs;
    private long positionMs;
    private long startedAtMs;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable clockCompletion = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            complete();
        }
    };

    /** The library loader of ijkplayer; there is no native library to load. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    /** Decoder options; the stand-in has no decoder to tune. */
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.uri = uri;
        this.headers = headers;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (uri == null) {
            throw new IllegalStateException("prepareAsync without a data source");
        }
        // A stream still open from an earlier prepare is closed, and its events are dropped.
        stop();
        final int mySession = session;
        final Uri source = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long duration = open(source, mySession);
                    post(mySession, new Runnable() {
                        @Override
                        public void run() {
                            onOpened(duration);
                        }
                    });
                } catch (IOException e) {
                    Log.w(TAG, "cannot open " + source + ": " + e);
                    post(mySession, new Runnable() {
                        @Override
                        public void run() {
                            error();
                        }
                    });
                }
            }
        }, TAG).start();
    }

    /** Opens the source; returns its duration in ms, or 0 for a live stream or when unknown. */
    private long open(Uri source, int mySession) throws IOException {
        String scheme = source.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(source.getPath());
            if (!file.canRead()) {
                throw new IOException("cannot read " + file);
            }
            return readDuration(source);
        }
        int port = source.getPort();
        if (port < 0) {
            port = "rtsp".equals(scheme) ? 554 : 80;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(source.getHost(), port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        if (!"rtsp".equals(scheme)) {
            socket.close();
            return readDuration(source);
        }
        if (mySession != session) {
            socket.close();
            return 0;
        }
        stream = socket;
        watch(socket, mySession);
        return 0;
    }

    private long readDuration(Uri source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source.getScheme() == null || "file".equals(source.getScheme())) {
                retriever.setDataSource(source.getPath());
            } else {
                retriever.setDataSource(source.toString(), headers != null ? headers : new HashMap<String, String>());
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Reads the held stream until it ends: a closed stream completes, a broken one is an error. */
    private void watch(final Socket socket, final int mySession) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ended;
                try {
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[4096];
                    while (in.read(buffer) != -1) {
                        // The stand-in decodes nothing: what arrives is dropped.
                    }
                    ended = true;
                } catch (IOException e) {
                    ended = false;
                }
                final boolean completed = ended;
                post(mySession, new Runnable() {
                    @Override
                    public void run() {
                        if (completed) {
                            complete();
                        } else {
                            error();
                        }
                    }
                });
            }
        }, TAG + "-stream").start();
    }

    private void post(final int mySession, final Runnable event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mySession == session) {
                    event.run();
                }
            }
        });
    }

    private void onOpened(long duration) {
        prepared = true;
        durationMs = duration;
        positionMs = 0;
        start();
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        if (onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
        }
        if (started && onInfoListener != null) {
            onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    private void complete() {
        started = false;
        closeStream();
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    /** As a player does, an error that no listener handles is followed by completion. */
    private void error() {
        prepared = false;
        started = false;
        closeStream();
        boolean handled = onErrorListener != null && onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    private void closeStream() {
        Socket socket = stream;
        stream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(clockCompletion);
        if (started && durationMs > 0) {
            mainHandler.postDelayed(clockCompletion, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (!prepared || started) {
            return;
        }
        if (durationMs > 0 && positionMs >= durationMs) {
            positionMs = 0;
        }
        started = true;
        startedAtMs = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public void pause() throws IllegalStateException {
        if (started) {
            positionMs = getCurrentPosition();
            started = false;
            mainHandler.removeCallbacks(clockCompletion);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        session++;
        mainHandler.removeCallbacks(clockCompletion);
        closeStream();
        prepared = false;
        started = false;
    }

    @Override
    public void release() {
        stop();
        onPreparedListener = null;
        onCompletionListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public void reset() {
        stop();
        uri = null;
        headers = null;
        durationMs = 0;
        positionMs = 0;
    }

    @Override
    public boolean isPlaying() {
        return started;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        positionMs = durationMs > 0 ? Math.min(Math.max(0, msec), durationMs) : Math.max(0, msec);
        startedAtMs = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public long getCurrentPosition() {
        if (!started) {
            return positionMs;
        }
        long position = positionMs + SystemClock.uptimeMillis() - startedAtMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public int getVideoWidth() {
        return prepared ? VIDEO_WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? VIDEO_HEIGHT : 0;
    }

    /** Nothing is drawn, so the display and surface are not used. */
    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    /** No sound is played, so stream type, volume and screen-on have nothing to act on. */
    @Override
    public void setAudioStreamType(int streamtype) {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /** Nothing is decoded, so no buffers are ever delivered to this listener. */
    @Override
    public void setOnVideoBufferListener(OnVideoBufferListener listener) {
    }

    @Override
    public void setVideoCallBack(boolean callBack) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
