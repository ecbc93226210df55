package com.brivelix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Routing, the business envelope {code, msg, data} and JSON helpers shared by every area of the stand-in backend. */
final class Http {
    static final Gson GSON = new Gson();

    private Http() {
    }

    /** A business error: sent as HTTP 200 with {code, msg}, the way the app's backend reports failures. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply that is not the envelope (files, pages, tracker, OSS). */
    record Raw(int status, String type, byte[] body, Map<String, String> headers) {
        Raw(int status, String type, byte[] body) {
            this(status, type, body, Map.of());
        }
    }

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> vars;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;
        private JsonObject json;

        Req(HttpExchange ex, String path, Map<String, String> vars, byte[] body) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = path;
            this.vars = vars;
            this.body = body;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String part : raw.split("&")) {
                    if (part.isEmpty()) continue;
                    int eq = part.indexOf('=');
                    String k = decode(eq < 0 ? part : part.substring(0, eq));
                    query.putIfAbsent(k, eq < 0 ? "" : decode(part.substring(eq + 1)));
                }
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isBlank() ? null : v.trim();
        }

        long qLong(String name, long def) {
            String v = q(name);
            try {
                return v == null ? def : Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "请求参数不正确: " + name);
            }
        }

        long requireLong(String name) {
            String v = q(name);
            if (v == null) throw new ApiError(400, "请求参数缺失: " + name);
            return qLong(name, 0);
        }

        JsonObject json() {
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.isEmpty()) {
                    json = new JsonObject();
                } else {
                    JsonElement e = JsonParser.parseString(text);
                    if (!e.isJsonObject()) throw new ApiError(400, "请求体格式不正确");
                    json = e.getAsJsonObject();
                }
            }
            return json;
        }

        String str(String name) {
            return Http.str(json(), name);
        }

        String requireStr(String name) {
            String v = str(name);
            if (v == null) throw new ApiError(400, "请求参数缺失: " + name);
            return v;
        }

        int page() {
            return (int) Math.max(1, qLong("pageNo", 1));
        }

        int size() {
            return (int) Math.min(100, Math.max(1, qLong("pageSize", 10)));
        }

        String bearer() {
            String h = header("Authorization");
            if (h == null || !h.startsWith("Bearer ")) return null;
            String t = h.substring(7).trim();
            return t.isEmpty() ? null : t;
        }
    }

    private record Route(String method, Pattern pattern, List<String> names, Handler handler) {
    }

    static final class Router {
        private final List<Route> routes = new ArrayList<>();

        /** {name} matches one path segment, {+name} the rest of the path; both are handed over in Req.vars. */
        void add(String method, String template, Handler handler) {
            List<String> names = new ArrayList<>();
            Matcher m = Pattern.compile("\\{(\\+?)(\\w+)}").matcher(template);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(template.substring(last, m.start()))).append(m.group(1).isEmpty() ? "([^/]+)" : "(.+)");
                names.add(m.group(2));
                last = m.end();
            }
            regex.append(Pattern.quote(template.substring(last)));
            routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
        }

        void get(String t, Handler h) {
            add("GET", t, h);
        }

        void post(String t, Handler h) {
            add("POST", t, h);
        }

        void dispatch(HttpExchange ex) throws IOException {
            try (ex) {
                String path = ex.getRequestURI().getPath();
                byte[] body = ex.getRequestBody().readAllBytes();
                for (Route r : routes) {
                    Matcher m = r.pattern.matcher(path);
                    if (!m.matches() || !r.method.equals(ex.getRequestMethod())) continue;
                    Map<String, String> vars = new LinkedHashMap<>();
                    for (int i = 0; i < r.names.size(); i++) vars.put(r.names.get(i), decode(m.group(i + 1)));
                    reply(ex, run(r.handler, new Req(ex, path, vars, body)));
                    return;
                }
                reply(ex, new Raw(404, "application/json;charset=UTF-8", envelope(404, "请求地址不存在", null)));
            }
        }

        private static Object run(Handler h, Req req) {
            try {
                Object data = h.handle(req);
                return data instanceof Raw ? data : new Raw(200, "application/json;charset=UTF-8", envelope(0, "", data));
            } catch (ApiError e) {
                return new Raw(200, "application/json;charset=UTF-8", envelope(e.code, e.getMessage(), null));
            } catch (Exception e) {
                return new Raw(500, "application/json;charset=UTF-8", envelope(500, "系统异常: " + e, null));
            }
        }

        private static void reply(HttpExchange ex, Object out) throws IOException {
            Raw raw = (Raw) out;
            ex.getResponseHeaders().set("Content-Type", raw.type());
            raw.headers().forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            boolean empty = raw.body().length == 0 || "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(raw.status(), empty ? -1 : raw.body().length);
            if (!empty) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(raw.body());
                }
            }
        }
    }

    static byte[] envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        o.addProperty("msg", msg);
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- JSON helpers ----

    /** Builds an object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** Copies the given fields of src; "to=from" renames. */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            int eq = k.indexOf('=');
            String to = eq < 0 ? k : k.substring(0, eq);
            JsonElement v = src.get(eq < 0 ? k : k.substring(eq + 1));
            if (v != null && !v.isJsonNull()) o.add(to, v.deepCopy());
        }
        return o;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        if (e == null || e.isJsonNull()) return null;
        String s = e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        return s.isEmpty() ? null : s;
    }

    /** A JSON value as the text a config row carries: strings as they are, objects and arrays as JSON. */
    static String text(JsonElement e) {
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String name, long def) {
        String s = str(o, name);
        try {
            return s == null ? def : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "请求参数不正确: " + name);
        }
    }

    static List<JsonObject> list(JsonObject o, String name) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(name);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsJsonObject());
        return out;
    }

    static boolean has(JsonObject o, String arrayName, long value) {
        JsonElement e = o.get(arrayName);
        if (e == null || !e.isJsonArray()) return false;
        for (JsonElement x : e.getAsJsonArray()) if (x.getAsLong() == value) return true;
        return false;
    }

    /** One page {total, list} of items, pageNo counted from 1. */
    static JsonObject page(List<? extends JsonElement> items, int pageNo, int pageSize) {
        JsonArray arr = new JsonArray();
        int from = Math.min(items.size(), (pageNo - 1) * pageSize);
        items.subList(from, Math.min(items.size(), from + pageSize)).forEach(arr::add);
        return obj("total", items.size(), "list", arr);
    }
}
