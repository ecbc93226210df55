/*
 * Serves user-centre routes that act on the caller from s.user(req), and tenant-gateway routes
 * whose handlers each first resolve the tenant member through s.member(req). Live bookings and
 * feedback are rows in State tables, filtered by user, and for feedback also by tenant.
 * memberProfile lays a member's own fields and its store's contact details over the plain user
 * profile. A booking's status is worked out when it is read, from its canceled flag and the live's
 * start time, so only bookings still to air can be cancelled. Logoff checks every bound tenant for
 * orders awaiting shipment, in delivery or awaiting delivery before it stamps deactivatedAt and
 * calls s.revokeUser.
 */
package com.brivelix.stubserver;

import static com.brivelix.stubserver.Http.num;
import static com.brivelix.stubserver.Http.obj;
import static com.brivelix.stubserver.Http.pick;
import static com.brivelix.stubserver.Http.str;

import com.brivelix.stubserver.Http.ApiError;
import com.brivelix.stubserver.Http.Req;
import com.brivelix.stubserver.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** The user centre: profile, WeChat binding, account logoff, live reservations, and each tenant's member pages. */
final class UserApi {
    private static final String UC = "/app-api/phoenix1/usercenter";
    private static final String GW = "/gw/{tenantId}/app-api";
    private final State s;

    UserApi(State s) {
        this.s = s;
    }

    void register(Http.Router r) {
        r.get(UC + "/tenant-user/get", req -> {
            // The member record of the current tenant (the last one authorized, else the first bound one).
            User u = s.user(req);
            JsonObject m = u.members.getOrDefault(u.tenantId, u.members.values().stream().findFirst().orElse(null));
            return m == null ? profile(u) : memberProfile(m);
        });
        r.post(UC + "/center-user/mobile-bind-wx", req -> {
            User u = s.user(req);
            String openId = s.wechatOpenId(req.requireStr("code"));
            User other = s.userByOpenId(openId);
            if ((other != null && other != u) || (u.openId != null && !u.openId.equals(openId))) {
                throw new ApiError(1_002_000_008, "该微信已绑定其他账号");
            }
            u.openId = openId;
            return true;
        });
        r.post(UC + "/center-user/sync-wx-info", req -> {
            User u = s.user(req);
            String openId = s.wechatOpenId(req.requireStr("code"));
            if (!openId.equals(u.openId)) throw new ApiError(1_002_000_013, "微信账号与当前账号不一致");
            u.nickname = "微信用户" + openId.substring(Math.max(2, openId.length() - 4));
            u.avatar = s.base + "/img/wx-" + openId + ".png";
            return profile(u);
        });
        r.post(UC + "/center-user/deactivate-v2", this::deactivate);
        r.get(UC + "/center-user/get-deactivate-asset", req -> {
            JsonArray out = new JsonArray();
            long cool = num(s.seed, "logoffCoolDownDays", 7);
            for (JsonObject m : s.user(req).members.values()) {
                JsonObject t = s.tenant(str(m, "tenantId"));
                out.add(obj("tenantId", Long.parseLong(str(m, "tenantId")), "tenantName", str(t, "tenantName"),
                        "leavePointsTotal", num(m, "points", 0), "leaveWelfareCouponTotal", num(m, "coupons", 0),
                        "unfinishedOrderTotal", unfinished(m), "coolDownDays", cool,
                        "lastFinishedOrderTime", num(m, "lastFinishedOrderTime", 0),
                        "earliestDeactivateTime", m.has("lastFinishedOrderTime") ? num(m, "lastFinishedOrderTime", 0) + cool * 86_400_000L : 0));
            }
            // A user in no tenant still has the cool-down.
            if (out.isEmpty()) out.add(obj("coolDownDays", cool));
            return out;
        });
        r.post(UC + "/center-user-live-book/create", req -> {
            User u = s.user(req);
            String tenantId = req.requireStr("tenantId");
            long now = System.currentTimeMillis();
            JsonObject live = Http.list(s.tenant(tenantId), "lives").stream().filter(l -> num(l, "endTime", 0) > now)
                    .min(Comparator.comparingLong(l -> num(l, "startTime", 0)))
                    .orElseThrow(() -> new ApiError(1_002_005_000, "暂无可预约的直播"));
            JsonObject row = bookings(u).stream().filter(b -> num(b, "liveId", 0) == num(live, "id", -1)
                    && !b.get("canceled").getAsBoolean()).findFirst().orElse(null);
            if (row == null) {
                row = obj("id", s.nextId(), "userId", u.id, "tenantId", tenantId, "liveId", num(live, "id", 0),
                        "liveName", str(live, "liveName"), "liveCoverImage", str(live, "cover"),
                        "liveStartTime", num(live, "startTime", 0), "canceled", false);
                s.table("bookings").add(row);
            }
            return obj("liveName", str(row, "liveName"), "liveStartTime", num(row, "liveStartTime", 0));
        });
        r.post(UC + "/center-user-live-book/status", this::bookingStatus);
        r.post(UC + "/center-user-live-book/page", req -> {
            int status = (int) num(req.json(), "status", 0);
            List<JsonObject> rows = bookings(s.user(req)).stream().filter(b -> status == 0 || bookingStatus(b) == status)
                    .sorted(Comparator.comparingLong(b -> -num(b, "liveStartTime", 0)))
                    .map(b -> obj("id", num(b, "id", 0), "liveName", str(b, "liveName"),
                            "liveCoverImage", str(b, "liveCoverImage"), "status", bookingStatus(b),
                            "liveStartTime", State.time(num(b, "liveStartTime", 0)))).toList();
            return Http.page(rows, (int) Math.max(1, num(req.json(), "pageNo", 1)), (int) Math.max(1, num(req.json(), "pageSize", 10)));
        });

        // ---- tenant gateway ----
        r.get(GW + "/member/user/get", req -> memberProfile(s.member(req)));
        r.get(GW + "/product/user-coupon/getUserCouponNum", req -> num(s.member(req), "coupons", 0));
        r.post(GW + "/trade/order/get-user-order-count", req -> {
            JsonObject o = s.member(req).getAsJsonObject("orders");
            return o == null ? obj("waitShipmentCount", 0, "stockCount", 0, "deliveryingCount", 0, "waitDeliveryCount", 0) : o;
        });
        r.get(GW + "/product/spu/app/page", req -> {
            s.member(req);
            long userType = req.qLong("userType", 0);
            List<JsonObject> list = Http.list(s.tenant(req.vars.get("tenantId")), "products").stream()
                    .filter(p -> !p.has("userTypes") || Http.has(p, "userTypes", userType))
                    .map(p -> pick(p, "id", "name", "keyword", "picUrl", "sliderPicUrls", "price", "marketPrice", "stock",
                            "status", "salesCount", "productType", "expectSaleDownTime")).toList();
            return Http.page(list, req.page(), req.size());
        });
        r.post(GW + "/trade/delivery/pick-up-store/getDestinationDistance", req -> {
            s.member(req);
            JsonObject b = req.json();
            String name = str(b, "name");
            Double lat = b.has("latitude") && !b.get("latitude").isJsonNull() ? b.get("latitude").getAsDouble() : null;
            Double lng = b.has("longitude") && !b.get("longitude").isJsonNull() ? b.get("longitude").getAsDouble() : null;
            List<JsonObject> list = Http.list(s.tenant(req.vars.get("tenantId")), "stores").stream()
                    .filter(x -> name == null || str(x, "name").contains(name))
                    .map(x -> {
                        JsonObject o = pick(x, "id", "name", "managerNickname");
                        if (lat != null && lng != null) o.addProperty("distance", km(lat, lng, x));
                        return o;
                    })
                    .sorted(Comparator.comparingDouble(o -> o.has("distance") ? o.get("distance").getAsDouble() : 0)).toList();
            return Http.page(list, (int) Math.max(1, num(b, "pageNo", 1)), (int) Math.max(1, num(b, "pageSize", 10)));
        });
        r.get(GW + "/trade/delivery/pick-up-store/get", req -> {
            s.member(req);
            return pick(store(req, req.requireLong("id")), "id", "name", "logo", "customerServicePhone", "detailAddress");
        });
        r.post(GW + "/trade/brokerage-user/bindV2", req -> {
            JsonObject m = s.member(req);
            m.addProperty("storeId", num(store(req, num(req.json(), "storeId", -1)), "id", 0));
            return true;
        });
        r.get(GW + "/member/feedback/page", req -> {
            JsonObject m = s.member(req);
            List<JsonObject> rows = feedback(m).stream().sorted(Comparator.comparingLong(f -> -num(f, "createTime", 0)))
                    .map(f -> {
                        JsonObject o = pick(f, "id", "createTime", "description", "satisfactionEvaluation", "status");
                        o.addProperty("allowEvaluation", f.get("status").getAsBoolean() && !f.has("satisfactionEvaluation"));
                        return o;
                    }).toList();
            return Http.page(rows, req.page(), req.size());
        });
        r.get(GW + "/member/feedback/get", req -> {
            JsonObject f = pick(feedbackRow(s.member(req), req.requireLong("id")), "id", "userId", "userName",
                    "acceptContact", "contact", "createTime", "description", "image", "phone", "remark",
                    "remarkImage", "source", "status", "storeId", "storeName", "satisfactionEvaluation");
            // Each stored object key as the URL this server's OSS serves it at (GET {base}/{bucket}/{key}).
            String bucket = str(s.seed.getAsJsonObject("oss"), "bucket");
            if (f.has("image")) f.addProperty("image", Arrays.stream(str(f, "image").split(","))
                    .map(key -> s.base + "/" + bucket + "/" + key.trim()).collect(Collectors.joining(",")));
            return f;
        });
        r.post(GW + "/member/feedback/create", this::createFeedback);
        r.post(GW + "/member/feedback/evaluate", req -> {
            JsonObject f = feedbackRow(s.member(req), num(req.json(), "id", -1));
            long score = num(req.json(), "satisfactionEvaluation", 0);
            if (!f.get("status").getAsBoolean() || f.has("satisfactionEvaluation")) throw new ApiError(1_004_001_001, "该反馈暂不可评价");
            if (score < 1 || score > 5) throw new ApiError(400, "评价分值不正确");
            f.addProperty("satisfactionEvaluation", score);
            return true;
        });
        r.get(GW + "/system/config/get", req -> {
            s.member(req);
            String tenantId = req.q("configTenantId") != null && s.tenants.containsKey(req.q("configTenantId"))
                    ? req.q("configTenantId") : req.vars.get("tenantId");
            String key = req.q("configKey");
            JsonObject configs = s.tenant(tenantId).getAsJsonObject("configs");
            if (key == null || configs == null || !configs.has(key)) throw new ApiError(1_001_000_000, "参数配置不存在");
            return obj("id", (long) (tenantId + key).hashCode() & 0xffff, "configKey", key,
                    "configValue", Http.text(configs.get(key)), "status", 0, "configTenantId", Long.parseLong(tenantId));
        });
        Http.Handler banners = req -> {
            s.member(req);
            long position = req.requireLong("position");
            String channel = req.q("channelId");
            return Http.list(s.tenant(req.vars.get("tenantId")), "banners").stream()
                    .filter(b -> num(b, "position", -1) == position && (channel == null || !b.has("channelId")
                            || channel.equals(str(b, "channelId")))).toList();
        };
        r.get(GW + "/promotion/banner/list", banners);
        r.get(GW + "/promotion/banner/list-app", banners);
    }

    private JsonObject profile(User u) {
        return obj("id", u.id, "avatar", u.avatar, "nickname", u.nickname, "mobile", u.mobile,
                "brivelixUnionid", u.openId == null ? null : "u" + u.id, "registerTime", State.time(u.registerTime),
                "createTime", State.time(u.registerTime));
    }

    private JsonObject memberProfile(JsonObject m) {
        User u = s.memberUser(m);
        JsonObject o = profile(u);
        for (String k : new String[]{"points", "welfares", "userType", "storeId", "bossId", "companyId", "supervisorId"}) {
            if (m.has(k)) o.add(k, m.get(k));
        }
        o.add("point", m.get("points"));
        o.addProperty("createTime", str(m, "createTime"));
        JsonObject store = AuthApi.store(s.tenant(str(m, "tenantId")), num(m, "storeId", -1));
        if (store != null) {
            o.add("customerServicePhone", store.get("customerServicePhone"));
            o.add("storeAddress", store.get("detailAddress"));
            o.add("storeManagerNickname", store.get("managerNickname"));
            o.add("storeManagerAvatar", store.get("managerAvatar"));
            o.add("memberDisplayName", store.get("managerNickname"));
        }
        return o;
    }

    private static long unfinished(JsonObject m) {
        JsonObject o = m.getAsJsonObject("orders");
        return o == null ? 0 : num(o, "waitShipmentCount", 0) + num(o, "deliveryingCount", 0) + num(o, "waitDeliveryCount", 0);
    }

    /** Logoff: with an SMS code for the account's own mobile; refused while orders are unfinished. */
    private Object deactivate(Req req) {
        User u = s.user(req);
        if (req.json().has("checkSmsCode") && req.json().get("checkSmsCode").getAsBoolean()) {
            if (!u.mobile.equals(req.str("mobile"))) throw new ApiError(1_002_000_001, "手机号与当前账号不一致");
            s.checkSms(u.mobile, req.str("code"));
        }
        for (JsonObject m : u.members.values()) {
            if (unfinished(m) > 0) throw new ApiError(1_002_000_014, "您在" + str(s.tenant(str(m, "tenantId")), "tenantName") + "还有未完成的订单，暂不能注销");
        }
        u.deactivatedAt = System.currentTimeMillis();
        s.revokeUser(u.id);
        return true;
    }

    private List<JsonObject> bookings(User u) {
        return s.table("bookings").stream().filter(b -> num(b, "userId", 0) == u.id).toList();
    }

    /** 1 to be aired, 2 aired, 3 cancelled. */
    private static int bookingStatus(JsonObject b) {
        if (b.get("canceled").getAsBoolean()) return 3;
        return num(b, "liveStartTime", 0) > System.currentTimeMillis() ? 1 : 2;
    }

    private Object bookingStatus(Req req) {
        User u = s.user(req);
        String status = req.requireStr("status");
        if (!"3".equals(status) && !"CANCELED".equals(status)) throw new ApiError(400, "不支持的预约状态");
        String id = req.str("userLiveBookId");
        String tenantId = req.str("tenantId");
        List<JsonObject> rows = bookings(u).stream().filter(b -> (id == null || id.equals(str(b, "id")))
                && (tenantId == null || tenantId.equals(str(b, "tenantId")))).toList();
        if (id != null && rows.isEmpty()) throw new ApiError(1_002_005_001, "预约不存在");
        rows.stream().filter(b -> bookingStatus(b) == 1).forEach(b -> b.addProperty("canceled", true));
        return true;
    }

    private JsonObject store(Req req, long id) {
        JsonObject st = AuthApi.store(s.tenant(req.vars.get("tenantId")), id);
        if (st == null) throw new ApiError(1_011_000_000, "门店不存在");
        return st;
    }

    private static double km(double lat, double lng, JsonObject store) {
        double la = Math.toRadians(store.get("latitude").getAsDouble()), lo = Math.toRadians(store.get("longitude").getAsDouble());
        double a = Math.pow(Math.sin((la - Math.toRadians(lat)) / 2), 2)
                + Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin((lo - Math.toRadians(lng)) / 2), 2);
        return Math.round(12_742_000 * Math.asin(Math.sqrt(a))) / 1000.0;
    }

    private List<JsonObject> feedback(JsonObject m) {
        return s.table("feedback").stream().filter(f -> num(f, "userId", 0) == num(m, "userId", -1)
                && Objects.equals(str(f, "tenantId"), str(m, "tenantId"))).toList();
    }

    private JsonObject feedbackRow(JsonObject m, long id) {
        return feedback(m).stream().filter(f -> num(f, "id", 0) == id).findFirst()
                .orElseThrow(() -> new ApiError(1_004_001_000, "反馈不存在"));
    }

    /** New feedback starts unhandled; its images must be objects uploaded to this server's OSS. */
    private Object createFeedback(Req req) {
        JsonObject m = s.member(req);
        JsonObject b = req.json();
        String description = str(b, "description");
        if (description == null) throw new ApiError(400, "请填写反馈内容");
        String image = str(b, "image");
        if (image != null) {
            for (String key : image.split(",")) {
                if (!s.objects.containsKey(key.trim())) throw new ApiError(1_004_001_002, "图片未上传: " + key.trim());
            }
        }
        User u = s.memberUser(m);
        JsonObject row = pick(b, "source", "description", "image", "phone", "contact", "acceptContact", "storeName");
        row.addProperty("id", s.nextId());
        row.addProperty("tenantId", str(m, "tenantId"));
        row.addProperty("userId", u.id);
        row.addProperty("userName", u.nickname);
        row.add("storeId", m.get("storeId"));
        row.addProperty("createTime", System.currentTimeMillis());
        row.addProperty("status", false);
        s.table("feedback").add(row);
        return true;
    }
}
