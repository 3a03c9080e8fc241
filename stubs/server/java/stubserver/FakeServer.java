/* Part of the stand-in for the app's backend servers (stubs/server): transport and routing.
 * A plain HttpServer and an HttpsServer on loopback, behind one proxy port (ProxyFront) that the JVM's
 * http(s).proxyHost/proxyPort point at; requests are routed on their raw path (the host is ignored).
 * Only loopback addresses are used. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FakeServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static FakeServer instance;

    private final Store store = new Store();
    private final HttpServer http;
    private final HttpsServer https;
    private final ProxyFront front;

    /** Starts the server once per JVM (later calls return the same instance) and points the proxy properties at it. */
    public static synchronized FakeServer start() {
        if (instance == null) {
            try {
                instance = new FakeServer();
            } catch (Exception e) {
                throw new IllegalStateException("FakeServer could not start", e);
            }
        }
        return instance;
    }

    private FakeServer() throws Exception {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0);
        http = HttpServer.create(loopback, 50);
        http.createContext("/", this::serve);
        http.setExecutor(daemonThreads("stubserver"));
        http.start();
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store != null && !store.isEmpty()) {
            char[] pwd = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) { ks.load(in, pwd); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pwd);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(loopback, 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
            https.createContext("/", this::serve);
            https.setExecutor(daemonThreads("stubserver-tls"));
            https.start();
        } else {
            https = null;
        }
        front = new ProxyFront(http.getAddress().getPort(), https == null ? 0 : https.getAddress().getPort());
        String port = String.valueOf(front.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "localhost|127.*");
    }

    private static ExecutorService daemonThreads(String name) {
        return Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, name); t.setDaemon(true); return t; });
    }

    public static void main(String[] args) throws InterruptedException {
        FakeServer s = start();
        System.out.println("stubserver proxy port " + s.port() + (s.https == null ? " (no https: javax.net.ssl.trustStore not set)" : ""));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- API for tests
    /** The proxy port (http and https). */
    public int port() { return front.port(); }

    /** The last SMS code sent to this mobile, or null when none. */
    public String lastSmsCode(String mobile) { Store.Sms s = store.lastSms(mobile); return s == null ? null : s.code; }

    /** Back to the catalogue's initial state (users, tokens, codes, carts, orders, counters...). */
    public void reset() { store.reset(); }

    /** Adds a user (or sets the password of an existing one); returns its identity. */
    public String addUser(String mobile, String pwd) {
        synchronized (store) {
            Store.User u = store.user(mobile);
            if (u == null) u = store.newUser(mobile, pwd);
            u.pwd = pwd;
            return u.identity;
        }
    }

    /** Logs the user in as the app's login would; returns identity, primary and token (the prefs "userInfo" values). */
    public Map<String, String> loginUser(String mobile) {
        synchronized (store) {
            Store.Req r = new Store.Req();
            r.fields.put("account", mobile);
            r.fields.put("pwd", user(mobile).pwd);
            @SuppressWarnings("unchecked")
            Map<String, String> t = (Map<String, String>) ((Map<String, Object>) store.handle("login/login", r)).get("utoken");
            return t;
        }
    }

    /** Issues a coupon of a catalogue template (e.g. "7002"); returns the coupon id. */
    public String addCoupon(String mobile, String templateId) {
        synchronized (store) {
            for (Store.Template t : store.cat.couponTemplates) if (t.id.equals(templateId)) return store.issueCoupon(user(mobile), t).id;
            throw new IllegalArgumentException("no coupon template " + templateId);
        }
    }

    /** Puts a goods or package into the cart; returns the cart id. */
    public String addToCart(String mobile, String targetId) { synchronized (store) { return store.addToCart(user(mobile), targetId); } }

    public void addFavorite(String mobile, String targetId) {
        synchronized (store) { store.addFavorite(user(mobile), targetId); }
    }

    /** Creates an unpaid order (no coupon, no codes) of goods and/or package ids, as the cart's settle button does; returns the order id. */
    public String createOrder(String mobile, String... targetIds) {
        synchronized (store) {
            Map<String, String> t = loginUser(mobile);
            Store.Req r = new Store.Req();
            r.utoken = GSON.toJsonTree(t);
            for (String id : targetIds) {
                boolean pkg = store.isPackage(id);
                String list = pkg ? "pkgArrays" : "goodArrays";
                JsonObject o = new JsonObject();
                o.addProperty(pkg ? "pkgId" : "goodsId", id);
                o.addProperty("codeStr", "");
                if (!r.params.has(list)) r.params.add(list, new JsonArray());
                r.params.getAsJsonArray(list).add(o);
            }
            Map<?, ?> res = (Map<?, ?>) store.handle("order/createOrder", r);
            if (!"T".equals(res.get("flag"))) throw new IllegalArgumentException(String.valueOf(res.get("err_desc")));
            return (String) res.get("err_desc");
        }
    }

    /** The app's free-order path only (as ywback): marks the order paid if its actualPayAmount is 0; false otherwise. */
    public boolean payFreeOrder(String mobile, String orderIdOrNo) {
        synchronized (store) {
            Store.Order o = store.order(user(mobile), orderIdOrNo);
            return o != null && store.payFree(o);
        }
    }

    /** A snapshot of one user's server-side state: profile, pwd, points, cart, favorites, coupons, orders, prefs, feedback. */
    public Map<String, Object> userState(String mobile) { synchronized (store) { return store.state(user(mobile)); } }

    private Store.User user(String mobile) {
        Store.User u = store.user(mobile);
        if (u == null) throw new IllegalArgumentException("no user " + mobile);
        return u;
    }

    // ---------------------------------------------------------------- transport
    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            int api = path.indexOf("/api/");
            String key = api >= 0 && !path.contains("/peps/") ? path.substring(api + 5) : path.endsWith("/sms/verify") ? "sms/verify" : null;
            if (key != null) {
                Object res = store.handle(decode(key), request(ex, uri, body));
                json(ex, res == null ? 404 : 200, res == null ? Store.fail("404", "接口不存在") : res);
            } else if (path.endsWith("/peps/validateApp")) {
                send(ex, 200, "text/plain;charset=UTF-8", "refused".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/peps/getSourceInfo")) {
                json(ex, 200, Store.m("errDesc", "未授权"));
            } else if (path.contains("/upload/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.endsWith(".html") && (path.startsWith("/html5/") || path.startsWith("/jeecms/"))) {
                Store.Page p;
                synchronized (store) { p = store.cat.pages.get(path); }
                if (p == null) { send(ex, 404, "text/html;charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8)); return; }
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.title + "</title></head><body><h1>"
                        + p.title + "</h1>" + p.body + "</body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                json(ex, 404, Store.fail("404", "接口不存在"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, Store.fail("500", "服务器错误"));
        } finally {
            ex.close();
        }
    }

    /** Fields from the query, a multipart, urlencoded or JSON body; `data` unwrapped into params and utoken. */
    private static Store.Req request(HttpExchange ex, URI uri, byte[] body) {
        Store.Req r = new Store.Req();
        if (uri.getRawQuery() != null) urlencoded(uri.getRawQuery(), r.fields);
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonObject data = null;
        if (ct.startsWith("multipart/")) {
            multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), r.fields);
        } else if (ct.contains("json") || text.startsWith("{")) {
            JsonObject o = parse(text);
            if (o != null) {
                for (Map.Entry<String, JsonElement> e : o.entrySet())
                    if (e.getValue().isJsonPrimitive()) r.fields.put(e.getKey(), e.getValue().getAsString());
                if (o.has("utoken") || o.has("params")) data = o;
            }
        } else if (!text.isEmpty()) {
            urlencoded(text, r.fields);
        }
        if (data == null && r.fields.containsKey("data")) data = parse(r.fields.get("data"));
        if (data != null) {
            r.utoken = data.get("utoken");
            if (data.has("params") && data.get("params").isJsonObject()) r.params = data.getAsJsonObject("params");
        }
        return r;
    }

    private static JsonObject parse(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void urlencoded(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) { /* skip a malformed pair */ }
        }
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");

    private static void multipart(byte[] body, String contentType, Map<String, String> into) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            Matcher n = NAME.matcher(part.substring(0, h));
            if (!n.find()) continue;
            String v = part.substring(h + 4);
            if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
            into.put(n.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String decode(String raw) {
        try { return URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8"); } catch (IOException | IllegalArgumentException e) { return raw; }
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json;charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) >= 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static final Map<String, byte[]> IMAGES = new HashMap<>();

    /** A small generated PNG (64x64, colour and stripes from the name's hash) for any /upload/** path. */
    static synchronized byte[] png(String name) throws IOException {
        byte[] cached = IMAGES.get(name);
        if (cached != null) return cached;
        int w = 64, h = 64, hash = name.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    boolean stripe = ((x + y) / 8) % 2 == 0;
                    z.write(stripe ? (hash >> 16) & 0xff : 0xf0);
                    z.write(stripe ? (hash >> 8) & 0xff : 0xf0);
                    z.write(stripe ? hash & 0xff : 0xf0);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w); d.writeInt(h); d.write(new byte[]{8, 2, 0, 0, 0});
        for (Object[] c : Arrays.<Object[]>asList(new Object[]{"IHDR", ihdr.toByteArray()}, new Object[]{"IDAT", raw.toByteArray()},
                new Object[]{"IEND", new byte[0]})) {
            byte[] type = ((String) c[0]).getBytes(StandardCharsets.US_ASCII), data = (byte[]) c[1];
            CRC32 crc = new CRC32();
            crc.update(type); crc.update(data);
            DataOutputStream o = new DataOutputStream(png);
            o.writeInt(data.length); o.write(type); o.write(data); o.writeInt((int) crc.getValue());
        }
        IMAGES.put(name, png.toByteArray());
        return png.toByteArray();
    }
}
