/*
 * Checks the body size against the seed's tracker settings, finds the app key's secret and
 * recomputes the sign before it reads any event. Each event is then deep-copied and tagged with
 * appKey and deviceId, and events grows only after the whole batch passes, so one bad event stores
 * none of them.
 */
package com.brivelix.stubserver;

import static com.brivelix.stubserver.Http.num;
import static com.brivelix.stubserver.Http.str;

import com.brivelix.stubserver.Http.Raw;
import com.brivelix.stubserver.Http.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * Tracker batches: POST /api/v1/track/batch-sign, sign = md5(count + "abcd" + timestamp + secret + deviceId) with the
 * app key's secret. Too large a body is 413, a bad sign or app key 403, a malformed batch 400.
 */
final class TrackerApi {
    private static final String JSON = "application/json;charset=UTF-8";
    private final State s;
    final List<JsonObject> events = new ArrayList<>();

    TrackerApi(State s) {
        this.s = s;
    }

    void register(Http.Router r) {
        r.post("/api/v1/track/batch-sign", this::batch);
    }

    static String sign(int count, long timestamp, String secret, String deviceId) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest((count + "abcd" + timestamp + secret + deviceId).getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(md5);
    }

    private Object batch(Req req) throws Exception {
        JsonObject tracker = s.seed.getAsJsonObject("tracker");
        if (req.body.length > num(tracker, "maxBodyBytes", 65_536)) return fail(413, "payload too large");
        JsonObject b = req.json();
        String appKey = str(b, "appKey"), deviceId = str(b, "deviceId"), sign = str(b, "sign");
        JsonElement list = b.get("events");
        if (deviceId == null || sign == null || list == null || !list.isJsonArray() || !b.has("timestamp")) return fail(400, "bad batch");
        String secret = Http.list(tracker, "apps").stream().filter(a -> str(a, "appKey").equals(appKey)).map(a -> str(a, "secret"))
                .findFirst().orElse(null);
        int count = list.getAsJsonArray().size();
        if (secret == null || !sign(count, num(b, "timestamp", 0), secret, deviceId).equals(sign)) return fail(403, "sign error");
        List<JsonObject> batch = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject ev = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : null;
            if (ev == null || str(ev, "event_name") == null || !ev.has("timestamp")) return fail(400, "bad event");
            ev.addProperty("appKey", appKey);
            ev.addProperty("deviceId", deviceId);
            batch.add(ev);
        }
        events.addAll(batch);
        return new Raw(200, JSON, Http.envelope(0, "", Http.obj("accepted", count)));
    }

    private static Raw fail(int status, String msg) {
        return new Raw(status, JSON, Http.envelope(status, msg, null));
    }
}
