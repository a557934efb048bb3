/*
 * Runs cloud sync for favorites and watch history. Each run first reassigns local rows from the
 * placeholder or anonymous owner to the current identity. It then pages through cloud favorites
 * and history to fill or overwrite local rows, queues local-only or further-ahead records in the
 * outbox, and flushes that queue. Login runs also bind the device to the real user first and claim
 * playlists last. Runs scheduled here share one daemon thread and are bracketed by
 * CloudSyncNotifier start and completion calls; a network exception in the favorites pull aborts
 * the rest of the run.
 */
package com.dormevan.app.dance.sync;

import android.content.Context;
import android.util.Log;

import com.dormevan.app.dance.data.PlayHistoryRepository;
import com.dormevan.app.dance.db.DbHelper;
import com.dormevan.app.dance.db.DownloadDao;
import com.dormevan.app.dance.db.FavoriteDao;
import com.dormevan.app.dance.db.PlayHistoryDao;
import com.dormevan.app.dance.db.PlaylistDao;
import com.dormevan.app.dance.identity.AnonymousIdentityRepository;
import com.dormevan.app.dance.identity.DataOwner;
import com.dormevan.app.dance.model.ApiResponse;
import com.dormevan.app.dance.model.PlayRecord;
import com.dormevan.app.dance.model.SyncModels;
import com.dormevan.app.dance.model.UserInfo;
import com.dormevan.app.dance.model.VideoItem;
import com.dormevan.app.dance.network.ApiService;
import com.dormevan.app.dance.network.IdentityApiService;
import com.dormevan.app.dance.network.RetrofitClient;
import com.dormevan.app.dance.network.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * 云端数据同步：登录成功 / 应用启动后，拉取收藏与观看历史补齐本地，并把本地独有的数据经队列上传。
 *
 * <ol>
 *   <li>登录：bindDevice → 认领游客数据 → 拉取收藏/历史 → 上传队列 → 认领播放列表。</li>
 *   <li>应用启动（需有同步身份）：认领未归属数据 → 拉取收藏/历史 → 上传队列。</li>
 * </ol>
 *
 * <p><b>云端优先合并：</b>
 * <ul>
 *   <li>收藏以云端为准，本地只补齐缺失项。</li>
 *   <li>观看历史仅当云端“播放进度”严格更大时才覆盖本地，
 *       “播放进度”按 {@code lastPosition / totalDuration} 计算。</li>
 *   <li>本地独有或进度领先的观看记录、本地独有的收藏经队列上传。</li>
 * </ul>
 */
public class CloudSyncManager {

    private static final String TAG = "CloudSync";
    /**
     * Also marks the end of paging: a page shorter than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Cloud progress at or above this fraction marks the local record as completed in
     * toPlayRecord.
     */
    private static final float COMPLETED_PROGRESS = 0.95f;
    /** 进度比较的浮点容差。 */
    private static final float PROGRESS_EPSILON = 0.0001f;

    /** createdAt 可能的格式（ISO8601，可能含/不含毫秒）。 */
    private static final String[] TIME_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"
    };

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CloudSyncManager sInstance;

    private final Context context;
    private final ApiService api;
    /**
     * Null for the first two constructors, in which case outbox() looks up the shared
     * OutboxSyncManager on each call.
     */
    private final OutboxSyncManager injectedOutbox;
    /**
     * A single thread runs the sync jobs one after another, so a login sync queued behind a start
     * sync never overlaps with it.
     */
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor(CloudSyncManager::newSyncThread);

    /**
     * Only getInstance uses this constructor; the API comes from the shared RetrofitClient.
     */
    private CloudSyncManager(Context context) {
        this.context = context.getApplicationContext();
        this.api = RetrofitClient.getInstance().getApiService();
        this.injectedOutbox = null;
    }

    /**
     * The public constructors let a caller supply its own ApiService, and optionally its own
     * outbox, instead of the shared ones.
     */
    public CloudSyncManager(Context context, ApiService api) {
        this.context = context.getApplicationContext();
        this.api = api;
        this.injectedOutbox = null;
    }

    public CloudSyncManager(Context context, ApiService api, OutboxSyncManager outbox) {
        this.context = context.getApplicationContext();
        this.api = api;
        this.injectedOutbox = outbox;
    }

    /**
     * The context of the first caller builds the instance; contexts passed later are ignored.
     */
    public static CloudSyncManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CloudSyncManager.class) {
                if (sInstance == null) {
                    sInstance = new CloudSyncManager(context);
                }
            }
        }
        return sInstance;
    }

    /** 应用启动时调用；无同步身份时直接跳过。 */
    public void onAppStart() {
        // Without an identity no start notification is sent, so no completion notification follows
        // either.
        if (!SyncIdentity.hasIdentity(context)) return;
        CloudSyncNotifier.notifySyncStarted();
        executor.execute(this::doAppStartSync);
    }

    /** 登录成功后调用。 */
    public void onLoginSuccess() {
        // No identity check here; the steps inside skip on their own when there is no real user or
        // no bearer.
        CloudSyncNotifier.notifySyncStarted();
        executor.execute(this::doLoginSync);
    }

    /** CloudSyncTask 的入口：启动同步。 */
    static void runAppStartSync(CloudSyncManager mgr) {
        mgr.doAppStartSync();
    }

    /** CloudSyncTask 的入口：登录同步。 */
    static void runLoginSync(CloudSyncManager mgr) {
        mgr.doLoginSync();
    }

    public static Thread newSyncThread(Runnable task) {
        Thread thread = new Thread(task, "cloud-sync");
        // Daemon, so a pending sync never keeps the process alive on its own.
        thread.setDaemon(true);
        return thread;
    }

    private void doAppStartSync() {
        // Set only if every step returned normally; the finally block reports it either way.
        boolean success = false;
        try {
            // 先把未归属的本地数据认领给当前身份
            claimUnclaimedForCurrentOwner();
            pullFavoritesFromCloud();
            pullHistoryFromCloud();
            outbox().flushQueue();
            Log.i(TAG, "app start sync done");
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "app start sync failed", e);
        } finally {
            CloudSyncNotifier.notifySyncCompleted(success);
        }
    }

    private void doLoginSync() {
        boolean success = false;
        try {
            // Bind failures are logged inside and swallowed, so the rest of the login sync still
            // runs.
            bindDeviceToRealUser();
            // 把游客身份下的本地数据转交给真实账号
            claimGuestDataForRealUser();
            pullFavoritesFromCloud();
            pullHistoryFromCloud();
            outbox().flushQueue();
            // 登录后认领播放列表
            PlaylistSyncManager.claimOnLogin(context);
            Log.i(TAG, "login sync done");
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "login sync failed", e);
        } finally {
            CloudSyncNotifier.notifySyncCompleted(success);
        }
    }

    private OutboxSyncManager outbox() {
        return injectedOutbox != null ? injectedOutbox : OutboxSyncManager.getInstance(context);
    }

    /**
     * 把未归属的本地数据认领给当前数据身份。
     */
    private void claimUnclaimedForCurrentOwner() {
        try {
            String ownerId = DataOwner.current(context);
            // A null owner, or the placeholder owner itself, would make the reassignment
            // pointless, so nothing is moved.
            if (ownerId == null || "unclaimed_identity".equals(ownerId)) {
                return;
            }
            reassignLocalData("unclaimed_identity", ownerId);
        } catch (Exception e) {
            Log.w(TAG, "claim unclaimed local data failed (ignored)", e);
        }
    }

    /** 将未归属及匿名身份下的本地数据转交给真实账号。 */
    private void claimGuestDataForRealUser() {
        try {
            UserInfo user = UserManager.getInstance().getCurrentUser();
            // Without a real account id nothing is moved, and bind has already been skipped for
            // the same reason.
            if (user == null || user.getId() == null || user.getId().isEmpty()) {
                Log.w(TAG, "skip claim local data: no real user id");
                return;
            }
            String realUserId = user.getId();
            String deviceId = AnonymousIdentityRepository.getInstance(context).anonymousUserId();
            // Placeholder rows move first, then rows of the anonymous device identity. For
            // example, with anonymous id "a1" and real id "u9", rows of both "unclaimed_identity"
            // and "a1" end up owned by "u9".
            reassignLocalData("unclaimed_identity", realUserId);
            if (deviceId != null && !deviceId.isEmpty() && !deviceId.equals(realUserId)) {
                reassignLocalData(deviceId, realUserId);
            }
        } catch (Exception e) {
            Log.w(TAG, "claim guest local data failed (ignored)", e);
        }
    }

    private void reassignLocalData(String fromOwnerId, String toOwnerId) {
        DbHelper db = DbHelper.getInstance(context);
        // The five stores are reassigned in order. If a later call throws, the earlier calls have
        // already run, and the exception reaches the caller's catch.
        int fav = new FavoriteDao(db).reassignOwner(fromOwnerId, toOwnerId);
        int history = new PlayHistoryDao(db).reassignOwner(fromOwnerId, toOwnerId);
        int download = new DownloadDao(db).reassignOwner(fromOwnerId, toOwnerId);
        int playlist = new PlaylistDao(db).reassignOwner(fromOwnerId, toOwnerId);
        int queue = outbox().reassignOwner(fromOwnerId, toOwnerId);
        // Logs only when at least one row in any store changed owner.
        if (fav + history + download + playlist + queue > 0) {
            Log.i(TAG, "认领本地数据: 收藏 " + fav + " 历史 " + history + " 下载 " + download
                    + " 舞单 " + playlist + " 待传 " + queue);
        }
    }

    private void bindDeviceToRealUser() {
        try {
            UserInfo user = UserManager.getInstance().getCurrentUser();
            if (user == null || user.getId() == null || user.getId().isEmpty()) {
                Log.w(TAG, "skip bind: no real user id");
                return;
            }
            IdentityApiService identity = new IdentityApiService(api);
            // The bind result is only logged; nothing here depends on it.
            Log.i(TAG, "bind device to real user: " + identity.bindDeviceSync(user.getId()));
        } catch (Exception e) {
            Log.w(TAG, "bind device failed (ignored)", e);
        }
    }

    /** 云端合并：云端优先，仅补齐本地缺失收藏。 */
    private void pullFavoritesFromCloud() throws Exception {
        // Without a sync bearer, both the favorites pull and the local-only push are skipped.
        String auth = SyncIdentity.bearer(context);
        if (auth == null) return;

        DbHelper db = DbHelper.getInstance(context);
        FavoriteDao favoriteDao = new FavoriteDao(db);
        Set<String> cloudIds = new HashSet<>();
        int inserted = 0;
        int page = 1;

        while (true) {
            // A synchronous call. An IOException here is not caught, so it leaves this method and
            // aborts the whole sync run.
            Response<ApiResponse<SyncModels.FavoriteListData>> response =
                    api.getFavorites(auth, page, PAGE_SIZE).execute();
            // A failed page stops paging, and execution goes on to the push step with only the
            // cloud ids collected so far.
            if (!response.isSuccessful() || response.body() == null
                    || response.body().getCode() != 200) {
                Log.w(TAG, "pull favorites failed at page " + page);
                break;
            }
            SyncModels.FavoriteListData data = response.body().getData();
            if (data == null || data.list == null || data.list.isEmpty()) break;

            for (SyncModels.FavoriteItem item : data.list) {
                // Every cloud id is recorded, including ids already stored locally, so the push
                // step does not upload them again.
                cloudIds.add(item.videoId);
                // 仅补充缺失：本地没有的才写入
                if (!favoriteDao.isFavorite(item.videoId)) {
                    favoriteDao.markAsFavorite(item.videoId);
                    inserted++;
                }
            }
            // For example, 120 cloud favorites come back as pages of 50, 50 and 20, and the third
            // page ends the loop. Exactly 100 needs one more request, which returns an empty list.
            if (data.list.size() < PAGE_SIZE) break;
            page++;
        }
        Log.i(TAG, "pull favorites done: " + inserted + " items");

        // 反向去重补偿：本地有、云端没有 → 入队上传
        pushLocalOnlyFavorites(favoriteDao, cloudIds);
    }

    private void pushLocalOnlyFavorites(FavoriteDao favoriteDao, Set<String> cloudIds) {
        List<VideoItem> locals = favoriteDao.getAllFavorites();
        if (locals == null || locals.isEmpty()) return;

        OutboxSyncManager outbox = outbox();
        int queued = 0;
        for (VideoItem item : locals) {
            // Entries without a usable id cannot be queued and are skipped.
            if (item == null || item.getId() == null || item.getId().isEmpty()) continue;
            if (cloudIds.contains(item.getId())) continue;

            // This only queues the favorite; the upload happens when flushQueue runs later in the
            // same sync.
            outbox.enqueueFavoriteAdd(item.getId());
            queued++;
        }
        if (queued > 0) {
            Log.i(TAG, "queued " + queued + " local-only favorites for upload");
        }
    }

    /**
     * 云端优先合并：逐页处理；本地缺失则写入，
     * 本地已有则仅当云端播放进度严格更大时覆盖，否则保留本地。
     */
    private void pullHistoryFromCloud() {
        String auth = SyncIdentity.bearer(context);
        if (auth == null) return;

        DbHelper db = DbHelper.getInstance(context);
        PlayHistoryDao historyDao = new PlayHistoryDao(db);
        PlayHistoryRepository historyRepository = new PlayHistoryRepository(historyDao, null);

        // 按 videoId 建立本地记录索引，避免逐条查询
        Map<String, PlayRecord> localByVideoId = new HashMap<>();
        // The index is built once before paging, so each cloud item is compared with the local row
        // as it was before this pull. Duplicate ids keep the last record read.
        List<PlayRecord> allLocal = historyDao.getAllRecords();
        if (allLocal != null) {
            for (PlayRecord record : allLocal) {
                if (record != null && record.getId() != null && !record.getId().isEmpty()) {
                    localByVideoId.put(record.getId(), record);
                }
            }
        }

        // Filled from every page with a valid id; a later page overwrites an earlier one for the
        // same id. The push step uses it to decide what to upload.
        Map<String, Float> cloudProgressByVideoId = new HashMap<>();
        int inserted = 0;
        int merged = 0;
        int page = 1;
        // Becomes true only when paging ends on an empty or short page; a failed request leaves it
        // false.
        boolean pullSucceeded = false;

        while (true) {
            Response<ApiResponse<SyncModels.HistoryListData>> response;
            try {
                response = api.getHistory(auth, page, PAGE_SIZE).execute();
            } catch (Exception e) {
                Log.w(TAG, "pull history failed at page " + page, e);
                break;
            }
            if (!response.isSuccessful() || response.body() == null
                    || response.body().getCode() != 200) {
                Log.w(TAG, "pull history failed at page " + page);
                break;
            }
            SyncModels.HistoryListData data = response.body().getData();
            if (data == null || data.list == null || data.list.isEmpty()) {
                pullSucceeded = true;
                break;
            }

            for (SyncModels.HistoryItem item : data.list) {
                if (item == null || item.videoId == null || item.videoId.isEmpty()) continue;

                // Recorded before the video-detail check, so an item that cannot be stored locally
                // still stops its record from being uploaded.
                cloudProgressByVideoId.put(item.videoId, item.progress);
                if (item.video == null) {
                    Log.w(TAG, "skip history without video detail: " + item.videoId);
                    continue;
                }

                PlayRecord local = localByVideoId.get(item.videoId);
                // A new record gets a local play time of 0, so its last play time is simply the
                // cloud time.
                if (local == null) {
                    // 本地没有 → 直接采用云端
                    historyRepository.applyFromCloud(toPlayRecord(item, /* preserveLocal= */ null));
                    inserted++;
                } else if (cloudProgressWins(local, item)) {
                    // 云端进度严格更大 → 覆盖为云端视图
                    historyRepository.applyFromCloud(toPlayRecord(item, local));
                    merged++;
                }
                // 否则本地进度更大/持平 → 保留本地，后续 push 阶段上报
            }
            // Same short-page rule as for favorites; reaching it means the cloud snapshot is
            // complete.
            if (data.list.size() < PAGE_SIZE) {
                pullSucceeded = true;
                break;
            }
            page++;
        }
        Log.i(TAG, "pull history done: " + inserted + " inserted, " + merged + " merged by cloud progress");

        // With a partial snapshot, records on unfetched pages would look local-only and be
        // uploaded, so the push is skipped.
        if (!pullSucceeded) {
            Log.w(TAG, "skip history push: cloud snapshot incomplete");
            return;
        }

        // 反向去重补偿：本地独有或进度更大的记录 → 上传
        pushLocalOnlyHistory(historyDao, cloudProgressByVideoId);
    }

    /**
     * 反向去重补偿：
     * <ul>
     *   <li>云端没有该 videoId → 本地独有，上传。</li>
     *   <li>云端已有但本地进度更大（超出容差）→ 上传。</li>
     *   <li>云端已有且本地进度相同或更小 → 跳过。</li>
     * </ul>
     */
    private void pushLocalOnlyHistory(PlayHistoryDao historyDao, Map<String, Float> cloudProgressByVideoId) {
        List<PlayRecord> locals = historyDao.getAllRecords();
        if (locals == null || locals.isEmpty()) return;

        OutboxSyncManager outbox = outbox();
        int queued = 0;
        for (PlayRecord record : locals) {
            if (record == null || record.getId() == null || record.getId().isEmpty()) continue;

            // Progress here uses whole seconds. For example, 90500 ms total and 45900 ms played
            // give 90 s, 45 s and 0.5, whereas cloudProgressWins works in milliseconds and gets
            // about 0.507.
            int duration = (int) (record.getTotalDuration() / 1000);
            int playedSeconds = (int) (record.getLastPosition() / 1000);
            // A duration of zero, or under one second, gives progress 0, which uploads only when
            // the cloud has no record for the video.
            float localProgress = duration > 0 ? playedSeconds / (float) duration : 0f;

            Float cloudProgress = cloudProgressByVideoId.get(record.getId());
            // Upload only if the cloud lacks the video or the local progress is ahead by more than
            // the epsilon. For example, local 0.5 against cloud 0.4999 is skipped.
            if (cloudProgress != null && localProgress <= cloudProgress + PROGRESS_EPSILON) {
                continue;
            }

            // The values sent are the truncated seconds and the progress computed from them, not
            // the raw milliseconds.
            outbox.enqueueHistoryReport(record.getId(), localProgress, playedSeconds, duration);
            queued++;
        }
        if (queued > 0) {
            Log.i(TAG, "queued " + queued + " history records for upload (absent or ahead of cloud)");
        }
    }

    /**
     * 判定云端“播放进度”是否严格大于本地，仅此时覆盖。
     * {@code totalDuration <= 0} 时无法算进度，按云端采用处理。
     */
    private boolean cloudProgressWins(PlayRecord local, SyncModels.HistoryItem cloud) {
        long localTotal = local.getTotalDuration();
        // A local record without a duration always loses to the cloud, even when the cloud
        // progress is 0.
        if (localTotal <= 0) return true;
        float localProgress = (float) local.getLastPosition() / localTotal;
        // Strictly greater: equal progress keeps the local record.
        return cloud.progress > localProgress;
    }

    /**
     * 云端历史记录转本地 PlayRecord；最后播放时间取云端记录时间与本地记录中较晚者。
     */
    private PlayRecord toPlayRecord(SyncModels.HistoryItem item, PlayRecord preserveLocal) {
        PlayRecord record = new PlayRecord();
        record.setId(item.videoId);
        record.setVideoItem(item.video);
        // Cloud values are in seconds and are converted to the milliseconds that PlayRecord
        // stores.
        record.setLastPosition(item.playedSeconds * 1000L);
        record.setTotalDuration(item.duration * 1000L);
        // For example, cloud progress 0.95 marks the record completed and 0.949 does not.
        record.setCompleted(item.progress >= COMPLETED_PROGRESS);
        long cloudLastPlayTime = parseCreatedAt(item.createdAt);
        long localLastPlayTime = preserveLocal != null ? preserveLocal.getLastPlayTime() : 0L;
        // Taking the maximum means a cloud overwrite never moves the local last-play time
        // backwards.
        record.setLastPlayTime(Math.max(cloudLastPlayTime, localLastPlayTime));
        return record;
    }

    private long parseCreatedAt(String createdAt) {
        if (createdAt == null || createdAt.trim().isEmpty()) {
            // A missing timestamp counts as played now.
            return System.currentTimeMillis();
        }
        String trimmed = createdAt.trim();
        for (String pattern : TIME_PATTERNS) {
            try {
                // A new formatter is created for each attempt, so this method shares no
                // SimpleDateFormat instance across calls.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                // UTC matters only for the pattern with the literal 'Z'; the XXX patterns read the
                // offset from the string itself.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = format.parse(trimmed);
                if (date != null) {
                    return date.getTime();
                }
            } catch (Exception ignored) {
            }
        }
        // If no pattern matches, the current time is used, the same as for a missing value.
        return System.currentTimeMillis();
    }

}
