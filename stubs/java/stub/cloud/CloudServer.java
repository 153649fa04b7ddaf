/*
 * Serves an in-memory HTTP API and an HTTPS playback service through the JDK's
 * com.sun.net.httpserver, with every request answered from maps that the instance lock guards.
 * handleApi holds that lock while answerApi routes on the first path segments; answerApi returns a
 * status and body pair, ok and fail build it, and send writes it. The playback handler reaches the
 * shared state only through the synchronized knownCamera and streamFile. A single nextId counter
 * numbers recordings, products and payment types alike, so their ids never repeat across kinds.
 * setOnline(false) leaves apiPort at the port that was bound, so reopening the API listens on that
 * same port again.
 */
package stub.cloud;

import com.SelvoVo.VS3Method;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * STAND-IN (stubs/) for the cloud server that can't be had: the cloud API that com.SelvoVo.VS3Method,
 * Product, PaymentType and Login call, the sign-in service (a plain stand-in: no pages, it only
 * issues a code inside the redirect URL), and the playback-URL service with its media files. State
 * is in memory; every answer is computed from the request and that state.
 *
 * API (plain HTTP on its own port, VS3Method.BASE_URL): a "Authorization: Bearer token" of a known
 * account is required (else 401), except for the token exchange POST /oauth/token/ (form url = the
 * Base64 redirect URL; a code it issued, once, gives {"code":1,"result":{"token":..}}, else 401).
 * Success bodies are {"code":1,"result":..}; refusals {"code":status,"error":status,"message":..}
 * with that HTTP status; deletes of devices and recordings answer 204 with no body, and a refused
 * delete its status (401, 404) with no body.
 * Playback-URL service: HTTPS on port 8080 with a certificate for "localhost";
 * GET /index3.php?uid=&time=&mode= answers {"code":1,"m3u8_URL":"<URL-encoded URL>"} when the uid
 * holds a recording at time (time=now: a camera it knows), else {"code":404,..}; GET /media/uid/file
 * serves the small files those URLs name (a playlist, or plain bytes it makes).
 *
 * Public API for tests and runs (times in epoch milliseconds):
 *   CloudServer.get()                 per-JVM singleton: starts once (API on an ephemeral port,
 *                                     playback service on 8080), writes a PKCS12 trust store holding
 *                                     its certificate and sets javax.net.ssl.trustStore*, and points
 *                                     VS3Method.BASE_URL at the API
 *   reset()                           forgets all state (and brings the API back online)
 *   addAccount(email) -> token        an account signed in with that token
 *   signInRedirect(email) -> URL      the sign-in stand-in: "https://stg-gateway.example/oauth/callback/?code=.."
 *   addCamera(uid, password)          a camera that exists (addDevice checks against these)
 *   addDevice(token, uid, nickname, password)  a device of that account (also a camera that exists)
 *   nickname(token, uid), password(token, uid) read back a device's stored values (null if none)
 *   setPlan(uid, category, startTime) the device's plan (2 = event recording, other = full time)
 *   addEventRecording(uid, time, eventType, archived) -> id   (one minute long)
 *   addFullTimeRecording(uid, start, end)
 *   addFullTimeTag(uid, start, end, archived) -> id
 *   addPaymentType(name) -> id
 *   setOnline(boolean)                false closes the API port (connections refused), true reopens it
 *   baseUrl()                         "http://localhost:port" of the API
 *   main(apiPort [playbackPort])      starts it standalone and prints the trust store's path
 */
public final class CloudServer {

    public static final String TRUST_STORE_PASSWORD = "changeit";
    private static final long EVENT_LENGTH_MS = 60 * 1000;
    private static CloudServer instance;

    private final HeldCertificate certificate = new HeldCertificate.Builder()
            .addSubjectAlternativeName("localhost").build();
    private HttpServer api;
    private int apiPort;
    private HttpsServer playback;
    private int playbackPort;
    private String trustStore;

    private int nextId = 1;
    private final Map<String, String> tokens = new HashMap<>();                 // token -> email
    private final Map<String, String> codes = new HashMap<>();                  // sign-in code -> email
    private final Map<String, String> cameras = new HashMap<>();                // uid -> password
    private final Map<String, Map<String, Dev>> devices = new HashMap<>();      // email -> uid -> device
    private final Map<String, long[]> plans = new HashMap<>();                  // uid -> {category, start}
    private final List<Rec> recordings = new ArrayList<>();
    private final Map<Integer, JSONObject> products = new LinkedHashMap<>();
    private final Map<Integer, String> paymentTypes = new LinkedHashMap<>();

    private static class Dev {
        String uid, nickname, username, password;
    }

    /** kind: one of the recording paths ("events", "events_archived", "fulltimes", "fulltime_tags", "fulltime_tags_archived"). */
    private static class Rec {
        int id, eventType;
        String uid, kind;
        long start, end;
    }

    public static synchronized CloudServer get() {
        if (instance == null) {
            try {
                instance = new CloudServer(0, 8080);
            } catch (Exception e) {
                throw new IllegalStateException("cloud stub failed to start", e);
            }
            VS3Method.BASE_URL = instance.baseUrl();
        }
        return instance;
    }

    private CloudServer(int apiPort, int playbackPort) throws Exception {
        this.apiPort = apiPort;
        setOnline(true);
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        playback = HttpsServer.create(new InetSocketAddress(playbackPort), 0);
        playback.setHttpsConfigurator(new HttpsConfigurator(server.sslContext()));
        playback.createContext("/", this::handlePlayback);
        playback.start();
        this.playbackPort = playback.getAddress().getPort();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("localhost", certificate.certificate());
        File file = File.createTempFile("cloud-stub-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }
        trustStore = file.getAbsolutePath();
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public static void main(String[] args) throws Exception {
        CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("cloud API " + server.baseUrl() + " (run with -Dvsaas.api=" + server.baseUrl()
                + "), playback service https://localhost:" + server.playbackPort
                + ", trust store " + server.trustStore + " (PKCS12, password " + TRUST_STORE_PASSWORD + ")");
    }

    public String baseUrl() {
        return "http://localhost:" + apiPort;
    }

    public void setOnline(boolean online) {
        HttpServer stopped;
        synchronized (this) {
            stopped = online ? null : api;
            if (online && api == null) {
                try {
                    api = HttpServer.create(new InetSocketAddress(apiPort), 0);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                api.createContext("/", this::handleApi);
                api.start();
                apiPort = api.getAddress().getPort();
            } else if (!online) {
                api = null;
            }
        }
        if (stopped != null) {
            stopped.stop(0); // outside the lock: stop waits for a request that may wait for it
        }
    }

    public synchronized void reset() {
        tokens.clear();
        codes.clear();
        cameras.clear();
        devices.clear();
        plans.clear();
        recordings.clear();
        products.clear();
        paymentTypes.clear();
        setOnline(true);
    }

    public synchronized String addAccount(String email) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, email);
        if (!devices.containsKey(email)) {
            devices.put(email, new LinkedHashMap<String, Dev>());
        }
        return token;
    }

    public synchronized String signInRedirect(String email) {
        if (!devices.containsKey(email)) {
            throw new IllegalArgumentException("no account " + email);
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, email);
        return "https://stg-gateway.example/oauth/callback/?code=" + code;
    }

    public synchronized void addCamera(String uid, String password) {
        cameras.put(uid, password);
    }

    public synchronized void addDevice(String token, String uid, String nickname, String password) {
        Dev dev = new Dev();
        dev.uid = uid;
        dev.nickname = nickname;
        dev.username = "admin";
        dev.password = password;
        devices.get(tokens.get(token)).put(uid, dev);
        cameras.put(uid, password);
    }

    public synchronized String nickname(String token, String uid) {
        Dev dev = devices.get(tokens.get(token)).get(uid);
        return dev == null ? null : dev.nickname;
    }

    public synchronized String password(String token, String uid) {
        Dev dev = devices.get(tokens.get(token)).get(uid);
        return dev == null ? null : dev.password;
    }

    public synchronized void setPlan(String uid, int category, long startTime) {
        plans.put(uid, new long[]{category, startTime});
    }

    public synchronized int addEventRecording(String uid, long time, int eventType, boolean archived) {
        return addRecording(archived ? "events_archived" : "events", uid, time, time + EVENT_LENGTH_MS, eventType);
    }

    public synchronized void addFullTimeRecording(String uid, long start, long end) {
        addRecording("fulltimes", uid, start, end, 0);
    }

    public synchronized int addFullTimeTag(String uid, long start, long end, boolean archived) {
        return addRecording(archived ? "fulltime_tags_archived" : "fulltime_tags", uid, start, end, 0);
    }

    public synchronized int addPaymentType(String name) {
        paymentTypes.put(nextId, name);
        return nextId++;
    }

    private int addRecording(String kind, String uid, long start, long end, int eventType) {
        Rec rec = new Rec();
        rec.id = nextId++;
        rec.kind = kind;
        rec.uid = uid;
        rec.start = start;
        rec.end = end;
        rec.eventType = eventType;
        recordings.add(rec);
        return rec.id;
    }

    // ---- the API ----

    private void handleApi(HttpExchange ex) throws IOException {
        try {
            Object[] answer;
            synchronized (this) {
                answer = answerApi(ex);
            }
            int status = (Integer) answer[0];
            // a refused delete answers its status with no body, like a done one (204)
            send(ex, status, ex.getRequestMethod().equals("DELETE") && status >= 400 ? null : (String) answer[1]);
        } catch (Exception e) {
            send(ex, 500, refusal(500, String.valueOf(e)));
        }
    }

    private Object[] answerApi(HttpExchange ex) throws IOException, JSONException {
        String method = ex.getRequestMethod();
        String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> args = params(ex.getRequestURI().getRawQuery());
        if (method.equals("POST") || method.equals("PUT")) {
            args.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        String area = path[0] + "/" + (path.length > 1 ? path[1] : "");
        String id = path.length > 2 ? path[2] : null;

        if (area.equals("oauth/token") && method.equals("POST")) {
            String email = null;
            try {
                String url = new String(Base64.getDecoder().decode(String.valueOf(args.get("url"))), StandardCharsets.UTF_8);
                HttpUrl parsed = HttpUrl.parse(url);
                email = parsed == null ? null : codes.remove(parsed.queryParameter("code"));
            } catch (IllegalArgumentException ignored) {
                // not Base64: refused below
            }
            if (email == null) {
                return fail(401, "unknown sign-in code");
            }
            return ok(new JSONObject().put("token", addAccount(email)));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String email = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (email == null) {
            return fail(401, "not signed in");
        }
        Map<String, Dev> mine = devices.get(email);

        if (area.equals("account/accounts") && method.equals("GET")) {
            return ok(new JSONArray().put(new JSONObject().put("email", email)));
        }
        if (area.equals("playback/domains") && method.equals("GET")) {
            return ok(new JSONArray().put(new JSONObject().put("vendor", 1)
                    .put("playback_domain", "localhost").put("frontend_domain", "localhost")));
        }
        if (area.equals("device/devices")) {
            if (id == null && method.equals("GET")) {
                JSONArray list = new JSONArray();
                for (Dev dev : mine.values()) {
                    list.put(json(dev));
                }
                return ok(list);
            }
            if (id == null && method.equals("POST")) {
                String uid = args.get("uid");
                JSONObject extra = new JSONObject(args.containsKey("extra_args") ? args.get("extra_args") : "{}");
                int error;
                if (uid == null || !cameras.containsKey(uid)) {
                    error = 40012;
                } else if (mine.containsKey(uid)) {
                    error = 4001;
                } else if (!cameras.get(uid).equals(extra.optString("password"))) {
                    error = 4006;
                } else {
                    Dev dev = new Dev();
                    dev.uid = uid;
                    dev.nickname = extra.optString("nickname");
                    dev.username = extra.optString("username");
                    dev.password = extra.optString("password");
                    mine.put(uid, dev);
                    error = 0;
                }
                return new Object[]{error == 0 ? 200 : 400, new JSONObject().put("code", error == 0 ? 1 : 400)
                        .put("error", error).put("message", error == 0 ? "added" : "not added").toString()};
            }
            Dev dev = id == null ? null : mine.get(id);
            if (dev == null) {
                return fail(404, "no such device");
            }
            if (path.length > 3 && path[3].equals("contract") && method.equals("GET")) {
                long[] plan = plans.get(id);
                return plan == null ? fail(404, "no plan")
                        : ok(new JSONObject().put("category", plan[0]).put("start_time", plan[1]));
            }
            if (method.equals("PUT")) {
                if (args.containsKey("nickname")) {
                    dev.nickname = args.get("nickname");
                }
                if (args.containsKey("password")) {
                    dev.password = args.get("password");
                    cameras.put(id, dev.password);
                }
                return ok(json(dev));
            }
            if (method.equals("DELETE")) {
                mine.remove(id);
                return new Object[]{204, null};
            }
        }
        if (path[0].equals("recording") && path.length > 1) {
            if (id == null && method.equals("GET")) {
                String uid = args.get("uid");
                if (!mine.containsKey(uid)) {
                    return fail(404, "no such device");
                }
                long start = Long.parseLong(args.get("start_time"));
                long end = Long.parseLong(args.get("end_time"));
                JSONArray list = new JSONArray();
                for (Rec rec : recordings) {
                    if (rec.kind.equals(path[1]) && rec.uid.equals(uid) && rec.start <= end && rec.end >= start) {
                        list.put(new JSONObject().put("id", rec.id).put("uid", rec.uid).put("event_type", rec.eventType)
                                .put("start_time", rec.start).put("end_time", rec.end));
                    }
                }
                return ok(list);
            }
            if (id != null && method.equals("DELETE")) {
                for (Iterator<Rec> it = recordings.iterator(); it.hasNext(); ) {
                    Rec rec = it.next();
                    if (rec.kind.equals(path[1]) && String.valueOf(rec.id).equals(id) && mine.containsKey(rec.uid)) {
                        it.remove();
                        return new Object[]{204, null};
                    }
                }
                return fail(404, "no such recording");
            }
        }
        if (area.equals("product/products")) {
            if (id == null && method.equals("GET")) {
                return ok(new JSONArray(products.values()));
            }
            if (id == null && method.equals("POST")) {
                JSONObject product = new JSONObject().put("id", nextId++);
                products.put(product.getInt("id"), fill(product, args));
                return ok(product);
            }
            JSONObject product = id == null ? null : products.get(Integer.valueOf(id));
            if (product == null) {
                return fail(404, "no such product");
            }
            if (method.equals("PUT")) {
                fill(product, args);
            } else if (method.equals("DELETE")) {
                products.remove(product.getInt("id"));
            }
            return ok(product);
        }
        if (area.equals("payment/types") && method.equals("GET")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, String> type : paymentTypes.entrySet()) {
                if (id == null || id.equals(String.valueOf(type.getKey()))) {
                    list.put(new JSONObject().put("id", type.getKey()).put("name", type.getValue()));
                }
            }
            if (id == null) {
                return ok(list);
            }
            return list.length() == 0 ? fail(404, "no such payment type") : ok(list.get(0));
        }
        return fail(404, "no such call: " + method + " " + ex.getRequestURI().getPath());
    }

    private static JSONObject fill(JSONObject product, Map<String, String> args) throws JSONException {
        for (String key : new String[]{"nickname", "product_type", "category"}) {
            if (args.containsKey(key)) {
                product.put(key, key.equals("nickname") ? args.get(key) : Integer.valueOf(args.get(key)));
            }
        }
        JSONObject info = product.optJSONObject("info") == null ? new JSONObject() : product.getJSONObject("info");
        for (String key : new String[]{"record_type", "payment_frequency_interval", "frequency_interval"}) {
            if (args.containsKey(key)) {
                info.put(key, args.get(key));
            }
        }
        return product.put("info", info);
    }

    private static JSONObject json(Dev dev) throws JSONException {
        return new JSONObject().put("uid", dev.uid).put("nickname", dev.nickname)
                .put("username", dev.username).put("password", dev.password);
    }

    private static Object[] ok(Object result) throws JSONException {
        return new Object[]{200, new JSONObject().put("code", 1).put("result", result).toString()};
    }

    private static Object[] fail(int status, String message) {
        return new Object[]{status, refusal(status, message)};
    }

    private static String refusal(int status, String message) {
        try {
            return new JSONObject().put("code", status).put("error", status).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the playback-URL service and its media files ----

    private void handlePlayback(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> args = params(ex.getRequestURI().getRawQuery());
            String[] parts = path.split("/");
            if (path.equals("/index3.php")) {
                String file = streamFile(args.get("uid"), args.get("time"), "1".equals(args.get("mode")));
                String base = "https://localhost:" + playbackPort + "/media/";
                send(ex, 200, file == null ? refusal(404, "no recording at that time")
                        : new JSONObject().put("code", 1).put("m3u8_URL", URLEncoder.encode(base + file, "UTF-8")).toString());
            } else if (parts.length == 4 && parts[1].equals("media") && knownCamera(parts[2])) {
                String name = parts[3];
                byte[] body;
                if (name.endsWith(".m3u8")) {
                    String segment = name.substring(0, name.length() - 5) + ".ts";
                    body = ("#EXTM3U\n#EXT-X-TARGETDURATION:30\n#EXTINF:30.0,\n" + segment + "\n#EXT-X-ENDLIST\n")
                            .getBytes(StandardCharsets.UTF_8);
                } else {
                    byte[] seed = (parts[2] + "/" + name).getBytes(StandardCharsets.UTF_8);
                    body = new byte[4096];
                    for (int i = 0; i < body.length; i++) {
                        body[i] = seed[i % seed.length];
                    }
                }
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            } else {
                send(ex, 404, refusal(404, "not found"));
            }
        } catch (Exception e) {
            send(ex, 500, refusal(500, String.valueOf(e)));
        }
    }

    private synchronized boolean knownCamera(String uid) {
        return cameras.containsKey(uid);
    }

    /** The file a stream request names: null when the uid holds nothing at that time. */
    private synchronized String streamFile(String uid, String time, boolean download) {
        if (uid == null || time == null || !cameras.containsKey(uid)) {
            return null;
        }
        if (time.equals("now")) {
            return uid + "/live.m3u8";
        }
        long at = Long.parseLong(time);
        for (Rec rec : recordings) {
            if (rec.uid.equals(uid) && rec.start <= at && at <= rec.end) {
                return uid + "/" + at + (download ? ".mp4" : ".m3u8");
            }
        }
        return null;
    }

    // ---- plumbing ----

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null && raw.length() > 0) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
