package com.brivelix.stubserver;

import static com.brivelix.stubserver.Http.num;
import static com.brivelix.stubserver.Http.obj;
import static com.brivelix.stubserver.Http.pick;
import static com.brivelix.stubserver.Http.str;

import com.brivelix.stubserver.Http.ApiError;
import com.google.gson.JsonObject;
import java.util.Comparator;

/** App config per channel, update check against the release list, H5 config, public system configs, ad slots. */
final class ConfigApi {
    private final State s;

    ConfigApi(State s) {
        this.s = s;
    }

    void register(Http.Router r) {
        r.post("/app-api/brivelixApp/config/appConfig", req -> {
            s.userOrGuest(req);
            JsonObject all = s.seed.getAsJsonObject("appConfig");
            String channel = req.str("channel");
            JsonObject out = all.getAsJsonObject("default").deepCopy();
            if (channel != null && all.has(channel)) all.getAsJsonObject(channel).entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
            return out;
        });
        r.post("/app-api/brivelixApp/version/checkUpdate", req -> {
            long current = num(req.json(), "versionCode", 0);
            String pkg = req.str("packageName");
            JsonObject latest = Http.list(s.seed, "releases").stream()
                    .filter(x -> pkg == null || pkg.equals(str(x, "packageName")))
                    .max(Comparator.comparingLong(x -> num(x, "versionCode", 0))).orElse(null);
            if (latest == null) return obj("hadNewVersion", false, "latestVersionCode", current);
            long code = num(latest, "versionCode", 0);
            JsonObject o = pick(latest, "latestVersionCode=versionCode", "latestVersionName=versionName",
                    "newVersionTitle=title", "newVersionInfo=info", "packageName", "isPriorityAppStore", "upgradeType",
                    "closeable", "minSuggestedVersionCode", "minSupportedVersionCode");
            o.addProperty("hadNewVersion", code > current);
            o.addProperty("forceUpdate", current < num(latest, "minSupportedVersionCode", 0));
            String file = "yuehome-" + str(latest, "versionName") + ".apk";
            o.addProperty("newVersionUrl", s.base + "/download/" + file);
            o.addProperty("packageSize", String.format("%.1fMB", FilesApi.size(file) / 1048576.0));
            return o;
        });
        r.get("/app-api/phoenix1/app/system/appConfig/get", req -> {
            s.userOrGuest(req);
            return pick(s.seed.getAsJsonObject("h5"), "h5Domain", "appTenantId");
        });
        r.get("/app-api/phoenix1/app/system/appConfig/no-token-list", req -> s.seed.getAsJsonObject("h5").get("noTokenList"));
        r.get("/app-api/system/config/get", req -> {
            String key = req.q("configKey");
            JsonObject configs = s.seed.getAsJsonObject("systemConfigs");
            if (key == null || !configs.has(key)) throw new ApiError(1_001_000_000, "参数配置不存在");
            String created = State.time(State.parseTime(str(s.seed, "createdAt")));
            return obj("id", (long) key.hashCode() & 0xffff, "configKey", key, "configValue", Http.text(configs.get(key)),
                    "status", 0, "deleted", false, "createTime", created, "updateTime", created, "creator", "admin",
                    "updater", "admin", "configDesc", key);
        });
        r.get("/app-api/ad-center/slot/get-config", req -> {
            s.userOrGuest(req);
            String code = req.q("slotCode");
            JsonObject slot = Http.list(s.seed, "adSlots").stream().filter(x -> str(x, "slotCode").equals(code)).findFirst()
                    .orElseThrow(() -> new ApiError(1_030_000_001, "广告位不存在"));
            JsonObject out = slot.deepCopy();
            out.remove("disabledTenants");
            if (req.q("tenantId") != null && Http.has(slot, "disabledTenants", Long.parseLong(req.q("tenantId")))) {
                out.addProperty("enabled", false);
            }
            return out;
        });
    }
}
