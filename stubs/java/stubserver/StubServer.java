/*
 * Stand-in for the app's servers (api.example, bids.example, tender-api.example, images.example, api.bids.example, ...).
 * It runs in the same JVM as the Robolectric tests and the start class, and the app reaches it through the JVM proxy
 * settings (http.proxyHost/http.proxyPort; https:// through HttpsTunnel and https.proxyHost/https.proxyPort), so no
 * URL in the app changes: every request arrives with an absolute URL
 * and is answered by its PATH, whatever the host. Data lives in memory, loaded from /stubserver/seed.json (seed users'
 * plain password: 123456), and every answer is computed from that data and the request.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {

    /** One server per class loader; start() hands back the running one. */
    private static StubServer running;

    // ---- stored data, public for tests (fastjson records; ids and flags are strings) ----
    public final List<JSONObject> users = new ArrayList<>();
    public final List<JSONObject> tenders = new ArrayList<>();
    public final List<JSONObject> subscriptions = new ArrayList<>();
    public final List<JSONObject> collections = new ArrayList<>();
    public final List<JSONObject> browseLogs = new ArrayList<>();
    public final List<JSONObject> orders = new ArrayList<>();
    /** What the older VIP screen sends to saveLeaguer.do and savePay.do, with its kind. */
    public final List<JSONObject> payRecords = new ArrayList<>();
    public final List<JSONObject> feedbacks = new ArrayList<>();
    public final List<JSONObject> searchLogs = new ArrayList<>();
    public final List<JSONObject> actionLogs = new ArrayList<>();
    public final List<JSONObject> crashLogs = new ArrayList<>();
    public final List<JSONObject> pushSettings = new ArrayList<>();
    public final List<JSONObject> provinces = new ArrayList<>();
    public final List<JSONObject> categories = new ArrayList<>();
    public final List<JSONObject> hotWords = new ArrayList<>();
    public final List<JSONObject> banners = new ArrayList<>();
    public final List<JSONObject> plans = new ArrayList<>();
    /** getAppVersion.do answers this object: appVersion, upgradeUrl, upgradeDesc. */
    public final JSONObject appVersion = new JSONObject(true);
    /** getContractInfo.do answers this object: qq, email. */
    public final JSONObject contact = new JSONObject(true);
    /** Static pages under /static/html/, by file name. */
    public final Map<String, String> pages = new HashMap<>();
    /** Last SMS code sent to each phone, until a request uses it. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded files by path (the avatar paths fileUpload.do hands out). */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The paths of the requests that came over plain http, not through HttpsTunnel. */
    public final List<String> plainCalls = new ArrayList<>();
    /** The phoneArea of the last request that sent one. */
    public JSONObject phoneArea;

    final AtomicInteger seq = new AtomicInteger();
    int hotRound;

    private final HttpServer http;
    private final HttpsTunnel https;
    private final Map<String, Endpoint> routes = new HashMap<>();

    interface Endpoint {
        Object call(Request r) throws Exception;
    }

    /** A non-JSON answer. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply html(String html) {
            return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        new TenderApi(this).register(routes);
        new UserApi(this).register(routes);
        new SubscribeApi(this).register(routes);
        new OrderApi(this).register(routes);
        new LogApi(this).register(routes);
        reset();
        http.start();
        https = new HttpsTunnel(port());
    }

    /** Starts the server (or returns the running one) and points the JVM's HTTP proxy at it. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.port()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(running.https.port()));
        return running;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Empties every store and loads the seed again. */
    public synchronized void reset() {
        JSONObject seed;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/stubserver/seed.json is not on the class path");
            }
            seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        fill(users, seed, "users");
        fill(tenders, seed, "tenders");
        fill(subscriptions, seed, "subscriptions");
        fill(collections, seed, "collections");
        fill(browseLogs, seed, "browseLogs");
        fill(pushSettings, seed, "pushSettings");
        fill(provinces, seed, "provinces");
        fill(categories, seed, "categories");
        fill(hotWords, seed, "hotWords");
        fill(banners, seed, "banners");
        fill(plans, seed, "plans");
        for (List<JSONObject> l : Arrays.asList(orders, payRecords, feedbacks, searchLogs, actionLogs, crashLogs)) {
            l.clear();
        }
        plainCalls.clear();
        appVersion.clear();
        appVersion.putAll(seed.getJSONObject("appVersion"));
        contact.clear();
        contact.putAll(seed.getJSONObject("contact"));
        pages.clear();
        JSONObject p = seed.getJSONObject("pages");
        for (String k : p.keySet()) {
            pages.put(k, p.getString(k));
        }
        smsCodes.clear();
        files.clear();
        seq.set(5000);
        hotRound = 0;
        for (JSONObject s : subscriptions) {
            if (!s.containsKey("listed")) {
                s.put("listed", new JSONArray());
            }
        }
    }

    private static void fill(List<JSONObject> list, JSONObject seed, String key) {
        list.clear();
        JSONArray a = seed.getJSONArray(key);
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                list.add(a.getJSONObject(i));
            }
        }
    }

    // ---- helpers for tests ----

    /** In the payment provider's place: marks the order paid and makes its user a member until the plan's end. */
    public synchronized boolean markOrderPaid(String orderId) {
        JSONObject o = find(orders, "orderId", orderId);
        if (o == null || "true".equals(o.getString("paid"))) {
            return false;
        }
        JSONObject plan = find(plans, "id", o.getString("ruleId"));
        JSONObject u = find(users, "id", o.getString("userId"));
        if (u != null && plan != null) {
            Date from = new Date();
            Date end = parse(u.getString("actualenddate"));
            if ("0".equals(UserApi.state(u)) && end != null && end.after(from)) {
                from = end;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(from);
            c.add(Calendar.DAY_OF_MONTH, plan.getIntValue("days"));
            u.put("actualenddate", format(c.getTime()));
            u.put("state", "0");
        }
        o.put("paid", "true");
        o.put("payTime", now());
        return true;
    }

    /** The order a user made last, or null. */
    public synchronized JSONObject lastOrder(String userId) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (userId.equals(orders.get(i).getString("userId"))) {
                return orders.get(i);
            }
        }
        return null;
    }

    public synchronized JSONObject user(String id) {
        return find(users, "id", id);
    }

    public synchronized JSONObject userByPhone(String phone) {
        return empty(phone) ? null : find(users, "phone", phone);
    }

    /** Lower-case hex MD5 of the text, as the app sends passwords. */
    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" of now plus the days given (for a user's actualenddate). */
    public static String daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return format(c.getTime());
    }

    // ---- shared helpers for the endpoint classes ----

    static JSONObject ok(Object obj, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("code", "success");
        r.put("success", true);
        r.put("msg", msg);
        r.put("obj", obj == null ? "" : obj);
        return r;
    }

    static JSONObject fail(String msg) {
        JSONObject r = new JSONObject(true);
        r.put("code", "fail");
        r.put("success", false);
        r.put("msg", msg);
        r.put("obj", "");
        return r;
    }

    static JSONObject find(List<JSONObject> list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JSONObject o : list) {
            if (value.equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    /** The 1-based page of the list; a missing page is 1, missing rows 20. */
    static <T> List<T> page(List<T> list, Request r) {
        int page = Math.max(1, r.intParam("page", 1));
        int rows = Math.max(1, r.intParam("rows", 20));
        int from = (page - 1) * rows;
        if (from >= list.size()) {
            return Collections.emptyList();
        }
        return list.subList(from, Math.min(list.size(), from + rows));
    }

    /** Whether the user follows the tender. */
    boolean followed(String userId, String topicId) {
        for (JSONObject c : collections) {
            if (userId.equals(c.getString("userId")) && topicId.equals(c.getString("topicId"))) {
                return true;
            }
        }
        return false;
    }

    String nextId() {
        return String.valueOf(seq.incrementAndGet());
    }

    static String now() {
        return format(new Date());
    }

    static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    static Date parse(String s) {
        if (s == null || s.length() < 10) {
            return null;
        }
        try {
            return new SimpleDateFormat(s.length() >= 19 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
                    readAll(ex.getRequestBody()));
            synchronized (this) {
                if ("http".equals(ex.getRequestURI().getScheme())) {
                    plainCalls.add(r.path);
                }
                if (r.envelope.containsKey("phoneArea")) {
                    phoneArea = r.envelope.getJSONObject("phoneArea");
                }
                answer = dispatch(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail("服务器异常：" + e);
        }
        Reply reply = answer instanceof Reply ? (Reply) answer
                : new Reply(200, "application/json;charset=UTF-8",
                JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Object dispatch(Request r) throws Exception {
        String path = r.path;
        Endpoint e = routes.get(routeKey(path));
        if (e != null) {
            return e.call(r);
        }
        String local = stripPrefix(path);
        if (local.startsWith("/static/html/")) {
            String page = pages.get(local.substring("/static/html/".length()));
            if (page != null) {
                return Reply.html(page);
            }
        }
        String lower = local.toLowerCase();
        if (files.containsKey(local)) {
            return new Reply(200, lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "image/png",
                    files.get(local));
        }
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")
                || lower.contains("/images/") || lower.contains("/image/") || lower.contains("/upload/")) {
            return new Reply(200, "image/png", png(path));
        }
        if (lower.endsWith(".apk") || lower.endsWith(".doc") || lower.endsWith(".pdf") || lower.endsWith(".xls")
                || lower.endsWith(".zip")) {
            Reply file = new Reply(200, lower.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : "application/octet-stream", ("stand-in file " + local + "\n").getBytes(StandardCharsets.UTF_8));
            file.headers.put("Content-Disposition",
                    "attachment; filename=\"" + local.substring(local.lastIndexOf('/') + 1) + "\"");
            return file;
        }
        System.err.println("stubserver: no endpoint for " + r.method + " " + path);
        JSONObject miss = fail("没有这个接口：" + path);
        return new Reply(404, "application/json;charset=UTF-8",
                JSON.toJSONString(miss).getBytes(StandardCharsets.UTF_8));
    }

    /** The path without /api-web or /tender-web. */
    private static String stripPrefix(String path) {
        for (String p : new String[]{"/api-web", "/tender-web"}) {
            if (path.startsWith(p + "/")) {
                return path.substring(p.length());
            }
        }
        return path;
    }

    /** "/api-web/app/server/tender/v2.0.0/phoneSearch.do" gives "tender/phoneSearch.do" (versions dropped). */
    static String routeKey(String path) {
        String p = stripPrefix(path);
        if (p.startsWith("/app/server/")) {
            p = p.substring("/app/server/".length());
        }
        StringBuilder key = new StringBuilder();
        for (String seg : p.split("/")) {
            if (seg.isEmpty() || seg.matches("v\\d+(\\.\\d+)*") || seg.equals("android")) {
                continue;
            }
            if (key.length() > 0) {
                key.append('/');
            }
            key.append(seg);
        }
        return key.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A small solid PNG, its colour taken from the path. */
    static byte[] png(String path) {
        int w = 32, h = 32;
        int rgb = (path.hashCode() & 0x7f7f7f) | 0x404040;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            deflated.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", deflated.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
