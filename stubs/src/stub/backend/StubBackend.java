/*
 * STAND-IN BACKEND, NOT THE REAL SERVER.
 *
 * A small in-process replacement for the square-dance app's backend, used by the tests and by the
 * start command for manual runs. It speaks the wire format the app expects (see the project's API
 * spec): the {"code","msg","data"} envelope with business errors as HTTP 200, device tokens, paging
 * and the JSON field names of the app's models. State (devices, favourites, history, playlists,
 * messages, feedback, reports, quotas, analytics...) lives in memory only and is lost on stop().
 * The catalogue comes from stub/backend/content.json. Media, covers, the promo manifest and the APK
 * point back at this server, which serves generated placeholders. Payment and sign-in are not
 * rebuilt: orders stay unpaid unless markOrderPaid() is called, and third-party licences are refused.
 */
package stub.backend;

import stub.backend.Http.*;
import stub.backend.State.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.regex.Pattern;

public final class StubBackend {
    private static final long DAY = 86_400_000L;
    private static final Set<String> FEEDBACK_CATEGORIES = Set.of("confusing", "broken", "audio_issue", "other", "consult");
    private static final Set<String> VIDEO_REASONS = Set.of("playback_broken", "wrong_info", "misleading", "inappropriate", "infringement", "other");
    private static final Set<String> COMMENT_REASONS = Set.of("comment_abuse", "comment_spam", "comment_inappropriate", "comment_fake", "other");
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    private interface Handler { Object handle(Req r) throws Exception; }

    private record Route(String method, String[] parts, boolean locked, Handler handler) {
        Map<String, String> match(String[] path) {
            boolean rest = parts.length > 0 && parts[parts.length - 1].equals("**");
            if (rest ? path.length < parts.length : path.length != parts.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                if (p.equals("**")) {
                    params.put("rest", String.join("/", List.of(path).subList(i, path.length)));
                    return params;
                }
                if (p.startsWith("{")) params.put(p.substring(1, p.length() - 1), path[i]);
                else if (!p.equals(path[i])) return null;
            }
            return params;
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Content content;
    private final Media media;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    private final String baseUrl;
    private volatile String publicBase;
    private long seq = 1000;

    // in-memory state, guarded by this
    private final Map<String, Device> tokens = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>(); // by fingerprint
    private final Map<String, Owner> owners = new HashMap<>();
    private final Map<String, Long> searchCounts = new HashMap<>();
    private final List<ContentRequest> contentRequests = new ArrayList<>();
    private final Map<String, Feedback> feedback = new LinkedHashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Long> qrScenes = new HashMap<>();
    private final Map<String, Long> smsSentAt = new HashMap<>();
    private final Map<String, JsonObject> coupons = new HashMap<>();
    private final List<JsonObject> analytics = new ArrayList<>();
    private int latestCode, minSupportedCode, dailyQuota;
    private String latestName, releaseNotes;

    // ---------------------------------------------------------------- public API

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static StubBackend start(int port) { return start("127.0.0.1", port); }

    public static StubBackend start(String host, int port) {
        try {
            return new StubBackend(host, port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in backend on " + host + ":" + port, e);
        }
    }

    /** e.g. {@code http://127.0.0.1:PORT/}, with the trailing slash. */
    public String baseUrl() { return baseUrl; }

    /** Base used in the absolute URLs the server emits (media, covers, promo, APK); defaults to baseUrl(). */
    public void setPublicBaseUrl(String url) {
        publicBase = url == null || url.isBlank() ? null : (url.endsWith("/") ? url : url + "/");
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Latest version offered by GET api/v1/app/version/check. */
    public synchronized void setLatestVersion(int code, String name) {
        latestCode = code;
        latestName = name == null ? "" : name;
    }

    /** Versions below this code get force_update. */
    public synchronized void setMinSupportedVersion(int code) { minSupportedCode = code; }

    /** Free plays per owner and day (view quota). */
    public synchronized void setDailyViewQuota(int perDay) { dailyQuota = Math.max(0, perDay); }

    /** Marks a VIP order paid and extends its owner's membership. Orders otherwise stay unpaid. */
    public synchronized boolean markOrderPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.status.equals("cancelled")) return false;
        if (!o.status.equals("paid")) {
            o.status = "paid";
            o.paidAt = J.now();
            Owner owner = owner(o.owner);
            owner.vipUntil = Math.max(System.currentTimeMillis(), owner.vipUntil) + o.durationDays * DAY;
        }
        return true;
    }

    /** Names of the analytics events accepted so far, in arrival order. */
    public synchronized List<String> analyticsEventNames() { return analytics.stream().map(e -> J.s(e, "event_name")).toList(); }

    /** {@code main [port=8080] [publicBaseUrl] [bindHost=127.0.0.1]}. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubBackend b = start(args.length > 2 ? args[2] : "127.0.0.1", port);
        if (args.length > 1) b.setPublicBaseUrl(args[1]);
        System.out.println("Stand-in backend (not the real server) listening on " + b.baseUrl()
                + " media base " + b.base());
    }

    // ---------------------------------------------------------------- server plumbing

    private StubBackend(String host, int port) throws IOException {
        content = Content.load();
        media = new Media();
        latestCode = content.config.latestVersionCode;
        latestName = content.config.latestVersionName;
        minSupportedCode = content.config.minSupportedCode;
        releaseNotes = content.config.releaseNotes;
        dailyQuota = content.config.dailyViewQuota;
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        routes();
        server.start();
        String h = host.contains(":") ? "[" + host + "]" : host;
        baseUrl = "http://" + h + ":" + server.getAddress().getPort() + "/";
    }

    private String base() {
        String p = publicBase;
        return p != null ? p : baseUrl;
    }

    private void get(String path, Handler h) { route("GET", path, true, h); }

    private void post(String path, Handler h) { route("POST", path, true, h); }

    private void put(String path, Handler h) { route("PUT", path, true, h); }

    private void delete(String path, Handler h) { route("DELETE", path, true, h); }

    private void route(String method, String path, boolean locked, Handler h) {
        routes.add(new Route(method, path.split("/"), locked, h));
    }

    private void exchange(HttpExchange ex) {
        try (ex) {
            Res res;
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            try {
                byte[] body = ex.getRequestBody().readAllBytes();
                String raw = ex.getRequestURI().getRawPath();
                String path = URLDecoder.decode(raw.replaceAll("^/+|/+$", "").replace("+", "%2B"), StandardCharsets.UTF_8);
                Req r = new Req(method.equals("HEAD") ? "GET" : method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
                res = dispatch(r);
            } catch (Exception e) { res = envelope(500, 500, "服务器内部错误: " + e, null); }
            ex.getResponseHeaders().set("Content-Type", res.type);
            res.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            boolean noBody = res.body.length == 0 || method.equals("HEAD") || res.status == 304 || res.status == 204;
            ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
            if (!noBody) try (OutputStream out = ex.getResponseBody()) { out.write(res.body); }
        } catch (IOException ignored) {
            // client went away
        }
    }

    private Res dispatch(Req r) throws Exception {
        String[] path = r.path.split("/");
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = route.match(path);
            if (params == null) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.params.putAll(params);
            Object out;
            try {
                if (route.locked) {
                    synchronized (this) { out = route.handler.handle(r); }
                } else { out = route.handler.handle(r); }
            } catch (Fail f) { return envelope(200, f.code, f.getMessage(), f.data); }
            if (out instanceof Res res) return res;
            return envelope(200, 200, "ok", out == null ? new JsonObject() : (JsonElement) out);
        }
        return pathKnown ? envelope(405, 405, "method not allowed", null) : envelope(404, 404, "not found: /" + r.path, null);
    }

    /** Compact envelope with "code" first. */
    private Res envelope(int http, int code, String msg, JsonElement data) {
        JsonObject env = J.o("code", code, "msg", msg == null ? "" : msg, "data", data);
        return new Res(http, "application/json; charset=UTF-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- identity helpers

    /** The device behind the bearer token; a missing (when required) or unknown token is 9103. */
    private Device device(Req r, boolean required) {
        String h = r.header("Authorization");
        String token = h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : h;
        if (token.isEmpty()) {
            if (required) throw new Fail(9103, "缺少设备令牌，请先注册设备");
            return null;
        }
        Device d = tokens.get(token);
        if (d == null) throw new Fail(9103, "设备令牌无效，请重新注册设备");
        d.lastSeen = System.currentTimeMillis();
        return d;
    }

    private Owner owner(Req r) { return owner(device(r, true).anonymousId); }

    private Owner ownerOrNull(Req r) {
        Device d = device(r, false);
        return d == null ? null : owner(d.anonymousId);
    }

    private Owner owner(String id) { return owners.computeIfAbsent(id, Owner::new); }

    private String nextId(String prefix) { return prefix + (++seq); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String nowIso() { return J.now(); }

    private static String today() { return LocalDate.now(ZoneId.of("Asia/Shanghai")).toString(); }

    private static String lower(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT); }

    private static Object refuse(int code, String msg) { throw new Fail(code, msg); }

    private Content.Item item(String id, int missingCode) {
        Content.Item i = content.item(id);
        if (i == null) throw new Fail(missingCode, "内容不存在或已下架");
        return i;
    }

    // ---------------------------------------------------------------- rendering

    private <T> JsonObject page(Req r, List<T> all, int defaultSize, Function<T, JsonElement> render) {
        int page = Math.max(1, r.qi("page", 1));
        int size = r.qi("page_size", defaultSize);
        size = size < 1 ? defaultSize : Math.min(size, 100);
        int from = (int) Math.min((long) (page - 1) * size, all.size());
        JsonArray list = new JsonArray();
        all.subList(from, Math.min(from + size, all.size())).forEach(x -> list.add(render.apply(x)));
        return J.o("list", list, "total", all.size(), "page", page, "page_size", size);
    }

    private String cover(Content.Item i) { return base() + "img/cover/" + i.id + ".png"; }

    private String mediaUrl(Content.Item i) { return base() + "media/" + i.id + ".wav"; }

    /** A "freshly signed" URL: the static handler ignores the query. */
    private String signedUrl(Content.Item i) {
        long t = System.currentTimeMillis() / 1000;
        return mediaUrl(i) + "?t=" + t + "&sign=" + Media.md5((i.id + t).getBytes(StandardCharsets.UTF_8)).substring(0, 16);
    }

    private JsonObject creator(String id) {
        Content.Named c = content.creator(id);
        if (c == null) return null;
        return J.o("id", c.id, "name", c.name, "avatar_url", base() + "img/avatar/" + c.id + ".png",
                "description", c.description, "resource_count", content.resourceCount(c.id));
    }

    /** Catalogue selection; favourite counts include the live favourites, so that order is re-applied here. */
    private List<Content.Item> select(Content.Query q) {
        List<Content.Item> list = content.select(q);
        if (!"favorite_count".equalsIgnoreCase(q.orderBy) || (q.ids != null && !q.ids.isEmpty())) return list;
        Comparator<Content.Item> c = Comparator.comparingLong(this::favoriteCount);
        list.sort("asc".equalsIgnoreCase(q.order) ? c : c.reversed());
        return list;
    }

    private long favoriteCount(Content.Item i) {
        return i.favoriteCount + owners.values().stream().filter(o -> o.favorites.containsKey(i.id)).count();
    }

    /** V (and VI) fields; music items also carry the M fields, so either model can read them. */
    private JsonObject video(Content.Item i, Owner o) {
        Owner.Hist h = o == null ? null : o.history.get(i.id);
        boolean resumable = h != null && h.progress < 0.95f;
        List<String> tagNames = i.tags.stream().map(content::tag).filter(t -> t != null).map(t -> t.name).toList();
        JsonObject v = J.o("id", i.id, "title", i.title, "description", i.description,
                "category_name", content.categoryName(i.categoryId), "cover_url", cover(i), "video_url", mediaUrl(i),
                "duration", i.duration, "style", i.style, "difficulty", i.difficulty, "difficulty_label", i.difficultyLabel,
                "play_count", i.playCount, "hot_score", i.hotScore, "is_favorite", o != null && o.favorites.containsKey(i.id),
                "tags", tagNames, "file_size", (long) i.duration * (i.audio ? 16_000 : 180_000), "like_count", i.likeCount,
                "favorite_count", favoriteCount(i), "creator", creator(i.creatorId), "play_limited", i.playLimited,
                "preview_seconds", i.previewSeconds, "preview_url", i.playLimited ? mediaUrl(i) + "?preview=" + i.previewSeconds : "",
                "content_type", i.contentType, "free_segment_ids", List.of(), "edition_type", i.editionType,
                "resume_seconds", resumable ? h.playedSeconds : 0, "resume_progress", resumable ? h.progress : 0f,
                "resource_kind", i.audio ? "audio" : "video");
        if (i.audio) {
            J.put(v, "artist", i.artist);
            J.put(v, "category_id", i.categoryId);
            J.put(v, "origin_url", signedUrl(i));
            J.put(v, "lyrics_lrc", i.lyricsLrc);
            J.put(v, "offline_allowed", i.offlineAllowed);
            v.add("quality_variants", new JsonArray());
        } else {
            JsonArray q = new JsonArray();
            int[][] tiers = {{1080, 1920}, {720, 1280}, {480, 854}};
            for (int[] t : tiers) {
                q.add(J.o("tier", t[0] + "p", "label", t[0] == 1080 ? "超清" : t[0] == 720 ? "高清" : "标清",
                        "width", t[1], "height", t[0], "url", base() + "media/" + i.id + "_" + t[0] + "p.wav",
                        "source", t[0] == 1080 ? "cdn_fop" : "asset", "locked", t[0] == 1080 && i.playLimited,
                        "size_bytes", (long) i.duration * t[0] * 160));
            }
            v.add("quality_variants", q);
        }
        return v;
    }

    private JsonObject ranked(Content.Item i, Owner o, String boardTitle, int rank) {
        JsonObject v = video(i, o);
        v.add("ranking", J.o("board_title", boardTitle, "rank", rank));
        return v;
    }

    private JsonObject courseInfo(Content.Course c) {
        Content.Named cr = content.creator(c.creatorId);
        return J.o("id", c.id, "title", c.title, "subtitle", c.subtitle, "cover_url", base() + "img/course/" + c.id + ".png",
                "description", c.description, "lesson_count", c.lessons.size(),
                "creator", J.o("id", c.creatorId, "name", cr == null ? "" : cr.name, "avatar_url", base() + "img/avatar/" + c.creatorId + ".png"));
    }

    private JsonObject playlistInfo(Content.PublicList p) {
        List<Content.Item> items = p.itemIds.stream().map(content::item).filter(i -> i != null).toList();
        return J.o("id", p.id, "name", p.name, "description", p.description,
                "cover_url", items.isEmpty() ? base() + "img/playlist/" + p.id + ".png" : cover(items.get(0)),
                "author_nickname", p.authorNickname, "author_avatar_url", base() + "img/avatar/" + p.id + "_author.png",
                "item_count", items.size(), "favorite_count", p.favoriteCount, "favorited", false, "is_official", p.isOfficial,
                "featured_rank", p.featuredRank, "published_at", p.publishedAt);
    }

    private JsonObject note(Note n) {
        return J.o("id", n.id, "type", n.type, "event_type", n.eventType, "title", n.title, "content", n.content,
                "is_read", n.read, "read_at", n.readAt, "created_at", n.createdAt, "target", n.target);
    }

    private JsonObject comment(Content.Comment c, boolean withReplies) {
        JsonObject o = J.o("id", c.id, "author", author(c.author), "content", c.content, "like_count", c.likeCount,
                "reply_count", c.replies.size(), "is_liked", false, "is_mine", false, "review_status", "approved");
        String parentId = content.commentParent.get(c.id);
        if (parentId != null) {
            Content.Comment parent = content.commentIndex.get(parentId);
            o.add("reply_to", J.o("comment_id", parent.id, "user_id", parent.author.getOrDefault("id", ""),
                    "nickname", parent.author.getOrDefault("nickname", "")));
        }
        JsonArray replies = new JsonArray();
        if (withReplies) c.replies.stream().limit(2).forEach(x -> replies.add(comment(x, false)));
        o.add("replies", replies);
        J.put(o, "created_at", c.createdAt);
        return o;
    }

    private JsonObject author(Map<String, String> a) {
        String id = a.getOrDefault("id", "");
        return J.o("id", id, "nickname", a.getOrDefault("nickname", ""), "avatar_url", base() + "img/avatar/" + id + ".png");
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        // identity / device / login
        post("api/v1/device/register", this::register);
        post("api/v1/device/heartbeat", r -> {
            Device d = device(r, true);
            String v = J.s(r.json(), "app_version");
            if (!v.isBlank()) d.appVersion = v;
            return J.o("server_time", nowIso());
        });
        post("api/v1/device/bind", r -> {
            Device d = device(r, true);
            d.boundUserId = J.s(r.json(), "user_id");
            return J.o("bound", !d.boundUserId.isBlank());
        });
        get("api/v1/user/profile", r -> refuse(1004, "未登录或登录已过期"));
        post("api/v1/auth/qrcode", r -> {
            String scene = "sc_" + hex(8);
            qrScenes.put(scene, System.currentTimeMillis());
            return J.o("scene", scene, "qrcode_base64", Base64.getEncoder().encodeToString(media.pngFor(scene)),
                    "qrcode_url", base() + "login/qr/" + scene + ".png", "expire_seconds", 300);
        });
        get("api/v1/auth/qrcode/status", r -> {
            Long at = qrScenes.get(r.q("scene"));
            boolean live = at != null && System.currentTimeMillis() - at < 300_000;
            return J.o("status", live ? "pending" : "expired");
        });
        post("api/v1/auth/sms-code", r -> {
            String mobile = J.s(r.json(), "mobile").trim();
            if (!MOBILE.matcher(mobile).matches()) throw new Fail(1001, "请输入正确的手机号");
            Long last = smsSentAt.get(mobile);
            long now = System.currentTimeMillis();
            if (last != null && now - last < 60_000) throw new Fail(1005, "发送太频繁，请 " + (60 - (now - last) / 1000) + " 秒后再试");
            smsSentAt.put(mobile, now);
            return J.o("expire_seconds", 300, "resend_after_seconds", 60);
        });
        post("api/v1/auth/sms-login", r -> refuse(1002, "短信登录暂未开放"));
        post("api/v1/auth/thunder-register-with-license", r -> refuse(4031, "授权校验失败，该授权不可用"));

        // home / catalogue
        get("api/v1/home/curated", this::curated);
        get("api/v1/home/feed", r -> {
            Owner o = ownerOrNull(r);
            List<Content.Item> all = select(Content.Query.by("hot_score"));
            JsonObject p = page(r, all, 20, i -> video(i, o));
            p.addProperty("has_more", p.get("page").getAsInt() * p.get("page_size").getAsInt() < all.size());
            return p;
        });
        get("api/v1/home", r -> {
            Owner o = ownerOrNull(r);
            return J.o("videos", select(Content.Query.by("hot_score")).stream().limit(20).map(i -> video(i, o)).toList());
        });
        get("api/v1/tags", r -> J.o("list", content.tags.stream().map(t -> J.o("id", t.id, "name", t.name)).toList()));
        get("api/v1/videos", r -> {
            Owner o = ownerOrNull(r);
            Content.Query q = Content.Query.by(r.q("order_by"));
            q.order = r.q("order");
            q.tagId = r.q("tag_id");
            q.creatorId = r.q("creator_id");
            q.categoryId = r.q("category_id");
            q.resourceKind = r.q("resource_kind");
            return page(r, select(q), 20, i -> video(i, o));
        });
        get("api/v1/videos/{id}", r -> video(item(r.p("id"), 2001), ownerOrNull(r)));
        get("api/v1/courses", r -> J.el(content.courses.stream().map(this::courseInfo).toList()));
        get("api/v1/courses/{id}", r -> {
            Content.Course c = content.courses.stream().filter(x -> x.id.equals(r.p("id"))).findFirst()
                    .orElseThrow(() -> new Fail(4004, "课程不存在"));
            Owner o = ownerOrNull(r);
            JsonObject d = courseInfo(c);
            JsonArray lessons = new JsonArray();
            for (int n = 0; n < c.lessons.size(); n++) {
                Content.Item i = content.item(c.lessons.get(n).get(1));
                JsonObject l = J.o("sort_order", n + 1, "lesson_title", c.lessons.get(n).get(0));
                J.put(l, "video", i == null ? null : video(i, o));
                lessons.add(l);
            }
            d.add("lessons", lessons);
            return d;
        });
        get("api/v1/rankings", r -> {
            String scope = r.q("scope");
            return J.o("boards", content.rankingBoards.stream()
                    .filter(b -> scope.isBlank() ? !b.scopes.isEmpty() : b.scopes.contains(scope)).map(this::boardInfo).toList());
        });
        get("api/v1/rankings/{board_id}", r -> {
            Content.Board b = content.board(r.p("board_id"));
            if (b == null) throw new Fail(4004, "榜单不存在");
            int limit = r.qi("limit", 20);
            return J.o("board", boardInfo(b), "items", boardItems(b, limit < 1 ? 20 : Math.min(limit, 100), ownerOrNull(r)));
        });
        get("api/v1/search", this::search);

        // playlists
        get("api/v1/playlists", r -> {
            Owner o = owner(r);
            return J.o("list", o.playlists.values().stream().map(p -> playlist(p, o)).toList(), "total", o.playlists.size());
        });
        post("api/v1/playlists/sync", this::syncPlaylist);
        post("api/v1/playlists/claim", r -> {
            Owner to = owner(r);
            Device from = tokens.get(J.s(r.json(), "device_token"));
            if (from == null) throw new Fail(4001, "device_token 无效");
            Owner src = owner(from.anonymousId);
            int moved = src == to ? 0 : src.playlists.size();
            if (src != to) to.playlists.putAll(src.playlists);
            if (src != to) src.playlists.clear();
            return J.o("claimed", moved);
        });
        get("api/v1/playlists/public", r -> {
            List<Content.PublicList> online = content.publicPlaylists.stream().filter(p -> p.status.equals("online"))
                    .sorted(Comparator.comparingInt((Content.PublicList p) -> p.featuredRank > 0 ? p.featuredRank : Integer.MAX_VALUE)
                            .thenComparing(p -> p.publishedAt, Comparator.reverseOrder())).toList();
            return page(r, online, 10, this::playlistInfo);
        });
        get("api/v1/playlists/public/{id}", r -> {
            Content.PublicList p = content.publicPlaylists.stream().filter(x -> x.id.equals(r.p("id")) && x.status.equals("online"))
                    .findFirst().orElseThrow(() -> new Fail(6003, "该舞单已下架或不存在"));
            Owner o = ownerOrNull(r);
            JsonObject d = playlistInfo(p);
            d.add("items", J.el(p.itemIds.stream().map(content::item).filter(i -> i != null)
                    .map(i -> J.o("video_id", i.id, "video", video(i, o))).toList()));
            return d;
        });
        delete("api/v1/playlists/{client_id}", r -> {
            Owner.Playlist removed = owner(r).playlists.remove(r.p("client_id"));
            return J.o("deleted", removed != null);
        });

        // favourites / history / downloads
        get("api/v1/favorites", r -> {
            List<Owner.Fav> favs = new ArrayList<>(owner(r).favorites.values());
            java.util.Collections.reverse(favs);
            return page(r, favs, 50, f -> J.o("id", f.id(), "video_id", f.videoId(), "created_at", f.createdAt()));
        });
        post("api/v1/favorites", r -> {
            Owner o = owner(r);
            String vid = J.s(r.json(), "video_id").trim();
            if (content.item(vid) == null) throw new Fail(2001, "视频不存在");
            if (o.favorites.containsKey(vid)) throw new Fail(6002, "已经收藏过了");
            Owner.Fav f = new Owner.Fav(nextId("fav_"), vid, nowIso());
            o.favorites.put(vid, f);
            return J.o("id", f.id(), "video_id", vid, "created_at", f.createdAt());
        });
        post("api/v1/favorites/check", r -> {
            Owner o = owner(r);
            JsonArray out = new JsonArray();
            JsonElement ids = r.json().get("video_ids");
            if (ids != null && ids.isJsonArray()) for (JsonElement e : ids.getAsJsonArray()) {
                String id = e.isJsonPrimitive() ? e.getAsString() : "";
                out.add(J.o("video_id", id, "is_favorite", o.favorites.containsKey(id)));
            }
            return J.o("list", out);
        });
        delete("api/v1/favorites/{id}", r -> {
            Owner o = owner(r);
            boolean removed = o.favorites.values().removeIf(f -> f.id().equals(r.p("id")));
            if (!removed) throw new Fail(6001, "收藏记录不存在");
            return new JsonObject();
        });
        get("api/v1/history", r -> {
            Owner o = owner(r);
            List<Owner.Hist> list = o.history.values().stream().sorted(Comparator.comparingLong((Owner.Hist h) -> h.updatedAt).reversed()).toList();
            return page(r, list, 50, h -> {
                JsonObject row = J.o("id", h.id, "video_id", h.videoId, "progress", h.progress, "duration", h.duration,
                        "played_seconds", h.playedSeconds, "created_at", J.iso(h.updatedAt));
                Content.Item i = content.item(h.videoId);
                J.put(row, "video", i == null ? null : video(i, o));
                return row;
            });
        });
        post("api/v1/history", r -> {
            Owner o = owner(r);
            JsonObject b = r.json();
            String vid = J.s(b, "video_id").trim();
            Content.Item i = item(vid, 2001);
            Owner.Hist h = o.history.computeIfAbsent(vid, k -> {
                Owner.Hist n = new Owner.Hist();
                n.id = nextId("his_");
                n.videoId = k;
                n.createdAt = nowIso();
                return n;
            });
            h.progress = (float) Math.max(0, Math.min(1, J.d(b, "progress", 0)));
            h.duration = (int) Math.max(0, J.d(b, "duration", i.duration));
            h.playedSeconds = (int) Math.max(0, J.d(b, "played_seconds", 0));
            h.updatedAt = System.currentTimeMillis();
            return J.o("id", h.id);
        });
        delete("api/v1/history", r -> {
            Owner o = owner(r);
            int n = o.history.size();
            o.history.clear();
            return J.o("deleted", n);
        });
        delete("api/v1/history/{id}", r -> {
            if (!owner(r).history.values().removeIf(h -> h.id.equals(r.p("id")))) throw new Fail(4004, "观看记录不存在");
            return new JsonObject();
        });
        get("api/v1/downloads", r -> {
            Owner o = owner(r);
            List<Owner.Download> list = new ArrayList<>(o.downloads.values());
            java.util.Collections.reverse(list);
            return page(r, list, 50, d -> {
                JsonObject row = J.o("video_id", d.videoId(), "created_at", d.createdAt());
                Content.Item i = content.item(d.videoId());
                J.put(row, "video", i == null ? null : video(i, o));
                return row;
            });
        });
        post("api/v1/downloads", r -> {
            Owner o = owner(r);
            String vid = J.s(r.json(), "video_id").trim();
            if (content.item(vid) == null) throw new Fail(2001, "视频不存在");
            o.downloads.putIfAbsent(vid, new Owner.Download(vid, nowIso()));
            return J.o("video_id", vid);
        });
        delete("api/v1/downloads/{video_id}", r -> J.o("deleted", owner(r).downloads.remove(r.p("video_id")) != null));

        // quota
        get("api/v1/user/view-quota", r -> quota(owner(r)));
        post("api/v1/user/view-quota/consume", this::consume);

        // VIP (plans and orders only; payment is not rebuilt)
        get("api/v1/vip/plans", r -> J.el(content.vipPlans.stream().sorted(Comparator.comparingInt(p -> p.sortOrder))
                .map(p -> J.o("id", p.id, "name", p.name, "duration_days", p.durationDays, "price", p.price,
                        "original_price", p.originalPrice, "description", p.description, "sort_order", p.sortOrder)).toList()));
        get("api/v1/user/vip", r -> {
            Owner o = ownerOrNull(r);
            if (o == null) throw new Fail(1004, "请先登录");
            return vipStatus(o);
        });
        post("api/v1/vip/orders", r -> {
            JsonObject b = r.json();
            String planId = J.s(b, "plan_id").isBlank() ? J.s(b, "plan") : J.s(b, "plan_id");
            Content.Plan plan = content.vipPlans.stream().filter(p -> p.id.equals(planId)).findFirst()
                    .orElseThrow(() -> new Fail(8001, "会员套餐不存在"));
            Order o = new Order(nextId("ord_"), orderOwner(r, J.s(b, "purchase_key")), plan, nowIso());
            orders.put(o.id, o);
            return J.o("order_id", o.id, "plan_id", o.planId, "amount", o.amount, "original_amount", o.originalAmount);
        });
        get("api/v1/vip/orders", r -> {
            String who = orderOwner(r, "");
            List<Order> mine = newestFirst(orders.values().stream().filter(o -> o.owner.equals(who)).collect(Collectors.toList()));
            return page(r, mine, 20, o -> J.o("id", o.id, "plan_id", o.planId, "plan_name", o.planName, "amount_cents", o.amount,
                    "status", o.status, "created_at", o.createdAt, "paid_at", o.paidAt));
        });
        get("api/v1/vip/orders/{id}", r -> {
            Order o = order(r.p("id"));
            return J.o("order_id", o.id, "status", o.status, "is_paid", o.status.equals("paid"));
        });
        post("api/v1/vip/orders/{id}/pay", r -> {
            Order o = order(r.p("id"));
            if (o.status.equals("cancelled")) throw new Fail(8002, "订单已取消");
            if (!o.status.equals("paid")) o.status = "paying";
            return J.o("order_id", o.id, "out_order_no", "out_" + o.id, "provider", "stand_in",
                    "credential", J.o("code_url", base() + "pay/" + o.id), "expire_at", System.currentTimeMillis() / 1000 + 900,
                    "status", o.status, "provider_txn", "");
        });
        post("api/v1/vip/orders/{id}/cancel", r -> {
            Order o = order(r.p("id"));
            if (o.status.equals("paid")) throw new Fail(8003, "订单已支付，无法取消");
            o.status = "cancelled";
            return J.o("order_id", o.id, "status", o.status);
        });
        get("api/v1/vip/fateful-coupon/status", r -> J.o("can_draw", !coupons.containsKey(couponKey(r)), "login_required", false));
        get("api/v1/vip/fateful-coupon", r -> couponFor(couponKey(r)));
        post("api/v1/vip/external-refresh", r -> refuse(4031, "第三方会员同步不可用"));

        // comments
        get("api/v1/resources/{id}/comments", r -> {
            Content.Item i = item(r.p("id"), 2001);
            List<Content.Comment> top = content.comments.stream().filter(c -> c.videoId.equals(i.id))
                    .sorted(Comparator.comparing((Content.Comment c) -> c.createdAt).reversed()).toList();
            JsonObject p = page(r, top, 20, c -> comment(c, true));
            boolean first = p.get("page").getAsInt() == 1;
            p.add("hot_comments", J.el(first && top.size() >= 3 ? top.stream()
                    .sorted(Comparator.comparingInt((Content.Comment c) -> c.likeCount).reversed()).limit(2)
                    .map(c -> comment(c, true)).toList() : List.of()));
            p.addProperty("comment_enabled", true);
            return p;
        });
        get("api/v1/comments/{id}/replies", r -> {
            Content.Comment c = content.commentIndex.get(r.p("id"));
            if (c == null || content.commentParent.containsKey(c.id)) throw new Fail(4004, "评论不存在");
            return page(r, c.replies, 20, x -> comment(x, false));
        });

        // feedback / reports
        post("api/v1/content-requests", this::contentRequest);
        get("api/v1/content-requests/mine", r -> {
            Owner o = owner(r);
            List<ContentRequest> mine = newestFirst(contentRequests.stream().filter(c -> c.owner().equals(o.id)).collect(Collectors.toList()));
            return page(r, mine, 20, c -> {
                Content.Named tag = content.tag(c.tagId());
                long support = contentRequests.stream().filter(x -> lower(x.keyword()).equals(lower(c.keyword())))
                        .map(ContentRequest::owner).distinct().count();
                return J.o("id", c.id(), "dance_style_tag_id", c.tagId(), "dance_style_name", tag == null ? "" : tag.name,
                        "keyword", c.keyword(), "note", c.note(), "fulfil_status", fulfilStatus(c.keyword()),
                        "support_count", support, "supported_by_me", true, "created_at", c.createdAt());
            });
        });
        post("api/v1/product-feedback", this::productFeedback);
        get("api/v1/product-feedback/mine", r -> {
            Owner o = owner(r);
            boolean vip = o.vipUntil > System.currentTimeMillis();
            List<Feedback> mine = newestFirst(feedback.values().stream().filter(f -> f.owner.equals(o.id)).collect(Collectors.toList()));
            return page(r, mine, 20, f -> J.o("id", f.id, "category", f.category, "detail", f.detail, "status", f.status,
                    "is_vip", vip, "priority", vip ? "expedited" : "normal", "can_recall", vip && f.status.equals("pending"),
                    "reply", f.reply, "replied_at", f.repliedAt, "created_at", f.createdAt));
        });
        post("api/v1/product-feedback/{id}/recall", r -> {
            Owner o = owner(r);
            Feedback f = feedback.get(r.p("id"));
            if (f == null) throw new Fail(9914, "反馈不存在");
            if (!f.owner.equals(o.id)) throw new Fail(9917, "只能撤回自己的反馈");
            if (o.vipUntil <= System.currentTimeMillis()) throw new Fail(9918, "撤回反馈仅对会员开放");
            if (!f.status.equals("pending")) throw new Fail(9916, "该反馈已在处理中，无法撤回");
            f.status = "recalled";
            return J.o("id", f.id, "status", f.status);
        });
        post("api/v1/reports", this::report);

        // announcements / report receipts / personal messages
        get("api/v1/device/announcements", r -> notes(r, device(r, true).announcements));
        get("api/v1/device/announcements/unread-count", r -> unread(device(r, true).announcements));
        put("api/v1/device/announcements/read-all", r -> {
            String at = nowIso();
            device(r, true).announcements.stream().filter(n -> !n.read).forEach(n -> markRead(n, at));
            return new JsonObject();
        });
        put("api/v1/device/announcements/{id}/read", r -> {
            markRead(find(device(r, true).announcements, r.p("id")), nowIso());
            return new JsonObject();
        });
        delete("api/v1/device/announcements/{id}", r -> remove(device(r, true).announcements, r.p("id")));
        delete("api/v1/device/announcements", r -> clear(device(r, true).announcements));
        get("api/v1/device/report-receipts", r -> notes(r, device(r, true).receipts));
        delete("api/v1/device/report-receipts/{id}", r -> remove(device(r, true).receipts, r.p("id")));
        get("api/v1/notifications", r -> notes(r, owner(r).messages));
        get("api/v1/notifications/unread-count", r -> unread(owner(r).messages));
        put("api/v1/notifications/{id}/read", r -> {
            markRead(find(owner(r).messages, r.p("id")), nowIso());
            return new JsonObject();
        });
        delete("api/v1/notifications/{id}", r -> remove(owner(r).messages, r.p("id")));
        delete("api/v1/notifications", r -> clear(owner(r).messages));

        // update, analytics, legal
        get("api/v1/app/version/check", this::versionCheck);
        post("api/v1/analytics/batch", this::analyticsBatch);
        get("api/v1/tracking/events.json", this::trackingEvents);
        get("api/v1/legal/documents/{id}", r -> {
            Content.LegalDoc d = content.legalDocuments.get(r.p("id"));
            if (d == null) throw new Fail(4004, "文档不存在");
            return J.o("id", d.id, "title", d.title, "version", d.version, "status", d.status, "updated_at", d.updatedAt,
                    "content_url", base() + "legal/" + d.id + ".html", "sections", d.sections);
        });

        // static files and external URLs (no envelope)
        get("promo/manifest.json", r -> {
            String slot = r.q("slot").isBlank() ? "home_showcase" : r.q("slot");
            return Res.json(200, J.o("schemaVersion", 1, "scene", slot, "revision", 1,
                    "imageUrl", base() + "img/promo/" + slot + ".png", "width", 64, "height", 36, "mime", "image/png"));
        });
        get("legal/{file}", r -> {
            Content.LegalDoc d = content.legalDocuments.get(r.p("file").replaceAll("\\.html$", ""));
            if (d == null) return new Res(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            StringBuilder html = new StringBuilder("<!doctype html><meta charset=utf-8><title>").append(d.title).append("</title><h1>")
                    .append(d.title).append("</h1>");
            for (Map<String, Object> s : d.sections) {
                html.append("<h2>").append(s.getOrDefault("heading", "")).append("</h2>");
                if (s.get("paragraphs") instanceof List<?> ps) ps.forEach(p -> html.append("<p>").append(p).append("</p>"));
            }
            return new Res(200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
        });
        route("GET", "img/**", false, r -> new Res(200, "image/png", media.pngFor(r.p("rest"))));
        route("GET", "login/qr/**", false, r -> new Res(200, "image/png", media.pngFor(r.p("rest"))));
        route("GET", "media/**", false, r -> ranged(r, media.wav, "audio/wav"));
        get("download/{file}", r -> {
            if (!r.p("file").equals("app-" + latestCode + ".apk"))
                return new Res(404, "text/plain; charset=UTF-8", "no such package".getBytes(StandardCharsets.UTF_8));
            return new Res(200, "application/vnd.android.package-archive", media.apk(latestName, latestCode));
        });
        for (String m : List.of("GET", "POST")) {
            route(m, "karaoke_sdk/**", false, r -> Res.json(403, J.o("errcode", 403, "errmsg", "licence refused by the stand-in backend")));
        }
    }

    // ---------------------------------------------------------------- handlers

    private Object register(Req r) {
        JsonObject b = r.json();
        String androidId = J.s(b, "android_id").trim(), oaid = J.s(b, "oaid").trim();
        String fp = !androidId.isEmpty() ? "android:" + androidId : !oaid.isEmpty() ? "oaid:" + oaid : "";
        Device d = fp.isEmpty() ? null : devices.get(fp);
        boolean isNew = d == null;
        if (isNew) {
            String anon = "anon_" + hex(8);
            d = new Device(anon, fp.isEmpty() ? "random:" + anon : fp);
            devices.put(d.fingerprint, d);
            long now = System.currentTimeMillis();
            for (Content.Notice n : content.announcements) {
                d.announcements.add(new Note(nextId("an_"), n.type, "system_announcement", n.title, n.content, J.iso(now - n.daysAgo * DAY), null));
            }
            Owner o = owner(anon);
            for (Content.Notice n : content.messages) {
                o.messages.add(new Note(nextId("pm_"), n.type, n.eventType, n.title, n.content, J.iso(now), null));
            }
        }
        d.model = J.s(b, "device_model");
        d.osVersion = J.s(b, "os_version");
        d.appVersion = J.s(b, "app_version");
        d.channel = J.s(b, "channel");
        d.installSource = J.s(b, "install_source");
        d.lastSeen = System.currentTimeMillis();
        String token = "dt_" + hex(20);
        tokens.put(token, d);
        return J.o("device_token", token, "anonymous_user_id", d.anonymousId, "is_new", isNew);
    }

    private Object curated(Req r) {
        Owner o = ownerOrNull(r);
        JsonArray sections = new JsonArray();
        for (Content.Section s : content.sections) {
            List<JsonObject> videos = new ArrayList<>(), courses = new ArrayList<>(), lists = new ArrayList<>();
            Content.Query q = s.query;
            switch (s.kind) {
                case "course_rail" -> content.courses.forEach(c -> courses.add(courseInfo(c)));
                case "playlist_rail" -> content.publicPlaylists.stream().filter(p -> p.status.equals("online"))
                        .forEach(p -> lists.add(playlistInfo(p)));
                default -> {
                    if (q.history) {
                        if (o != null) o.history.values().stream().filter(h -> h.progress < 0.95f)
                                .sorted(Comparator.comparingLong((Owner.Hist h) -> h.updatedAt).reversed())
                                .map(h -> content.item(h.videoId)).filter(i -> i != null)
                                .limit(q.limit > 0 ? q.limit : 10).forEach(i -> videos.add(video(i, o)));
                    } else if (q.board != null) {
                        Content.Board b = content.board(q.board);
                        if (b != null) boardItems(b, q.limit > 0 ? q.limit : 10, o)
                                .forEach(e -> videos.add(e.getAsJsonObject().getAsJsonObject("video")));
                    } else { select(q).stream().limit(q.limit > 0 ? q.limit : 20).forEach(i -> videos.add(video(i, o))); }
                }
            }
            if (videos.isEmpty() && courses.isEmpty() && lists.isEmpty()) continue;
            JsonObject sec = J.o("key", s.key, "title", s.title, "subtitle", s.subtitle, "kind", s.kind,
                    "videos", videos, "courses", courses, "playlists", lists);
            if (s.promo != null) {
                sec.add("promo", J.o("manifest_url", base() + "promo/manifest.json?slot=" + s.key,
                        "throttle_seconds", s.promo.throttleSeconds, "ad_label", s.promo.adLabel,
                        "report_result_enabled", s.promo.reportResultEnabled));
            }
            sections.add(sec);
        }
        return J.o("sections", sections);
    }

    private JsonObject boardInfo(Content.Board b) {
        return J.o("id", b.id, "title", b.title, "caption", b.caption, "kind", b.kind, "group", b.group, "metric_label", b.metricLabel);
    }

    /** Board items computed from the catalogue (video boards) or from the searches seen (keyword boards). */
    private JsonArray boardItems(Content.Board b, int limit, Owner o) {
        JsonArray items = new JsonArray();
        if (b.kind.equals("keyword")) {
            Map<String, Long> counts = new LinkedHashMap<>();
            content.hotKeywords.forEach(k -> counts.merge(k.keyword, (long) k.count, Long::sum));
            searchCounts.forEach((k, n) -> counts.merge(k, n, Long::sum));
            List<Map.Entry<String, Long>> top = counts.entrySet().stream()
                    .sorted(Map.Entry.<String, Long>comparingByValue().reversed()).limit(limit).toList();
            for (int n = 0; n < top.size(); n++) {
                items.add(J.o("rank", n + 1, "metric_value", top.get(n).getValue(), "keyword", top.get(n).getKey()));
            }
            return items;
        }
        List<Content.Item> list = select(b.query);
        for (int n = 0; n < Math.min(limit, list.size()); n++) {
            Content.Item i = list.get(n);
            long metric = switch (b.query.orderBy == null ? "" : b.query.orderBy) {
                case "play_count" -> i.playCount;
                case "favorite_count" -> favoriteCount(i);
                case "hot_score" -> i.hotScore;
                default -> 0;
            };
            items.add(J.o("rank", n + 1, "metric_value", metric, "video", ranked(i, o, b.title, n + 1), "keyword", ""));
        }
        return items;
    }

    private Object search(Req r) {
        Owner o = ownerOrNull(r);
        String kw = r.q("keyword").trim(), k = lower(kw);
        boolean creatorScope = r.q("scope").equalsIgnoreCase("creator");
        if (!kw.isEmpty() && r.qi("page", 1) == 1) searchCounts.merge(kw, 1L, Long::sum);
        List<Content.Named> creators = content.creators.stream()
                .filter(c -> k.isEmpty() ? creatorScope : lower(c.name).contains(k)).toList();
        if (creatorScope) {
            JsonObject p = page(r, creators, 20, c -> creator(c.id));
            return J.o("videos", List.of(), "creators", p.get("list"), "total", creators.size(),
                    "page", p.get("page"), "page_size", p.get("page_size"));
        }
        boolean audio = r.q("resource_kind").equalsIgnoreCase("audio");
        List<Content.Item> hits = k.isEmpty() ? List.of() : content.items.values().stream()
                .filter(i -> i.audio == audio)
                .filter(i -> {
                    Content.Named c = content.creator(i.creatorId);
                    return lower(i.title).contains(k) || (c != null && lower(c.name).contains(k)) || lower(i.artist).contains(k);
                })
                .sorted(Comparator.comparingLong((Content.Item i) -> i.playCount).reversed()).toList();
        JsonObject p = page(r, hits, 20, i -> video(i, o));
        boolean first = p.get("page").getAsInt() == 1;
        return J.o("videos", p.get("list"), "creators", first ? creators.stream().map(c -> creator(c.id)).toList() : List.of(),
                "total", hits.size(), "page", p.get("page"), "page_size", p.get("page_size"));
    }

    private JsonObject playlist(Owner.Playlist p, Owner o) {
        Content.Item coverItem = content.item(p.coverVideoId.isBlank() && !p.videoIds.isEmpty() ? p.videoIds.get(0) : p.coverVideoId);
        List<JsonObject> items = p.videoIds.stream().map(id -> {
            Content.Item i = content.item(id);
            return J.o("video_id", id, "video", i == null ? null : video(i, o));
        }).toList();
        return J.o("client_id", p.clientId, "name", p.name, "source", p.source, "remote_id", p.remoteId,
                "cover_url", coverItem == null ? "" : cover(coverItem), "cover_video_id", p.coverVideoId,
                "description", p.description, "items", items, "updated_at", p.updatedAt);
    }

    private Object syncPlaylist(Req r) {
        Owner o = owner(r);
        JsonObject b = r.json();
        String clientId = J.s(b, "client_id").trim();
        if (clientId.isEmpty()) throw new Fail(4001, "client_id 不能为空");
        Owner.Playlist p = o.playlists.computeIfAbsent(clientId, k -> new Owner.Playlist());
        p.clientId = clientId;
        p.name = J.s(b, "name").isBlank() ? "我的舞单" : J.s(b, "name");
        p.source = J.s(b, "source").isBlank() ? "local" : J.s(b, "source");
        if (p.remoteId == null) p.remoteId = J.s(b, "remote_id").isBlank() ? nextId("pl_") : J.s(b, "remote_id");
        p.coverVideoId = J.s(b, "cover_video_id");
        p.description = J.s(b, "description");
        p.videoIds = new ArrayList<>();
        JsonElement ids = b.get("video_ids");
        if (ids != null && ids.isJsonArray()) for (JsonElement e : ids.getAsJsonArray()) {
            if (e.isJsonPrimitive() && !p.videoIds.contains(e.getAsString())) p.videoIds.add(e.getAsString());
        }
        p.updatedAt = nowIso();
        return J.o("client_id", p.clientId, "remote_id", p.remoteId, "updated_at", p.updatedAt);
    }

    private JsonObject quota(Owner o) {
        rollQuota(o);
        boolean vip = o.vipUntil > System.currentTimeMillis();
        return J.o("remaining", Math.max(0, dailyQuota - o.quotaUsed), "daily_grant", dailyQuota, "is_vip", vip,
                "identity", vip ? "member" : "guest", "unlimited", vip, "granted_today", true, "reset_hint", "每天 0 点恢复免费次数");
    }

    private void rollQuota(Owner o) {
        if (!today().equals(o.quotaDay)) {
            o.quotaDay = today();
            o.quotaUsed = 0;
            o.quotaReceipts.clear();
        }
    }

    private Object consume(Req r) {
        Owner o = owner(r);
        JsonObject b = r.json();
        Content.Item i = item(J.s(b, "video_id").trim(), 2001);
        String key = J.s(b, "idempotency_key").trim();
        if (key.isEmpty()) throw new Fail(4001, "idempotency_key 不能为空");
        rollQuota(o);
        JsonObject done = o.quotaReceipts.get(key);
        if (done != null) return done;
        JsonObject answer;
        if (o.vipUntil > System.currentTimeMillis()) {
            answer = J.o("consumed", false, "remaining", Math.max(0, dailyQuota - o.quotaUsed), "unlimited", true,
                    "message", "会员不限次数", "play_url", signedUrl(i));
        } else {
            int left = dailyQuota - o.quotaUsed;
            if (left <= 0) {
                throw new Fail(7101, "今日免费次数已用完", J.o("next_action", "login", "title", "今日免费次数已用完",
                        "message", "每天 0 点恢复 " + dailyQuota + " 次免费观看，明天再来吧。", "primary_button", "我知道了"));
            }
            o.quotaUsed++;
            answer = J.o("consumed", true, "remaining", left - 1, "unlimited", false,
                    "message", "已使用 1 次免费观看，今日还剩 " + (left - 1) + " 次", "play_url", signedUrl(i));
        }
        o.quotaReceipts.put(key, answer);
        return answer;
    }

    private JsonObject vipStatus(Owner o) {
        long now = System.currentTimeMillis();
        boolean vip = o.vipUntil > now;
        return J.o("is_vip", vip, "vip_expire_at", vip ? J.iso(o.vipUntil) : "", "is_vip_expiring_soon", vip && o.vipUntil - now < 7 * DAY);
    }

    /** Orders belong to the device owner when a token is sent, else to the purchase key, else to "guest". */
    private String orderOwner(Req r, String purchaseKey) {
        Device d = device(r, false);
        return d != null ? d.anonymousId : !purchaseKey.isBlank() ? purchaseKey : "guest";
    }

    private Order order(String id) {
        Order o = orders.get(id);
        if (o == null) throw new Fail(4004, "订单不存在");
        return o;
    }

    private String couponKey(Req r) {
        String device = r.q("device_id").trim();
        if (device.isEmpty()) throw new Fail(4001, "缺少 device_id");
        return device + "|" + today();
    }

    private JsonObject couponFor(String key) {
        JsonObject c = coupons.computeIfAbsent(key, k -> {
            long expires = System.currentTimeMillis() + DAY;
            return J.o("id", nextId("cp_"), "coupon_code", "FC" + hex(4).toUpperCase(Locale.ROOT), "title", "天降红包",
                    "sign_text", "今日好运", "coupon_type", "fateful_discount", "target_duration_days", 30,
                    "amount_cents", 300 + Math.floorMod(k.hashCode(), 6) * 100, "discount_bp", 0, "min_order_amount_cents", 1000,
                    "status", "unused", "expires_at", J.iso(expires), "expires_ms", expires);
        });
        JsonObject out = c.deepCopy();
        long left = Math.max(0, (out.remove("expires_ms").getAsLong() - System.currentTimeMillis()) / 1000);
        out.addProperty("countdown_seconds", left);
        if (left == 0) out.addProperty("status", "expired");
        return out;
    }

    private Object contentRequest(Req r) {
        Owner o = owner(r);
        JsonObject b = r.json();
        String keyword = J.s(b, "keyword").trim(), note = J.s(b, "note").trim(), tagId = J.s(b, "dance_style_tag_id").trim();
        if (!tagId.isEmpty() && content.tag(tagId) == null) throw new Fail(9901, "舞种不存在");
        if (keyword.isEmpty()) throw new Fail(9902, "请填写想看的舞蹈");
        if (keyword.length() > 40) throw new Fail(9903, "关键词不能超过 40 个字");
        if (note.length() > 100) throw new Fail(9903, "备注不能超过 100 个字");
        boolean dup = contentRequests.stream().anyMatch(c -> c.owner().equals(o.id) && lower(c.keyword()).equals(lower(keyword))
                && c.tagId().equals(tagId));
        if (dup) throw new Fail(9905, "已经提交过相同的求片，请耐心等待");
        long now = System.currentTimeMillis();
        o.contentRequestTimes.removeIf(t -> now - t > 600_000);
        if (o.contentRequestTimes.size() >= 5) throw new Fail(9905, "提交太频繁，请稍后再试");
        o.contentRequestTimes.add(now);
        String page = J.s(b, "source_page");
        ContentRequest c = new ContentRequest(nextId("cr_"), o.id, tagId, keyword, note, page.isBlank() ? "other" : page, J.iso(now));
        contentRequests.add(c);
        return J.o("id", c.id(), "fulfil_status", fulfilStatus(keyword), "created_at", c.createdAt());
    }

    /** "collected" once the catalogue has an item whose title contains the keyword, else "open". */
    private String fulfilStatus(String keyword) {
        return content.items.values().stream().anyMatch(i -> lower(i.title).contains(lower(keyword))) ? "collected" : "open";
    }

    private Object productFeedback(Req r) {
        Owner o = owner(r);
        JsonObject b = r.json();
        String category = J.s(b, "category").trim(), detail = J.s(b, "detail").trim();
        if (!FEEDBACK_CATEGORIES.contains(category)) throw new Fail(9911, "请选择反馈类型");
        if (category.equals("other") && detail.isEmpty()) throw new Fail(9912, "请描述一下遇到的问题");
        if (detail.length() > 200) throw new Fail(9913, "问题描述不能超过 200 字");
        long now = System.currentTimeMillis();
        if (now - o.lastFeedbackAt < 30_000 || (now - o.lastFeedbackAt < 600_000 && o.lastFeedbackText.equals(category + "|" + detail))) {
            throw new Fail(9915, "提交太频繁，请稍后再试");
        }
        o.lastFeedbackAt = now;
        o.lastFeedbackText = category + "|" + detail;
        Feedback f = new Feedback(nextId("fb_"), o.id, category, detail, J.iso(now));
        feedback.put(f.id, f);
        return J.o("id", f.id, "status", f.status, "created_at", f.createdAt);
    }

    private Object report(Req r) {
        Device d = device(r, true);
        Owner o = owner(d.anonymousId);
        JsonObject b = r.json();
        String resourceId = J.s(b, "resource_id").trim(), reason = J.s(b, "reason_code").trim(), detail = J.s(b, "detail").trim();
        String targetType = J.s(b, "target_type").trim(), targetId = J.s(b, "target_id").trim();
        Content.Item i = item(resourceId, 9703);
        boolean onComment = targetType.equals("comment");
        if (!targetType.isEmpty() && !onComment) throw new Fail(9701, "举报对象类型无效");
        if (onComment) {
            Content.Comment c = content.commentIndex.get(targetId);
            if (c == null || !c.videoId.equals(i.id)) throw new Fail(9703, "评论不存在或已删除");
        }
        if (!(onComment ? COMMENT_REASONS : VIDEO_REASONS).contains(reason)) throw new Fail(9701, "请选择有效的举报原因");
        if (detail.length() > 200) throw new Fail(9704, "补充说明不能超过 200 字");
        if (reason.equals("other") && detail.isEmpty()) throw new Fail(9706, "选择“其他”时请填写补充说明");
        for (Report x : reports) {
            if (x.owner().equals(o.id) && x.resourceId().equals(resourceId) && x.targetType().equals(targetType) && x.targetId().equals(targetId)) {
                throw new Fail(9702, "您已举报过，我们正在处理", J.o("id", x.id(), "status", "pending", "created_at", x.createdAt()));
            }
        }
        long now = System.currentTimeMillis();
        o.reportTimes.removeIf(t -> now - t > 3_600_000);
        if (o.reportTimes.size() >= 10) throw new Fail(9705, "举报太频繁，请稍后再试");
        o.reportTimes.add(now);
        Report rep = new Report(nextId("rp_"), o.id, resourceId, targetType, targetId, reason, detail, J.iso(now));
        reports.add(rep);
        d.receipts.add(new Note(nextId("rr_"), "report", onComment ? "resource_comment_takedown_by_report" : "content_report_resolved",
                "举报处理结果", (onComment ? "您在《" + i.title + "》下举报的评论" : "您举报的《" + i.title + "》") + "已处理，感谢您的反馈。",
                rep.createdAt(), J.o("kind", "resource_comments", "id", i.id)));
        return J.o("id", rep.id(), "status", "pending", "created_at", rep.createdAt());
    }

    private JsonObject notes(Req r, List<Note> notes) {
        List<Note> newest = newestFirst(new ArrayList<>(notes));
        newest.sort(Comparator.comparing((Note n) -> n.createdAt).reversed()); // stable: same time keeps newest-added first
        return page(r, newest, 20, this::note);
    }

    private static <T> List<T> newestFirst(List<T> list) {
        java.util.Collections.reverse(list);
        return list;
    }

    private static JsonObject unread(List<Note> notes) { return J.o("count", notes.stream().filter(n -> !n.read).count()); }

    private static Note find(List<Note> notes, String id) {
        return notes.stream().filter(n -> n.id.equals(id)).findFirst().orElseThrow(() -> new Fail(4004, "消息不存在或已删除"));
    }

    private static void markRead(Note n, String at) {
        if (!n.read) {
            n.read = true;
            n.readAt = at;
        }
    }

    private static JsonObject remove(List<Note> notes, String id) {
        notes.remove(find(notes, id));
        return new JsonObject();
    }

    private static JsonObject clear(List<Note> notes) {
        int n = notes.size();
        notes.clear();
        return J.o("deleted", n);
    }

    private Object versionCheck(Req r) {
        int current = r.qi("current_version_code", -1);
        if (current < 0) throw new Fail(4001, "缺少 current_version_code");
        boolean updatable = latestCode > current, force = updatable && current < minSupportedCode;
        byte[] apk = media.apk(latestName, latestCode);
        return J.o("updatable", updatable, "force_update", force, "update_strategy", force ? "force" : "prompt",
                "latest_version", latestName, "latest_code", latestCode, "min_supported_code", minSupportedCode,
                "download_url", base() + "download/app-" + latestCode + ".apk", "release_notes", releaseNotes,
                "md5", Media.md5(apk), "apk_size", apk.length);
    }

    private Object analyticsBatch(Req r) {
        Device d = device(r, true);
        JsonElement events = r.json().get("events");
        JsonArray list = events != null && events.isJsonArray() ? events.getAsJsonArray() : new JsonArray();
        if (list.size() > 100) throw new Fail(9301, "batch_too_large: 单批最多 100 条事件");
        Set<String> known = new HashSet<>();
        content.trackingEvents.forEach(e -> known.add(e.eventName));
        int accepted = 0, duplicated = 0, rejected = 0, sensitive = 0;
        for (JsonElement e : list) {
            JsonObject ev = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String id = J.s(ev, "event_id"), name = J.s(ev, "event_name");
            if (!id.isEmpty() && !d.eventIds.add(id)) duplicated++;
            else if (!known.contains(name)) rejected++;
            else if (sensitive(ev.get("params"))) sensitive++;
            else {
                accepted++;
                JsonObject stored = ev.deepCopy();
                stored.addProperty("anonymous_user_id", d.anonymousId);
                analytics.add(stored);
            }
        }
        return J.o("accepted", accepted, "duplicated", duplicated, "rejected", rejected, "rejected_sensitive", sensitive);
    }

    /** Params that carry a phone number, password or ID number are refused. */
    private static boolean sensitive(JsonElement params) {
        if (params == null || !params.isJsonObject()) return false;
        for (Map.Entry<String, JsonElement> e : params.getAsJsonObject().entrySet()) {
            String k = lower(e.getKey());
            if (k.contains("phone") || k.contains("mobile") || k.contains("password") || k.contains("id_card")) return true;
            if (e.getValue().isJsonPrimitive() && MOBILE.matcher(e.getValue().getAsString()).matches()) return true;
        }
        return false;
    }

    private Object trackingEvents(Req r) {
        device(r, false); // an unknown token is still rejected with 9103
        List<JsonObject> defs = content.trackingEvents.stream().map(e -> J.o("event_name", e.eventName, "display_name", e.displayName,
                "category", e.category, "status", "active", "sampling_rate", 100, "schema_version", 1, "json_schema", new JsonObject())).toList();
        String etag = Media.md5(gson.toJson(defs).getBytes(StandardCharsets.UTF_8)).substring(0, 16);
        String sent = r.header("If-None-Match").replaceFirst("^W/", "").replace("\"", "").trim();
        if (sent.equals(etag)) return new Res(304, "application/json; charset=UTF-8", new byte[0]).header("ETag", "\"" + etag + "\"");
        Res res = envelope(200, 200, "ok", J.o("fetched_at", nowIso(), "etag", etag, "events", defs));
        return res.header("ETag", "\"" + etag + "\"");
    }

    /** Serves bytes, honouring a single "Range: bytes=a-b". */
    private static Res ranged(Req r, byte[] bytes, String type) {
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(r.header("Range"));
        if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) return new Res(200, type, bytes).header("Accept-Ranges", "bytes");
        int len = bytes.length, from, to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, len - Integer.parseInt(m.group(2)));
            to = len - 1;
        } else {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(m.group(2)));
        }
        if (from >= len || from > to) return new Res(416, type, new byte[0]).header("Content-Range", "bytes */" + len);
        byte[] part = java.util.Arrays.copyOfRange(bytes, from, to + 1);
        return new Res(206, type, part).header("Content-Range", "bytes " + from + "-" + to + "/" + len).header("Accept-Ranges", "bytes");
    }
}
