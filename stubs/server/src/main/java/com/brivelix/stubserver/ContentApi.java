package com.brivelix.stubserver;

import static com.brivelix.stubserver.Http.num;
import static com.brivelix.stubserver.Http.obj;
import static com.brivelix.stubserver.Http.pick;
import static com.brivelix.stubserver.Http.str;

import com.brivelix.stubserver.Http.ApiError;
import com.brivelix.stubserver.Http.Req;
import com.brivelix.stubserver.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Articles, videos, courses and collections: detail pages, recommendations, collections, counters, likes,
 * favourites, comments, progress and browsing history; the home and life feeds built from the same content.
 * Content types of the detail, history and favourite APIs: 1 course, 2 article, 3 video.
 */
final class ContentApi {
    private static final String P = "/app-api/phoenix1/promotion";
    private static final String[] KINDS = {null, "course", "article", "video"};
    private final State s;
    private final Map<String, Map<Long, JsonObject>> content = new LinkedHashMap<>();

    ContentApi(State s) {
        this.s = s;
        for (String kind : new String[]{"article", "video", "course", "collection"}) {
            Map<Long, JsonObject> byId = new LinkedHashMap<>();
            for (JsonObject o : Http.list(s.seed, kind + "s")) {
                if (o.has("createTime")) o.addProperty("createTime", State.parseTime(str(o, "createTime")));
                byId.put(num(o, "id", 0), o);
            }
            content.put(kind, byId);
        }
    }

    void register(Http.Router r) {
        r.get(P + "/article/get", req -> articleDetail(find("article", req.requireLong("id")), s.userOrGuest(req)));
        r.get(P + "/video/get", req -> videoDetail(find("video", req.requireLong("id")), s.userOrGuest(req)));
        r.get(P + "/course/get", req -> courseDetail(find("course", req.requireLong("id")), s.userOrGuest(req)));
        r.get(P + "/article/recommend-page", req -> {
            User u = s.userOrGuest(req);
            JsonObject a = find("article", req.requireLong("id"));
            return Http.page(related("article", a).stream().map(x -> articleDetail(x, u)).toList(), req.page(), req.size());
        });
        r.get(P + "/article/collection-page", req -> {
            User u = s.userOrGuest(req);
            JsonObject a = find("article", req.requireLong("id"));
            return Http.page(inCollection("article", num(a, "collectionId", -1)).stream().map(x -> articleDetail(x, u)).toList(),
                    req.page(), req.size());
        });
        r.get(P + "/video/collection-page", req -> {
            User u = s.userOrGuest(req);
            long collectionId = num(find("collection", req.requireLong("collectionId")), "id", 0);
            return Http.page(inCollection("video", collectionId).stream().map(x -> videoDetail(x, u)).toList(), req.page(), req.size());
        });
        r.get(P + "/course/recommend-page", req -> {
            JsonObject c = find("course", req.requireLong("id"));
            return Http.page(related("course", c).stream().map(x -> {
                JsonObject o = pick(x, "id", "name", "cover");
                o.addProperty("createTime", State.time(num(x, "createTime", 0)));
                return o;
            }).toList(), req.page(), req.size());
        });
        r.post(P + "/content-action/doLike", req -> toggle(req, "likes", "likeCount"));
        r.post(P + "/content-action/favorite", req -> toggle(req, "favorites", "collectCount"));
        r.get(P + "/article/add-browse-count", req -> count(find("article", req.requireLong("id")), "browseCount"));
        r.get(P + "/video/add-browse-count", req -> {
            JsonObject v = find("video", req.requireLong("id"));
            count(v, "viewCount");
            return count(v, "browseCount");
        });
        r.get(P + "/course/count", req -> count(find("course", req.requireLong("courseId")), "plays"));
        r.post(P + "/content-counter/increment-share",
                req -> count(find(kind(req.qLong("contentType", 0)), req.requireLong("contentId")), "shareCount"));
        r.post(P + "/browsing-history/create", req -> {
            User u = s.user(req);
            long type = num(req.json(), "type", 0);
            long id = num(req.json(), "contentId", 0);
            find(kind(type), id);
            s.table("history").removeIf(h -> mine(h, u) && num(h, "type", 0) == type && num(h, "contentId", 0) == id);
            s.table("history").add(obj("userId", u.id, "type", type, "contentId", id, "time", System.currentTimeMillis()));
            return true;
        });
        r.post(P + "/course-video-his/progress", req -> progress(req, "course"));
        r.post(P + "/video-his/progress", req -> progress(req, "video"));
        r.get(P + "/quick-comment/list", req -> {
            long type = req.requireLong("contentType");
            return Http.list(s.seed, "quickComments").stream().filter(q -> Http.has(q, "contentType", type) && num(q, "isActive", 1) == 1)
                    .sorted(Comparator.comparingLong(q -> num(q, "sortOrder", 0))).toList();
        });
        r.get(P + "/content-comment/page", req -> {
            long type = req.requireLong("contentType"), id = req.requireLong("contentId");
            List<JsonObject> rows = s.table("comments").stream()
                    .filter(c -> num(c, "contentType", 0) == type && num(c, "contentId", 0) == id)
                    .sorted(Comparator.comparingLong(c -> -num(c, "createTime", 0))).toList();
            return Http.page(rows, req.page(), req.size());
        });
        r.post(P + "/content-comment/create", req -> {
            User u = s.user(req);
            long type = num(req.json(), "contentType", 0), id = num(req.json(), "contentId", 0);
            JsonObject c = find(kind(type), id);
            long quickId = num(req.json(), "quickCommentId", -1);
            JsonObject quick = Http.list(s.seed, "quickComments").stream().filter(q -> num(q, "id", 0) == quickId).findFirst()
                    .orElseThrow(() -> new ApiError(1_013_001_000, "快捷评论不存在"));
            quick.addProperty("usageCount", num(quick, "usageCount", 0) + 1);
            count(c, "commentCount");
            s.table("comments").add(obj("id", s.nextId(), "contentType", type, "contentId", id, "userId", u.id,
                    "userNickname", u.nickname, "avatar", u.avatar, "content", str(quick, "content"),
                    "createTime", System.currentTimeMillis()));
            return true;
        });

        // ---- history and favourites of the Mine pages ----
        String[] pages = {"course", "article", "video"};
        for (int t = 1; t <= 3; t++) {
            long type = t;
            String kind = KINDS[t];
            r.get(P + "/browsing-history/" + pages[t - 1] + "-page", req -> userPage(req, "history", h -> num(h, "type", 0) == type,
                    h -> mineView(kind, find(kind, num(h, "contentId", 0)))));
            r.get(P + "/content-favorite/" + pages[t - 1] + "-page", req -> userPage(req, "favorites",
                    f -> num(f, "contentType", 0) == type, f -> mineView(kind, find(kind, num(f, "contentId", 0)))));
        }
        r.get(P + "/browsing-history/all-page-v2", req -> userPage(req, "history", h -> true, h -> {
            String kind = kind(num(h, "type", 0));
            return obj("type", num(h, "type", 0), "contentId", num(h, "contentId", 0), "browsingTime",
                    State.time(num(h, "time", 0)), kind, mineView(kind, find(kind, num(h, "contentId", 0))));
        }));

        // ---- home ----
        JsonObject home = s.seed.getAsJsonObject("home");
        r.get(P + "/home-operation/config", req -> {
            s.userOrGuest(req);
            return pick(home, "banners", "kingKongs", "feature");
        });
        r.get(P + "/home-tab/feed-tabs", req -> {
            s.userOrGuest(req);
            return Http.list(home, "tabs").stream().map(t -> {
                JsonObject o = t.deepCopy();
                o.addProperty("tabId", num(t, "id", 0));
                o.addProperty("contentCount", feed("homeTabs", num(t, "id", 0)).size());
                return o;
            }).toList();
        });
        r.get(P + "/home-tab/feed-tab-contents", req -> {
            s.userOrGuest(req);
            return fillPage(feed("homeTabs", req.requireLong("tabId")), req);
        });
        r.get(P + "/page/display-home-live-page", req -> {
            s.userOrGuest(req);
            List<String> wanted = new ArrayList<>();
            for (String k : new String[]{"tenantIds", "tenantIdStr", "cityTenantIds"}) {
                if (req.q(k) != null) for (String id : req.q(k).split(",")) wanted.add(id.trim());
            }
            long now = System.currentTimeMillis();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : s.tenants.values()) {
                if (!wanted.isEmpty() && !wanted.contains(str(t, "tenantId"))) continue;
                for (JsonObject l : Http.list(t, "lives")) {
                    if (num(l, "endTime", 0) < now) continue;
                    rows.add(obj("id", num(l, "id", 0), "displayType", 1, "contentType", 3, "contentId", str(l, "id"),
                            "contentName", str(l, "liveName"), "contentPicUrl", str(l, "cover"),
                            "contentLiveStatus", num(l, "startTime", 0) <= now ? 1 : 0,
                            "contentLiveTenantId", Long.parseLong(str(t, "tenantId"))));
                }
            }
            return Http.page(rows, req.page(), req.size());
        });

        // ---- life ----
        JsonObject life = s.seed.getAsJsonObject("life");
        r.get(P + "/life-page/config", req -> pick(life, "channels"));
        r.get(P + "/life-page/search-keywords", req -> life.get("keywords"));
        r.get(P + "/life-page/feed-tab-contents", req -> fillPage(feed("lifeTabs", req.requireLong("tabId")), req));
        r.get(P + "/life-page/feed-search", req -> {
            String keyword = req.q("keyword");
            if (keyword == null) throw new ApiError(400, "请输入搜索关键词");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject[] item : all()) {
                JsonObject c = item[1];
                String kind = str(item[0], "kind");
                String title = str(c, c.has("title") ? "title" : c.has("name") ? "name" : "collectionTitle");
                if (title == null || !title.contains(keyword)) continue;
                if ("collection".equals(kind) && num(c, "collectionType", 0) == 1) continue; // article collections (type 1) are left out, as the feeds carry only video ones
                JsonObject feedItem = feedItem(kind, c);
                JsonObject o = obj("id", rows.size() + 1L, "contentType", Map.of("article", 1, "course", 2, "video", 4, "collection", 6).get(kind),
                        "contentId", str(c, "id"), "contentIdV2", num(c, "id", 0), "contentName", title,
                        "contentAuthor", str(feedItem, "author"), "contentPicUrl", str(feedItem, feedItem.has("coverPic") ? "coverPic" : "collectionCover"),
                        "contentVideoCount", feedItem.get("videoCount"), "contentPlays", c.has("plays") ? c.get("plays") : c.get("browseCount"),
                        "categoryName", str(c, "categoryName"), "coverWidth", c.get("coverWidth"), "coverHeight", c.get("coverHeight"));
                if ("collection".equals(kind)) o.addProperty("collectionId", num(c, "id", 0));
                rows.add(o);
            }
            return Http.page(rows, (int) req.qLong("pageNo", 1), (int) req.qLong("pageSize", 20));
        });
        r.get(P + "/banner/list", req -> {
            long position = req.requireLong("position");
            String channel = req.q("channelId");
            return Http.list(life, "banners").stream().filter(b -> num(b, "position", -1) == position
                    && (channel == null || !b.has("channelId") || channel.equals(str(b, "channelId")))).toList();
        });
    }

    private static String kind(long type) {
        if (type < 1 || type > 3) throw new ApiError(400, "内容类型不正确");
        return KINDS[(int) type];
    }

    private JsonObject find(String kind, long id) {
        JsonObject o = content.get(kind).get(id);
        if (o == null) throw new ApiError(1_013_000_000, "内容不存在或已下架");
        return o;
    }

    private static boolean mine(JsonObject row, User u) {
        return num(row, "userId", 0) == u.id;
    }

    private static JsonObject count(JsonObject c, String field) {
        c.addProperty(field, num(c, field, 0) + 1);
        return null;
    }

    /** Like or favourite: toggles the user's mark and the content's counter. */
    private Object toggle(Req req, String table, String counter) {
        User u = s.user(req);
        long type = num(req.json(), "contentType", 0), id = num(req.json(), "contentId", 0);
        JsonObject c = find(kind(type), id);
        Predicate<JsonObject> same = x -> mine(x, u) && num(x, "contentType", 0) == type && num(x, "contentId", 0) == id;
        boolean removed = s.table(table).removeIf(same);
        if (!removed) s.table(table).add(obj("userId", u.id, "contentType", type, "contentId", id, "time", System.currentTimeMillis()));
        c.addProperty(counter, Math.max(0, num(c, counter, 0) + (removed ? -1 : 1)));
        return null;
    }

    private boolean marked(String table, User u, long type, long id) {
        return u != null && s.table(table).stream().anyMatch(x -> mine(x, u) && num(x, "contentType", 0) == type && num(x, "contentId", 0) == id);
    }

    private void marks(JsonObject o, User u, long type, long id) {
        o.addProperty("isLiked", marked("likes", u, type, id));
        o.addProperty("isFavorited", marked("favorites", u, type, id));
    }

    /** Saved playback progress in seconds: kind "video" for feed videos, "course" for course episodes; a guest's is kept nowhere. */
    private Object progress(Req req, String kind) {
        User u = s.userOrGuest(req);
        long videoId = num(req.json(), "videoId", 0);
        long seconds = Math.max(0, num(req.json(), "progress", 0));
        if ("video".equals(kind)) {
            find("video", videoId);
        } else if (content.get("course").values().stream().noneMatch(c -> episode(c, videoId) != null)) {
            throw new ApiError(1_013_000_000, "内容不存在或已下架");
        }
        if (u == null) return true;
        s.table("progress").removeIf(p -> mine(p, u) && kind.equals(str(p, "kind")) && num(p, "videoId", 0) == videoId);
        s.table("progress").add(obj("userId", u.id, "kind", kind, "videoId", videoId, "progress", seconds));
        return true;
    }

    private Long savedProgress(User u, String kind, long videoId) {
        if (u == null) return null;
        return s.table("progress").stream().filter(p -> mine(p, u) && kind.equals(str(p, "kind")) && num(p, "videoId", 0) == videoId)
                .map(p -> num(p, "progress", 0)).findFirst().orElse(null);
    }

    private static JsonObject episode(JsonObject course, long videoId) {
        return Http.list(course, "videos").stream().filter(v -> num(v, "id", 0) == videoId).findFirst().orElse(null);
    }

    private String collectionTitle(JsonElement collectionId) {
        JsonObject c = collectionId == null ? null : content.get("collection").get(collectionId.getAsLong());
        return c == null ? null : str(c, "collectionTitle");
    }

    private JsonObject articleDetail(JsonObject a, User u) {
        JsonObject o = pick(a, "id", "title", "introduction", "author", "authorHeaderImg", "content", "picUrl", "topics",
                "createTime", "typeSecondary", "contentTypeSecondary", "autoPlay", "collectionId", "position", "videos",
                "likeCount", "collectCount", "commentCount");
        o.addProperty("collectionTitle", collectionTitle(a.get("collectionId")));
        marks(o, u, 2, num(a, "id", 0));
        return o;
    }

    private JsonObject videoDetail(JsonObject v, User u) {
        JsonObject o = pick(v, "id", "title", "authorName", "browseCount", "collectionId", "coverUrl", "createTime",
                "duration", "summary", "videoUrl480p", "videoUrl720p", "viewCount", "position", "likeCount", "collectCount",
                "commentCount");
        if (v.has("collectionId")) {
            JsonObject c = content.get("collection").get(num(v, "collectionId", 0));
            o.addProperty("collectionTitle", str(c, "collectionTitle"));
            o.add("collectionStatus", c.get("collectionStatus"));
        }
        o.addProperty("progress", savedProgress(u, "video", num(v, "id", 0)));
        marks(o, u, 3, num(v, "id", 0));
        return o;
    }

    private JsonObject courseDetail(JsonObject c, User u) {
        JsonObject o = pick(c, "id", "name", "creatorName", "categoryName", "cover", "remark", "plays", "likeCount",
                "collectCount", "commentCount");
        JsonArray list = new JsonArray();
        for (JsonObject e : Http.list(c, "videos")) {
            JsonObject x = pick(e, "id", "videoName", "title", "videoUrl", "sort", "duration", "isFree");
            x.addProperty("courseId", num(c, "id", 0));
            x.addProperty("createTime", State.time(num(c, "createTime", 0)));
            x.addProperty("progress", savedProgress(u, "course", num(e, "id", 0)));
            list.add(x);
        }
        o.add("videoList", list);
        marks(o, u, 1, num(c, "id", 0));
        return o;
    }

    /** Other items of the kind, same category first, newest first. */
    private List<JsonObject> related(String kind, JsonObject item) {
        String category = str(item, "categoryName");
        return content.get(kind).values().stream().filter(x -> x != item)
                .sorted(Comparator.comparing((JsonObject x) -> !Objects.equals(category, str(x, "categoryName")))
                        .thenComparing(x -> -num(x, "createTime", 0))).toList();
    }

    private List<JsonObject> inCollection(String kind, long collectionId) {
        return content.get(kind).values().stream().filter(x -> x.has("collectionId") && num(x, "collectionId", 0) == collectionId)
                .sorted(Comparator.comparingLong(x -> num(x, "position", 0))).toList();
    }

    private JsonObject mineView(String kind, JsonObject c) {
        return switch (kind) {
            case "article" -> pick(c, "id", "title", "introduction", "picUrl", "browseCount", "typeSecondary", "contentTypeSecondary");
            case "course" -> {
                JsonObject o = pick(c, "id", "name", "cover", "remark", "categoryName", "plays");
                o.addProperty("total", Http.list(c, "videos").size());
                yield o;
            }
            default -> pick(c, "id", "title", "coverUrl", "summary", "duration", "browseCount", "viewCount");
        };
    }

    private JsonObject userPage(Req req, String table, Predicate<JsonObject> filter, java.util.function.Function<JsonObject, JsonObject> view) {
        User u = s.user(req);
        List<JsonObject> rows = s.table(table).stream().filter(x -> mine(x, u) && filter.test(x))
                .sorted(Comparator.comparingLong(x -> -num(x, "time", 0))).map(view).toList();
        return Http.page(rows, req.page(), req.size());
    }

    /** [{kind}, item] for every content item. */
    private List<JsonObject[]> all() {
        List<JsonObject[]> out = new ArrayList<>();
        content.forEach((kind, byId) -> byId.values().forEach(c -> out.add(new JsonObject[]{obj("kind", kind), c})));
        return out;
    }

    /** A feed card; feed content types: 1 article, 2 course, 3 video, 4 collection. */
    private JsonObject feedItem(String kind, JsonObject c) {
        return switch (kind) {
            case "article" -> {
                JsonObject o = pick(c, "id", "title", "coverPic=picUrl", "author", "browseCount", "createTime", "summary=introduction",
                        "contentTypeSecondary", "coverHeight", "coverWidth", "type=typeSecondary", "categoryName", "collectionId");
                o.addProperty("collectionTitle", collectionTitle(c.get("collectionId")));
                yield o;
            }
            case "course" -> {
                JsonObject o = pick(c, "id", "title=name", "coverPic=cover", "author=creatorName", "plays", "exchangeType",
                        "exchangeValue", "coverHeight", "coverWidth", "categoryName");
                o.addProperty("videoCount", Http.list(c, "videos").size());
                yield o;
            }
            case "video" -> {
                JsonObject o = pick(c, "id", "title", "coverPic=coverUrl", "coverHeight", "coverWidth", "author=authorName",
                        "browseCount", "likeCount", "categoryName", "collectionId", "createTime", "duration");
                o.addProperty("collectionTitle", collectionTitle(c.get("collectionId")));
                yield o;
            }
            default -> pick(c, "id", "collectionTitle", "collectionCover", "collectionType", "creatorName", "coverHeight", "coverWidth");
        };
    }

    /** The feed of one home or life tab, newest first. */
    private List<JsonObject> feed(String tabField, long tabId) {
        Map<String, Integer> types = Map.of("article", 1, "course", 2, "video", 3, "collection", 4);
        return all().stream().filter(i -> Http.has(i[1], tabField, tabId))
                .sorted(Comparator.comparingLong(i -> -num(i[1], "createTime", 0)))
                .map(i -> {
                    String kind = str(i[0], "kind");
                    return obj("contentType", types.get(kind), "contentId", num(i[1], "id", 0), kind, feedItem(kind, i[1]));
                }).toList();
    }

    /** Paged by pageNo, or from fillOffset when the caller continues a feed; nextFillOffset marks where the next page starts. */
    private static JsonObject fillPage(List<JsonObject> items, Req req) {
        int size = (int) req.qLong("pageSize", 20);
        int from = req.q("fillOffset") != null ? (int) req.qLong("fillOffset", 0) : (req.page() - 1) * size;
        from = Math.min(items.size(), Math.max(0, from));
        int to = Math.min(items.size(), from + size);
        JsonArray list = new JsonArray();
        items.subList(from, to).forEach(list::add);
        return obj("total", items.size(), "list", list, "nextFillOffset", to < items.size() ? to : null);
    }
}
