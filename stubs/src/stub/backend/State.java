// Part of the stand-in backend (see StubBackend): the in-memory state it keeps per device and owner.
package stub.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Holder for the state record types. */
final class State {
    private State() {}

    /** A registered device (one anonymous identity). Its owner id is the anonymous user id. */
    static final class Device {
        final String anonymousId;
        final String fingerprint;
        String model = "", osVersion = "", appVersion = "", channel = "", installSource = "", boundUserId = "";
        long lastSeen;
        final List<Note> announcements = new ArrayList<>();
        final List<Note> receipts = new ArrayList<>();
        final Set<String> eventIds = new HashSet<>();

        Device(String anonymousId, String fingerprint) {
            this.anonymousId = anonymousId;
            this.fingerprint = fingerprint;
        }
    }

    /** One message row: announcement, report receipt or personal message. */
    static final class Note {
        final String id, type, eventType, title, content, createdAt;
        final JsonObject target; // null = no target (announcements)
        boolean read;
        String readAt = "";

        Note(String id, String type, String eventType, String title, String content, String createdAt, JsonObject target) {
            this.id = id;
            this.type = type;
            this.eventType = eventType;
            this.title = title;
            this.content = content;
            this.createdAt = createdAt;
            this.target = target;
        }
    }

    /** Everything stored for one owner (the caller resolved from its bearer token). */
    static final class Owner {
        final String id;
        final Map<String, Fav> favorites = new LinkedHashMap<>();    // by video id, oldest first
        final Map<String, Hist> history = new LinkedHashMap<>();     // by video id
        final Map<String, Download> downloads = new LinkedHashMap<>(); // by video id
        final Map<String, Playlist> playlists = new LinkedHashMap<>(); // by client id
        final List<Note> messages = new ArrayList<>();
        final Map<String, JsonObject> quotaReceipts = new HashMap<>(); // idempotency key -> answer
        String quotaDay = "";
        int quotaUsed;
        long vipUntil;
        final List<Long> contentRequestTimes = new ArrayList<>();
        final List<Long> reportTimes = new ArrayList<>();
        long lastFeedbackAt;
        String lastFeedbackText = "";

        Owner(String id) { this.id = id; }

        record Fav(String id, String videoId, String createdAt) {}

        record Download(String videoId, String createdAt) {}

        static final class Hist {
            String id, videoId, createdAt;
            float progress;
            int duration, playedSeconds;
            long updatedAt;
        }

        static final class Playlist {
            String clientId, name, source, remoteId, coverVideoId, description, updatedAt;
            List<String> videoIds = new ArrayList<>();
        }
    }

    /** Records shared across owners (support counts, duplicate checks, recall). */
    record ContentRequest(String id, String owner, String tagId, String keyword, String note, String sourcePage, String createdAt) {}

    record Report(String id, String owner, String resourceId, String targetType, String targetId, String reason,
                  String detail, String createdAt) {}

    static final class Feedback {
        final String id, owner, category, detail, createdAt;
        String status = "pending";
        String reply = "", repliedAt = "";

        Feedback(String id, String owner, String category, String detail, String createdAt) {
            this.id = id;
            this.owner = owner;
            this.category = category;
            this.detail = detail;
            this.createdAt = createdAt;
        }
    }

    static final class Order {
        final String id, owner, planId, planName, createdAt;
        final int amount, originalAmount, durationDays;
        String status = "pending", paidAt = "";

        Order(String id, String owner, Content.Plan plan, String createdAt) {
            this.id = id;
            this.owner = owner;
            this.planId = plan.id;
            this.planName = plan.name;
            this.amount = plan.price;
            this.originalAmount = plan.originalPrice;
            this.durationDays = plan.durationDays;
            this.createdAt = createdAt;
        }
    }
}
