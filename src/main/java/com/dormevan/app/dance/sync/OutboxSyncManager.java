/*
 * Keeps pending favorite, download and history operations as one JSON list in SharedPreferences,
 * each entry tagged with the account that made it, and replays them to the server with a bearer
 * token. The enqueue methods load the list, replace any entry with the same type, video and owner,
 * append the new one and save, all under the instance lock. A flush walks a snapshot of the list
 * in order, sends each entry through processEntry, and classify sorts each reply into SUCCESS,
 * RETRY or DISCARD. Network calls run outside the lock; only the final write is locked, and it
 * merges results into a freshly loaded list so entries saved meanwhile survive. Scheduled flushes
 * run one at a time on a single daemon thread.
 */
package com.dormevan.app.dance.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.dormevan.app.dance.identity.DataOwner;
import com.dormevan.app.dance.model.ApiResponse;
import com.dormevan.app.dance.model.SyncModels;
import com.dormevan.app.dance.network.ApiService;
import com.dormevan.app.dance.network.RetrofitClient;
import com.dormevan.app.dance.network.json.AppGson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;

/**
 * Persists pending favorite / download / history operations per owner and
 * replays them against the server on a background executor.
 */
public class OutboxSyncManager {

    /**
     * An entry is dropped once retryCount exceeds this: it starts at 0, so the first ten RETRY
     * results keep it and the eleventh removes it.
     */
    private static final int MAX_RETRY_COUNT = 10;

    /**
     * Body codes after which a favorite_add cannot succeed, so the entry is discarded instead of
     * retried; classify checks them only when the code is not 200.
     */
    private static final Set<Integer> FAVORITE_ADD_PERMANENT_CODES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(2001, 6002)));
    private static final Set<Integer> FAVORITE_REMOVE_PERMANENT_CODES = Collections.unmodifiableSet(
            new HashSet<>(Collections.singletonList(6001)));

    /**
     * Same for download_add; download_remove and history_report pass an empty set, so every
     * non-200 code retries them.
     */
    private static final Set<Integer> DOWNLOAD_ADD_PERMANENT_CODES = Collections.unmodifiableSet(
            new HashSet<>(Collections.singletonList(2001)));

    private static final String TAG                      = "OutboxSync";
    private static final String PREFS_NAME               = "sync_outbox";
    private static final String KEY_QUEUE                = "queue";
    /**
     * resolveFavoriteId reads at most 500 pages of 50, so it scans up to 25,000 favorites before
     * giving up.
     */
    private static final int    FAVORITE_LOOKUP_PAGE_SIZE = 50;
    private static final int    FAVORITE_LOOKUP_MAX_PAGES = 500;

    private static final int ERR_ALREADY_FAVORITED  = 6002;
    private static final int ERR_FAVORITE_NOT_FOUND = 6001;
    private static final int ERR_VIDEO_NOT_FOUND    = 2001;

    private static volatile OutboxSyncManager sInstance;

    /**
     * SUCCESS and DISCARD remove the entry; RETRY keeps it, increments retryCount and holds back
     * later entries for the same action family and video in that pass.
     */
    public enum SyncResult {SUCCESS, RETRY, DISCARD}

    private final ApiService   api;
    private final Context      context;
    private final Gson         gson            = AppGson.get();
    /**
     * One worker thread, so flushes submitted through submitFlush run strictly one after another.
     */
    private final ExecutorService flushExecutor   = Executors.newSingleThreadExecutor(
            OutboxSyncManager::newDaemonThread);

    private final SharedPreferences prefs;
    /**
     * OutboxEntry — queue payload, carrying the owning account.
     * <p>
     * {@code owner} is the {@link DataOwner} owner of the identity whose user
     * action this entry records, so an owner-bound flush only sends its own
     * entries. Entries without an owner are adopted by the owner being flushed
     * in flushInternal.
     */
    public static class OutboxEntry {
        /**
         * One of the five strings processEntry handles; loadQueue drops stored entries whose type
         * or videoId is null.
         */
        String type;
        String videoId;
        /**
         * Enqueue time in milliseconds; together with type and videoId it identifies an entry when
         * mergeInto matches stored copies against the flush snapshot.
         */
        long ts;
        int retryCount;
        /** Owner of the account that enqueued this entry; may be null or empty. */
        @Nullable String owner;

        public OutboxEntry(String type, String videoId, @Nullable String owner, long ts) {
            this.type = type;
            this.videoId = videoId;
            this.owner = owner;
            this.ts = ts;
        }

        // For history report
        float progress;
        int playedSeconds;
        int duration;
    }

    private OutboxSyncManager(Context ctx) {
        this.context = ctx.getApplicationContext();
        this.prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.api = RetrofitClient.getInstance().getApiService();
    }

    /**
     * Catches everything a background flush throws so it never escapes to the executor thread; the
     * queue stays as last saved and a later flush tries again.
     */
    private void runSafely(Runnable task) {
        try {
            task.run();
        } catch (Exception e) {
            Log.w(TAG, "后台投递异常，留待下次", e);
        }
    }

    @VisibleForTesting
    public OutboxSyncManager(Context ctx, ApiService api) {
        this.context = ctx.getApplicationContext();
        this.prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.api = api;
    }

    /**
     * Double-checked locking: ctx is used only by the call that creates the instance; later calls
     * ignore it.
     */
    public static OutboxSyncManager getInstance(Context ctx) {
        if (sInstance == null) {
            synchronized (OutboxSyncManager.class) {
                if (sInstance == null) {
                    sInstance = new OutboxSyncManager(ctx.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Daemon, so a pending flush does not keep the JVM alive; every flush thread gets this name
     * whatever it sends.
     */
    public static Thread newDaemonThread(Runnable target) {
        Thread t = new Thread(target, "favorite-sync");
        t.setDaemon(true);
        return t;
    }

    /**
     * Sends the entries of boundOwner, or all entries when it is null, and returns how many
     * succeeded. Example: a queue of [favorite_add v1 owned by A, history_report v2 owned by B]
     * flushed for A sends only the first; on SUCCESS the saved queue keeps just the B entry.
     */
    private int flushInternal(@Nullable String boundOwner, @Nullable String bearer) {
        List<OutboxEntry> queue = loadQueue();
        if (queue.isEmpty()) return 0;
        // Untouched copy of the snapshot; mergeInto compares it with what remains in queue to
        // learn which entries this pass removed.
        List<OutboxEntry> loaded = new ArrayList<>(queue);
        // Actions whose earlier entry is still pending; later entries for them wait behind it.
        Set<String> pendingActions = new HashSet<>();

        int succeeded = 0;
        int discarded = 0;
        int skippedOtherOwner = 0;
        // Set on any change, including ownerless adoption, so the results are written back once
        // at the end.
        boolean queueModified = false;

        Iterator<OutboxEntry> it = queue.iterator();
        while (it.hasNext()) {
            OutboxEntry entry = it.next();

            // Ownership gate. boundOwner != null means only that owner's entries
            // are sent; with a null boundOwner every entry is sent regardless of
            // its owner.
            if (boundOwner != null) {
                if (entry.owner == null || entry.owner.isEmpty()) {
                    // Entry without an owner: adopt it into the current account
                    // so it cannot strand in the queue.
                    entry.owner = boundOwner;
                    queueModified = true;
                } else if (!entry.owner.equals(boundOwner)) {
                    // Belongs to another account: intentionally not sent and not
                    // counted as a retry; it stays queued.
                    skippedOtherOwner++;
                    continue;
                }
            }

            // Skipped entries are left unchanged, with no retry counted. Example: favorite_add v1
            // gets RETRY, so a later favorite_remove v1 waits for the next flush instead of
            // reaching the server before the add.
            if (pendingActions.contains(actionKey(entry))) {
                continue;
            }

            SyncResult result = processEntry(bearer, entry);
            switch (result) {
                case SUCCESS:
                    it.remove();
                    succeeded++;
                    queueModified = true;
                    break;
                case DISCARD:
                    it.remove();
                    discarded++;
                    queueModified = true;
                    Log.w(TAG, "discard entry (permanent failure): " + entry.type + " video=" + entry.videoId);
                    break;
                case RETRY:
                default:
                    entry.retryCount++;
                    queueModified = true;
                    // With MAX_RETRY_COUNT 10, an entry reaching 11 here is removed and no longer
                    // blocks later entries for its action.
                    if (entry.retryCount > MAX_RETRY_COUNT) {
                        it.remove();
                        discarded++;
                        Log.e(TAG, "drop entry after " + entry.retryCount + " retries: "
                                + entry.type + " video=" + entry.videoId);
                    } else {
                        pendingActions.add(actionKey(entry));
                        Log.w(TAG, "sync retry(" + entry.retryCount + ") for "
                                + entry.type + " video=" + entry.videoId);
                    }
                    break;
            }
        }

        if (queueModified) {
            // Storage is reloaded under the lock because enqueue, reassignOwner or another flush
            // may have saved since the snapshot was read; saving the snapshot itself would lose
            // their changes.
            synchronized (this) {
                saveQueue(mergeInto(loadQueue(), loaded, queue));
            }
        }
        Log.i(TAG, "flush done: " + succeeded + " synced, " + discarded + " discarded, "
                + skippedOtherOwner + " not mine, " + queue.size() + " remaining");
        return succeeded;
    }

    /** Groups opposite actions on the same video, e.g. favorite_add and favorite_remove. */
    private static String actionKey(OutboxEntry e) {
        // The family is the type up to its first underscore, so favorite_add and favorite_remove
        // for video v1 both give "favorite:v1"; a type with no underscore is used whole.
        int i = e.type.indexOf('_');
        String family = i < 0 ? e.type : e.type.substring(0, i);
        return family + ":" + e.videoId;
    }

    /** Applies this flush's results to the stored queue, keeping entries added meanwhile. */
    private static List<OutboxEntry> mergeInto(List<OutboxEntry> current, List<OutboxEntry> loaded,
                                               List<OutboxEntry> remaining) {
        // current is the list just loaded from storage, loaded the flush snapshot and remaining
        // what the flush kept. Each stored entry is matched to the first snapshot entry with the
        // same ts, type and videoId; stored entries with no match, such as ones enqueued during
        // the flush, stay unchanged.
        Iterator<OutboxEntry> it = current.iterator();
        while (it.hasNext()) {
            OutboxEntry cur = it.next();
            for (OutboxEntry old : loaded) {
                if (old.ts != cur.ts || !old.type.equals(cur.type)
                        || !old.videoId.equals(cur.videoId)) continue;
                // contains compares references, since OutboxEntry does not override equals; this
                // works because remaining holds the very objects in loaded. A matched entry that
                // is no longer remaining was sent, discarded or dropped, so its stored copy goes.
                if (!remaining.contains(old)) {
                    it.remove();
                } else {
                    // A kept entry takes this pass's retry count, and the owner adopted during the
                    // flush if its stored copy has none.
                    cur.retryCount = old.retryCount;
                    if (cur.owner == null || cur.owner.isEmpty()) cur.owner = old.owner;
                }
                break;
            }
        }
        return current;
    }

    // ===== Enqueue =====
    //
    // The variants without an owner bind the entry to the write owner current
    // at enqueue time.

    /** The account to enqueue for now. */
    private String currentOwner() {
        // Resolved on every call, so each enqueue and flush uses the owner current at that moment.
        return DataOwner.forWrite(context);
    }

    /**
     * Each variant without an owner resolves it at call time and delegates to its two-argument
     * form, which stores the given owner as is.
     */
    public void enqueueDownloadAdd(String videoId) {
        enqueueDownloadAdd(currentOwner(), videoId);
    }

    public void enqueueDownloadAdd(String owner, String videoId) {
        enqueue(new OutboxEntry("download_add", videoId, owner, System.currentTimeMillis()));
    }

    public void enqueueDownloadRemove(String videoId) {
        enqueueDownloadRemove(currentOwner(), videoId);
    }

    public void enqueueDownloadRemove(String owner, String videoId) {
        enqueue(new OutboxEntry("download_remove", videoId, owner, System.currentTimeMillis()));
    }

    public void enqueueFavoriteAdd(String videoId) {
        enqueueFavoriteAdd(currentOwner(), videoId);
    }

    /**
     * HTTP failures and empty bodies retry; otherwise body code 200 succeeds, a code in
     * permanentCodes discards and any other code retries. Example: an HTTP 200 reply carrying 6002
     * for favorite_add is DISCARD, while HTTP 503 is RETRY.
     */
    private SyncResult classify(retrofit2.Response<ApiResponse<Object>> resp,
                                Set<Integer> permanentCodes) {
        if (!resp.isSuccessful() || resp.body() == null) {
            return SyncResult.RETRY;
        }
        int code = resp.body().getCode();
        if (code == 200) return SyncResult.SUCCESS;
        if (permanentCodes.contains(code)) return SyncResult.DISCARD;
        return SyncResult.RETRY;
    }

    /**
     * Synchronized with reassignOwner and the flush's final merge so their load-change-save steps
     * do not interleave. Only an exact type match is replaced, so favorite_add and favorite_remove
     * for one video both stay, in order. The new entry goes to the end with a fresh ts, so a
     * repeated history_report keeps only the latest progress.
     */
    private synchronized void enqueue(OutboxEntry entry) {
        List<OutboxEntry> queue = loadQueue();
        // 相同类型 + 相同视频 + 同属一个账户才去重，新 entry 替换旧的 pending entry。
        queue.removeIf(e -> e.type.equals(entry.type)
                && e.videoId.equals(entry.videoId)
                && sameOwner(e.owner, entry.owner));
        queue.add(entry);
        saveQueue(queue);
    }

    private static boolean sameOwner(@Nullable String queued, @Nullable String candidate) {
        // null 与 empty 都表示无 owner，彼此视为相同。
        boolean qEmpty = queued == null || queued.isEmpty();
        boolean cEmpty = candidate == null || candidate.isEmpty();
        // A null and an empty owner match each other; a named owner matches only the same name.
        if (qEmpty || cEmpty) return qEmpty && cEmpty;
        return queued.equals(candidate);
    }

    public void enqueueFavoriteAdd(String owner, String videoId) {
        enqueue(new OutboxEntry("favorite_add", videoId, owner, System.currentTimeMillis()));
    }

    public void enqueueFavoriteRemove(String videoId) {
        enqueueFavoriteRemove(currentOwner(), videoId);
    }

    public void enqueueFavoriteRemove(String owner, String videoId) {
        enqueue(new OutboxEntry("favorite_remove", videoId, owner, System.currentTimeMillis()));
    }

    public void enqueueHistoryReport(String videoId, float progress, int playedSeconds, int duration) {
        enqueueHistoryReport(currentOwner(), videoId, progress, playedSeconds, duration);
    }

    public void enqueueHistoryReport(String owner, String videoId, float progress, int playedSeconds, int duration) {
        OutboxEntry entry = new OutboxEntry("history_report", videoId, owner, System.currentTimeMillis());
        entry.progress = progress;
        entry.playedSeconds = playedSeconds;
        entry.duration = duration;
        enqueue(entry);
    }

    public int flushQueue() {
        // Resolves the bearer itself; without an identity nothing is sent.
        String bearer = SyncIdentity.bearer(context);
        if (bearer == null) {
            Log.d(TAG, "skip flush: no identity available");
            return 0;
        }
        return flushQueueFor(currentOwner(), bearer);
    }

    /**
     * Runs synchronously on the calling thread, blocking on every network call it makes.
     */
    public int flushQueueFor(@Nullable String owner, @Nullable String bearer) {
        return flushInternal(owner, bearer);
    }

    public int flushQueueWithBearer(@Nullable String bearer) {
        // No owner binding: every queued entry is sent with this bearer.
        return flushInternal(null, bearer);
    }

    public int pendingCount() {
        return loadQueue().size();
    }

    /** 把 oldOwner 名下的 pending entry 改挂给 newOwner。 */
    public synchronized int reassignOwner(@Nullable String oldOwner, @Nullable String newOwner) {
        // Null on either side, or the same owner twice, changes nothing and returns 0. An empty
        // oldOwner matches every ownerless entry through sameOwner. Moved entries are not merged
        // with entries newOwner already has.
        if (oldOwner == null || newOwner == null || oldOwner.equals(newOwner)) return 0;
        List<OutboxEntry> queue = loadQueue();
        if (queue.isEmpty()) return 0;
        int count = 0;
        for (OutboxEntry entry : queue) {
            if (sameOwner(entry.owner, oldOwner)) {
                entry.owner = newOwner;
                count++;
            }
        }
        if (count > 0) {
            saveQueue(queue);
            Log.i(TAG, "reassignOwner: moved " + count + " outbox entry(ies)");
        }
        return count;
    }

    /**
     * 后台触发 flush，不阻塞调用线程。
     */
    public void scheduleFlush() {
        // flushQueue resolves the bearer and owner on the executor thread when the task runs, not
        // when it is scheduled.
        submitFlush(() -> flushQueue());
    }

    /**
     * 后台用给定 bearer 投递整个队列，不区分 owner。
     */
    public void scheduleFlushWithBearer(@Nullable String bearer) {
        // The bearer is captured now; every queued entry, whatever its owner, is sent with it.
        submitFlush(() -> flushQueueWithBearer(bearer));
    }

    private void submitFlush(Runnable task) {
        flushExecutor.execute(() -> runSafely(task));
    }

    public void clear() {
        // Removes the queue of every owner. A flush running at the time that later saves merges
        // into the now-empty stored list, so its remaining entries are not written back.
        prefs.edit().remove(KEY_QUEUE).apply();
    }

    // ===== Private Helpers =====

    private List<OutboxEntry> loadQueue() {
        // 反序列化失败时丢弃整个队列，返回空列表。
        String json = prefs.getString(KEY_QUEUE, "[]");
        try {
            OutboxEntry[] entries = gson.fromJson(json, OutboxEntry[].class);
            if (entries == null) return new ArrayList<>();
            // 过滤 null entry 以及缺少 type / videoId 的残缺 entry。
            List<OutboxEntry> out = new ArrayList<>(entries.length);
            for (OutboxEntry e : entries) {
                if (e == null) continue;
                if (e.type == null || e.videoId == null) continue;
                out.add(e);
            }
            return out;
        } catch (Exception e) {
            Log.e(TAG, "load outbox queue failed, " + json.length() + " chars dropped", e);
            return new ArrayList<>();
        }
    }

    private void saveQueue(List<OutboxEntry> queue) {
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // loadQueue already sees this list.
        prefs.edit().putString(KEY_QUEUE, gson.toJson(queue)).apply();
    }

    /**
     * Process a single queue entry with the provided bearer token.
     */
    private SyncResult processEntry(String bearer, OutboxEntry entry) {
        try {
            switch (entry.type) {
                case "favorite_add": {
                    SyncModels.FavoriteAddReq req = new SyncModels.FavoriteAddReq(entry.videoId);
                    retrofit2.Response<ApiResponse<Object>> resp =
                            api.addFavorite(bearer, req).execute();
                    return classify(resp, FAVORITE_ADD_PERMANENT_CODES);
                }
                case "favorite_remove": {
                    // Removal needs the server's favorite id, found by scanning the favorites
                    // list; null means the video was not listed, so the entry is discarded without
                    // a remove call.
                    String favoriteId = resolveFavoriteId(bearer, entry.videoId);
                    if (favoriteId == null) return SyncResult.DISCARD;
                    retrofit2.Response<ApiResponse<Object>> resp =
                            api.removeFavorite(bearer, favoriteId).execute();
                    return classify(resp, FAVORITE_REMOVE_PERMANENT_CODES);
                }
                case "download_add": {
                    SyncModels.DownloadAddReq req = new SyncModels.DownloadAddReq(entry.videoId);
                    retrofit2.Response<ApiResponse<Object>> resp =
                            api.addDownloadEntry(bearer, req).execute();
                    return classify(resp, DOWNLOAD_ADD_PERMANENT_CODES);
                }
                case "download_remove": {
                    retrofit2.Response<ApiResponse<Object>> resp =
                            api.removeDownloadEntry(bearer, entry.videoId).execute();
                    return classify(resp, Collections.emptySet());
                }
                case "history_report": {
                    SyncModels.HistoryReportReq req = new SyncModels.HistoryReportReq();
                    req.videoId = entry.videoId;
                    req.progress = entry.progress;
                    req.playedSeconds = entry.playedSeconds;
                    req.duration = entry.duration;
                    req.segmentIndex = 0;
                    req.segmentTitle = "";
                    retrofit2.Response<ApiResponse<Object>> resp =
                            api.reportHistory(bearer, req).execute();
                    return classify(resp, Collections.emptySet());
                }
                default:
                    Log.w(TAG, "unknown entry type: " + entry.type);
                    return SyncResult.DISCARD;
            }
        } catch (Exception e) {
            Log.w(TAG, "processEntry exception: " + e.getMessage());
            return SyncResult.RETRY;
        }
    }

    /**
     * Reads pages from 1 and returns the id of the first item whose videoId matches. A failed
     * reply, missing body or non-200 code throws so the caller retries; null data, an empty page,
     * a page shorter than 50 or 500 pages without a match return null. Example: with 120
     * favorites, page 3 holds 20, so the scan stops there.
     */
    private String resolveFavoriteId(String bearer, String videoId) throws java.io.IOException {
        for (int page = 1; page <= FAVORITE_LOOKUP_MAX_PAGES; page++) {
            retrofit2.Response<ApiResponse<SyncModels.FavoriteListData>> resp =
                    api.getFavorites(bearer, page, FAVORITE_LOOKUP_PAGE_SIZE).execute();
            if (!resp.isSuccessful() || resp.body() == null || resp.body().getCode() != 200) {
                throw new java.io.IOException("resolveFavoriteId lookup failed: http="
                        + resp.code() + " code=" + (resp.body() != null ? resp.body().getCode() : -1));
            }
            SyncModels.FavoriteListData data = resp.body().getData();
            if (data == null) return null;
            java.util.List<SyncModels.FavoriteItem> list = data.list;
            if (list == null || list.isEmpty()) return null;
            for (SyncModels.FavoriteItem item : data.list) {
                if (videoId.equals(item.videoId)) return item.id;
            }
            if (data.list.size() < FAVORITE_LOOKUP_PAGE_SIZE) return null;
        }
        return null;
    }
}
