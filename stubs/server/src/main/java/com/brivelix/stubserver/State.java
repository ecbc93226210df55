package com.brivelix.stubserver;

import static com.brivelix.stubserver.Http.list;
import static com.brivelix.stubserver.Http.num;
import static com.brivelix.stubserver.Http.str;

import com.brivelix.stubserver.Http.ApiError;
import com.brivelix.stubserver.Http.Req;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in backend's memory: the seed data (stubserver-seed.json, "{base}" replaced by the server's base URL),
 * users by mobile, issued SMS codes and the center and tenant sessions (access and refresh tokens).
 */
final class State {
    static final int CODE_UNAUTHORIZED = 401;

    final String base;
    final JsonObject seed;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, JsonObject> tenants = new LinkedHashMap<>();
    /** Uploaded files by OSS object key. */
    final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, Sms> sms = new LinkedHashMap<>();
    private final Map<String, String> wechatCodes = new LinkedHashMap<>();
    private final Map<String, Session> byAccess = new LinkedHashMap<>();
    private final Map<String, Session> byRefresh = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(100_000);
    private final SecureRandom random = new SecureRandom();
    final long accessTtlMs;
    final long refreshTtlMs;
    final long smsTtlMs;

    /** A center user; members holds the user's record in each bound tenant. */
    static final class User {
        long id;
        String mobile;
        String nickname;
        String avatar;
        String openId;
        long registerTime;
        Long deactivatedAt;
        /** The tenant the user was last authorized into (null: none yet). */
        String tenantId;
        final Map<String, JsonObject> members = new LinkedHashMap<>();
    }

    /** tenantId null: a center session, else a tenant session for that tenant. */
    static final class Session {
        long userId;
        String tenantId;
        String access;
        String refresh;
        long expiresAt;
        long refreshExpiresAt;
        int scene;
    }

    private record Sms(String code, long expiresAt) {
    }

    State(String base) throws IOException {
        this.base = base;
        try (InputStream in = State.class.getResourceAsStream("/stubserver-seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            seed = JsonParser.parseString(text).getAsJsonObject();
        }
        JsonObject ttl = seed.getAsJsonObject("ttlSeconds");
        accessTtlMs = num(ttl, "access", 604_800) * 1000;
        refreshTtlMs = num(ttl, "refresh", 2_592_000) * 1000;
        smsTtlMs = num(ttl, "sms", 300) * 1000;
        long now = System.currentTimeMillis();
        for (JsonObject t : list(seed, "tenants")) {
            t.addProperty("gatewayUrl", base + "/gw/" + str(t, "tenantId"));
            for (JsonObject live : list(t, "lives")) {
                long start = now + num(live, "startInMinutes", 0) * 60_000;
                live.addProperty("startTime", start);
                live.addProperty("endTime", start + num(live, "durationMinutes", 60) * 60_000);
            }
            for (JsonObject p : list(t, "products")) {
                if (p.has("saleDownInMinutes")) p.addProperty("expectSaleDownTime", now + num(p, "saleDownInMinutes", 0) * 60_000);
            }
            tenants.put(str(t, "tenantId"), t);
        }
        for (JsonObject u : list(seed, "users")) {
            User user = new User();
            user.id = num(u, "id", 0);
            user.mobile = str(u, "mobile");
            user.nickname = str(u, "nickname");
            user.avatar = str(u, "avatar");
            user.openId = str(u, "openId");
            user.registerTime = parseTime(str(u, "registerTime"));
            for (JsonObject m : list(u, "tenants")) {
                m.addProperty("userId", user.id);
                user.members.put(str(m, "tenantId"), m);
            }
            users.put(user.id, user);
        }
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static long parseTime(String text) {
        try {
            return text == null ? System.currentTimeMillis() : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad time " + text, e);
        }
    }

    // ---- users ----

    User userByMobile(String mobile) {
        return users.values().stream().filter(u -> mobile.equals(u.mobile)).findFirst().orElse(null);
    }

    User userByOpenId(String openId) {
        return users.values().stream().filter(u -> openId.equals(u.openId)).findFirst().orElse(null);
    }

    /** SMS or one-click login of an unknown mobile registers it. */
    User findOrRegister(String mobile) {
        User u = userByMobile(mobile);
        if (u == null) {
            u = new User();
            u.id = nextId();
            u.mobile = mobile;
            u.nickname = "用户" + mobile.substring(mobile.length() - 4);
            u.avatar = base + "/img/avatar-" + u.id + ".png";
            u.registerTime = System.currentTimeMillis();
            users.put(u.id, u);
        }
        if (u.deactivatedAt != null) throw new ApiError(1_002_000_009, "该账号正在注销中，暂时无法登录");
        return u;
    }

    static String requireMobile(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new ApiError(1_002_000_001, "请输入正确的手机号");
        return mobile;
    }

    // ---- SMS codes ----

    String issueSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        sms.put(requireMobile(mobile), new Sms(code, System.currentTimeMillis() + smsTtlMs));
        return code;
    }

    String lastSms(String mobile) {
        Sms s = sms.get(mobile);
        return s == null ? null : s.code;
    }

    /** A code is good once and until it expires. */
    void checkSms(String mobile, String code) {
        Sms s = sms.get(requireMobile(mobile));
        if (s == null || s.expiresAt < System.currentTimeMillis()) throw new ApiError(1_002_000_002, "验证码已过期，请重新获取");
        if (!s.code.equals(code)) throw new ApiError(1_002_000_003, "验证码错误");
        sms.remove(mobile);
    }

    // ---- WeChat auth codes ----

    /** WeChat's sign-in hands the app a code for the WeChat account (open id) that agreed. */
    String issueWechatCode(String openId) {
        String code = "wx" + hex(8);
        wechatCodes.put(code, openId);
        return code;
    }

    /** The WeChat account a code was issued for; a code is good once. */
    String wechatOpenId(String code) {
        String openId = code == null ? null : wechatCodes.remove(code);
        if (openId == null) throw new ApiError(1_002_000_012, "微信授权已过期，请重新授权");
        return openId;
    }

    // ---- sessions ----

    Session issue(long userId, String tenantId, int scene) {
        Session s = new Session();
        s.userId = userId;
        s.tenantId = tenantId;
        s.scene = scene;
        s.access = hex(16);
        s.refresh = hex(16);
        long now = System.currentTimeMillis();
        s.expiresAt = now + accessTtlMs;
        s.refreshExpiresAt = now + refreshTtlMs;
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        return s;
    }

    /** Trades a refresh token for a new pair; the old pair stops working. */
    Session refresh(String refreshToken, String tenantId) {
        Session old = refreshToken == null ? null : byRefresh.get(refreshToken);
        if (old == null || !java.util.Objects.equals(old.tenantId, tenantId)) throw new ApiError(400, "无效的刷新令牌");
        if (old.refreshExpiresAt < System.currentTimeMillis()) throw new ApiError(CODE_UNAUTHORIZED, "刷新令牌已过期");
        revoke(old);
        User u = users.get(old.userId);
        if (u == null || u.deactivatedAt != null) throw new ApiError(CODE_UNAUTHORIZED, "账号未登录");
        return issue(old.userId, old.tenantId, old.scene);
    }

    private void revoke(Session s) {
        byAccess.remove(s.access);
        byRefresh.remove(s.refresh);
    }

    void revokeUser(long userId) {
        new ArrayList<>(byAccess.values()).stream().filter(s -> s.userId == userId).forEach(this::revoke);
    }

    /** Test hook: every access token issued so far is past its expiry; with refresh too, refresh tokens as well. */
    void expireTokens(boolean refreshToo) {
        long past = System.currentTimeMillis() - 1;
        for (Session s : byAccess.values()) {
            s.expiresAt = past;
            if (refreshToo) s.refreshExpiresAt = past;
        }
    }

    private Session session(Req req, String tenantId) {
        String token = req.bearer();
        Session s = token == null ? null : byAccess.get(token);
        if (s == null || !java.util.Objects.equals(s.tenantId, tenantId)) throw new ApiError(CODE_UNAUTHORIZED, "账号未登录");
        if (s.expiresAt < System.currentTimeMillis()) throw new ApiError(CODE_UNAUTHORIZED, "访问令牌已过期");
        return s;
    }

    /** The caller of a central endpoint that needs login. */
    User user(Req req) {
        return users.get(session(req, null).userId);
    }

    /** Central endpoints that also serve guests: no token is a guest, a bad or expired token is still 401. */
    User userOrGuest(Req req) {
        return req.bearer() == null ? null : user(req);
    }

    /** Tenant gateway calls: /gw/{tenantId}/..., a tenant token of that tenant and the tenant-id header. */
    JsonObject member(Req req) {
        String tenantId = req.vars.get("tenantId");
        String header = req.header("tenant-id");
        if (header != null && !header.equals(tenantId)) throw new ApiError(CODE_UNAUTHORIZED, "租户不匹配");
        User u = users.get(session(req, tenantId).userId);
        JsonObject m = u.members.get(tenantId);
        if (m == null) throw new ApiError(CODE_UNAUTHORIZED, "账号未登录");
        return m;
    }

    JsonObject tenant(String tenantId) {
        JsonObject t = tenantId == null ? null : tenants.get(tenantId);
        if (t == null) throw new ApiError(1_002_004_000, "租户不存在");
        return t;
    }

    User memberUser(JsonObject member) {
        return users.get(num(member, "userId", 0));
    }

    /** A table of rows (feedback, history, bookings, devices...), seeded from the data file's "tables". */
    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new ArrayList<>(list(seed.getAsJsonObject("tables"), n)));
    }
}
