package com.dormevan.app.dance.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dormevan.app.dance.identity.DataOwner;
import com.dormevan.app.dance.model.DownloadRecord;
import com.dormevan.app.dance.model.VideoItem;
import com.dormevan.app.dance.network.json.AppGson;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

/**
 * SQLite data access object for DownloadRecord entities.
 * <p>
 * Provides CRUD operations for managing download records in the local database.
 * <p>
 * <b>Multi-user isolation:</b> every row is tagged with an {@code owner} string.
 * Queries and mutations are scoped to the current session's owner (except
 * {@link #updateStatusBulk(int, int)}). {@link #reassignOwner(String, String)}
 * moves one owner's records under another owner.
 */
public class DownloadDao {

    private static final String TAG = "DownloadDao";

    private final DbHelper dbHelper;
    private final Gson gson;

    public DownloadDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.gson = AppGson.get();
    }

    /** The owner key for the currently-active session. */
    private String currentOwner() {
        // Resolved on every call rather than cached, so each operation uses whichever session
        // owner is active at that moment.
        return DataOwner.forWrite(dbHelper.getContext());
    }

    // ---------------------------------------------------------------
    // Public API — owner-scoped. The overloads below forward to the
    // current session's owner.
    // ---------------------------------------------------------------
    public List<DownloadRecord> getAllDownloads() { return getAllDownloads(currentOwner()); }
    public void addDownload(DownloadRecord record) { addDownload(currentOwner(), record); }

    // ---------------------------------------------------------------
    // Read operations
    // ---------------------------------------------------------------

    /**
     * Get all download records in the database owned by {@code owner}.
     * Ordered by created_at descending (newest first).
     *
     * @param owner the owning key
     * @return list of download records, never null (empty if no data)
     */
    public List<DownloadRecord> getAllDownloads(String owner) {
        List<DownloadRecord> records = new ArrayList<>();
        // A null owner yields an empty list without opening the database.
        if (owner == null) return records;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    "downloads",
                    null,
                    "owner = ?",
                    new String[]{owner},
                    null,
                    null,
                    "created_at DESC"
            );
            // moveToFirst is false on an empty result, so no rows leaves the list empty rather
            // than failing.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DownloadRecord record = cursorToRecord(cursor);
                    // cursorToRecord returns null for a row it cannot read. Such rows are dropped
                    // and the remaining rows are still returned.
                    if (record != null) {
                        records.add(record);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Failures are logged and swallowed. The caller gets whatever was collected before the
            // error, which cannot be told apart from having no data.
            Log.e(TAG, "getAllDownloads failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Get a download record by its ID (for the current owner).
     *
     * @param id the download record ID
     * @return the matching DownloadRecord, or null if not found
     */
    public DownloadRecord getDownloadById(String id) {
        if (id == null) return null;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    "downloads",
                    null,
                    "owner = ? AND id = ?",
                    new String[]{currentOwner(), id},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                // The filter includes the owner, so a record with the same id under another owner
                // is never returned. Only the first matching row is read.
                return cursorToRecord(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "getDownloadById failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Check if a video (for the current owner) has already been downloaded successfully.
     *
     * @param id the video ID
     * @return true if a completed download exists
     */
    public boolean isDownloaded(String id) {
        if (id == null) return false;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    "downloads",
                    new String[]{"id"},
                    "owner = ? AND id = ? AND status = ?",
                    new String[]{currentOwner(), id, String.valueOf(3)},
                    null,
                    null,
                    null
            );
            // Only existence matters, so the row count is enough and only the id column is
            // fetched.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            Log.e(TAG, "isDownloaded failed", e);
            // A query failure reads as not downloaded.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Get all active downloads (status 0 or 1) belonging to the current owner.
     *
     * @return list of active download records, never null
     */
    public List<DownloadRecord> getActiveDownloads() {
        List<DownloadRecord> records = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    "downloads",
                    null,
                    "owner = ? AND status IN (?, ?)",
                    new String[]{
                            currentOwner(),
                            String.valueOf(0),
                            String.valueOf(1)
                    },
                    null,
                    null,
                    "created_at DESC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DownloadRecord record = cursorToRecord(cursor);
                    if (record != null) {
                        records.add(record);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "getActiveDownloads failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    // ---------------------------------------------------------------
    // Write operations
    // ---------------------------------------------------------------

    /**
     * Insert a new download record tagged with {@code owner}.
     * Uses REPLACE conflict resolution so re-adding the same video updates it.
     *
     * @param owner the owning key
     * @param record the DownloadRecord to insert
     */
    public void addDownload(String owner, DownloadRecord record) {
        // Both guards run before the database is opened, so a rejected record causes no write at
        // all.
        if (record == null || record.getId() == null) {
            Log.w(TAG, "addDownload: record or record.id is null, skipping.");
            return;
        }
        if (owner == null) {
            Log.w(TAG, "addDownload: owner is null, skipping.");
            return;
        }

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("owner", owner);
            values.put("id", record.getId());
            // The video item is kept as JSON and rebuilt by cursorToRecord with the same
            // converter, so both sides must agree on its shape.
            values.put("video_json", gson.toJson(record.getVideoItem()));
            values.put("local_path", record.getLocalPath());
            values.put("status", record.getStatus());
            values.put("progress", record.getProgress());
            values.put("file_size", record.getFileSize());
            values.put("downloaded_size", record.getDownloadedSize());
            // A null tier is stored as an empty string, matching the empty-string default
            // cursorToRecord uses when the column is absent.
            values.put("quality_tier", record.getQualityTier() != null ? record.getQualityTier() : "");
            // The timestamp comes from the record, not the clock, so re-adding keeps whatever
            // value the caller set. The newest-first ordering depends on it.
            values.put("created_at", record.getCreatedAt());

            // Under CONFLICT_REPLACE, a row that conflicts is deleted and this one is inserted, so
            // every column takes the new values. The returned row id is not checked; the log below
            // runs whenever no exception is thrown.
            db.insertWithOnConflict(
                    "downloads",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
            );
            Log.d(TAG, "addDownload: saved record id=" + record.getId());
        } catch (Exception e) {
            Log.e(TAG, "addDownload failed", e);
        }
    }

    /**
     * Delete a download record by its ID (for the current owner).
     *
     * @param id the download record ID to delete
     */
    public void deleteDownload(String id) {
        if (id == null) return;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Scoped to the current owner, so the same id under another owner survives. Zero
            // deleted rows is only logged.
            int deleted = db.delete(
                    "downloads",
                    "owner = ? AND id = ?",
                    new String[]{currentOwner(), id}
            );
            Log.d(TAG, "deleteDownload: deleted " + deleted + " row(s) for id=" + id);
        } catch (Exception e) {
            Log.e(TAG, "deleteDownload failed", e);
        }
    }

    /**
     * Update the progress/status of a downloading record (for the current owner).
     *
     * @param id     the download record ID
     * @param progress the new progress
     * @param downloadedSize bytes downloaded so far
     * @param status the new status code
     */
    public void updateProgress(String id, int progress, long downloadedSize, int status) {
        if (id == null) return;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Progress, size and status go in one UPDATE, so a reader never sees them out of step
            // with each other.
            values.put("progress", progress);
            values.put("downloaded_size", downloadedSize);
            values.put("status", status);

            // An unknown id, or one owned by someone else, updates 0 rows and is reported only in
            // the log.
            int updated = db.update(
                    "downloads",
                    values,
                    "owner = ? AND id = ?",
                    new String[]{currentOwner(), id}
            );
            Log.d(TAG, "updateProgress: updated " + updated + " row(s) for id=" + id);
        } catch (Exception e) {
            Log.e(TAG, "updateProgress failed", e);
        }
    }

    /**
     * Update the status of a download record (for the current owner).
     *
     * @param id     the download record ID
     * @param status the new status code
     */
    public void updateStatus(String id, int status) {
        if (id == null) return;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status", status);

            int updated = db.update(
                    "downloads",
                    values,
                    "owner = ? AND id = ?",
                    new String[]{currentOwner(), id}
            );
            Log.d(TAG, "updateStatus: updated " + updated + " row(s) for id=" + id + " status=" + status);
        } catch (Exception e) {
            Log.e(TAG, "updateStatus failed", e);
        }
    }

    /**
     * Update the local path of a download record (for the current owner).
     *
     * @param id         the download record ID
     * @param localPath  the new local file path
     */
    public void updateLocalPath(String id, String localPath) {
        if (id == null) return;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // A null path is written as SQL NULL rather than skipped.
            values.put("local_path", localPath);

            int updated = db.update(
                    "downloads",
                    values,
                    "owner = ? AND id = ?",
                    new String[]{currentOwner(), id}
            );
            Log.d(TAG, "updateLocalPath: updated " + updated + " row(s) for id=" + id);
        } catch (Exception e) {
            Log.e(TAG, "updateLocalPath failed", e);
        }
    }

    /**
     * Get the total count of download records for the current owner.
     *
     * @return the number of records for the owner
     */
    public int getDownloadCount() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // COUNT(*) always yields exactly one row, so the 0 fallback below is reached only on
            // failure.
            cursor = db.rawQuery("SELECT COUNT(*) FROM downloads WHERE owner = ?",
                    new String[]{currentOwner()});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getDownloadCount failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Get completed download records (status 3) of the current owner.
     *
     * @return list of matching records, never null
     */
    public List<DownloadRecord> getCompletedDownloads() {
        List<DownloadRecord> records = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    "downloads",
                    null,
                    "owner = ? AND status = ?",
                    new String[]{currentOwner(), String.valueOf(3)},
                    null,
                    null,
                    "created_at DESC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DownloadRecord record = cursorToRecord(cursor);
                    if (record != null) {
                        records.add(record);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "getCompletedDownloads failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Re-tag all download records owned by {@code fromOwner} so they belong to
     * {@code toOwner} instead.
     */
    public int reassignOwner(String fromOwner, String toOwner) {
        // A null side or identical owners is a no-op returning 0, and no transaction is opened.
        if (fromOwner == null || toOwner == null || fromOwner.equals(toOwner)) return 0;

        // Opened outside the try, so a failure here propagates to the caller instead of returning
        // 0.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int moved = 0;
        // Update and delete share one transaction. Without setTransactionSuccessful, the
        // endTransaction in finally rolls both back together.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("owner", toOwner);
            // If a moved row collides with a uniqueness constraint on a row toOwner already has,
            // REPLACE deletes the existing toOwner row and keeps the moved one.
            moved = db.updateWithOnConflict(
                    "downloads",
                    values,
                    "owner = ?",
                    new String[]{fromOwner},
                    SQLiteDatabase.CONFLICT_REPLACE
            );
            // Clears anything still tagged with fromOwner, so no rows remain under it once the
            // transaction commits.
            db.delete("downloads", "owner = ?", new String[]{fromOwner});
            db.setTransactionSuccessful();
            Log.i(TAG, "reassignOwner: moved " + moved + " download(s)");
        } catch (Exception e) {
            Log.e(TAG, "reassignOwner failed", e);
            // Returns 0 even if the update had counted rows, because those changes are rolled
            // back.
            return 0;
        } finally {
            db.endTransaction();
        }
        // Reports the update count only; rows removed by the delete are not included.
        return moved;
    }

    // ---------------------------------------------------------------
    // Bulk status operations (cross-owner)
    // ---------------------------------------------------------------

    /**
     * Update the status of all records that currently have the given status
     * (regardless of owner).
     *
     * @param fromStatus the original status to match
     * @param toStatus   the new status to set
     * @return the number of rows updated
     */
    public int updateStatusBulk(int fromStatus, int toStatus) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status", toStatus);
            // There is no owner filter: every owner's rows with fromStatus change, unlike all
            // other writes in this class.
            int updated = db.update(
                    "downloads",
                    values,
                    "status = ?",
                    new String[]{String.valueOf(fromStatus)}
            );
            Log.d(TAG, "updateStatusBulk: " + updated + " row(s) " + fromStatus + " -> " + toStatus);
            return updated;
        } catch (Exception e) {
            Log.e(TAG, "updateStatusBulk failed", e);
            return 0;
        }
    }

    // ---------------------------------------------------------------
    // Internal helpers
    // ---------------------------------------------------------------

    /**
     * Convert a database cursor row into a DownloadRecord.
     */
    private DownloadRecord cursorToRecord(Cursor cursor) {
        try {
            // getColumnIndex gives -1 for an absent column. Only quality_tier is guarded, so any
            // other absent column makes its getter throw, and the row maps to null.
            int idxId = cursor.getColumnIndex("id");
            int idxVideoJson = cursor.getColumnIndex("video_json");
            int idxLocalPath = cursor.getColumnIndex("local_path");
            int idxStatus = cursor.getColumnIndex("status");
            int idxProgress = cursor.getColumnIndex("progress");
            int idxFileSize = cursor.getColumnIndex("file_size");
            int idxDownloadedSize = cursor.getColumnIndex("downloaded_size");
            int idxCreatedAt = cursor.getColumnIndex("created_at");
            int idxQualityTier = cursor.getColumnIndex("quality_tier");

            String id = cursor.getString(idxId);
            String videoJson = cursor.getString(idxVideoJson);
            String localPath = cursor.getString(idxLocalPath);
            // A SQL NULL in the numeric columns reads back as 0.
            int status = cursor.getInt(idxStatus);
            int progress = cursor.getInt(idxProgress);
            long fileSize = cursor.getLong(idxFileSize);
            long downloadedSize = cursor.getLong(idxDownloadedSize);
            long createdAt = cursor.getLong(idxCreatedAt);
            String qualityTier = (idxQualityTier >= 0) ? cursor.getString(idxQualityTier) : "";

            // Unparseable JSON throws into the catch below, dropping just this row; the loops in
            // callers carry on with the next.
            VideoItem videoItem = gson.fromJson(videoJson, VideoItem.class);

            DownloadRecord record = new DownloadRecord();
            record.setId(id);
            record.setVideoItem(videoItem);
            record.setLocalPath(localPath);
            record.setStatus(status);
            record.setProgress(progress);
            record.setFileSize(fileSize);
            record.setDownloadedSize(downloadedSize);
            record.setQualityTier(qualityTier);
            record.setCreatedAt(createdAt);
            return record;
        } catch (Exception e) {
            Log.e(TAG, "cursorToRecord failed", e);
            return null;
        }
    }
}
