/*
 * Stand-ins for the game's servers that the app calls by fixed host names (stubs/hosts points
 * those names at this machine): update check, notice, resource list and CDN, the platform login,
 * the game API, the MD5-failure and crash report endpoints, the Baidu monitor and the publisher's
 * APK downloads. They listen on
 * 127.0.0.1:80, :443 (with target/stubs.p12), :8800 and :10010. Every answer is computed from
 * the request; every request is kept in `requests` for a person or a test to see.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServers implements HttpHandler {
    private static final String SECRET = "stub-login-secret";
    private static StubServers instance;

    /** One request as the servers saw it. */
    public static class Request {
        public String method, host, path, query, body, range;
        /** Asked over https. */
        public boolean secure;
        public Map<String, String> form = new LinkedHashMap<>();

        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query) + (body == null || body.isEmpty() ? "" : " " + body);
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /** Update check: versions below minVersion must update, below latestVersion may. */
    public int latestVersion = 100;
    public int minVersion = 100;
    public String downloadUrl = "http://mobile.publisher.example/m/sxd_latest.apk";
    public String notice = "【公告】服务器将于每周四凌晨维护，维护期间无法登录。";
    /** Paths (such as /v1/account/check_update) that answer 503, and that answer with no JSON. */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<>());
    public final Set<String> notJson = Collections.synchronizedSet(new HashSet<>());
    /** Paths whose connections are closed with no answer. */
    public final Set<String> dropped = Collections.synchronizedSet(new HashSet<>());
    /** Paths that answer only after the given milliseconds. */
    public final Map<String, Long> slow = Collections.synchronizedMap(new HashMap<>());
    /** The CDN: file name to bytes; names of the index files and the patches the list gives. */
    public final Map<String, byte[]> cdn = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> index = Collections.synchronizedList(new ArrayList<>());
    public final List<String> patches = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> signs = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    public static synchronized StubServers get() throws Exception {
        if (instance == null) {
            instance = new StubServers();
            instance.start();
        }
        instance.reset();
        return instance;
    }

    /** Back to the state a fresh start has: no requests, versions 100, the default CDN. */
    public synchronized void reset() throws IOException {
        requests.clear();
        failing.clear();
        notJson.clear();
        slow.clear();
        dropped.clear();
        latestVersion = 100;
        minVersion = 100;
        cdn.clear();
        index.clear();
        patches.clear();
        addIndex(Files.readAllBytes(Paths.get("src/main/assets/asset.dat")));
        Random random = new Random(7);
        for (int size : new int[] {300 * 1024, 200 * 1024}) {
            byte[] data = new byte[size];
            random.nextBytes(data);
            addPatch(data);
        }
    }

    public String addIndex(byte[] data) {
        String name = md5(data) + ".dat";
        cdn.put(name, data);
        index.add(name);
        return name;
    }

    public String addPatch(byte[] data) {
        String name = md5(data) + ".dat";
        cdn.put(name, data);
        patches.add(name);
        return name;
    }

    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.endsWith(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private void start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servers.add(https);
        for (int port : new int[] {80, 8800, 10010}) {
            servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50));
        }
        for (HttpServer server : servers) {
            server.createContext("/", this);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request();
            r.method = exchange.getRequestMethod();
            r.secure = exchange instanceof HttpsExchange;
            String host = exchange.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host;
            r.path = exchange.getRequestURI().getRawPath();
            r.query = exchange.getRequestURI().getRawQuery();
            r.range = exchange.getRequestHeaders().getFirst("Range");
            r.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseForm(r.query, r.form);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(r.body, r.form);
            }
            requests.add(r);
            route(exchange, r);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, Request r) throws Exception {
        int port = exchange.getLocalAddress().getPort();
        String path = r.path;
        if (slow.containsKey(path)) {
            Thread.sleep(slow.get(path));
        }
        if (dropped.contains(path)) {
            return;
        } else if (failing.contains(path)) {
            sendText(exchange, 503, "unavailable");
        } else if (notJson.contains(path)) {
            sendText(exchange, 200, "<html>maintenance</html>");
        } else if (port == 8800 || port == 10010) {
            sendText(exchange, 200, "ok");
        } else if (path.endsWith("/account/check_update")) {
            int version = Integer.parseInt(r.form.get("version"));
            int clientVersion = version < minVersion ? 2 : (version < latestVersion ? 1 : 0);
            sendJson(exchange, new JSONObject().put("error", 0).put("client_version", clientVersion).put("url", downloadUrl));
        } else if (path.endsWith("/account/get_notice")) {
            sendJson(exchange, new JSONObject().put("error", 0).put("notice", notice));
        } else if (path.endsWith("/patch/getResourceList")) {
            JSONArray indexList = new JSONArray();
            for (String name : index) {
                indexList.put(new JSONObject().put("actualName", name));
            }
            JSONObject content = new JSONObject().put("index", indexList).put("patchList", new JSONArray(patches));
            sendJson(exchange, new JSONObject().put("error", 0).put("content", content));
        } else if (r.host.startsWith("static.publisher-cdn.example") || r.host.startsWith("asset.gamestudio-us.example")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] data = name.equals("asset.dat") && !index.isEmpty() ? cdn.get(index.get(0)) : cdn.get(name);
            sendFile(exchange, data);
        } else if (path.endsWith("/login")) {
            login(exchange, r);
        } else if (path.endsWith("/deleteToken")) {
            String user = tokens.remove(r.form.get("token"));
            sendText(exchange, 200, user == null ? "false" : "true");
        } else if (path.endsWith("/account/verify_signature")) {
            String time = signs.get(r.form.get("sign"));
            boolean valid = time != null && time.equals(r.form.get("time"));
            sendJson(exchange, new JSONObject().put("error", valid ? "0" : "1001"));
        } else if (path.endsWith("/misc/track")) {
            sendJson(exchange, new JSONObject().put("error", "0"));
        } else if (path.endsWith("/dz.zb")) {
            sendText(exchange, validMonitorSign(r.query) ? 200 : 403, "");
        } else if (r.host.startsWith("mobile.publisher.example") && path.startsWith("/m/") && path.endsWith(".apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", ("PK package " + path).getBytes(StandardCharsets.UTF_8));
        } else if (r.host.startsWith("api.gamestudio.example") && path.startsWith("/v1/")) {
            sendJson(exchange, new JSONObject().put("error", 0).put("path", path.substring(4)).put("params", new JSONObject(r.form)));
        } else {
            sendText(exchange, 404, "not found");
        }
    }

    /** GET shows the login form; POST with user and password issues a token and a signature. */
    private void login(HttpExchange exchange, Request r) throws Exception {
        String user = r.form.get("user");
        String password = r.form.get("password");
        if (!r.method.equals("POST") || user == null || user.isEmpty() || password == null || password.isEmpty()) {
            sendText(exchange, 200, "<html><body><form method=\"post\" action=\"" + r.path + "\">"
                    + "账号 <input name=\"user\"> 密码 <input name=\"password\" type=\"password\">"
                    + "<input type=\"submit\" value=\"登录\"></form></body></html>");
            return;
        }
        String userId;
        synchronized (this) {
            userId = users.computeIfAbsent(user, u -> String.valueOf(10000 + users.size()));
        }
        String token = md5((user + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5((userId + token + time + SECRET).getBytes(StandardCharsets.UTF_8));
        tokens.put(token, userId);
        signs.put(sign, time);
        String scheme = r.path.startsWith("/ssd/") ? "iossxd" : "sxda";
        exchange.getResponseHeaders().set("Location", scheme + ":account:login:success:userid=" + userId
                + ";token=" + token + ";time=" + time + ";sign=" + sign);
        send(exchange, 302, "text/plain", new byte[0]);
    }

    /** The monitor's vk is the md5 of every other value, in order, each followed by ",", then "mobads,". */
    private static boolean validMonitorSign(String query) throws Exception {
        StringBuilder values = new StringBuilder();
        String vk = null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("vk")) {
                vk = value;
            } else if (!kv[0].equals("type")) {
                values.append(value).append(',');
            }
        }
        return vk != null && vk.equals(md5(values.append("mobads,").toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static void parseForm(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private void sendFile(HttpExchange exchange, byte[] data) throws IOException {
        if (data == null) {
            sendText(exchange, 404, "not found");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            // Only the start of the Range is read in this stub: an end such as the 99 of
            // "bytes=0-99" is ignored, and everything from the start to the end of the file is
            // sent, where an HTTP server gives just the asked bytes. A suffix range such as
            // "bytes=-500" fails to parse here and gets a 500.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        if (from >= data.length && data.length > 0) {
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        byte[] part = new byte[data.length - from];
        System.arraycopy(data, from, part, 0, part.length);
        send(exchange, from > 0 ? 206 : 200, "application/octet-stream", part);
    }

    private void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
