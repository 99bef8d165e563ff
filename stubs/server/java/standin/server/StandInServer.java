// Stand-in for the app's own backend server, written from the app's callers (AppService, the
// screens that call it and the model classes they parse into). Not derived from any build or
// source of the real server. This file: HTTP plumbing, the router and the endpoint handlers.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * A small working stand-in for the app's backend (base URL {@code .../bmw/} in the app; here the
 * paths are served both at the root and below {@code bmw/} or {@code testbmw/}). Every answer is
 * the app's envelope {@code {code, msg, data}}, code 0 = success. State lives in memory.
 */
public final class StandInServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Seed seed;
    private final State state;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> stores = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastHeaders = new ConcurrentHashMap<>();
    private final java.util.Set<String> failing = ConcurrentHashMap.newKeySet();

    /** A parsed request. {@code path} has no leading slash, no base prefix and no query. */
    static final class Req {
        String method, path, body, base;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();

        String header(String name) { return headers.get(name.toLowerCase(Locale.ROOT)); }

        String param(String name) { return params.get(name); }

        String required(String name) {
            String v = params.get(name);
            if (v == null) throw new State.Refusal(400, 400, "缺少参数 " + name);
            return v;
        }

        long longParam(String name, Long def) {
            String v = params.get(name);
            if (v == null || v.isBlank()) {
                if (def == null) throw new State.Refusal(400, 400, "缺少参数 " + name);
                return def;
            }
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new State.Refusal(400, 400, "参数 " + name + " 不是数字");
            }
        }

        int intParam(String name, Integer def) {
            return (int) longParam(name, def == null ? null : (long) def);
        }

        JsonElement json() {
            try {
                return body == null || body.isBlank() ? null : JsonParser.parseString(body);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** An answer: HTTP status, content type and body text. */
    record Resp(int status, String type, String body) {
        static Resp json(int status, Object envelope) {
            return new Resp(status, "application/json; charset=utf-8", GSON.toJson(envelope));
        }

        static Resp html(int status, String html) {
            return new Resp(status, "text/html; charset=utf-8", html);
        }
    }

    private record Route(String method, Function<Req, Resp> handler) {}

    private StandInServer(int port, File seedFile) throws IOException {
        seed = new Seed(seedFile);
        state = new State(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        registerRoutes();
    }

    /** Starts the server on 127.0.0.1:{@code port} (0 = any free port). */
    public static StandInServer start(int port, File seedFile) {
        try {
            StandInServer s = new StandInServer(port, seedFile);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server failed to start: " + e.getMessage(), e);
        }
    }

    /** While on, requests to {@code path} (as in lastHeaders) answer HTTP 503, for tests of the app's error paths. */
    public void fail(String path, boolean on) {
        if (on) failing.add(path); else failing.remove(path);
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** What arrived in a store: "feedback", "events", "collect", "orders", "jihuoma" (copies, oldest first). */
    public List<Map<String, Object>> received(String store) {
        List<Map<String, Object>> list = stores.get(store);
        if (list == null) return new ArrayList<>();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** Headers (lower-case names) of the last request to a path such as "api/coreData/dashboard/list". */
    public Map<String, String> lastHeaders(String path) {
        Map<String, String> h = lastHeaders.get(normalize(path));
        return h == null ? Collections.emptyMap() : Collections.unmodifiableMap(h);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File seedFile = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        StandInServer s = start(port, seedFile);
        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { s.stop(); done.countDown(); }));
        System.out.println(s.baseUrl());
        done.await();
    }

    // ---------------------------------------------------------------- plumbing

    private void store(String name, Map<String, Object> record) {
        record.put("receivedAt", System.currentTimeMillis());
        List<Map<String, Object>> list = stores.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
        list.add(record);
    }

    /** Drops the leading slash, doubled slashes, the query and an app base prefix (bmw/, testbmw/). */
    static String normalize(String path) {
        String p = path == null ? "" : path;
        int q = p.indexOf('?');
        if (q >= 0) p = p.substring(0, q);
        p = p.replaceAll("/{2,}", "/").replaceAll("^/", "");
        if (p.startsWith("bmw/")) p = p.substring(4);
        else if (p.startsWith("testbmw/")) p = p.substring(8);
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        Req req = new Req();
        try {
            req.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            // The raw target, not URI.getPath(): "//api/x" (the app's "$baseUrl/api/paper/...") would parse as a host.
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String rawQuery = q < 0 ? null : target.substring(q + 1);
            String rawPath = q < 0 ? target : target.substring(0, q);
            req.path = normalize(URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8));
            ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
            lastHeaders.put(req.path, new LinkedHashMap<>(req.headers));
            String host = req.header("host");
            req.base = "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host) + "/";
            req.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseForm(rawQuery, req.params);
            String ct = req.header("content-type");
            if (ct != null && ct.toLowerCase(Locale.ROOT).contains("application/x-www-form-urlencoded")) parseForm(req.body, req.params);
            resp = route(req);
        } catch (State.Refusal r) {
            resp = Resp.json(r.http, envelope(r.code, r.getMessage(), null));
        } catch (RuntimeException e) {
            resp = Resp.json(500, envelope(500, "服务器内部错误: " + e, null));
        }
        String body = resp.body().replace("{{base}}", req.base == null ? baseUrl() : req.base);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", resp.type());
        ex.sendResponseHeaders(resp.status(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Resp route(Req req) {
        if (failing.contains(req.path)) return Resp.json(503, envelope(503, "服务暂不可用", null));
        Route r = routes.get(req.path);
        if (r == null) {
            for (String prefix : new String[]{"api/config/", "api/paper/", "api/collect/"}) {
                if (req.path.startsWith(prefix) && req.path.length() > prefix.length()) r = routes.get(prefix + "*");
            }
        }
        if (r == null) return Resp.json(404, envelope(404, "接口不存在: " + req.path, null));
        if (!r.method().equals("*") && !r.method().equals(req.method)) {
            return Resp.json(405, envelope(405, "请求方法应为 " + r.method(), null));
        }
        return r.handler().apply(req);
    }

    /** JSON as plain Java values (Map, List, String, Double, Boolean) for {@link #received}. */
    static Object plain(JsonElement json) {
        return GSON.fromJson(json, Object.class);
    }

    static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static Resp ok(Object data) { return Resp.json(200, envelope(0, "", data)); }

    static Resp fail(int code, String msg) { return Resp.json(200, envelope(code, msg, null)); }

    private void on(String method, String path, Function<Req, Resp> handler) {
        routes.put(path, new Route(method, handler));
    }

    /** The caller's session; guests (no token) get null unless a login is required. */
    private State.Session session(Req req, boolean required) {
        State.Session s = state.session(req.header("x-token"), req.header("x-uid"));
        if (s == null && required) throw new State.Refusal(401, 401, "请先登录");
        return s;
    }

    private String owner(Req req) {
        return State.ownerOf(session(req, false), req.header("x-sid"));
    }

    // ---------------------------------------------------------------- routes

    private void registerRoutes() {
        // users and sessions
        on("GET", "api/coreData/user/login/phone", r -> ok(state.userInfo(state.loginPhone(r.required("phone"), r.required("code")))));
        on("GET", "api/coreData/user/login/wx", r -> ok(state.userInfo(state.loginWx(r.required("code")))));
        on("POST", "api/coreData/user/userInfo", r -> ok(state.userInfo(session(r, true))));
        on("POST", "api/coreData/user/refreshToken", r -> ok(state.userInfo(state.refresh(r.header("x-refresh-token")))));
        on("GET", "api/coreData/user/del", r -> { state.deleteUser(session(r, true)); return ok(null); });

        // dashboards
        on("GET", "api/coreData/dashboard/list", r -> ok(state.dashboardList(owner(r))));
        on("GET", "api/coreData/dashboard/v2/detail", r -> ok(state.detail(owner(r), r.longParam("id", null), r.longParam("updateTime", 0L))));
        on("GET", "api/coreData/dashboard/v2/getItem", r -> ok(state.getItem(owner(r), r.required("pid"))));
        on("GET", "api/coreData/dashboard/v2/addItem", r -> {
            State.Session s = session(r, false);
            return ok(state.addItem(State.ownerOf(s, r.header("x-sid")), r.longParam("id", -1L), r.longParam("brickId", null), state.isVip(s)));
        });
        on("GET", "api/coreData/dashboard/delItem", r -> { state.delItem(owner(r), r.longParam("id", null), r.required("pid")); return ok(null); });
        on("POST", "api/coreData/dashboard/update", this::dashboardUpdate);

        // catalogue
        on("GET", "api/coreData/v2/menu", r -> ok(Seed.arr(seed.root, "menus")));
        on("GET", "api/coreData/v2/bricks", r -> ok(Seed.page(seed.bricksBy(r.param("type"), r.param("tag")), r.intParam("pageNum", 1), r.intParam("pageSize", 18))));
        on("GET", "api/coreData/v2/search", r -> ok(Seed.page(seed.search(r.param("keyword")), r.intParam("pageNum", 1), r.intParam("pageSize", 18))));
        on("GET", "api/coreData/brick", r -> {
            Map<String, Object> b = seed.legacyBrick(r.longParam("id", null));
            return b == null ? fail(404, "组件不存在") : ok(b);
        });
        on("GET", "api/coreData/faxian", r -> ok(seed.faxian()));
        on("GET", "api/coreData/v2/topics", this::topics);
        on("GET", "api/coreData/v2/activity/detail", this::topicDetail);

        // V3 widget bundles
        on("GET", "api/bmw-widget/v3/updateTime", r -> ok(seed.maxUpdateTime(seed.bundlesFor(r.header("x-widget-platform")))));
        on("GET", "api/bmw-widget/v3/diff", r -> ok(seed.diff(seed.bundlesFor(r.header("x-widget-platform")), r.longParam("updateTime", 0L))));
        on("GET", "api/bmw-widget/v3/widget", r -> {
            JsonObject b = seed.bundle(r.longParam("id", null));
            return b == null ? fail(404, "组件不存在") : ok(b);
        });
        on("GET", "api/bmw-widget/v3/list", r -> {
            Long layout = r.param("layout") == null || r.param("layout").isBlank() ? null : r.longParam("layout", null);
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject b : seed.bundlesFor(r.header("x-widget-platform"))) {
                if (layout == null || Seed.num(b, "layout", 0) == layout) out.add(Seed.indexEntry(b));
            }
            return ok(out);
        });

        // config, update, feedback, events, collect
        on("GET", "api/config/*", r -> {
            String key = r.path.substring("api/config/".length());
            JsonObject config = seed.obj("config");
            return config.has(key) ? ok(config.get(key)) : fail(404, "配置不存在: " + key);
        });
        on("GET", "api/base/appUpdate", this::appUpdate);
        on("GET", "api/coreData/feedback", this::feedback);
        on("POST", "api/coreData/e", r -> {
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("uid", r.header("x-uid"));
            rec.put("sid", r.header("x-sid"));
            JsonElement json = r.json();
            rec.put("body", json != null ? plain(json) : r.body);
            store("events", rec);
            return ok("ok");
        });
        on("*", "api/collect/*", this::collect);

        // purchase and licence
        on("GET", "api/coreData/pay/vipSaleInfos", r -> ok(Seed.arr(seed.root, "vipSaleInfos")));
        on("POST", "api/coreData/pay/payInfo", this::payInfo);
        on("POST", "api/coreData/pay/payResult", r -> {
            state.order(session(r, true), r.required("prepayId"));
            return ok(0); // unpaid: nothing here can take a payment, so no order ever becomes paid
        });
        on("GET", "api/coreData/jihuoma", r -> {
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("code", r.param("code"));
            rec.put("uid", r.param("uid"));
            rec.put("headerUid", r.header("x-uid"));
            store("jihuoma", rec);
            return fail(1031, "激活码无效或已被使用");
        });

        // web pages the app opens from this base URL
        on("GET", "api/paper/*", r -> paper(Seed.str(seed.obj("papers").getAsJsonObject(r.path.substring("api/paper/".length())), "title"),
                Seed.str(seed.obj("papers").getAsJsonObject(r.path.substring("api/paper/".length())), "body")));
        on("GET", "core_data/helper_android", r -> paper(Seed.str(seed.obj("help"), "title"), Seed.str(seed.obj("help"), "body")));
        on("GET", "web/widget", r -> Pages.widget(seed, r));
        on("*", "web/widget/edit", r -> Pages.edit(seed, state, r));
    }

    private Resp dashboardUpdate(Req r) {
        JsonElement json = r.json();
        if (json == null || !json.isJsonObject()) throw new State.Refusal(400, 400, "请求体应为 {id, pids}");
        JsonObject o = json.getAsJsonObject();
        if (!o.has("id") || !o.has("pids") || !o.get("pids").isJsonArray()) throw new State.Refusal(400, 400, "请求体应为 {id, pids}");
        List<String> pids = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("pids")) pids.add(e.getAsString());
        state.update(owner(r), o.get("id").getAsLong(), pids);
        return ok(null);
    }

    private Resp topics(Req r) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (JsonElement e : Seed.arr(seed.root, "topics")) {
            JsonObject t = e.getAsJsonObject();
            Map<String, Object> m = Seed.topicHead(t, true);
            m.put("bricks", seed.bricks(Seed.ids(t, "brickIds")));
            all.add(m);
        }
        return ok(Seed.page(all, r.intParam("pageNum", 1), r.intParam("pageSize", 18)));
    }

    private Resp topicDetail(Req r) {
        JsonObject t = seed.topic(r.longParam("aid", null));
        if (t == null) return fail(404, "专题不存在");
        Map<String, Object> m = Seed.topicHead(t, false);
        m.put("bricks", Seed.page(seed.bricks(Seed.ids(t, "brickIds")), r.intParam("pageNum", 1), r.intParam("pageSize", 18)));
        return ok(m);
    }

    /** AppInfo {txt, verName, url, force} only when the seed names a newer version code; else no update (data null). */
    private Resp appUpdate(Req r) {
        JsonObject u = seed.obj("appUpdate").has(r.required("app")) ? seed.obj("appUpdate").getAsJsonObject(r.param("app")) : null;
        long version = r.longParam("version", null);
        if (u == null || Seed.num(u, "versionCode", 0) <= version) return ok(null);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("txt", Seed.str(u, "txt"));
        m.put("verName", Seed.str(u, "verName"));
        m.put("url", Seed.str(u, "url"));
        m.put("force", Seed.str(u, "force"));
        return ok(m);
    }

    private Resp feedback(Req r) {
        String txt = r.param("txt");
        if (txt == null || txt.isBlank()) return fail(1041, "反馈内容不能为空");
        if (txt.length() > 2000) return fail(1042, "反馈内容过长");
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("txt", txt);
        rec.put("bid", r.longParam("bid", -1L));
        rec.put("uid", r.param("uid"));
        rec.put("headerUid", r.header("x-uid"));
        store("feedback", rec);
        return ok(null);
    }

    /** GET api/collect/config answers the collect config; any POST below api/collect/ is an upload. */
    private Resp collect(Req r) {
        String caKey = Seed.str(seed.obj("collect"), "caKey");
        if (!caKey.isEmpty() && !caKey.equals(r.header("x-ca-key"))) return Resp.json(403, envelope(403, "x-ca-key 无效", null));
        String sub = r.path.substring("api/collect/".length());
        if (sub.equals("config")) {
            if (!r.method.equals("GET")) return Resp.json(405, envelope(405, "请求方法应为 GET", null));
            return ok(seed.obj("collect").get("config"));
        }
        if (!r.method.equals("POST")) return Resp.json(405, envelope(405, "请求方法应为 POST", null));
        JsonElement json = r.json();
        if (json == null) return fail(400, "上报内容应为 JSON");
        JsonArray events = json.isJsonArray() ? json.getAsJsonArray()
                : json.isJsonObject() && json.getAsJsonObject().has("events") && json.getAsJsonObject().get("events").isJsonArray()
                ? json.getAsJsonObject().getAsJsonArray("events") : null;
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("path", r.path);
        rec.put("uid", r.header("x-uid"));
        rec.put("eventCount", events == null ? 1 : events.size());
        rec.put("body", plain(json));
        store("collect", rec);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accepted", events == null ? 1 : events.size());
        return ok(data);
    }

    /** A WeChat PayReq for a new order. It can never be paid: payResult always answers 0 (unpaid). */
    private Resp payInfo(Req r) {
        State.Session s = session(r, true);
        int planId = r.intParam("type", null);
        JsonObject plan = null;
        for (JsonElement e : Seed.arr(seed.root, "vipSaleInfos")) {
            if (Seed.num(e.getAsJsonObject(), "id", -1) == planId) plan = e.getAsJsonObject();
        }
        if (plan == null) return fail(1023, "套餐不存在");
        State.Order o = state.newOrder(s, r.required("userID"), planId, Seed.num(plan, "payAmount", Seed.num(plan, "amount", 0)));
        JsonObject pay = seed.obj("pay");
        Map<String, Object> req = new LinkedHashMap<>();
        req.put("appId", Seed.str(pay, "appId"));
        req.put("partnerId", Seed.str(pay, "partnerId"));
        req.put("prepayId", o.prepayId);
        req.put("packageValue", Seed.str(pay, "packageValue").isEmpty() ? "Sign=WXPay" : Seed.str(pay, "packageValue"));
        req.put("nonceStr", State.randomHex(16));
        req.put("timeStamp", String.valueOf(o.createdAt / 1000));
        // A fixed text stands where WeChat Pay expects a signature over the other fields, so
        // WeChat will not accept this request the way it accepts a properly signed one.
        req.put("sign", "STANDIN-UNSIGNED");
        req.put("extData", String.valueOf(planId));
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("prepayId", o.prepayId);
        rec.put("uid", o.uid);
        rec.put("planId", planId);
        rec.put("amount", o.amount);
        store("orders", rec);
        return ok(req);
    }

    private static Resp paper(String title, String body) {
        if (title.isEmpty() && body.isEmpty()) return Resp.html(404, Pages.page("未找到", "<p>页面不存在</p>"));
        return Resp.html(200, Pages.page(title, "<p>" + Pages.esc(body) + "</p>"));
    }
}
