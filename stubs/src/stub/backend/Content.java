// Part of the stand-in backend (see StubBackend): the catalogue loaded from content.json.
package stub.backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/** Read-only catalogue: tags, creators, videos, music, courses, playlists, boards, sections, texts. */
final class Content {
    static final String RESOURCE = "/stub/backend/content.json";

    static final class Config {
        int dailyViewQuota = 5;
        int latestVersionCode = 13;
        String latestVersionName = "2.1.7.1";
        int minSupportedCode = 1;
        String releaseNotes = "";
    }

    static final class Named { String id = "", name = "", description = ""; }

    /** A video or, when {@code audio}, a music item. */
    static final class Item {
        String id = "", title = "", description = "", categoryId = "", creatorId = "", style = "", difficulty = "",
                difficultyLabel = "", publishedAt = "", editionType = "standard", contentType = "", artist = "", lyricsLrc = "";
        List<String> tags = List.of();
        int duration, previewSeconds;
        long playCount, hotScore, likeCount, favoriteCount;
        boolean playLimited, offlineAllowed;
        transient boolean audio;
    }

    static final class Course {
        String id = "", title = "", subtitle = "", creatorId = "", description = "";
        List<List<String>> lessons = List.of();
    }

    static final class PublicList {
        String id = "", name = "", description = "", authorNickname = "", publishedAt = "", status = "online";
        boolean isOfficial;
        int featuredRank, favoriteCount;
        List<String> itemIds = List.of();
    }

    /** A selection of items, shared by sections and ranking boards. */
    static final class Query {
        List<String> ids;
        String tagId, creatorId, categoryId, resourceKind, orderBy, order, board;
        Boolean playLimited;
        boolean history;
        int limit;

        static Query by(String orderBy) {
            Query q = new Query();
            q.orderBy = orderBy;
            return q;
        }
    }

    static final class Board {
        String id = "", title = "", caption = "", kind = "video", group = "overall", metricLabel = "";
        List<String> scopes = List.of();
        Query query = new Query();
    }

    static final class Promo {
        int throttleSeconds;
        String adLabel = "";
        boolean reportResultEnabled;
    }

    static final class Section {
        String key = "", title = "", subtitle = "", kind = "rail";
        Query query = new Query();
        Promo promo;
    }

    static final class Comment {
        String id = "", videoId = "", content = "", createdAt = "";
        Map<String, String> author = Map.of();
        int likeCount;
        List<Comment> replies = List.of();
    }

    static final class Notice {
        String type = "system", eventType = "system_announcement", title = "", content = "";
        int daysAgo;
    }

    static final class LegalDoc {
        String id = "", title = "", version = "", status = "published", updatedAt = "";
        List<Map<String, Object>> sections = List.of();
    }

    static final class Plan {
        String id = "", name = "", description = "";
        int durationDays, price, originalPrice, sortOrder;
    }

    static final class Keyword {
        String keyword = "";
        int count;
    }

    static final class TrackingEvent { String eventName = "", displayName = "", category = ""; }

    Config config = new Config();
    List<Named> tags = List.of(), categories = List.of(), creators = List.of();
    List<Item> videos = List.of(), music = List.of();
    List<Course> courses = List.of();
    List<PublicList> publicPlaylists = List.of();
    List<Board> rankingBoards = List.of();
    List<Keyword> hotKeywords = List.of();
    List<Section> sections = List.of();
    List<Comment> comments = List.of();
    List<Notice> announcements = List.of(), messages = List.of();
    Map<String, LegalDoc> legalDocuments = Map.of();
    List<Plan> vipPlans = List.of();
    List<TrackingEvent> trackingEvents = List.of();

    transient Map<String, Item> items;
    transient Map<String, Comment> commentIndex;
    transient Map<String, String> commentParent;

    static Content load() {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        try (InputStream in = open(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Content c = gson.fromJson(r, Content.class);
            c.index();
            return c;
        } catch (IOException e) { throw new IllegalStateException("cannot read " + RESOURCE, e); }
    }

    private static InputStream open() throws IOException {
        InputStream in = Content.class.getResourceAsStream(RESOURCE);
        if (in != null) return in;
        Path file = Path.of("stubs/resources" + RESOURCE);
        if (Files.exists(file)) return Files.newInputStream(file);
        throw new IOException("content.json not on the classpath nor at " + file.toAbsolutePath());
    }

    private void index() {
        items = new LinkedHashMap<>();
        videos.forEach(v -> items.put(v.id, v));
        music.forEach(m -> {
            m.audio = true;
            items.put(m.id, m);
        });
        commentIndex = new LinkedHashMap<>();
        commentParent = new LinkedHashMap<>();
        for (Comment c : comments) {
            commentIndex.put(c.id, c);
            for (Comment r : c.replies) {
                r.videoId = c.videoId;
                commentIndex.put(r.id, r);
                commentParent.put(r.id, c.id);
            }
        }
    }

    Item item(String id) { return id == null ? null : items.get(id); }

    Named tag(String id) { return tags.stream().filter(t -> t.id.equals(id)).findFirst().orElse(null); }

    Named creator(String id) { return creators.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null); }

    String categoryName(String id) {
        return categories.stream().filter(c -> c.id.equals(id)).map(c -> c.name).findFirst().orElse("");
    }

    Board board(String id) { return rankingBoards.stream().filter(b -> b.id.equals(id)).findFirst().orElse(null); }

    long resourceCount(String creatorId) { return items.values().stream().filter(i -> i.creatorId.equals(creatorId)).count(); }

    /** Filters (tag, creator, category, kind, play_limited), then sorts; ids keep their given order. */
    List<Item> select(Query q) {
        if (q.ids != null && !q.ids.isEmpty()) { return q.ids.stream().map(this::item).filter(i -> i != null).toList(); }
        boolean audio = "audio".equalsIgnoreCase(q.resourceKind);
        Predicate<Item> keep = i -> i.audio == audio
                && (blank(q.tagId) || i.tags.contains(q.tagId))
                && (blank(q.creatorId) || i.creatorId.equals(q.creatorId))
                && (blank(q.categoryId) || i.categoryId.equals(q.categoryId))
                && (q.playLimited == null || i.playLimited == q.playLimited);
        List<Item> out = new ArrayList<>(items.values().stream().filter(keep).toList());
        sort(out, q.orderBy, q.order);
        return out;
    }

    /** Sorts by play_count, hot_score, like_count, favorite_count, published_at/created_at, duration or title. */
    static void sort(List<Item> list, String orderBy, String order) {
        Comparator<Item> c = switch (orderBy == null ? "" : orderBy.toLowerCase(Locale.ROOT)) {
            case "play_count" -> Comparator.comparingLong(i -> i.playCount);
            case "like_count" -> Comparator.comparingLong(i -> i.likeCount);
            case "favorite_count" -> Comparator.comparingLong(i -> i.favoriteCount);
            case "published_at", "created_at", "newest" -> Comparator.comparing(i -> i.publishedAt);
            case "duration" -> Comparator.comparingInt(i -> i.duration);
            case "title" -> Comparator.comparing(i -> i.title);
            case "hot_score", "hot" -> Comparator.comparingLong(i -> i.hotScore);
            default -> null;
        };
        if (c == null) return; // catalogue order
        list.sort("asc".equalsIgnoreCase(order) ? c.thenComparing(i -> i.id) : c.reversed().thenComparing(i -> i.id));
    }

    static boolean blank(String s) { return s == null || s.isBlank(); }
}
