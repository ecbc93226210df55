package com.brivelix.stubserver;

import static com.brivelix.stubserver.Http.obj;
import static com.brivelix.stubserver.Http.pick;
import static com.brivelix.stubserver.Http.str;

import com.brivelix.stubserver.Http.ApiError;
import com.brivelix.stubserver.Http.Req;
import com.brivelix.stubserver.State.Session;
import com.brivelix.stubserver.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Center login (SMS, one-click, WeChat with mobile binding), center and tenant tokens, tenant bindings and details.
 * A WeChat code is one WeChat's sign-in issued for an account (StubServer.wechatCode), good once. A one-click token is "jv:" + the SIM's mobile [":" nonce],
 * good once.
 */
final class AuthApi {
    private static final String UC = "/app-api/phoenix1/usercenter";
    private static final long SNAPSHOT_TTL_MS = 10 * 60 * 1000;
    private final State s;
    private final Map<String, Snapshot> snapshots = new HashMap<>();
    private final Set<String> usedJVerifyTokens = new HashSet<>();

    private record Snapshot(String openId, long expiresAt) {
    }

    AuthApi(State s) {
        this.s = s;
    }

    void register(Http.Router r) {
        r.post(UC + "/center-user/send-sms-code", req -> {
            s.issueSms(req.requireStr("mobile"));
            return true;
        });
        r.post(UC + "/center-user/sms-login", req -> {
            String mobile = State.requireMobile(req.str("mobile"));
            s.checkSms(mobile, req.str("code"));
            return centerLogin(s.findOrRegister(mobile));
        });
        r.post(UC + "/jpush/login", req -> centerLogin(s.findOrRegister(jverifyMobile(req.str("token")))));
        r.post(UC + "/center-user/social-app-login-v2", req -> {
            String openId = s.wechatOpenId(req.requireStr("code"));
            User u = s.userByOpenId(openId);
            if (u == null) {
                snapshots.put(req.str("code"), new Snapshot(openId, System.currentTimeMillis() + SNAPSHOT_TTL_MS));
                throw new ApiError(1_002_000_011, "请先绑定手机号");
            }
            if (u.deactivatedAt != null) throw new ApiError(1_002_000_009, "该账号正在注销中，暂时无法登录");
            return centerLogin(u);
        });
        r.post(UC + "/center-user/sms-login-v2", req -> {
            Snapshot snap = snapshot(req);
            String mobile = State.requireMobile(req.str("mobile"));
            s.checkSms(mobile, req.str("code"));
            return bindWechat(s.findOrRegister(mobile), snap, req);
        });
        r.post(UC + "/center-user/jg-bind-mobile-v2", req -> {
            Snapshot snap = snapshot(req);
            return bindWechat(s.findOrRegister(jverifyMobile(req.str("token"))), snap, req);
        });
        r.post("/app-api/system/center-user/refresh-token", req -> tokenResp(s.refresh(req.q("refreshToken"), null)));
        r.post("/gw/{tenantId}/app-api/member/auth/refresh-token",
                req -> tokenResp(s.refresh(req.q("refreshToken"), req.vars.get("tenantId"))));
        r.post(UC + "/center-user/user-tenant-auth", this::authorizeTenant);
        r.get(UC + "/tenant-user/bind-list", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : s.user(req).members.values()) out.add(listItem(m));
            return out;
        });
        r.get("/app-api/phoenix1/center/tenant/getTenantByTenantId", req -> {
            s.userOrGuest(req);
            JsonArray out = new JsonArray();
            String ids = req.q("tenantIds");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                JsonObject t = s.tenants.get(id.trim());
                if (t != null) out.add(detail(t));
            }
            return out;
        });
    }

    private JsonObject centerLogin(User u) {
        JsonObject o = tokenResp(s.issue(u.id, null, 0));
        o.addProperty("isReturn", u.registerTime < System.currentTimeMillis() - 60_000);
        return o;
    }

    private JsonObject tokenResp(Session ss) {
        User u = s.users.get(ss.userId);
        JsonObject o = obj("userId", u.id, "accessToken", ss.access, "refreshToken", ss.refresh, "expiresTime", ss.expiresAt,
                "mobile", u.mobile, "nickName", u.nickname, "avatar", u.avatar, "openid", u.openId,
                "brivelixUnionId", "u" + u.id);
        if (ss.tenantId != null) {
            JsonObject m = u.members.get(ss.tenantId);
            o.add("storeId", m == null ? null : m.get("storeId"));
            o.addProperty("brivelixDomain", s.tenant(ss.tenantId).get("gatewayUrl").getAsString());
        }
        return o;
    }

    private String jverifyMobile(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length < 2 || !"jv".equals(parts[0]) || !usedJVerifyTokens.add(token)) {
            throw new ApiError(1_002_000_004, "一键登录失败，请使用其他方式登录");
        }
        return State.requireMobile(parts[1]);
    }

    private Snapshot snapshot(Req req) {
        if (!"WECHAT".equals(req.str("thirdPartyType"))) throw new ApiError(1_002_000_013, "第三方账号信息不匹配，请重新授权");
        Snapshot snap = snapshots.get(req.str("thirdPartyCode"));
        if (snap == null || snap.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(1_002_000_012, "微信授权已过期，请重新授权");
        }
        return snap;
    }

    private JsonObject bindWechat(User u, Snapshot snap, Req req) {
        User other = s.userByOpenId(snap.openId);
        if ((u.openId != null && !u.openId.equals(snap.openId)) || (other != null && other != u)) {
            throw new ApiError(1_002_000_008, "该手机号已绑定其他微信账号");
        }
        u.openId = snap.openId;
        snapshots.remove(req.str("thirdPartyCode"));
        return centerLogin(u);
    }

    /** Authorizes the user into a tenant, binding them (with the given store) on first use; scene 2 is the live room. */
    private Object authorizeTenant(Req req) {
        User u = s.user(req);
        String tenantId = req.requireStr("tenantId");
        JsonObject t = s.tenant(tenantId);
        if (Http.num(t, "status", 1) > 1) throw new ApiError(1_002_004_001, "该租户已停用");
        String storeId = req.str("storeId");
        JsonObject m = u.members.get(tenantId);
        if (m == null) {
            String store = storeId != null ? storeId : str(Http.list(t, "stores").get(0), "id");
            m = obj("tenantId", tenantId, "userId", u.id, "storeId", Long.parseLong(store), "userType", 5, "points", 0,
                    "welfares", 0, "coupons", 0, "createTime", State.time(System.currentTimeMillis()));
            u.members.put(tenantId, m);
        } else if (storeId != null && !m.has("storeId")) {
            m.addProperty("storeId", Long.parseLong(storeId));
        }
        u.tenantId = tenantId;
        return tokenResp(s.issue(u.id, tenantId, (int) Http.num(req.json(), "scene", 1)));
    }

    private JsonObject listItem(JsonObject m) {
        JsonObject t = s.tenant(str(m, "tenantId"));
        JsonObject o = pick(t, "tenantId", "tenantName", "tenantLogo", "gatewayUrl", "tenantType", "tenantCompanyName",
                "status", "liveMallClosed");
        o.addProperty("hotline", str(t.getAsJsonObject("hotline"), "phone"));
        o.add("storeId", m.get("storeId"));
        o.addProperty("isNew", State.parseTime(str(m, "createTime")) > System.currentTimeMillis() - 86_400_000L);
        JsonObject store = store(t, Http.num(m, "storeId", -1));
        if (store != null) {
            o.add("storeAddress", store.get("detailAddress"));
            o.add("storeManagerNickname", store.get("managerNickname"));
            o.add("storeManagerAvatar", store.get("managerAvatar"));
        }
        return o;
    }

    static JsonObject store(JsonObject tenant, long storeId) {
        return Http.list(tenant, "stores").stream().filter(x -> Http.num(x, "id", 0) == storeId).findFirst().orElse(null);
    }

    private JsonObject detail(JsonObject t) {
        JsonObject o = pick(t, "tenantName", "tenantShortName", "appClientName", "tenantLogo", "tenantCompanyName",
                "tenantType", "status", "gatewayUrl", "domain=gatewayUrl", "credentialInfo=credential",
                "customerServiceHotlineInfo=hotline");
        o.addProperty("id", Long.parseLong(str(t, "tenantId")));
        o.addProperty("tenantId", Long.parseLong(str(t, "tenantId")));
        return o;
    }
}
