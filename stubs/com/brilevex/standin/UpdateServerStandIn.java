/*
 * Small replacement for the update servers that the app names (the app version service that
 * UpdateVersionUtil asks, the firmware version service that BackgroundServer and
 * MotionCameraUpdateUtils ask), for runs and tests. It is not part of the app; the app reaches it
 * through the setting "update.server" (http://<host>:<port>, read where each URL is built).
 *  - POST <any path>?cmd=queryappversion or ?cmd=queryromversion: the form's product_id names the
 *    folder <dir>/<product_id>/ (101 the app's APKs, 68 the camera firmware); the newest file there
 *    is offered, or {} when there is none. The app reply holds app_name (the file's name),
 *    app_version, release_description, app_size (KB) and app_url; the firmware reply
 *    current_version, system_rom_url, system_rom_size (KB), release_date (yyyy-MM-dd, the file's
 *    time) and system_description. The auth-* headers are logged, not checked.
 *  - A file's version is the first "[Vv]?digits(.digits)+" in its name: "Vmate_V1.2.0.apk" is
 *    V1.2.0, "fw_1.0.0.6.bin" is 1.0.0.6; the newest has the highest numbers, part by part. Its
 *    release text is "<file name>.txt" beside it, if there.
 *  - GET /<product_id>/<file name> (the URLs in the replies): the file, with Range.
 * Run: java -cp target/classes com.brilevex.standin.UpdateServerStandIn --dir <folder>
 * [--host 127.0.0.1] [--port 8090] [--quiet]. Tests call start(args...) and stop().
 */
package com.brilevex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServerStandIn {
    private static final Pattern VERSION = Pattern.compile("[Vv]?\\d+(\\.\\d+)+");

    private File dir;
    private String host = "127.0.0.1";
    private int port = 8090;
    private boolean quiet;
    private HttpServer http;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final CountDownLatch stopped = new CountDownLatch(1);

    private UpdateServerStandIn(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--quiet")) { quiet = true; continue; }
            if (i + 1 >= args.length) throw new IllegalArgumentException("no value for " + args[i]);
            String v = args[++i];
            switch (args[i - 1]) {
                case "--dir": dir = new File(v).getAbsoluteFile(); break;
                case "--host": host = v; break;
                case "--port": port = Integer.parseInt(v); break;
                default: throw new IllegalArgumentException("unknown option " + args[i - 1]);
            }
        }
        if (dir == null) throw new IllegalArgumentException("--dir <folder> is required");
    }

    /** Starts a server with the command-line options (--port 0: see getPort). */
    public static UpdateServerStandIn start(String... args) throws IOException {
        UpdateServerStandIn s = new UpdateServerStandIn(args);
        s.http = HttpServer.create(new InetSocketAddress(s.host, s.port), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "update-standin"); t.setDaemon(true); return t; }));
        s.http.start();
        s.port = s.http.getAddress().getPort();
        s.log("update server stand-in on http://" + s.host + ":" + s.port + ", files in " + s.dir);
        return s;
    }

    public static void main(String[] args) throws Exception {
        UpdateServerStandIn s = start(args);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        s.stopped.await();
    }

    public synchronized void stop() {
        if (stopped.getCount() == 0) return;
        http.stop(0);
        stopped.countDown();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getQuery(), range = ex.getRequestHeaders().getFirst("Range");
            if (ex.getRequestMethod().equals("POST") && query != null && query.startsWith("cmd=query")) {
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
                String cmd = query.substring(4), product = form.getOrDefault("product_id", "");
                requests.add(cmd + " " + product);
                log(cmd + " product_id=" + product + " auth-deviceid=" + ex.getRequestHeaders().getFirst("auth-deviceid")
                        + " auth-timestamp=" + ex.getRequestHeaders().getFirst("auth-timestamp")
                        + " auth-signature=" + ex.getRequestHeaders().getFirst("auth-signature"));
                reply(ex, 200, "application/json", answer(cmd, product));
                return;
            }
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path + (range != null ? " " + range : ""));
            log(ex.getRequestMethod() + " " + path + (range != null ? " " + range : ""));
            File f = new File(dir, path).getCanonicalFile();
            if (!f.getPath().startsWith(dir.getCanonicalPath() + File.separator) || !f.isFile()) {
                reply(ex, 404, "text/plain", "not found");
                return;
            }
            long size = f.length(), from = 0, to = size - 1;
            Matcher r = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
            boolean partial = r != null && r.matches();
            if (partial) {
                from = Long.parseLong(r.group(1));
                if (!r.group(2).isEmpty()) to = Math.min(to, Long.parseLong(r.group(2)));
                if (from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    reply(ex, 416, "text/plain", "");
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            long length = to - from + 1;
            ex.sendResponseHeaders(partial ? 206 : 200, length == 0 ? -1 : length);
            try (InputStream in = Files.newInputStream(f.toPath()); OutputStream out = ex.getResponseBody()) {
                in.skip(from);
                out.write(in.readNBytes((int) length));
            }
        } finally {
            ex.close();
        }
    }

    /** The reply to queryappversion or queryromversion for the newest file of that product. */
    private String answer(String cmd, String product) throws IOException {
        File newest = null;
        File[] files = new File(dir, product).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isFile() && !f.getName().endsWith(".txt") && version(f) != null
                    && (newest == null || compare(version(f), version(newest)) > 0)) newest = f;
        }
        if (newest == null || product.isEmpty()) return "{}";
        File text = new File(newest.getPath() + ".txt");
        String description = text.isFile() ? new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).trim() : "";
        String url = "http://" + host + ":" + port + "/" + product + "/" + newest.getName();
        String kb = String.valueOf((newest.length() + 1023) / 1024);
        if (cmd.equals("queryappversion")) {
            return json("app_name", newest.getName(), "app_version", version(newest), "release_description", description,
                    "app_size", kb, "app_url", url);
        }
        return json("current_version", version(newest), "system_rom_url", url, "system_rom_size", kb,
                "release_date", new SimpleDateFormat("yyyy-MM-dd").format(newest.lastModified()), "system_description", description);
    }

    private static String version(File f) {
        Matcher m = VERSION.matcher(f.getName());
        return m.find() ? m.group() : null;
    }

    private static int compare(String a, String b) {
        String[] x = a.replaceAll("^[Vv]", "").split("\\."), y = b.replaceAll("^[Vv]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = (i < x.length ? Long.parseLong(x[i]) : 0) - (i < y.length ? Long.parseLong(y[i]) : 0);
            if (d != 0) return d > 0 ? 1 : -1;
        }
        return 0;
    }

    private static String json(String... keysAndValues) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":\"")
                    .append(keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append('"');
        }
        return b.append('}').toString();
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private void log(String line) {
        if (!quiet) System.out.println("[update-standin] " + line);
    }

    public int getPort() { return port; }
    /** "queryappversion 101", "queryromversion 68", or "GET /path [Range]", in order of arrival. */
    public List<String> getRequests() { return new ArrayList<>(requests); }
}
