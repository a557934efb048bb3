/*
 * Stores per-owner play history in the SQLite table play_history, writing the VideoItem as JSON
 * through the shared Gson and turning rows back into PlayRecord objects in cursorToRecord.
 * Overloads without an owner resolve one through DataOwner.forWrite on every call, while the
 * owner-taking overloads let callers target a given owner. Every list query goes through the same
 * cursor loop and drops rows that fail conversion. Day queries reduce to a half-open millisecond
 * window handed to getRecordsByTimeRange. Most database failures are caught and logged, and the
 * method then returns an empty list, null or 0.
 */
package com.dormevan.app.dance.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dormevan.app.dance.identity.DataOwner;
import com.dormevan.app.dance.model.PlayRecord;
import com.dormevan.app.dance.model.VideoItem;
import com.dormevan.app.dance.network.json.AppGson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;

/**
 * 播放历史数据访问对象（SQLite 实现）。
 *
 * 说明：
 * - videoItem 以 JSON 字符串方式存储，读取时反序列化为 VideoItem。
 *
 * <p>所有读写按 owner 隔离：owner = DataOwner.forWrite 返回的当前数据归属者。</p>
 */
public class PlayHistoryDao {

    private static final String TAG = "PlayHistoryDao";

    private final DbHelper dbHelper;
    /**
     * The same Gson instance both writes and reads video_json, so stored JSON always matches the
     * reader's field mapping.
     */
    private final Gson gson;

    public PlayHistoryDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
        gson = AppGson.get();
    }

    /**
     * Resolved on each call, so a change of data owner between calls is picked up without
     * rebuilding the DAO.
     */
    private String currentOwner() {
        return DataOwner.forWrite(dbHelper.getContext());
    }

    /**
     * 新增或更新一条播放记录。
     * insertWithOnConflict + CONFLICT_REPLACE 等价于 UPSERT。
     *
     * @param record 为空或 record.getId() 为空时跳过
     */
    public void addOrUpdateRecord(PlayRecord record) {
        addOrUpdateRecord(currentOwner(), record);
    }

    /**
     * 以指定 owner 写入记录。
     */
    public void addOrUpdateRecord(String owner, PlayRecord record) {
        // The id is what the delete and cleanup queries match on, so a record without one is never
        // written.
        if (record == null || record.getId() == null) {
            Log.w(TAG, "addOrUpdateRecord: record or record.id is null, skipping.");
            return;
        }
        if (owner == null) {
            Log.w(TAG, "addOrUpdateRecord: owner is null, skipping.");
            return;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("owner", owner);
            values.put("id", record.getId());
            // Gson serializes a null VideoItem as the text "null", which reads back as a null
            // VideoItem.
            values.put("video_json", gson.toJson(record.getVideoItem()));
            values.put("last_position", record.getLastPosition());
            values.put("total_duration", record.getTotalDuration());
            // Stored as 1 or 0; cursorToRecord treats only the value 1 as completed.
            values.put("is_completed", record.isCompleted() ? 1 : 0);
            values.put("last_play_time", record.getLastPlayTime());
            // With CONFLICT_REPLACE, a row that clashes on a uniqueness constraint is deleted and
            // the new one inserted, so every column is rewritten rather than merged.
            db.insertWithOnConflict(
                    "play_history",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
            );
            Log.d(TAG, "addOrUpdateRecord: saved record id=" + record.getId());
        } catch (Exception e) {
            Log.e(TAG, "addOrUpdateRecord failed", e);
        }
    }

    /**
     * 获取全部播放历史（按最近播放时间降序）。
     */
    public List<PlayRecord> getAllRecords() {
        return getAllRecords(currentOwner());
    }

    /**
     * 以指定 owner 读取全部播放历史（按最近播放时间降序）。
     */
    public List<PlayRecord> getAllRecords(String owner) {
        List<PlayRecord> list = new ArrayList<>();
        // A null owner returns an empty list without touching the database.
        if (owner == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    "play_history",
                    null,
                    "owner = ?",
                    new String[]{owner},
                    null,
                    null,
                    "last_play_time DESC"
            );
            // moveToFirst is false on an empty result, so the do-while only runs when at least one
            // row exists.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PlayRecord record = cursorToRecord(cursor);
                    // Rows that cursorToRecord cannot convert are skipped, so the list can be
                    // shorter than the matched row count.
                    if (record != null) {
                        list.add(record);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllRecords failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Looks up each column by name and rebuilds a PlayRecord; any exception, such as malformed
     * video_json, is logged and turned into null so callers can skip the row.
     */
    private PlayRecord cursorToRecord(Cursor cursor) {
        try {
            int idIndex = cursor.getColumnIndex("id");
            int videoJsonIndex = cursor.getColumnIndex("video_json");
            int lastPositionIndex = cursor.getColumnIndex("last_position");
            int totalDurationIndex = cursor.getColumnIndex("total_duration");
            int isCompletedIndex = cursor.getColumnIndex("is_completed");
            int lastPlayTimeIndex = cursor.getColumnIndex("last_play_time");

            String id = cursor.getString(idIndex);
            String videoJson = cursor.getString(videoJsonIndex);
            long lastPosition = cursor.getLong(lastPositionIndex);
            long totalDuration = cursor.getLong(totalDurationIndex);
            boolean isCompleted = cursor.getInt(isCompletedIndex) == 1;
            long lastPlayTime = cursor.getLong(lastPlayTimeIndex);

            VideoItem videoItem = gson.fromJson(videoJson, VideoItem.class);

            PlayRecord record = new PlayRecord();
            record.setId(id);
            record.setVideoItem(videoItem);
            record.setLastPosition(lastPosition);
            record.setTotalDuration(totalDuration);
            record.setCompleted(isCompleted);
            record.setLastPlayTime(lastPlayTime);
            return record;
        } catch (Exception e) {
            Log.e(TAG, "cursorToRecord failed", e);
            return null;
        }
    }

    /**
     * Returns {start, end} for a local-calendar day relative to today: offset 0 is today and -1 is
     * yesterday. At 15:30 today, offset -1 shifts to yesterday 15:30, zeroes the time to yesterday
     * 00:00, then adds one calendar day for the end, today 00:00. Adding a calendar day instead of
     * a fixed millisecond count keeps the end at midnight on days whose length differs.
     */
    private long[] getDayRange(int offsetDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long end = calendar.getTimeInMillis();
        return new long[]{start, end};
    }

    private List<PlayRecord> getRecordsByTimeRange(String owner, long rangeStart, long rangeEnd) {
        List<PlayRecord> list = new ArrayList<>();
        if (owner == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The range is half-open, so a play at exactly the end instant belongs only to the
            // following day.
            String selection = "owner = ? AND last_play_time >= ? AND last_play_time < ?";
            String[] selectionArgs = new String[]{
                    owner,
                    String.valueOf(rangeStart),
                    String.valueOf(rangeEnd)
            };
            cursor = db.query(
                    "play_history",
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    "last_play_time DESC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PlayRecord record = cursorToRecord(cursor);
                    if (record != null) {
                        list.add(record);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "getRecordsByTimeRange failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 保留最近 keepCount 条历史记录，清理更早的数据。
     */
    public void cleanOldRecords(int keepCount) {
        // Zero or negative counts do nothing instead of deleting every row; clearAll is the way to
        // empty the history.
        if (keepCount <= 0) return;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String owner = currentOwner();
            // 删除除了最新 keepCount 条之外的所有记录
            String sql = "DELETE FROM play_history WHERE owner = ? AND id NOT IN ("
                    + "SELECT id FROM play_history WHERE owner = ? ORDER BY last_play_time DESC LIMIT " + keepCount
                    + ")";
            db.execSQL(sql, new Object[]{owner, owner});
            Log.d(TAG, "cleanOldRecords: kept latest " + keepCount + " records.");
        } catch (Exception e) {
            Log.e(TAG, "cleanOldRecords failed", e);
        }
    }

    /**
     * 删除指定 id 的播放历史记录。
     *
     * @param videoId 视频 id（对应 PlayRecord.id）
     */
    public void deleteRecord(String videoId) {
        // A null id deletes nothing.
        if (videoId == null) return;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Matching on owner as well as id leaves the same video id under other owners
            // untouched.
            int deleted = db.delete(
                    "play_history",
                    "owner = ? AND id = ?",
                    new String[]{currentOwner(), videoId}
            );
            Log.d(TAG, "deleteRecord: deleted " + deleted + " row(s) for id=" + videoId);
        } catch (Exception e) {
            Log.e(TAG, "deleteRecord failed", e);
        }
    }

    /**
     * 清空当前 owner 的所有播放历史记录。
     */
    public void clearAll() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int deleted = db.delete(
                    "play_history",
                    "owner = ?",
                    new String[]{currentOwner()}
            );
            Log.d(TAG, "clearAll: cleared " + deleted + " history record(s) of current owner");
        } catch (Exception e) {
            Log.e(TAG, "clearAll failed", e);
        }
    }

    /**
     * 把 fromOwner 名下的所有播放记录转给 newOwner。
     * 更新时冲突按 CONFLICT_REPLACE 处理，之后删除 fromOwner 的残余记录。
     *
     * @return 更新的记录数；出错返回 0
     */
    public int reassignOwner(String fromOwner, String newOwner) {
        // Null owners, or identical ones, are a no-op returning 0.
        if (fromOwner == null || newOwner == null || fromOwner.equals(newOwner)) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The update and the delete of leftover rows commit together or not at all.
        db.beginTransaction();
        try {
            int moved = 0;
            ContentValues values = new ContentValues();
            values.put("owner", newOwner);
            // If moving a row would collide on a uniqueness constraint with an existing newOwner
            // row, REPLACE removes the existing row and keeps the moved one.
            int updated = db.updateWithOnConflict(
                    "play_history",
                    values,
                    "owner = ?",
                    new String[]{fromOwner},
                    SQLiteDatabase.CONFLICT_REPLACE
            );
            moved += updated;

            // 同时删除原 fromOwner 残余
            db.delete("play_history",
                    "owner = ?", new String[]{fromOwner});

            // Without this call endTransaction rolls back. That is what happens on the exception
            // path, which returns 0.
            db.setTransactionSuccessful();
            Log.i(TAG, "reassignOwner: moved " + moved + " history record(s)");
            // The count comes from the update alone; rows removed by the follow-up delete are not
            // counted.
            return moved;
        } catch (Exception e) {
            Log.e(TAG, "reassignOwner failed", e);
            return 0;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取最近播放记录。
     *
     * @return 最近播放的一条未完成记录；如果都已完成或无记录则返回 null。
     */
    public PlayRecord getLastPlayRecord() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // 选择未完成 && 按最后播放时间降序，取第一条
            cursor = db.query(
                    "play_history",
                    null,
                    "owner = ? AND is_completed = 0",
                    new String[]{currentOwner()},
                    null,
                    null,
                    "last_play_time DESC",
                    "1"
            );
            if (cursor != null && cursor.moveToFirst()) {
                // If conversion fails this returns null, the same as when no row matches.
                return cursorToRecord(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "getLastPlayRecord failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 获取当前播放历史记录总条数。
     *
     * @return 行数；失败返回 0。
     */
    public int getRecordCount() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // COUNT(*) always yields one row, so the fallback 0 is only reached on failure.
            cursor = db.rawQuery("SELECT COUNT(*) FROM play_history WHERE owner = ?",
                    new String[]{currentOwner()});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getRecordCount failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 根据日期获取该日的播放历史记录。
     *
     * @param date 日期字符串，支持 "today"、"yesterday" 或 "yyyy-MM-dd" 格式。
     * @return 指定日期（本地时区）当天播放过的记录列表；无数据返回空列表。
     */
    public List<PlayRecord> getRecordsByDate(String date) {
        // The keywords match in any letter case and reuse the getDayRange path.
        if ("today".equalsIgnoreCase(date)) {
            return getTodayRecords();
        } else if ("yesterday".equalsIgnoreCase(date)) {
            return getYesterdayRecords();
        }

        List<PlayRecord> result = new ArrayList<>();
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over into later
            // dates instead of failing. Text that does not match the pattern, or a null date,
            // throws and is caught below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date targetDate = sdf.parse(date);
            if (targetDate == null) return result;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(targetDate);

            // Zeroing the time fields keeps the window at local midnight regardless of how the
            // parsed Date was set.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long startMillis = calendar.getTimeInMillis();

            calendar.add(Calendar.DAY_OF_MONTH, 1);
            long endMillis = calendar.getTimeInMillis();

            // Uses the same half-open day window as getDayRange, from start of day up to the next
            // midnight.
            return getRecordsByTimeRange(currentOwner(), startMillis, endMillis);
        } catch (Exception e) {
            Log.e(TAG, "getRecordsByDate: failed to parse date: " + date, e);
        }
        return result;
    }


    /**
     * 获取今天（本地时区）播放过的所有记录列表（包括当天未播完的视频）。
     */
    public List<PlayRecord> getTodayRecords() {
        // Offset 0 selects today's window from local midnight to the next midnight.
        long[] range = getDayRange(0);
        return getRecordsByTimeRange(currentOwner(), range[0], range[1]);
    }

    /**
     * 获取昨天（本地时区）播放过的所有记录列表（包括昨天未播完的视频）。
     */
    public List<PlayRecord> getYesterdayRecords() {
        // Offset -1 selects the window from yesterday's midnight up to today's midnight.
        long[] range = getDayRange(-1);
        return getRecordsByTimeRange(currentOwner(), range[0], range[1]);
    }
}
