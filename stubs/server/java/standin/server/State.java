// Stand-in for the app's own backend server, written from the app's callers (AppService, the
// screens that call it and the model classes they parse into). Not derived from any build or
// source of the real server. This file: in-memory users, sessions, dashboards and orders.
package standin.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/** All mutable server state. Every public method is synchronized on this object. */
final class State {
    /** A failed operation: becomes an envelope with this code/msg (and HTTP status). */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http, code;
        Refusal(int http, int code, String msg) { super(msg); this.http = http; this.code = code; }
    }

    static final class User {
        String uid, phone, wxOpenId, pwSalt, pwHash, nickName, headImgUrl = "";
        long vipExpAt, createdAt;
    }

    static final class Session {
        String uid, token, refreshToken;
        long expAt, refreshExpAt;
    }

    static final class Item {
        String pid;
        long brickId, updateTime;
        JsonObject params = new JsonObject();
    }

    static final class Dashboard {
        long id, updateTime;
        String owner, title;
        final List<Item> items = new ArrayList<>();
    }

    static final class Order {
        String prepayId, uid;
        int planId;
        long amount, createdAt;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Seed seed;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> uidByPhone = new HashMap<>(), uidByWx = new HashMap<>();
    private final Map<String, Session> byToken = new HashMap<>(), byRefresh = new HashMap<>();
    private final Map<String, List<Dashboard>> dashboards = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private long nextUid = 100001, nextDashboardId = 1001;

    State(Seed seed) { this.seed = seed; }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- users and sessions

    synchronized Session loginPhone(String phone, String password) {
        if (phone == null || !phone.matches("\\d{5,20}")) throw new Refusal(200, 1001, "手机号格式不正确");
        if (password == null || password.isEmpty() || password.length() > 64) throw new Refusal(200, 1002, "请输入密码");
        String uid = uidByPhone.get(phone);
        User u;
        if (uid == null) {
            u = newUser("用户" + phone.substring(phone.length() - 4));
            u.phone = phone;
            u.pwSalt = randomHex(16);
            u.pwHash = sha256(u.pwSalt + ":" + password);
            uidByPhone.put(phone, u.uid);
        } else {
            u = users.get(uid);
            if (!MessageDigest.isEqual(u.pwHash.getBytes(StandardCharsets.UTF_8),
                    sha256(u.pwSalt + ":" + password).getBytes(StandardCharsets.UTF_8))) {
                throw new Refusal(200, 1003, "手机号或密码错误");
            }
        }
        return newSession(u);
    }

    /** No WeChat to ask here: the code itself stands for the WeChat identity (same code, same user). */
    synchronized Session loginWx(String code) {
        if (code == null || code.isBlank() || code.length() > 128) throw new Refusal(200, 1011, "微信授权码无效");
        String openId = "wx_" + sha256("wx:" + code.trim()).substring(0, 24);
        String uid = uidByWx.get(openId);
        User u;
        if (uid == null) {
            u = newUser("微信用户" + openId.substring(3, 7));
            u.wxOpenId = openId;
            uidByWx.put(openId, u.uid);
        } else {
            u = users.get(uid);
        }
        return newSession(u);
    }

    private User newUser(String nick) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.nickName = nick;
        u.createdAt = System.currentTimeMillis();
        users.put(u.uid, u);
        return u;
    }

    private Session newSession(User u) {
        JsonObject ttl = seed.obj("session");
        long now = System.currentTimeMillis();
        Session s = new Session();
        s.uid = u.uid;
        s.token = randomHex(24);
        s.refreshToken = randomHex(32);
        s.expAt = now + Seed.num(ttl, "tokenTtlMs", 7L * 24 * 3600_000);
        s.refreshExpAt = now + Seed.num(ttl, "refreshTtlMs", 30L * 24 * 3600_000);
        byToken.put(s.token, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    /**
     * The session of an access token, or null when no token was sent (a guest). A token that is
     * unknown or expired, or an x-uid that is not the token's user, is HTTP 401 (the app's
     * HeaderInterceptor then refreshes the token and retries).
     */
    synchronized Session session(String token, String headerUid) {
        if (token == null || token.isEmpty()) return null;
        Session s = byToken.get(token);
        if (s != null && s.expAt <= System.currentTimeMillis()) {
            byToken.remove(token);
            s = null;
        }
        if (s == null) throw new Refusal(401, 401, "登录已失效，请重新登录");
        if (headerUid != null && !headerUid.isEmpty() && !headerUid.equals(s.uid)) {
            throw new Refusal(401, 401, "用户与登录凭证不符");
        }
        return s;
    }

    /** Rotates both tokens. An unknown or expired refresh token is HTTP 401 (the app logs out). */
    synchronized Session refresh(String refreshToken) {
        Session old = refreshToken == null ? null : byRefresh.remove(refreshToken);
        if (old == null || old.refreshExpAt <= System.currentTimeMillis() || !users.containsKey(old.uid)) {
            if (old != null) byToken.remove(old.token);
            throw new Refusal(401, 401, "刷新凭证无效，请重新登录");
        }
        byToken.remove(old.token);
        return newSession(users.get(old.uid));
    }

    synchronized Map<String, Object> userInfo(Session s) {
        User u = users.get(s.uid);
        if (u == null) throw new Refusal(401, 401, "用户不存在");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid);
        m.put("expAt", s.expAt);
        m.put("token", s.token);
        m.put("refreshToken", s.refreshToken);
        m.put("nickName", u.nickName);
        m.put("headImgUrl", u.headImgUrl);
        m.put("vipExpat", u.vipExpAt);
        return m;
    }

    synchronized boolean isVip(Session s) {
        User u = s == null ? null : users.get(s.uid);
        return u != null && u.vipExpAt > System.currentTimeMillis();
    }

    synchronized void deleteUser(Session s) {
        User u = users.remove(s.uid);
        if (u == null) throw new Refusal(401, 401, "用户不存在");
        if (u.phone != null) uidByPhone.remove(u.phone);
        if (u.wxOpenId != null) uidByWx.remove(u.wxOpenId);
        byToken.values().removeIf(x -> x.uid.equals(u.uid));
        byRefresh.values().removeIf(x -> x.uid.equals(u.uid));
        dashboards.remove(ownerOf(s, null));
        orders.values().removeIf(o -> o.uid.equals(u.uid));
    }

    /** Dashboards belong to a user, or to a device (from x-sid "deviceId_ms") for guests. */
    static String ownerOf(Session s, String sid) {
        if (s != null) return "u:" + s.uid;
        String device = sid == null ? "" : sid.contains("_") ? sid.substring(0, sid.lastIndexOf('_')) : sid;
        return "g:" + (device.isBlank() ? "anonymous" : device);
    }

    // ---------------------------------------------------------------- dashboards

    private static long bump(long previous) {
        return Math.max(System.currentTimeMillis(), previous + 1);
    }

    private List<Dashboard> boards(String owner) {
        return dashboards.computeIfAbsent(owner, o -> {
            JsonObject def = seed.obj("defaultDashboard");
            Dashboard d = new Dashboard();
            d.id = nextDashboardId++;
            d.owner = o;
            d.title = Seed.str(def, "title").isEmpty() ? "我的桌面" : Seed.str(def, "title");
            for (long brickId : Seed.ids(def, "brickIds")) if (seed.bundle(brickId) != null) d.items.add(newItem(brickId));
            d.updateTime = bump(0);
            List<Dashboard> list = new ArrayList<>();
            list.add(d);
            return list;
        });
    }

    private Item newItem(long brickId) {
        Item it = new Item();
        it.pid = "p" + randomHex(10);
        it.brickId = brickId;
        it.updateTime = System.currentTimeMillis();
        return it;
    }

    private Dashboard board(String owner, long id) {
        List<Dashboard> list = boards(owner);
        if (id == -1) return list.get(0);
        for (Dashboard d : list) if (d.id == id) return d;
        throw new Refusal(200, 404, "看板不存在");
    }

    /** DashboardBrickItem shape: containerId, containerType, pid, config{updateTime, params}, brickInfo. */
    private Map<String, Object> itemJson(Dashboard d, Item it) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("updateTime", it.updateTime);
        config.put("params", it.params.deepCopy());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("containerId", d.id);
        m.put("containerType", "dashboard");
        m.put("pid", it.pid);
        m.put("config", config);
        JsonObject b = seed.bundle(it.brickId);
        m.put("brickInfo", b != null ? Seed.brickInfo(b) : Map.of("id", it.brickId, "layout", 0));
        return m;
    }

    synchronized List<Map<String, Object>> dashboardList(String owner) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Dashboard d : boards(owner)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", d.id);
            m.put("title", d.title);
            out.add(m);
        }
        return out;
    }

    /** DashboardDetail, or null ("unchanged": the app keeps what it has) when updateTime matches. */
    synchronized Map<String, Object> detail(String owner, long id, long updateTime) {
        Dashboard d = board(owner, id);
        if (updateTime > 0 && updateTime == d.updateTime) return null;
        List<Map<String, Object>> items = new ArrayList<>();
        for (Item it : d.items) items.add(itemJson(d, it));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("updateTime", d.updateTime);
        m.put("id", d.id);
        m.put("items", items);
        return m;
    }

    synchronized Map<String, Object> getItem(String owner, String pid) {
        for (Dashboard d : boards(owner)) for (Item it : d.items) if (it.pid.equals(pid)) return itemJson(d, it);
        throw new Refusal(200, 404, "组件不存在");
    }

    synchronized Map<String, Object> addItem(String owner, long id, long brickId, boolean vip) {
        JsonObject b = seed.bundle(brickId);
        if (b == null) throw new Refusal(200, 404, "组件不存在");
        if (Seed.num(b, "price", 0) > 0 && !vip) throw new Refusal(200, 403, "会员专享组件，请先开通会员");
        Dashboard d = board(owner, id);
        if (d.items.size() >= Seed.num(seed.root, "maxItemsPerDashboard", 60)) throw new Refusal(200, 409, "桌面组件已达上限");
        Item it = newItem(brickId);
        d.items.add(it);
        d.updateTime = bump(d.updateTime);
        return itemJson(d, it);
    }

    synchronized void delItem(String owner, long id, String pid) {
        Dashboard d = board(owner, id);
        if (!d.items.removeIf(it -> it.pid.equals(pid))) throw new Refusal(200, 404, "组件不存在");
        d.updateTime = bump(d.updateTime);
    }

    /** Keeps exactly the listed pids of the dashboard, in the listed order (unknown pids are ignored). */
    synchronized void update(String owner, long id, List<String> pids) {
        Dashboard d = board(owner, id);
        Map<String, Item> byPid = new LinkedHashMap<>();
        for (Item it : d.items) byPid.put(it.pid, it);
        List<Item> kept = new ArrayList<>();
        for (String pid : new LinkedHashSet<>(pids)) if (byPid.containsKey(pid)) kept.add(byPid.get(pid));
        d.items.clear();
        d.items.addAll(kept);
        d.updateTime = bump(d.updateTime);
    }

    /** For the web edit page: the item of a pid (the pid is the capability), or null. */
    synchronized Item itemByPid(String pid) {
        for (List<Dashboard> list : dashboards.values()) for (Dashboard d : list) for (Item it : d.items) if (it.pid.equals(pid)) return it;
        return null;
    }

    synchronized boolean setItemParams(String pid, JsonObject params) {
        for (List<Dashboard> list : dashboards.values()) {
            for (Dashboard d : list) {
                for (Item it : d.items) {
                    if (!it.pid.equals(pid)) continue;
                    it.params = params.deepCopy();
                    it.updateTime = bump(it.updateTime);
                    d.updateTime = bump(d.updateTime);
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- purchase

    /** Creates an order for a plan; the order is never marked paid here (no payment can reach this). */
    synchronized Order newOrder(Session s, String userId, int planId, long amount) {
        if (userId == null || !userId.equals(s.uid)) throw new Refusal(200, 1021, "用户信息不匹配");
        Order o = new Order();
        o.prepayId = "wx" + randomHex(14);
        o.uid = s.uid;
        o.planId = planId;
        o.amount = amount;
        o.createdAt = System.currentTimeMillis();
        orders.put(o.prepayId, o);
        return o;
    }

    synchronized Order order(Session s, String prepayId) {
        Order o = prepayId == null ? null : orders.get(prepayId);
        if (o == null || !o.uid.equals(s.uid)) throw new Refusal(200, 1022, "订单不存在");
        return o;
    }
}
