package com.brivelix.stubserver;

import static com.brivelix.stubserver.Http.num;
import static com.brivelix.stubserver.Http.obj;
import static com.brivelix.stubserver.Http.pick;
import static com.brivelix.stubserver.Http.str;

import com.brivelix.stubserver.Http.ApiError;
import com.brivelix.stubserver.Http.Req;
import com.brivelix.stubserver.State.User;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Smart devices: product floor, bindings by MAC, health members, measurements, health advice, the per-user
 * telemetry key and the signed telemetry report (X-Iot-Sign = HMAC-SHA256(key, body + X-Iot-Timestamp), lowercase hex).
 */
final class IotApi {
    static final int SIGN_ERROR = 1_300_001_000;
    private static final String IOT = "/app-api/ylsh/iot";
    private final State s;
    /** The telemetry key of each user, by user id. */
    final Map<Long, String> keys = new LinkedHashMap<>();

    IotApi(State s) {
        this.s = s;
    }

    void register(Http.Router r) {
        r.get(IOT + "/app/floor/my-devices", req -> {
            s.userOrGuest(req);
            JsonObject iot = s.seed.getAsJsonObject("iot");
            List<JsonObject> devices = Http.list(iot, "products").stream().map(p -> pick(p, "productId", "deviceType",
                    "deviceName", "iconUrl", "iconText", "iconBgColor", "iconColor", "comingSoon", "comingSoonText", "clickToast")).toList();
            return obj("show", !devices.isEmpty(), "floorName", str(iot, "floorName"), "devices", devices);
        });
        r.get(IOT + "/app/products/{productId}/multi-user", req -> {
            JsonObject p = product(req.vars.get("productId"));
            return obj("productId", str(p, "productId"), "allowMultiUser", p.get("allowMultiUser").getAsBoolean());
        });
        r.get(IOT + "/devices/v2", req -> {
            User u = s.user(req);
            return bindings(u).stream().map(b -> {
                JsonObject o = pick(b, "id", "deviceId", "mac", "productId", "productName", "deviceType", "nickname", "unit",
                        "status", "bindTime", "lastSuccessfulSyncAt", "productIcon");
                latest(u, str(b, "deviceId")).ifPresent(m -> o.add("lastRecord", m.get("indicators")));
                return o;
            }).toList();
        });
        r.post(IOT + "/app/device-bind/check-multi-bind", req -> {
            User u = s.user(req);
            JsonObject p = product(req.requireStr("productId"));
            String deviceId = req.str("deviceId") != null ? req.str("deviceId") : deviceId(req.str("macAddress"));
            return check(u, p, deviceId);
        });
        r.post(IOT + "/devices/bind", this::bind);
        r.add("DELETE", IOT + "/devices/{id}", req -> {
            User u = s.user(req);
            long id = Long.parseLong(req.vars.get("id"));
            if (!s.table("bindings").removeIf(b -> own(b, u) && num(b, "id", 0) == id)) throw new ApiError(1_300_002_001, "设备未绑定");
            return true;
        });
        r.add("PUT", IOT + "/devices/{deviceId}/settings", req -> {
            User u = s.user(req);
            JsonObject b = bindings(u).stream().filter(x -> req.vars.get("deviceId").equals(str(x, "deviceId"))).findFirst()
                    .orElseThrow(() -> new ApiError(1_300_002_001, "设备未绑定"));
            for (String k : new String[]{"nickname", "unit"}) if (req.str(k) != null) b.addProperty(k, req.str(k));
            return true;
        });
        r.get(IOT + "/secretkey/get/v2", req -> obj("secretKey", keys.computeIfAbsent(s.user(req).id, id -> s.hex(32))));
        r.post(IOT + "/measurements", this::createMeasurement);
        r.get(IOT + "/measurements/latest", req -> {
            User u = s.user(req);
            return latest(u, req.q("deviceId")).map(m -> pick(m, "id", "messageId", "deviceId", "mac", "productId", "measureDay",
                    "measureTime", "indicators")).orElse(null);
        });
        r.add("DELETE", IOT + "/measurements/{measurementId}", req -> {
            User u = s.user(req);
            long id = Long.parseLong(req.vars.get("measurementId"));
            if (!s.table("measurements").removeIf(m -> own(m, u) && num(m, "id", 0) == id)) throw new ApiError(1_300_003_001, "记录不存在");
            return true;
        });
        r.get(IOT + "/measurements/page", req -> {
            String start = req.q("startDate"), end = req.q("endDate");
            List<JsonObject> rows = measurements(s.user(req)).stream()
                    .filter(m -> (start == null || str(m, "measureDay").compareTo(start) >= 0) && (end == null || str(m, "measureDay").compareTo(end) <= 0))
                    .map(m -> pick(m, "id", "messageId", "deviceId", "mac", "productId", "deviceName", "measureTime", "indicators")).toList();
            return Http.page(rows, req.page(), req.size());
        });
        r.get(IOT + "/reports/summary", req -> {
            List<JsonObject> ms = measurements(s.user(req));
            return obj("total", ms.size(), "latest", ms.isEmpty() ? null : ms.get(0).get("indicators"));
        });
        r.get(IOT + "/reports/trend", req -> {
            String[] wanted = req.q("indicators") == null ? new String[0] : req.q("indicators").split(",");
            return obj("period", req.q("period"), "points", measurements(s.user(req)).stream().map(m -> {
                JsonObject values = new JsonObject();
                for (String k : wanted) if (m.getAsJsonObject("indicators").has(k)) values.add(k, m.getAsJsonObject("indicators").get(k));
                return obj("day", str(m, "measureDay"), "values", values);
            }).toList());
        });
        r.post(IOT + "/health-advice/evaluate", this::advice);
        r.get(IOT + "/health-advice/guide-url", req -> pick(s.seed.getAsJsonObject("iot"), "guideUrl"));
        r.get("/app-api/health/indicators/config", req -> {
            long type = req.qLong("indicatorType", 7);
            return Http.list(s.seed.getAsJsonObject("iot"), "indicators").stream().filter(i -> num(i, "indicatorType", 7) == type).toList();
        });
        r.get("/app-api/health/members/detail", req -> member(s.user(req)));
        r.post("/app-api/health/members", req -> {
            User u = s.user(req);
            if (member(u) != null) throw new ApiError(1_300_004_001, "档案已存在");
            JsonObject m = memberFields(req);
            long id = s.nextId();
            m.addProperty("id", id);
            m.addProperty("memberId", id);
            m.addProperty("userId", u.id);
            s.table("members").add(m);
            return id;
        });
        r.add("PUT", "/app-api/health/members/{id}", req -> {
            User u = s.user(req);
            JsonObject m = member(u);
            if (m == null || num(m, "id", 0) != Long.parseLong(req.vars.get("id"))) throw new ApiError(1_300_004_000, "档案不存在");
            memberFields(req).entrySet().forEach(e -> m.add(e.getKey(), e.getValue()));
            return num(m, "id", 0);
        });
        r.post("/api/v1/iot/telemetry/report", this::telemetry);
    }

    private static boolean own(JsonObject row, User u) {
        return num(row, "userId", 0) == u.id;
    }

    private JsonObject product(String productId) {
        return Http.list(s.seed.getAsJsonObject("iot"), "products").stream().filter(p -> str(p, "productId").equals(productId))
                .findFirst().orElseThrow(() -> new ApiError(1_300_001_001, "产品不存在"));
    }

    private static String deviceId(String mac) {
        if (mac == null || !mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) throw new ApiError(400, "设备地址不正确");
        return "dev_" + mac.replace(":", "").toLowerCase();
    }

    private List<JsonObject> bindings(User u) {
        return s.table("bindings").stream().filter(b -> own(b, u)).toList();
    }

    private JsonObject check(User u, JsonObject p, String deviceId) {
        long others = s.table("bindings").stream().filter(b -> deviceId.equals(str(b, "deviceId")) && !own(b, u)).count();
        boolean multi = p.get("allowMultiUser").getAsBoolean();
        boolean allow = others == 0 || multi;
        return obj("allowBind", allow, "allowMultiUser", multi, "boundUserCount", others,
                "reasonCode", allow ? null : "DEVICE_BOUND_BY_OTHER", "reasonText", allow ? null : "该设备已被其他用户绑定");
    }

    private Object bind(Req req) {
        User u = s.user(req);
        JsonObject p = product(req.requireStr("productId"));
        String mac = req.requireStr("mac").toUpperCase();
        String deviceId = deviceId(mac);
        JsonObject existing = bindings(u).stream().filter(b -> deviceId.equals(str(b, "deviceId"))).findFirst().orElse(null);
        if (existing != null) return obj("id", num(existing, "id", 0), "deviceId", deviceId, "rewardCoins", 0);
        if (!check(u, p, deviceId).get("allowBind").getAsBoolean()) throw new ApiError(1_300_002_000, "该设备已被其他用户绑定");
        boolean first = bindings(u).stream().noneMatch(b -> str(b, "productId").equals(str(p, "productId")));
        JsonObject b = obj("id", s.nextId(), "userId", u.id, "deviceId", deviceId, "mac", mac, "productId", str(p, "productId"),
                "productName", req.str("productName") != null ? req.str("productName") : str(p, "deviceName"),
                "deviceType", str(p, "deviceType"), "nickname", req.str("nickname") != null ? req.str("nickname") : str(p, "deviceName"),
                "unit", req.str("unit") != null ? req.str("unit") : "kg", "status", 1, "bindTime", State.time(System.currentTimeMillis()),
                "productIcon", str(p, "iconUrl"));
        s.table("bindings").add(b);
        return obj("id", num(b, "id", 0), "deviceId", deviceId, "rewardCoins", first ? num(p, "bindRewardCoins", 0) : 0);
    }

    private List<JsonObject> measurements(User u) {
        return s.table("measurements").stream().filter(m -> own(m, u))
                .sorted(Comparator.comparing((JsonObject m) -> str(m, "measureTime")).reversed()).toList();
    }

    private java.util.Optional<JsonObject> latest(User u, String deviceId) {
        return measurements(u).stream().filter(m -> deviceId == null || deviceId.equals(str(m, "deviceId"))).findFirst();
    }

    /** Idempotent by messageId; the device must be bound to the user. */
    private Object createMeasurement(Req req) {
        User u = s.user(req);
        String messageId = req.requireStr("messageId");
        JsonObject m = measurements(u).stream().filter(x -> messageId.equals(str(x, "messageId"))).findFirst().orElse(null);
        if (m == null) {
            String deviceId = req.requireStr("deviceId");
            JsonObject b = bindings(u).stream().filter(x -> deviceId.equals(str(x, "deviceId"))).findFirst()
                    .orElseThrow(() -> new ApiError(1_300_002_001, "设备未绑定"));
            String time = req.requireStr("measureTime");
            State.parseTime(time);
            if (!req.json().has("indicators") || !req.json().get("indicators").isJsonObject()) throw new ApiError(400, "缺少测量指标");
            m = obj("id", s.nextId(), "userId", u.id, "messageId", messageId, "deviceId", deviceId, "mac", str(b, "mac"),
                    "productId", str(b, "productId"), "deviceName", str(b, "nickname"), "measureTime", time,
                    "measureDay", time.substring(0, 10), "indicators", req.json().get("indicators"));
            s.table("measurements").add(m);
            b.addProperty("lastSuccessfulSyncAt", State.time(System.currentTimeMillis()));
        }
        return obj("measurementId", num(m, "id", 0), "messageId", messageId, "measureTime", str(m, "measureTime"),
                "indicators", m.get("indicators"));
    }

    private JsonObject member(User u) {
        return s.table("members").stream().filter(m -> own(m, u)).findFirst().orElse(null);
    }

    private static JsonObject memberFields(Req req) {
        long gender = num(req.json(), "gender", 0);
        String birthday = req.requireStr("birthday");
        double height = req.json().has("heightCm") ? req.json().get("heightCm").getAsDouble() : 0;
        if ((gender != 1 && gender != 2) || !birthday.matches("\\d{4}-\\d{2}-\\d{2}") || height < 50 || height > 250) {
            throw new ApiError(400, "档案信息不正确");
        }
        return pick(req.json(), "gender", "birthday", "heightCm", "weightKg");
    }

    /** Profile first, then a reading without impedance, then the labels the report gives for BMI, body fat and visceral fat. */
    private Object advice(Req req) {
        User u = s.user(req);
        String guide = s.seed.getAsJsonObject("iot").get("guideUrl").getAsString();
        if (member(u) == null) {
            return obj("sceneCode", "PROFILE_MISSING", "title", "完善档案", "content", "填写性别、年龄和身高后，报告会更准确。",
                    "actionType", "PROFILE", "buttonText", "去完善");
        }
        if (num(req.json(), "impedanceRaw", 0) <= 0) {
            return obj("sceneCode", "NO_IMPEDANCE", "title", "未测到体脂", "content", "请赤脚站上秤面，双脚接触电极后重新测量。",
                    "actionType", "REMEASURE", "buttonText", "重新测量");
        }
        String labels = String.join(",", String.valueOf(req.str("BMI")), String.valueOf(req.str("BFP")), String.valueOf(req.str("VFR")));
        boolean high = labels.contains("高") || labels.contains("肥胖") || labels.contains("超");
        boolean low = labels.contains("低") || labels.contains("瘦");
        String scene = high ? "HIGH" : low ? "LOW" : "NORMAL";
        return obj("sceneCode", scene, "title", high ? "体脂偏高" : low ? "指标偏低" : "身体状态良好",
                "content", "本次体重 " + req.str("weight") + "kg，BMI " + req.str("BMI") + "，体脂率 " + req.str("BFP") + "。",
                "disclaimer", "建议仅供参考，不作为诊断依据。", "actionType", high ? "CONTENT_WARNING" : "CONTENT_ATTENTION",
                "buttonText", "查看建议", "jumpUrl", guide + "?scene=" + scene, "landingTitle", "健康建议", "contentType", "ARTICLE");
    }

    private Object telemetry(Req req) throws Exception {
        String sign = req.header("X-Iot-Sign"), ts = req.header("X-Iot-Timestamp");
        String body = new String(req.body, StandardCharsets.UTF_8);
        boolean ok = false;
        if (sign != null && ts != null && req.header("X-Iot-AppKey") != null) {
            for (String key : keys.values()) {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                ok |= HexFormat.of().formatHex(mac.doFinal((body + ts).getBytes(StandardCharsets.UTF_8))).equals(sign);
            }
        }
        if (!ok) throw new ApiError(SIGN_ERROR, "签名校验失败");
        String messageId = req.requireStr("messageId");
        product(req.requireStr("productId"));
        boolean duplicated = s.table("telemetry").stream().anyMatch(t -> messageId.equals(str(t, "messageId")));
        String deviceId = req.str("deviceId") != null ? req.str("deviceId") : deviceId(req.str("mac"));
        long timestamp = num(req.json(), "timestamp", System.currentTimeMillis());
        if (!duplicated) s.table("telemetry").add(obj("messageId", messageId, "deviceId", deviceId, "timestamp", timestamp, "parsed", req.json().get("parsed")));
        return obj("messageId", messageId, "deviceId", deviceId, "accepted", true, "duplicated", duplicated,
                "dayResultMessageId", deviceId + "_" + State.time(timestamp).substring(0, 10).replace("-", ""),
                "serverTime", System.currentTimeMillis());
    }
}
