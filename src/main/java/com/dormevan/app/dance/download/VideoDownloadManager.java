/*
 * Downloads videos for offline use on a two-thread pool, with each download's status, progress and
 * byte count kept in a DownloadDao record and the bytes written to a per-id .mp4 file.
 * startDownload and resumeDownload pick a URL and call submit, which stores a fresh cancel flag in
 * running and runs transfer on the executor. pauseDownload and deleteDownload set that flag, so
 * the transfer loop stops after its current read. transfer continues from the file's current
 * length with a Range request, and on success records the local path and queues an outbox add;
 * deleteDownload queues the matching remove.
 */
package com.dormevan.app.dance.download;

import android.content.Context;
import android.util.Log;

import com.dormevan.app.dance.App;
import com.dormevan.app.dance.db.DbHelper;
import com.dormevan.app.dance.db.DownloadDao;
import com.dormevan.app.dance.model.DownloadRecord;
import com.dormevan.app.dance.model.VideoItem;
import com.dormevan.app.dance.sync.OutboxSyncManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 离线下载引擎：记录持久化在 {@link DownloadDao}（表 downloads），文件写到应用外部目录
 * {@code downloads/<videoId>.mp4}。暂停后继续时按已下载字节用 Range 续传。
 * 下载完成与删除都登记到 {@link OutboxSyncManager}，同步云端下载清单。
 */
public class VideoDownloadManager {

    private static final String TAG = "VideoDownloadManager";
    /**
     * Progress is written to the database once per 262,144 new bytes rather than once per 16 KiB
     * buffer, so a 10,485,760-byte file gives about 40 progress writes.
     */
    private static final int PROGRESS_STEP_BYTES = 256 * 1024;

    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile VideoDownloadManager instance;

    private final Context context;
    private final DownloadDao dao;
    private final OkHttpClient httpClient;
    /**
     * At most two transfers run at once. Later submissions wait in the pool's unbounded queue, and
     * their records stay WAITING until transfer writes DOWNLOADING.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /** 正在传输的任务：videoId → 取消标志（暂停或删除时置位）。 */
    private final Map<String, AtomicBoolean> running = new ConcurrentHashMap<>();

    /**
     * Built lazily from App.getAppContext() on first call, so every caller shares one executor,
     * DAO and running map.
     */
    public static VideoDownloadManager getInstance() {
        if (instance == null) {
            synchronized (VideoDownloadManager.class) {
                if (instance == null) {
                    instance = new VideoDownloadManager(App.getAppContext());
                }
            }
        }
        return instance;
    }

    private VideoDownloadManager(Context ctx) {
        this.context = ctx.getApplicationContext();
        this.dao = new DownloadDao(DbHelper.getInstance(context));
        // readTimeout bounds each wait for data, not the whole download, so a stalled stream ends
        // in an IOException and a FAILED status.
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // 上个进程里未跑完的任务不会自己继续：转为暂停，由用户点继续。
        dao.updateStatusBulk(DownloadRecord.STATUS_DOWNLOADING, DownloadRecord.STATUS_PAUSED);
        // Queued work does not survive the process either, so WAITING records are also turned into
        // PAUSED.
        dao.updateStatusBulk(DownloadRecord.STATUS_WAITING, DownloadRecord.STATUS_PAUSED);
    }

    public List<DownloadRecord> getAllDownloads() {
        return dao.getAllDownloads();
    }

    public DownloadRecord getDownload(String id) {
        return dao.getDownloadById(id);
    }

    /** 按画质档 [tier] 开始下载；该档不在可选列表时退回视频主地址。 */
    public void startDownload(VideoItem video, String tier) {
        // Null videos or ids are dropped without logging; a missing URL is logged and also creates
        // no record.
        if (video == null || video.getId() == null) return;
        String url = urlFor(video, tier);
        if (url == null || url.isEmpty()) {
            Log.w(TAG, "startDownload: no url for " + video.getId() + " tier=" + tier);
            return;
        }
        // Any transfer still running for this id is flagged to stop before its file is removed and
        // a fresh record is written.
        cancelRunning(video.getId());
        File file = fileFor(video.getId());
        // With the old file gone, transfer sees length 0 and sends no Range header. A leftover
        // partial file, possibly from another tier, is never appended to.
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "startDownload: could not remove old file " + file);
        }
        DownloadRecord record = new DownloadRecord();
        record.setId(video.getId());
        record.setVideoItem(video);
        record.setQualityTier(tier);
        record.setStatus(DownloadRecord.STATUS_WAITING);
        record.setProgress(0);
        record.setDownloadedSize(0);
        record.setCreatedAt(System.currentTimeMillis());
        // The record exists as WAITING with zero progress before submit, so transfer's id-based
        // updates have a row to change.
        dao.addDownload(record);
        submit(video.getId(), url);
    }

    public void pauseDownload(String id) {
        DownloadRecord record = dao.getDownloadById(id);
        // Unknown or finished ids are ignored. Once transfer notices the flag, it also writes
        // PAUSED together with the byte count it reached.
        if (record == null || record.isCompleted()) return;
        cancelRunning(id);
        dao.updateStatus(id, DownloadRecord.STATUS_PAUSED);
    }

    public void resumeDownload(String id) {
        DownloadRecord record = dao.getDownloadById(id);
        // The running check stops a second concurrent transfer for the same id and its file.
        if (record == null || record.isCompleted() || running.containsKey(id)) return;
        // The URL is derived again from the stored video and tier, so it follows the current tier
        // options rather than a saved URL.
        String url = urlFor(record.getVideoItem(), record.getQualityTier());
        if (url == null || url.isEmpty()) {
            // No usable URL means the download cannot continue, so it becomes FAILED rather than
            // staying paused.
            dao.updateStatus(id, DownloadRecord.STATUS_FAILED);
            return;
        }
        dao.updateStatus(id, DownloadRecord.STATUS_WAITING);
        submit(id, url);
    }

    public void deleteDownload(String id) {
        if (id == null) return;
        cancelRunning(id);
        DownloadRecord record = dao.getDownloadById(id);
        // localPath is only written on completion, so unfinished downloads fall back to the
        // default path from fileFor.
        File file = record != null && record.getLocalPath() != null
                ? new File(record.getLocalPath()) : fileFor(id);
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "deleteDownload: could not remove " + file);
        }
        dao.deleteDownload(id);
        // The outbox remove is queued even when no record existed for the id.
        OutboxSyncManager outbox = OutboxSyncManager.getInstance(context);
        outbox.enqueueDownloadRemove(id);
        outbox.scheduleFlush();
    }

    /**
     * Returns the URL of the first option whose tier equals the given tier; with no match, it
     * returns the video's main URL, which may itself be null or empty.
     */
    private String urlFor(VideoItem video, String tier) {
        if (video == null) return null;
        for (DownloadTierOption option : DownloadQualityPicker.optionsFor(video)) {
            if (option.getTier().equals(tier)) return option.getUrl();
        }
        return video.getVideoUrl();
    }

    /**
     * Uses the app's external files directory, or internal storage when getExternalFilesDir
     * returns null. For id "abc" the path is downloads/abc.mp4. The path is returned even if
     * mkdirs fails; writing to it then throws an IOException, which transfer records as FAILED.
     */
    private File fileFor(String id) {
        File dir = context.getExternalFilesDir("downloads");
        if (dir == null) dir = new File(context.getFilesDir(), "downloads");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "could not create " + dir);
        }
        return new File(dir, id + ".mp4");
    }

    /**
     * The entry is removed before the flag is set, so resumeDownload can submit again straight
     * away while the old thread finishes its current read.
     */
    private void cancelRunning(String id) {
        AtomicBoolean cancel = running.remove(id);
        if (cancel != null) cancel.set(true);
    }

    /**
     * Each submission gets its own flag, so cancelling one run never affects a later run for the
     * same id.
     */
    private void submit(String id, String url) {
        AtomicBoolean cancel = new AtomicBoolean(false);
        running.put(id, cancel);
        executor.execute(() -> {
            try {
                transfer(id, url, cancel);
            } finally {
                // The two-argument remove deletes the entry only if it still holds this run's
                // flag. A run that ends after a newer submit therefore leaves the newer flag in
                // place.
                running.remove(id, cancel);
            }
        });
    }

    private void transfer(String id, String url, AtomicBoolean cancel) {
        // Cancelled while still queued: returns without touching the record or the file.
        if (cancel.get()) return;
        File file = fileFor(id);
        // The existing file length is the resume offset; 0 means a fresh download.
        long already = file.exists() ? file.length() : 0L;
        Request.Builder request = new Request.Builder().url(url);
        // For example, 1,000,000 bytes on disk gives "bytes=1000000-".
        if (already > 0) request.header("Range", "bytes=" + already + "-");
        // Total size is still unknown here, so progress shows 0 while the byte count already
        // includes what is on disk.
        dao.updateProgress(id, progressOf(already, 0), already, DownloadRecord.STATUS_DOWNLOADING);
        try (Response response = httpClient.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            // Any non-2xx code or a missing body marks the download FAILED and leaves the partial
            // file on disk.
            if (!response.isSuccessful() || body == null) {
                Log.w(TAG, "transfer " + id + ": HTTP " + response.code());
                dao.updateStatus(id, DownloadRecord.STATUS_FAILED);
                return;
            }
            // 服务端不支持 Range（200 而非 206）时从头写。
            boolean append = already > 0 && response.code() == 206;
            // The byte count starts at the resume offset only when appending; otherwise the file
            // is truncated and counting starts at 0.
            long done = append ? already : 0L;
            // For a 206 reply, contentLength is the remaining bytes: 4,000,000 on disk plus
            // 6,000,000 remaining gives a total of 10,000,000. If the length is unknown (-1), the
            // total is 0 and progress stays 0 until completion.
            long total = body.contentLength() > 0 ? done + body.contentLength() : 0L;
            long lastReported = done;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The flag is checked after each read and before writing, so the bytes from
                    // that read are dropped and the file length stays equal to done.
                    if (cancel.get()) {
                        // 暂停：保留已写字节，状态由 pauseDownload 写入；删除时记录已不在。
                        out.flush();
                        dao.updateProgress(id, progressOf(done, total), done, DownloadRecord.STATUS_PAUSED);
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (done - lastReported >= PROGRESS_STEP_BYTES) {
                        lastReported = done;
                        dao.updateProgress(id, progressOf(done, total), done, DownloadRecord.STATUS_DOWNLOADING);
                    }
                }
            }
            // If the flag was set during the final read, the run ends without marking completion
            // or notifying the outbox.
            if (cancel.get()) return;
            // The path is stored before the COMPLETED status, so a completed record already
            // carries its path.
            dao.updateLocalPath(id, file.getAbsolutePath());
            // Completion forces progress to 100, whatever the total was.
            dao.updateProgress(id, 100, done, DownloadRecord.STATUS_COMPLETED);
            OutboxSyncManager outbox = OutboxSyncManager.getInstance(context);
            outbox.enqueueDownloadAdd(id);
            outbox.scheduleFlush();
            Log.i(TAG, "download completed: " + id + " (" + done + " bytes)");
        } catch (IOException e) {
            Log.w(TAG, "transfer " + id + " failed", e);
            // Errors after a pause or delete leave the status that pauseDownload or deleteDownload
            // set.
            if (!cancel.get()) dao.updateStatus(id, DownloadRecord.STATUS_FAILED);
        }
    }

    /**
     * Capped at 99, so only the completion step shows 100. For example, 5,000,000 of 10,000,000
     * gives 50, and an unknown total of 0 gives 0.
     */
    private static int progressOf(long done, long total) {
        if (total <= 0) return 0;
        return (int) Math.min(99, done * 100 / total);
    }
}
