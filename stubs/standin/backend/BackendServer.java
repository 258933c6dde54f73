// Stand-in for the app's backend (https://b.vendor.example and https://b.beta.vendor.example) and the
// maker's update service, which can't be reached from here. A small HTTP server on loopback, run
// in-process by the tests and the start (or alone through main), answering from backend-data.json
// beside this class, plus a TCP echo listener for the app's TCP timing check.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * The backend and update service on 127.0.0.1. Every JSON body (and the upgrade check's query and
 * the voice upload's fields) is kept per path for {@link #received(String)}. Answers carry
 * {@code status} (0 = ok) and {@code message}.
 */
public class BackendServer {

    private static final List<String> REPORT_PATHS = Arrays.asList("/callcenter/api/ccAction",
            "/iagent/behavior", "/callcenter/nativeLog", "/iagent/api/callHandUp", "/iagent/api/recordUpload");

    private final JSONObject data;
    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerSocket echo;
    private final File uploadDir;
    private final Map<String, List<JSONObject>> received = new HashMap<>();

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
            data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        uploadDir = Files.createTempDirectory("backend-uploads").toFile();
        uploadDir.deleteOnExit();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        echo = new ServerSocket(0, 50, loopback);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        });
        executor.execute(this::echoLoop);
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts on a free loopback port. */
    public static BackendServer start() {
        return start(0);
    }

    /** Starts on the given loopback port (0 = any free one). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    /** Runs the stand-in alone: {@code java ... standin.backend.BackendServer [port]} (default 8787). */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println(server.baseUrl() + " (TCP echo on 127.0.0.1:" + server.echoPort() + ")");
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int echoPort() {
        return echo.getLocalPort();
    }

    /** The bodies received on a path, in arrival order. */
    public List<JSONObject> received(String path) {
        synchronized (received) {
            List<JSONObject> list = received.get(path);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    private void keep(String path, JSONObject body) {
        synchronized (received) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
        }
    }

    private void echoLoop() {
        while (!echo.isClosed()) {
            try {
                Socket socket = echo.accept();
                executor.execute(() -> {
                    try (Socket s = socket) {
                        InputStream in = s.getInputStream();
                        OutputStream out = s.getOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            out.flush();
                        }
                    } catch (IOException ignored) {
                    }
                });
            } catch (IOException | RuntimeException e) {
                // closed by stop()
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            if ("/callcenter/api/ccCheckin".equals(path)) {
                JSONObject req = jsonBody(ex, path, body);
                if (req != null) {
                    checkin(ex);
                }
            } else if ("/callcenter/api/callin".equals(path)) {
                JSONObject req = jsonBody(ex, path, body);
                if (req != null) {
                    callin(ex, req);
                }
            } else if (REPORT_PATHS.contains(path)) {
                if (jsonBody(ex, path, body) != null) {
                    sendJson(ex, answer(0, "ok"));
                }
            } else if ("/hybrid/update".equals(path)) {
                JSONObject req = jsonBody(ex, path, body);
                if (req != null) {
                    hybridUpdate(ex, req);
                }
            } else if ("/voice/upload".equals(path)) {
                voiceUpload(ex, body);
            } else if ("/upgrade/check".equals(path)) {
                upgradeCheck(ex);
            } else if ("/upgrade/download".equals(path)) {
                JSONObject app = data.getJSONObject("app");
                byte[] line = ("nbmphome " + app.getString("version") + "\n").getBytes(StandardCharsets.UTF_8);
                byte[] pkg = new byte[app.getIntValue("size")];
                for (int i = 0; i < pkg.length; i++) {
                    pkg[i] = line[i % line.length];
                }
                send(ex, 200, "application/vnd.android.package-archive", pkg);
            } else if ("/img/logo.png".equals(path)) {
                try (InputStream in = BackendServer.class.getResourceAsStream("logo.png")) {
                    send(ex, 200, "image/png", readAll(in));
                }
            } else {
                send(ex, 404, "application/json;charset=UTF-8",
                        answer(404, "no such path: " + path).toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            sendJson(ex, answer(500, "backend stand-in error: " + e));
        } finally {
            ex.close();
        }
    }

    /** Parses and keeps a JSON object body; answers the error itself and returns null otherwise. */
    private JSONObject jsonBody(HttpExchange ex, String path, byte[] body) throws IOException {
        JSONObject obj = null;
        try {
            Object parsed = JSON.parse(new String(body, StandardCharsets.UTF_8));
            if (parsed instanceof JSONObject) {
                obj = (JSONObject) parsed;
            }
        } catch (RuntimeException ignored) {
        }
        if (obj == null) {
            sendJson(ex, answer(1, "request body is not a JSON object"));
            return null;
        }
        keep(path, obj);
        return obj;
    }

    private void checkin(HttpExchange ex) throws IOException {
        String user = cookies(ex).get("SC103");
        JSONObject agent = user == null ? null : data.getJSONObject("agents").getJSONObject(user);
        if (agent == null) {
            sendJson(ex, answer(2, user == null ? "not logged in (no SC103 cookie)"
                    : "no agent configured for user " + user));
            return;
        }
        agent = JSON.parseObject(agent.toJSONString());
        JSONObject ext = agent.getJSONObject("extParam");
        for (String key : ext.keySet()) {
            if ("echo".equals(ext.getString(key))) {
                ext.put(key, String.valueOf(echoPort()));
            }
        }
        JSONObject res = answer(0, "ok");
        res.put("data", agent);
        sendJson(ex, res);
    }

    private void callin(HttpExchange ex, JSONObject req) throws IOException {
        String phone = req.getString("callInPhone");
        JSONObject customer = phone == null ? null : data.getJSONObject("customers").getJSONObject(phone);
        if (customer == null) {
            sendJson(ex, answer(2, "unknown caller: " + phone));
            return;
        }
        JSONObject res = answer(0, "ok");
        res.put("data", JSON.parseObject(customer.toJSONString()));
        sendJson(ex, res);
    }

    private void hybridUpdate(HttpExchange ex, JSONObject req) throws IOException {
        String id = req.getString("hybridId");
        JSONObject pkg = id == null ? null : data.getJSONObject("hybrids").getJSONObject(id);
        if (pkg == null) {
            sendJson(ex, answer(2, "unknown hybrid package: " + id));
            return;
        }
        String asked = req.getString("version");
        String latest = pkg.getString("version");
        boolean needUpdate;
        try {
            needUpdate = asked == null || asked.isEmpty() || compareVersions(latest, asked) > 0;
        } catch (NumberFormatException e) {
            sendJson(ex, answer(1, "version is not numeric: " + asked));
            return;
        }
        JSONObject res = answer(0, "ok");
        res.put("hybridId", id);
        res.put("version", latest);
        res.put("needUpdate", needUpdate);
        res.put("url", needUpdate ? pkg.getString("url") : "");
        sendJson(ex, res);
    }

    private void upgradeCheck(HttpExchange ex) throws IOException {
        JSONObject query = new JSONObject();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        keep("/upgrade/check", query);
        JSONObject app = data.getJSONObject("app");
        String vid = query.getString("vid");
        boolean hasUpdate;
        try {
            hasUpdate = compareVersions(app.getString("version"), vid) > 0;
        } catch (RuntimeException e) {
            sendJson(ex, answer(1, "vid missing or not numeric: " + vid));
            return;
        }
        JSONObject res = answer(0, "ok");
        res.put("hasUpdate", hasUpdate);
        // A vid below minVersion can no longer be used: its update is forced.
        String min = app.getString("minVersion");
        res.put("force", hasUpdate && (app.getBooleanValue("force")
                || min != null && compareVersions(min, vid) > 0));
        res.put("version", app.getString("version"));
        res.put("notes", app.getString("notes"));
        res.put("url", "/upgrade/download");
        sendJson(ex, res);
    }

    private void voiceUpload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (type == null || !type.startsWith("multipart/form-data") || b < 0) {
            sendJson(ex, answer(1, "expected multipart/form-data with a boundary"));
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        JSONObject fields = new JSONObject();
        byte[] file = null;
        String fileName = null;
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (pos >= 0) {
            pos += delim.length - 2;
            if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                sendJson(ex, answer(1, "malformed multipart body"));
                return;
            }
            String headers = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = headerParam(headers, "name");
            if ("upload".equals(name)) {
                file = content;
                fileName = headerParam(headers, "filename");
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
        Double duration = file == null ? null : wavDuration(file);
        if (duration == null) {
            sendJson(ex, answer(1, file == null ? "no upload part" : "upload is not a valid WAV file"));
            return;
        }
        String name = fields.getString("name") != null ? fields.getString("name") : fileName;
        name = new File(name == null || name.isEmpty() ? "upload.wav" : name).getName();
        File saved = new File(uploadDir, System.nanoTime() + "-" + name);
        Files.write(saved.toPath(), file);
        saved.deleteOnExit();
        fields.put("file", saved.getAbsolutePath());
        fields.put("size", file.length);
        keep("/voice/upload", fields);
        JSONObject result = new JSONObject();
        result.put("name", name);
        result.put("size", file.length);
        result.put("duration", duration);
        JSONObject res = answer(0, "ok");
        res.put("data", result);
        sendJson(ex, res);
    }

    /** Seconds of audio from the RIFF/WAVE header (data chunk size / byte rate), or null. */
    static Double wavDuration(byte[] wav) {
        if (wav.length < 12 || !"RIFF".equals(new String(wav, 0, 4, StandardCharsets.ISO_8859_1))
                || !"WAVE".equals(new String(wav, 8, 4, StandardCharsets.ISO_8859_1))) {
            return null;
        }
        long byteRate = 0;
        int pos = 12;
        while (pos + 8 <= wav.length) {
            String id = new String(wav, pos, 4, StandardCharsets.ISO_8859_1);
            long size = le32(wav, pos + 4);
            if ("fmt ".equals(id) && pos + 16 <= wav.length) {
                byteRate = le32(wav, pos + 16);
            } else if ("data".equals(id)) {
                if (byteRate <= 0) {
                    return null;
                }
                long available = Math.min(size, wav.length - pos - 8);
                return Math.round(available * 1000.0 / byteRate) / 1000.0;
            }
            pos += 8 + size + (size & 1);
        }
        return null;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0;
            long q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static long le32(byte[] b, int off) {
        return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16 | (b[off + 3] & 0xffL) << 24;
    }

    private static String headerParam(String headers, String param) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }
        return map;
    }

    private static JSONObject answer(int status, String message) {
        JSONObject res = new JSONObject(true);
        res.put("status", status);
        res.put("message", message);
        res.put("currentTime", System.currentTimeMillis());
        return res;
    }

    private static void sendJson(HttpExchange ex, JSONObject res) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", res.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
