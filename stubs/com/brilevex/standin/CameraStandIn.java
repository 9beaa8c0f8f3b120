/*
 * Stand-in for the camera (the WiFi camera on its gimbal), for runs and tests. It is not part of
 * the app. It listens on loopback and answers the app as the camera does, from its own state:
 *  - the command port (CMD.CMDPORT, where the app's SocketHelper connects): frames
 *    "cmdType&code&serialType&msg#" both ways; each command is answered in the form
 *    Communication's parser for that code accepts, and state changes are pushed as "1&code&4&msg#"
 *    (SD card, recording time, shot counts, tracking boxes, upgrade steps), and the battery and card
 *    status (513, 261) every 2 s;
 *  - HTTP (port 80): GET of files and thumbnails from its folder with Range, uploads into it;
 *  - 8554: the preview stream (connections are accepted, held open and counted);
 *  - 8089: the phone's microphone frames "00 00 00 01 | index u32 LE | len u32 LE | PCM" (counted).
 * The folder given with --dir is its SD card: "sd/<path in folder>" is a file's path on the camera
 * ("/app/sd/..." in the photo and video replies, "/sd/..." over HTTP); new photos and videos go to
 * DCIM/100MEDIA. Run: java -cp target/classes com.brilevex.standin.CameraStandIn --dir <folder>
 * [--host 127.0.0.1] [--cmd-port 8088] [--http-port 80] [--preview-port 8554] [--audio-port 8089]
 * [--refuse-keys] [--clock-offset <minutes>] [--battery <0..100>] [--charge <0|1>]
 * [--total-size <bytes, or with K/M/G>] [--version a.b.c.d] [--mode <0..9>] [--no-sd] [--quiet]
 * [--no-reply <code>] (commands of that code are taken but not answered, as by a busy camera)
 * [--http-rate <bytes per second, or with K/M: the WiFi link's speed for HTTP bodies>].
 * Tests call start(args...) and stop(), act as the user at the camera (powerOff, setRefuseKeys,
 * setSdCardPresent, insertUnusableCard, setBattery) and read what arrived through the getters.
 */
package com.brilevex.standin;

import com.brilevex.motioncamera.communication.CMD;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class CameraStandIn {
    /** Bytes one second of video takes, and one photo: the remaining time and count come from these. */
    private static final long VIDEO_BYTES_PER_SECOND = 1_000_000L;
    private static final long PHOTO_BYTES = 5_000_000L;
    /** Shots per pano angle index and per multi-shot count index, as the app's lists give them. */
    private static final int[] PANO_SHOTS = {4, 7, 10, 9};
    private static final int[] MULTI_SHOTS = {10, 20, 30};
    private static final byte[] MP4_HEAD = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    private static final Pattern NUMBER = Pattern.compile("_(\\d+)\\.");

    // options
    private File dir;
    private String host = "127.0.0.1";
    private int cmdPort = CMD.CMDPORT, httpPort = 80, previewPort = 8554, audioPort = 8089;
    private boolean refuseKeys, quiet;
    private long clockOffsetMs;
    private int capacity = 80, charge = 0;
    private long totalSize = 32L << 30;
    private long httpRate;
    private String version = "1.0.0.0";
    private int noReply = Integer.MIN_VALUE;

    // state
    private boolean sdPresent = true, sdError;
    private String mode = "0";
    private String followMode = "3";
    private final Map<String, String> keys = new HashMap<>();
    private final Map<Integer, String> settings = new HashMap<>();
    private String lapseInterval = "1000", lapseTotalTime = "10", lapseNum = "300";
    private int focus;
    private int yaw, pitch;
    private boolean flipped;
    private String lapsePoints;
    private boolean recording, shooting, calibrating, lapsePreview, tracking, poweredOff;
    private long recordStart;
    private String trackBox;
    private String upgradeState, upgradeType;
    private File lastUpload;
    private final Map<String, Integer> durations = new HashMap<>();
    private ScheduledFuture<?> recordTask, shotTask, trackTask, previewTask;
    private final Random random = new Random();

    // counters and logs
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private final List<String> httpRequests = new CopyOnWriteArrayList<>();
    private final AtomicInteger audioFrames = new AtomicInteger(), previewConnections = new AtomicInteger(),
            openPreviews = new AtomicInteger();
    private final AtomicLong audioBytes = new AtomicLong(), lastAudioIndex = new AtomicLong(-1);

    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private HttpServer http;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "standin-timer"));
    private final CountDownLatch stopped = new CountDownLatch(1);

    private CameraStandIn(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--quiet")) { quiet = true; continue; }
            if (a.equals("--refuse-keys")) { refuseKeys = true; continue; }
            if (a.equals("--no-sd")) { sdPresent = false; continue; }
            if (i + 1 >= args.length) throw new IllegalArgumentException("no value for " + a);
            String v = args[++i];
            switch (a) {
                case "--dir": dir = new File(v).getAbsoluteFile(); break;
                case "--host": host = v; break;
                case "--cmd-port": cmdPort = Integer.parseInt(v); break;
                case "--http-port": httpPort = Integer.parseInt(v); break;
                case "--preview-port": previewPort = Integer.parseInt(v); break;
                case "--audio-port": audioPort = Integer.parseInt(v); break;
                case "--clock-offset": clockOffsetMs = Long.parseLong(v) * 60_000L; break;
                case "--battery": capacity = Integer.parseInt(v); break;
                case "--charge": charge = Integer.parseInt(v); break;
                case "--total-size": totalSize = parseSize(v); break;
                case "--http-rate": httpRate = parseSize(v); break;
                case "--version": version = v; break;
                case "--mode": mode = v; break;
                case "--no-reply": noReply = Integer.parseInt(v); break;
                default: throw new IllegalArgumentException("unknown option " + a);
            }
        }
        if (dir == null) throw new IllegalArgumentException("--dir <folder> is required");
        int[] codes = {1024, 1026, 1028, 1030, 1536, 1538, 1540, 1550, 1792, 1794, 1799, 1801, 1802, 1803};
        String[] values = {"0", "0", "0.0", "0", "1", "2", "0", "0", "0", "0", "0", "0", "0", "1"};
        for (int i = 0; i < codes.length; i++) settings.put(codes[i], values[i]);
    }

    /** Starts a stand-in with the command-line options (ports may be 0: see the port getters). */
    public static CameraStandIn start(String... args) throws IOException {
        CameraStandIn c = new CameraStandIn(args);
        c.open();
        return c;
    }

    public static void main(String[] args) throws Exception {
        CameraStandIn c = start(args);
        Runtime.getRuntime().addShutdownHook(new Thread(c::stop));
        c.stopped.await();
    }

    private void open() throws IOException {
        dir.mkdirs();
        cmdPort = listen(cmdPort, this::serveCommands);
        previewPort = listen(previewPort, this::servePreview);
        audioPort = listen(audioPort, this::serveAudio);
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.createContext("/", this::serveHttp);
        http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "standin-http")));
        http.start();
        // the camera reports its battery and card every 2 s, asked or not
        every(2000, () -> {
            push(513, battery());
            push(261, sdStatus());
        });
        httpPort = http.getAddress().getPort();
        log("camera stand-in on " + host + ": commands " + cmdPort + ", http " + httpPort + ", preview "
                + previewPort + ", audio " + audioPort + ", sd card " + dir);
    }

    public synchronized void stop() {
        if (stopped.getCount() == 0) return;
        for (ServerSocket s : servers) close(s);
        for (Socket s : clients) close(s);
        if (http != null) http.stop(0);
        timer.shutdownNow();
        stopped.countDown();
    }

    // ---------------------------------------------------------------- command port

    private interface Client { void serve(Socket s) throws IOException; }

    private int listen(int port, Client client) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        servers.add(server);
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    daemon(() -> {
                        try { client.serve(s); } catch (IOException ignored) { } finally { close(s); }
                    }, "standin-" + port).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-accept-" + port).start();
        return server.getLocalPort();
    }

    private void serveCommands(Socket s) throws IOException {
        clients.add(s);
        try {
            Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder frame = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c != '#') { frame.append((char) c); continue; }
                String f = frame.toString().trim();
                frame.setLength(0);
                log("<- " + f + "#");
                String[] p = f.split("&", 4);
                int code = -1;
                try { if (p.length == 4) code = Integer.parseInt(p[1].trim()); } catch (NumberFormatException e) { }
                // carried out before it is listed, so that whoever sees the command sees what it did
                String reply = code < 0 ? null : answer(code, p[3]);
                commands.add(f);
                if (reply != null && code != noReply) send(s, p[0] + "&" + code + "&" + p[2] + "&" + reply + "#");
            }
        } finally {
            clients.remove(s);
        }
    }

    private void send(Socket s, String frame) {
        try {
            OutputStream out = s.getOutputStream();
            synchronized (out) {
                out.write(frame.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            sent.add(frame);
            log("-> " + frame);
        } catch (IOException e) {
            clients.remove(s);
        }
    }

    /** Pushes a state change to every connected app, as the camera does: "1&code&4&msg#". */
    private void push(int code, String msg) {
        for (Socket s : clients) send(s, "1&" + code + "&4&" + msg + "#");
    }

    /** The answer to one command, in the form Communication's parser of that code reads. */
    private synchronized String answer(int code, String msg) {
        String m = msg.trim();
        switch (code) {
            case -1: // the app's heartbeat is answered in kind
                return m;
            case 518: // key for the SSID: "Ret:0;key:k;"
                if (refuseKeys) return "Ret:1;";
                return "Ret:0;key:" + keys.computeIfAbsent(m, s -> String.valueOf(100000 + random.nextInt(900000))) + ";";
            case 519: // only a key handed out opens the camera: success is exactly "Ret:0;"
                return keys.containsValue(m) ? "Ret:0;" : "Ret:1;";
            case 515:
                return "date:" + format("yyyy-MM-dd", now()) + ";time:" + format("HH:mm", now()) + ";Ret:0;";
            case 516:
                return setClock(m) ? "Ret:0;" : "Ret:1;";
            case 513:
                return battery();
            case 514:
                return "swInfo:" + version + ";Ret:0;";
            case 261:
                return sdStatus();
            case 264: // a bare file count
                return String.valueOf(sdPresent ? mediaFiles().size() : 0);
            case 265:
                return fileList(m);
            case 266: {
                File f = resolve(m);
                return f != null && f.isFile() && sdPresent ? json(f) : "Ret:1;";
            }
            case 259: {
                File f = resolve(m);
                if (f == null || !f.isFile() || !sdPresent) return m + " Ret:1;";
                f.delete();
                sibling(f, "THM").delete();
                durations.remove(m);
                return m + " Ret:0;";
            }
            case 257: // format: the card is emptied
                if (!sdPresent || recording || shooting) return m + " Ret:1;";
                deleteContents(dir);
                durations.clear();
                sdError = false;
                return m + " Ret:0;";
            case 525:
                powerOff();
                return null;
            case 527: // the phone's firmware download/upload state: state:1, state:0, state:-1
                upgradeState = m;
                return m + " Ret:0;";
            case 520:
                return startUpgrade(m);
            case 768:
                return "mod:" + followMode + ";Ret:0;";
            case 769:
                if (!m.matches("[0-5]")) return m + " Ret:1;";
                followMode = m;
                return m + " Ret:0;";
            case 772: { // rocker "yaw;pitch": the gimbal turns by that much
                String[] v = m.split(";");
                try {
                    yaw = Math.floorMod(yaw + Integer.parseInt(v[0].trim()), 360);
                    pitch = Math.max(-90, Math.min(90, pitch + Integer.parseInt(v[1].trim())));
                } catch (RuntimeException e) {
                    return m + " Ret:1;";
                }
                return m + " Ret:0;";
            }
            case 773:
                flipped = !flipped;
                return "Ret:0;";
            case 774:
                yaw = 0;
                pitch = 0;
                return "Ret:0;";
            case 776:
                return calibrate(m);
            case 777: { // the gimbal's position as the next lapse point
                String point = value(m, "point");
                return point == null ? "Ret:1;" : "Ret:0;point:" + point + ";x:" + yaw + ";y:" + pitch + ";";
            }
            case 778: { // "n:2;p1:x,y;p2:x,y;": exactly "Ret:0;" when the points are whole
                String n = value(m, "n");
                int count = m.split("p\\d+:", -1).length - 1;
                if (n == null || !n.equals(String.valueOf(count)) || count < 2) return "Ret:1;";
                lapsePoints = m;
                return "Ret:0;";
            }
            case 1549:
                return lapsePreview(m);
            case 779:
                return trackBox(m);
            case 781: {
                String state = value(m, "State");
                if (state == null) return "Ret:1;";
                tracking = !"0".equals(state);
                if (!tracking) stopTracking();
                return "Ret:0;";
            }
            case 1024: case 1026: case 1028: case 1030: case 1536: case 1538: case 1540:
            case 1550: case 1792: case 1794: case 1799: case 1801: case 1802: case 1803:
                if (m.isEmpty() || m.equals("null") || m.equals("-100") || recording || shooting) return m + " Ret:1;";
                settings.put(code, m);
                return m + " Ret:0;";
            case 1546: case 1547: case 1548: { // "interval:ms;totalTime:s;num:n"
                if (recording || shooting) return getLapseParameters() + " Ret:1;"; // busy: it tells what it keeps
                String interval = value(m, "interval"), total = value(m, "totalTime"), num = value(m, "num");
                if (interval == null && total == null) return m + " Ret:1;";
                if (interval != null) lapseInterval = interval;
                if (total != null) lapseTotalTime = total;
                if (num != null) lapseNum = num;
                return m + " Ret:0;";
            }
            case 1035: { // "focus:n;x:..;y:.."; focus 0 at a point is an auto focus, whose result is pushed
                String f = value(m, "focus");
                try { focus = Integer.parseInt(f); } catch (NumberFormatException e) { return m + " Ret:1;"; }
                if (focus == 0) later(300, () -> push(1037, "Ret:0;"));
                return m + " Ret:0;";
            }
            case 1032:
                if (!m.matches("[0-9]") || recording || shooting) return m + " Ret:1;";
                mode = m;
                return m + " Ret:0;";
            case 1034:
                return "Ret:0;MOD:" + mode + ";ISO:" + settings.get(1024) + ";WB:" + settings.get(1026) + ";EV:"
                        + settings.get(1028) + ";SEC:" + settings.get(1030) + ";FOCUS:" + focus + ";";
            case 1552: { // the fields of the current video mode; the app tells the modes apart by them
                String tail = "State:" + (recording ? 1 : 0) + ";recodeTime:" + recordSeconds() + ";";
                if (mode.matches("[678]")) {
                    return "Ret:0;Res:" + settings.get(1536) + ";Fmt:" + settings.get(1540) + ";Interval:" + lapseInterval
                            + ";Num:" + lapseNum + ";" + tail;
                }
                if (mode.equals("9")) return "Ret:0;Fmt:" + settings.get(1540) + ";SlowType:" + settings.get(1550) + ";" + tail;
                return "Ret:0;Res:" + settings.get(1536) + ";Fps:" + settings.get(1538) + ";Fmt:" + settings.get(1540) + ";" + tail;
            }
            case 1805:
                return "Ret:0;Fmt:" + settings.get(1792) + ";Scale:" + settings.get(1794) + ";Pano:" + settings.get(1799)
                        + ";Mulit:" + settings.get(1801) + ";Light:" + settings.get(1802) + ";Night:" + settings.get(1803)
                        + ";State:" + (shooting ? 1 : 0) + ";";
            case 1551:
                return video(m);
            case 1804:
                return photo(m);
            default: // a getter is its setter plus one
                String set = settings.get(code - 1);
                return set != null ? set + " Ret:0;" : m + " Ret:1;";
        }
    }

    private String battery() {
        return "capacity:" + capacity + ";charge:" + charge + ";Ret:0;";
    }

    private String sdStatus() {
        long used = sdPresent ? usedBytes() : 0, total = sdPresent ? totalSize : 0;
        return "status:" + (sdPresent && !sdError ? 1 : 0) + ";totalspace:" + total + ";freespace:" + Math.max(0, total - used)
                + ";usespace:" + used + ";Ret:0;";
    }

    // ---------------------------------------------------------------- shooting

    private boolean videoMode() {
        return mode.matches("[5-9]");
    }

    private String video(String m) {
        if (m.equals("1")) {
            if (!sdPresent || sdError || recording || shooting || !videoMode()) return "1 Ret:1;";
            recording = true;
            recordStart = System.currentTimeMillis();
            // a lapse stops by itself once it has taken its frames
            long limit = mode.matches("[678]") ? parseLong(lapseNum) * parseLong(lapseInterval) : 0;
            recordTask = timer.scheduleAtFixedRate(() -> {
                synchronized (this) {
                    if (!recording) return;
                    if (limit > 0 && System.currentTimeMillis() - recordStart >= limit) {
                        push(1551, stopRecording());
                    } else {
                        push(1553, "execTime:" + recordSeconds() + ";remainTime:" + freeBytes() / VIDEO_BYTES_PER_SECOND + ";");
                    }
                }
            }, 1000, 1000, TimeUnit.MILLISECONDS);
            return "1 Ret:0;";
        }
        return recording ? stopRecording() : m + " Ret:1;";
    }

    private String stopRecording() {
        recordTask.cancel(false);
        int seconds = Math.max(1, recordSeconds());
        recording = false;
        String prefix = mode.equals("9") ? "SLOW" : mode.matches("[678]") ? "LPSE" : "VID";
        File f = write(newFile(prefix, "MP4"), MP4_HEAD);
        write(sibling(f, "THM"), jpeg(seconds));
        durations.put(path(f), seconds);
        return "0 /app/" + path(f) + " Ret:0;";
    }

    private int recordSeconds() {
        return recording ? (int) ((System.currentTimeMillis() - recordStart) / 1000) : 0;
    }

    /** 1804: "1" starts the shot of the current photo mode, "0" stops it; each photo made is reported by its path. */
    private String photo(String m) {
        if (!m.equals("1")) {
            if (!shooting) return m + " Ret:1;";
            if (shotTask != null) shotTask.cancel(false);
            shooting = false;
            // light painting exposes until it is stopped
            return mode.equals("3") ? "0 /app/" + path(takePhoto("LPA", "JPG")) + " Ret:0;" : "0 Ret:0;";
        }
        if (!sdPresent || sdError || recording || shooting || videoMode()) return "1 Ret:1;";
        shooting = true;
        switch (mode) {
            case "1": { // pano: the remaining count, then the photo, down to 0
                int[] left = {PANO_SHOTS[index(1799, PANO_SHOTS.length)]};
                shotTask = every(300, () -> {
                    push(1800, "cnt:" + left[0] + ";");
                    if (left[0] == 0) { shooting = false; shotTask.cancel(false); return; }
                    left[0]--;
                    push(1804, "0 /app/" + path(takePhoto("PANO", "JPG")) + " Ret:0;");
                });
                break;
            }
            case "2": { // multi-shot: the photos one by one, then the last one's path
                int[] left = {MULTI_SHOTS[index(1801, MULTI_SHOTS.length)]};
                shotTask = every(100, () -> {
                    File f = takePhoto("LFI", "JPG");
                    if (--left[0] > 0) return;
                    shooting = false;
                    shotTask.cancel(false);
                    push(1804, "0 /app/" + path(f) + " Ret:0;");
                });
                break;
            }
            case "3":
                break;
            case "4": // night shot: the exposure time is the chosen index in seconds
                shotTask = timer.schedule(() -> {
                    synchronized (this) {
                        shooting = false;
                        push(1804, "0 /app/" + path(takePhoto("NEX", "JPG")) + " Ret:0;");
                    }
                }, 200 + 1000L * index(1803, 34), TimeUnit.MILLISECONDS);
                break;
            default: // a photo; with format 1 a DNG beside its JPG, reported after it
                shotTask = timer.schedule(() -> {
                    synchronized (this) {
                        shooting = false;
                        File jpg = takePhoto("IMG", "JPG");
                        push(1804, "0 /app/" + path(jpg) + " Ret:0;");
                        if ("1".equals(settings.get(1792))) {
                            push(1804, "0 /app/" + path(write(sibling(jpg, "DNG"), jpeg(1))) + " Ret:0;");
                        }
                    }
                }, 200, TimeUnit.MILLISECONDS);
        }
        return "1 Ret:0;";
    }

    private File takePhoto(String prefix, String ext) {
        File f = newFile(prefix, ext);
        write(f, jpeg(f.getName().hashCode()));
        long photos = mediaFiles().stream().filter(p -> !isVideo(p)).count();
        push(1806, "Ret:0;fileCnt:" + photos + ";remainCnt:" + freeBytes() / PHOTO_BYTES + ";");
        return f;
    }

    private int index(int code, int size) {
        try {
            return Math.max(0, Math.min(size - 1, Integer.parseInt(settings.get(code))));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- gimbal, tracking, upgrade

    private String calibrate(String m) {
        if (!m.equals("1")) {
            calibrating = false;
            return m + " Ret:0;";
        }
        if (calibrating) return "1 Ret:1;";
        calibrating = true;
        // "1 Ret:1;" = calibrating; the pushed "1 Ret:0;" = done
        later(2000, () -> {
            if (calibrating) {
                calibrating = false;
                push(776, "1 Ret:0;");
            }
        });
        return "1 Ret:1;";
    }

    private String lapsePreview(String m) {
        if (previewTask != null) previewTask.cancel(false);
        lapsePreview = m.equals("1") && lapsePoints != null;
        if (!m.equals("1")) return m + " Ret:0;";
        if (!lapsePreview) return m + " Ret:1;";
        // the gimbal runs through the points, half a second each, then reports the preview over
        int points = lapsePoints.split("p\\d+:", -1).length - 1;
        previewTask = timer.schedule(() -> {
            synchronized (this) {
                lapsePreview = false;
                push(1549, "0 Ret:0;");
            }
        }, 500L * points, TimeUnit.MILLISECONDS);
        return "1 Ret:0;";
    }

    /** 779 "x:;y:;w:;h:;" in the 426x240 frame: the camera tracks that box and pushes it (780) while tracking. */
    private String trackBox(String m) {
        int x, y, w, h;
        try {
            x = Integer.parseInt(value(m, "x"));
            y = Integer.parseInt(value(m, "y"));
            w = Integer.parseInt(value(m, "w"));
            h = Integer.parseInt(value(m, "h"));
        } catch (RuntimeException e) {
            return "Ret:1;";
        }
        if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + w > 426 || y + h > 240) return "Ret:1;";
        stopTracking();
        tracking = true;
        trackBox = "x:" + x + ";y:" + y + ";w:" + w + ";h:" + h + ";";
        trackTask = every(500, () -> push(780, trackBox + "f:1;"));
        return "Ret:0;";
    }

    private void stopTracking() {
        if (trackTask != null) trackTask.cancel(false);
        trackTask = null;
        trackBox = null;
    }

    /** 520: the upgrade runs from the firmware file last uploaded; its steps are pushed as 521 "Status:1;" .. "Status:0;". */
    private String startUpgrade(String type) {
        upgradeType = type;
        File fw = lastUpload;
        if (fw == null || !fw.isFile() || fw.length() == 0) return "Ret:1;";
        for (int step = 1; step <= 3; step++) later(500L * step, () -> push(521, "Status:1;"));
        later(2000, () -> {
            // the package is consumed; a name such as "1.2.3_fw.bin" gives the new version
            String name = fw.getName();
            if (name.contains("_") && name.substring(0, name.indexOf('_')).matches("\\d+(\\.\\d+)+")) {
                version = name.substring(0, name.indexOf('_'));
            }
            fw.delete();
            lastUpload = null;
            push(521, "Status:0;");
        });
        return "Ret:0;";
    }

    // ---------------------------------------------------------------- files

    /** Media files on the card, newest first. */
    private List<File> mediaFiles() {
        try (Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
            return walk.map(java.nio.file.Path::toFile)
                    .filter(f -> f.isFile() && f.getName().matches("(?i).+\\.(jpg|jpeg|dng|mp4|mov)"))
                    .sorted(Comparator.comparingLong(File::lastModified).thenComparing(File::getPath).reversed())
                    .collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private static boolean isVideo(File f) {
        return f.getName().matches("(?i).+\\.(mp4|mov)");
    }

    /** 265 "a@b": items a..b (inclusive) of the newest-first list, as a JSON array. */
    private String fileList(String m) {
        List<File> files = sdPresent ? mediaFiles() : new ArrayList<>();
        StringBuilder sb = new StringBuilder("[");
        String[] range = m.split("@");
        try {
            int from = Integer.parseInt(range[0].trim()), to = Math.min(files.size() - 1, Integer.parseInt(range[1].trim()));
            for (int i = Math.max(0, from); i <= to; i++) sb.append(sb.length() > 1 ? "," : "").append(json(files.get(i)));
        } catch (RuntimeException ignored) {
            // not a range: no items
        }
        return sb.append("]").toString();
    }

    private String json(File f) {
        // "time": "0" for a still, else the video's duration in milliseconds, as the album formats it
        Integer seconds = durations.get(path(f));
        String time = !isVideo(f) ? "0" : String.valueOf(1000L * (seconds != null ? seconds : Math.max(1, f.length() / VIDEO_BYTES_PER_SECOND)));
        return "{\"path\":\"" + path(f) + "\",\"size\":\"" + f.length()
                + "\",\"create\":\"" + format("yyyy/MM/dd HH:mm:ss", f.lastModified()) + "\",\"time\":\"" + time + "\"}";
    }

    /** The camera's path of a file in the folder: "sd/DCIM/100MEDIA/IMG_0001.JPG". */
    private String path(File f) {
        return "sd/" + dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** The file a camera path names ("sd/..", "/sd/..", "/app/sd/.."), or null for any other path. */
    private File resolve(String p) {
        p = p.replaceAll("^/+", "");
        if (p.startsWith("app/")) p = p.substring(4);
        if (!p.equals("sd") && !p.startsWith("sd/")) return null;
        return new File(dir, p.substring(2));
    }

    private static File sibling(File f, String ext) {
        String name = f.getName();
        return new File(f.getParentFile(), name.substring(0, name.lastIndexOf('.') + 1) + ext);
    }

    /** The next free name in DCIM/100MEDIA, numbered after the highest number there. */
    private File newFile(String prefix, String ext) {
        File media = new File(dir, "DCIM/100MEDIA");
        media.mkdirs();
        int max = 0;
        String[] names = media.list();
        for (String n : names == null ? new String[0] : names) {
            Matcher matcher = NUMBER.matcher(n);
            if (matcher.find()) max = Math.max(max, Integer.parseInt(matcher.group(1)));
        }
        return new File(media, String.format("%s_%04d.%s", prefix, max + 1, ext));
    }

    private File write(File f, byte[] data) {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
        } catch (IOException e) {
            log("cannot write " + f + ": " + e);
        }
        f.setLastModified(now());
        return f;
    }

    /** A small valid JPEG, one colour picked by the seed. */
    private static byte[] jpeg(int seed) {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((seed & 0xff) / 255f, 0.6f, 0.9f));
        g.fillRect(0, 0, 64, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private long usedBytes() {
        try (Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
            return walk.map(java.nio.file.Path::toFile).filter(File::isFile).mapToLong(File::length).sum();
        } catch (IOException e) {
            return 0;
        }
    }

    private long freeBytes() {
        return Math.max(0, totalSize - usedBytes());
    }

    private static void deleteContents(File d) {
        File[] files = d.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }

    // ---------------------------------------------------------------- HTTP, preview, audio

    private void serveHttp(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), range = ex.getRequestHeaders().getFirst("Range");
        String p = ex.getRequestURI().getPath();
        httpRequests.add(method + " " + p + (range != null ? " " + range : ""));
        log("http " + method + " " + p + (range != null ? " " + range : ""));
        File f = sdPresent ? resolve(p) : null;
        try {
            if (method.equals("POST") || method.equals("PUT")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                File target = f == null ? null : f.isDirectory() ? upload(f, type, body) : method.equals("PUT") ? write(f, body) : null;
                if (target == null) { reply(ex, 400, "bad upload"); return; }
                synchronized (this) { lastUpload = target; }
                log("uploaded " + target + " (" + target.length() + " bytes)");
                reply(ex, 200, "OK");
                return;
            }
            if (f == null || !f.isFile()) { reply(ex, 404, "not found"); return; }
            long size = f.length(), from = 0, to = size - 1;
            Matcher r = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
            if (r != null && r.matches()) {
                from = r.group(1).isEmpty() ? Math.max(0, size - Long.parseLong(r.group(2))) : Long.parseLong(r.group(1));
                if (!r.group(1).isEmpty() && !r.group(2).isEmpty()) to = Math.min(to, Long.parseLong(r.group(2)));
                if (from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    reply(ex, 416, "");
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
            }
            String name = f.getName().toLowerCase();
            ex.getResponseHeaders().set("Content-Type", name.matches(".+\\.(jpg|jpeg|thm)") ? "image/jpeg"
                    : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            long length = to - from + 1;
            ex.sendResponseHeaders(r != null && r.matches() ? 206 : 200, length == 0 ? -1 : length);
            try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
                in.seek(from);
                byte[] buffer = new byte[8192];
                int n;
                while (length > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length))) > 0) {
                    out.write(buffer, 0, n);
                    length -= n;
                    if (httpRate > 0) {
                        try { Thread.sleep(n * 1000L / httpRate); } catch (InterruptedException e) { return; }
                    }
                }
            }
        } finally {
            ex.close();
        }
    }

    /** A multipart/form-data body (the app's UploadClient: one part) saved into the folder d. */
    private File upload(File d, String type, byte[] body) {
        Matcher b = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (b == null || !b.find()) return null;
        byte[] boundary = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        int headEnd = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int end = headEnd < 0 ? -1 : indexOf(body, ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
        if (end < 0) return null;
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
        if (!name.find() || new File(name.group(1)).getName().isEmpty()) return null;
        byte[] data = new byte[end - headEnd - 4];
        System.arraycopy(body, headEnd + 4, data, 0, data.length);
        return write(new File(d, new File(name.group(1)).getName()), data);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    /** The preview port: the connection is held open (and read) until the player closes it. */
    private void servePreview(Socket s) throws IOException {
        previewConnections.incrementAndGet();
        openPreviews.incrementAndGet();
        log("preview connection " + previewConnections.get());
        try {
            InputStream in = s.getInputStream();
            while (in.read(new byte[1024]) != -1) {
                // the player's requests are not answered
            }
        } finally {
            openPreviews.decrementAndGet();
        }
    }

    /** The microphone port: frames "00 00 00 01 | index u32 LE | len u32 LE | PCM". */
    private void serveAudio(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] head = new byte[12];
        while (in.read(head, 0, 1) == 1) {
            in.readFully(head, 1, 11);
            if (head[0] != 0 || head[1] != 0 || head[2] != 0 || head[3] != 1) throw new IOException("not an audio frame");
            long index = le32(head, 4), length = le32(head, 8);
            in.readFully(new byte[(int) length]);
            lastAudioIndex.set(index);
            audioBytes.addAndGet(length);
            if (audioFrames.incrementAndGet() % 50 == 1) log("audio frame " + index + " (" + audioFrames.get() + " frames)");
        }
        log("audio connection closed: " + audioFrames.get() + " frames, " + audioBytes.get() + " bytes in all");
    }

    private static long le32(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }

    // ---------------------------------------------------------------- helpers

    private long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    private boolean setClock(String m) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(value(m, "date") + " " + value(m, "time"));
            clockOffsetMs = d.getTime() - System.currentTimeMillis();
            return true;
        } catch (ParseException | RuntimeException e) {
            return false;
        }
    }

    /** The value of "key:value" among ";"-separated tokens, or null. */
    private static String value(String m, String key) {
        for (String token : m.split(";")) {
            token = token.trim();
            if (token.startsWith(key + ":")) return token.substring(key.length() + 1).trim();
        }
        return null;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static long parseLong(String s) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static long parseSize(String v) {
        String u = v.trim().toUpperCase();
        int shift = u.endsWith("G") ? 30 : u.endsWith("M") ? 20 : u.endsWith("K") ? 10 : 0;
        return Long.parseLong(shift == 0 ? u : u.substring(0, u.length() - 1)) << shift;
    }

    private void later(long ms, Runnable r) {
        timer.schedule(() -> { synchronized (this) { r.run(); } }, ms, TimeUnit.MILLISECONDS);
    }

    private ScheduledFuture<?> every(long ms, Runnable r) {
        return timer.scheduleAtFixedRate(() -> { synchronized (this) { r.run(); } }, ms, ms, TimeUnit.MILLISECONDS);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void close(java.io.Closeable c) {
        try { c.close(); } catch (IOException ignored) { }
    }

    private void log(String line) {
        if (!quiet) System.out.println("[camera] " + line);
    }

    // ---------------------------------------------------------------- what tests and runs read

    /** Sets the SD card in or out, and pushes 263 as the camera does (257: card out, 265: card in, files to reload). */
    public synchronized void setSdCardPresent(boolean present) {
        if (present == sdPresent) return;
        sdPresent = present;
        push(263, "hintId:" + (present ? 265 : 257) + ";");
    }

    /** The user puts in a card the camera cannot use until it is formatted: it pushes 263 (storage error). */
    public synchronized void insertUnusableCard() {
        sdPresent = true;
        sdError = true;
        push(263, "hintId:263;");
    }

    /** The camera's own power button: it tells the app it closes (529), then goes off. */
    public synchronized void powerOff() {
        poweredOff = true;
        push(529, "state:0");
        new Thread(this::stop).start();
    }

    /** Whether the camera refuses to hand out keys (518); the user confirming the phone on the camera lifts it. */
    public synchronized void setRefuseKeys(boolean refuse) {
        refuseKeys = refuse;
    }

    public synchronized void setBattery(int capacity, int charge) {
        this.capacity = capacity;
        this.charge = charge;
    }

    public int getCommandPort() { return cmdPort; }
    public int getHttpPort() { return httpPort; }
    public int getPreviewPort() { return previewPort; }
    public int getAudioPort() { return audioPort; }
    /** Every command frame received, without its '#', in order. */
    public List<String> getCommands() { return new ArrayList<>(commands); }
    /** Every reply and push sent, in order. */
    public List<String> getSent() { return new ArrayList<>(sent); }
    /** "METHOD /path [Range]" of every HTTP request. */
    public List<String> getHttpRequests() { return new ArrayList<>(httpRequests); }
    public int getAudioFrames() { return audioFrames.get(); }
    public long getAudioBytes() { return audioBytes.get(); }
    public long getLastAudioIndex() { return lastAudioIndex.get(); }
    public int getPreviewConnections() { return previewConnections.get(); }
    public int getOpenPreviewConnections() { return openPreviews.get(); }
    public int getCommandConnections() { return clients.size(); }
    public File getDir() { return dir; }
    public synchronized String getKey(String ssid) { return keys.get(ssid); }
    /** The camera's clock, in milliseconds. */
    public synchronized long getClock() { return now(); }
    public synchronized String getShootingMode() { return mode; }
    public synchronized String getFollowMode() { return followMode; }
    /** The value last set by a set command (1024 ISO, 1026 WB, 1028 EV, 1030 SEC, 1536.. video, 1792.. photo). */
    public synchronized String getSetting(int code) { return settings.get(code); }
    public synchronized String getLapseParameters() { return "interval:" + lapseInterval + ";totalTime:" + lapseTotalTime + ";num:" + lapseNum; }
    public synchronized String getLapsePoints() { return lapsePoints; }
    public synchronized int getFocus() { return focus; }
    public synchronized int getYaw() { return yaw; }
    public synchronized int getPitch() { return pitch; }
    public synchronized boolean isFlipped() { return flipped; }
    public synchronized boolean isRecording() { return recording; }
    public synchronized boolean isShooting() { return shooting; }
    public synchronized boolean isTracking() { return tracking; }
    public synchronized String getTrackBox() { return trackBox; }
    public synchronized boolean isCalibrating() { return calibrating; }
    public synchronized boolean isSdCardPresent() { return sdPresent; }
    public synchronized String getFirmwareVersion() { return version; }
    public synchronized String getUpgradeState() { return upgradeState; }
    public synchronized String getUpgradeType() { return upgradeType; }
    public synchronized File getLastUpload() { return lastUpload; }
    public synchronized boolean isPoweredOff() { return poweredOff; }
}
