package stub.push;

import com.melvirex.baidu.BaiduPush;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's push-mapping server (the one BaiduPush talks to), which can't be had. It
 * keeps in memory what it is sent: POST /register (user_id, channel_id) records which user owns
 * a push channel; POST /mapping and /unmapping (user_id, channel_id, uid) add or remove a camera
 * uid among those whose events go to that channel. Each answer is JSON built from the state:
 * {"code":1,"user_id":...,"uids":[...]} for the channel, or {"code":0,"msg":...} with status 400
 * when a field is missing. It sends no pushes itself.
 */
public class PushServer {

    private static PushServer shared;

    private final HttpServer server;
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, Set<String>> uids = new HashMap<>();

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/register", this::handle);
        server.createContext("/mapping", this::handle);
        server.createContext("/unmapping", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts one server per JVM on a free port and points BaiduPush at it. */
    public static synchronized PushServer startForTests() throws IOException {
        if (shared == null) {
            shared = new PushServer(0);
        }
        BaiduPush.PUSH_SERVER = "http://localhost:" + shared.server.getAddress().getPort();
        return shared;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        new PushServer(port);
        System.out.println("push-mapping server on http://localhost:" + port);
    }

    /** The user registered for the channel, or null. */
    public synchronized String userOf(String channelId) {
        return users.get(channelId);
    }

    /** The camera uids mapped to the channel. */
    public synchronized Set<String> uidsOf(String channelId) {
        Set<String> set = uids.get(channelId);
        return set == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(set);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "{\"code\":0,\"msg\":\"POST only\"}";
        } else {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            String path = exchange.getHttpContext().getPath();
            String channel = form.get("channel_id");
            String uid = form.get("uid");
            if (channel == null || channel.isEmpty()) {
                status = 400;
                body = "{\"code\":0,\"msg\":\"channel_id missing\"}";
            } else if (!path.equals("/register") && (uid == null || uid.isEmpty())) {
                status = 400;
                body = "{\"code\":0,\"msg\":\"uid missing\"}";
            } else {
                body = apply(path, form.get("user_id"), channel, uid);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String apply(String path, String user, String channel, String uid) {
        Set<String> set = uids.get(channel);
        if (set == null) {
            set = new LinkedHashSet<>();
            uids.put(channel, set);
        }
        if (path.equals("/register")) {
            users.put(channel, user);
        } else if (path.equals("/mapping")) {
            set.add(uid);
        } else {
            set.remove(uid);
        }
        StringBuilder sb = new StringBuilder("{\"code\":1,\"user_id\":");
        sb.append(quote(users.get(channel))).append(",\"uids\":[");
        String sep = "";
        for (String u : set) {
            sb.append(sep).append(quote(u));
            sep = ",";
        }
        return sb.append("]}").toString();
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
