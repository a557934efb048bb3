package com.dormevan.app.dance.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dormevan.app.dance.identity.DataOwner;
import com.dormevan.app.dance.model.VideoItem;
import com.dormevan.app.dance.network.json.AppGson;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

/**
 * SQLite data access object for favorite videos.
 * <p>
 * Provides CRUD operations for managing the user's favorite videos list
 * in the local database.
 * <p>
 * <b>Multi-user isolation:</b> every favorite row is tagged with an
 * {@code owner} string. All queries, inserts, and deletes are scoped to an
 * owner; the overloads without an owner use the current session's owner.
 * {@link #reassignOwner(String, String)} moves one owner's rows under another
 * owner. All methods degrade gracefully on DB exceptions.
 */
public class FavoriteDao {

    private static final String TAG = "FavoriteDao";

    private final DbHelper dbHelper;
    private final Gson gson;

    public FavoriteDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.gson = AppGson.get();
    }

    /** The owner key for the currently-active session. */
    private String currentOwner() {
        // Resolved per call, so each operation follows the session owner active at that moment.
        return DataOwner.forWrite(dbHelper.getContext());
    }

    // ---------------------------------------------------------------
    // Public API — owner-scoped. These overloads forward to the
    // current session's owner.
    // ---------------------------------------------------------------

    /** Get all favorite videos for the current session's owner, newest first. */
    public List<VideoItem> getAllFavorites() { return getAllFavorites(currentOwner()); }

    /** Count of favorite videos belonging to the current session's owner. */
    public int getFavoriteCount() { return getFavoriteCount(currentOwner()); }

    /** Check whether a video id is favoured by the current session's owner. */
    public boolean isFavorite(String id) { return isFavorite(currentOwner(), id); }

    /** Persist a video id as a favourite under the current session's owner. */
    public void markAsFavorite(String id) { markAsFavorite(currentOwner(), id); }

    /** Remove a video id from the current session's owner's favourites. */
    public void removeFavorite(String id) { removeFavorite(currentOwner(), id); }

    /** Add a favourite with its JSON, tagged with the current session's owner. */
    public void addFavorite(VideoItem video) { addFavorite(currentOwner(), video); }

    // ---------------------------------------------------------------
    // Write operations (owner-scoped)
    // ---------------------------------------------------------------

    /**
     * Insert a favorite video tagged with {@code owner}.
     * Uses REPLACE conflict resolution so re-adding the same video updates it.
     *
     * @param owner the owning key
     * @param video the VideoItem to save as a favorite
     */
    public void addFavorite(String owner, VideoItem video) {
        if (video == null || video.getId() == null) {
            Log.w(TAG, "addFavorite: video or video.id is null, skipping.");
            return;
        }
        if (owner == null) {
            Log.w(TAG, "addFavorite: owner is null, skipping.");
            return;
        }

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("owner", owner);
            values.put("id", video.getId());
            // The full item is serialized, so getAllFavorites can rebuild it from this column
            // alone.
            values.put("video_json", gson.toJson(video));
            // The time is taken now, so re-adding an existing favourite moves it to the top of the
            // newest-first list.
            values.put("created_at", System.currentTimeMillis());

            // When this row conflicts with a placeholder from markAsFavorite, REPLACE swaps in the
            // full entry, which getAllFavorites then returns.
            db.insertWithOnConflict(
                    "favorites",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
            );
            Log.d(TAG, "addFavorite: added video id=" + video.getId());
        } catch (Exception e) {
            Log.e(TAG, "addFavorite failed", e);
        }
    }

    /**
     * Get all favorite videos belonging to {@code owner}, ordered by creation
     * time (newest first).
     *
     * @param owner the owning key
     * @return list of VideoItem objects, never null
     */
    public List<VideoItem> getAllFavorites(String owner) {
        List<VideoItem> favorites = new ArrayList<>();

        if (owner == null) {
            return favorites;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    "favorites",
                    null,
                    "owner = ?",
                    new String[]{owner},
                    null,
                    null,
                    "created_at DESC"
            );

            if (cursor != null && cursor.moveToFirst()) {
                // Indices are looked up once for the whole cursor. A missing id column is handled
                // below, but a missing video_json column makes getString throw and ends the read.
                int videoJsonIdx = cursor.getColumnIndex("video_json");
                int idIdx = cursor.getColumnIndex("id");
                do {
                    String json = cursor.getString(videoJsonIdx);
                    // The continue in a do-while jumps to the while condition, so the cursor still
                    // advances. Placeholders are counted by getFavoriteCount and matched by
                    // isFavorite, but are never listed here.
                    if (json == null || json.trim().equals("{}")) {
                        // Placeholder row written by markAsFavorite, skip
                        continue;
                    }
                    // 优先以数据库 id 列为准补回 item.id。
                    String dbId = idIdx >= 0 ? cursor.getString(idIdx) : null;
                    // A parse failure throws out of the loop, and the catch leaves only the items
                    // collected before that row.
                    VideoItem video = gson.fromJson(json, VideoItem.class);
                    if (video != null) {
                        // The id column wins over any id inside the JSON. An empty or absent
                        // column keeps the id from the JSON.
                        if (dbId != null && !dbId.isEmpty()) {
                            video.setId(dbId);
                        }
                        // Every returned item is flagged as a favourite, whatever the stored JSON
                        // said.
                        video.setFavorite(true);
                        favorites.add(video);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllFavorites failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return favorites;
    }

    /**
     * Owner-scoped: delete a single favorite row for {@code owner}+{@code id}.
     */
    public void removeFavorite(String owner, String id) {
        if (id == null || owner == null) return;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int deleted = db.delete(
                    "favorites",
                    "owner = ? AND id = ?",
                    new String[]{owner, id}
            );
            Log.d(TAG, "removeFavorite: deleted " + deleted + " row(s) for id=" + id);
        } catch (Exception e) {
            Log.e(TAG, "removeFavorite failed", e);
        }
    }

    /**
     * Check if a video (by videoId) is in the favorites list of {@code owner}.
     *
     * @param owner   the owning key
     * @param videoId the video ID to check
     * @return true if the video is a favorite for the owner
     */
    public boolean isFavorite(String owner, String videoId) {
        if (videoId == null || owner == null) return false;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    "favorites",
                    new String[]{"id"},
                    "owner = ? AND id = ?",
                    new String[]{owner, videoId},
                    null,
                    null,
                    null
            );
            // Also true for placeholder rows, since only the id is matched.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            Log.e(TAG, "isFavorite failed", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Mark a video as a favorite without storing the full VideoItem data.
     * Inserts a placeholder row under {@code owner} with video_json = "{}".
     *
     * @param owner   the owning key
     * @param videoId the video ID to mark as a favorite
     */
    public void markAsFavorite(String owner, String videoId) {
        if (videoId == null || owner == null) return;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("owner", owner);
            values.put("id", videoId);
            // "{}" is the marker getAllFavorites skips after trimming, so changing it here needs
            // the same change there.
            values.put("video_json", "{}");
            values.put("created_at", System.currentTimeMillis());
            // If this conflicts with an existing row for the same owner and video, IGNORE keeps
            // that row, so a full entry stays listed by getAllFavorites.
            db.insertWithOnConflict(
                    "favorites",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_IGNORE
            );
        } catch (Exception e) {
            Log.e(TAG, "markAsFavorite failed", e);
        }
    }

    /**
     * Clear all favorites owned by the currently-active session's owner.
     */
    public void clearAll() {
        // The owner is read once, so the delete and the log refer to the same session.
        String owner = currentOwner();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int deleted = db.delete(
                    "favorites",
                    "owner = ?",
                    new String[]{owner}
            );
            Log.d(TAG, "clearAll: cleared " + deleted + " favorite(s) of current owner");
        } catch (Exception e) {
            Log.e(TAG, "clearAll failed", e);
        }
    }

    /**
     * Get the total count of favorites belonging to {@code owner}.
     *
     * @param owner the owning key
     * @return the number of favorites for the owner
     */
    public int getFavoriteCount(String owner) {
        if (owner == null) return 0;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Placeholder rows are counted too, so this can exceed the size of getAllFavorites for
            // the same owner.
            cursor = db.rawQuery("SELECT COUNT(*) FROM favorites WHERE owner = ?", new String[]{owner});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getFavoriteCount failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Re-tag all favorite rows owned by {@code fromOwner} so they belong to
     * {@code toOwner} instead.
     *
     * @param fromOwner the previous owner key
     * @param toOwner   the new owner key
     * @return the number of rows moved
     */
    public int reassignOwner(String fromOwner, String toOwner) {
        if (fromOwner == null || toOwner == null || fromOwner.equals(toOwner)) return 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int moved = 0;
        db.beginTransaction();
        try {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("owner", toOwner);
            // If a moved row collides with a uniqueness constraint on a row toOwner already holds,
            // REPLACE deletes the existing row and keeps the moved one.
            moved = db.updateWithOnConflict(
                    "favorites",
                    values,
                    "owner = ?",
                    new String[]{fromOwner},
                    SQLiteDatabase.CONFLICT_REPLACE
            );
            // Remove any rows still left under the previous owner.
            db.delete("favorites",
                    "owner = ?",
                    new String[]{fromOwner});
            // Reached only if both statements succeed; otherwise endTransaction rolls back the
            // update as well, and 0 is returned.
            db.setTransactionSuccessful();
            Log.i(TAG, "reassignOwner: moved " + moved + " favorite(s)");
        } catch (Exception e) {
            Log.e(TAG, "reassignOwner failed", e);
            return 0;
        } finally {
            db.endTransaction();
        }
        return moved;
    }

}
