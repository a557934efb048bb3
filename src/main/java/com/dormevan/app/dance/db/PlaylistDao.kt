/*
 * Stores dance playlists and their ordered video entries in two SQLite tables, with every row and
 * every query scoped by an owner string. Methods without an owner argument resolve it through
 * currentOwner and then run the same queries as the owner-taking overloads, which `reassignOwner`
 * and other callers can use for a different owner. Item edits read the whole item list, change it
 * in memory, and hand it to `rewriteItems`, which deletes and reinserts every row with fresh
 * sort_order values and bumps the playlist's updated_at in one transaction. Items are kept as Gson
 * JSON snapshots of VideoInfo. Failures are logged and turned into false, 0, null or an empty list
 * rather than thrown.
 */
package com.dormevan.app.dance.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.identity.DataOwner
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.network.json.AppGson

class PlaylistDao(private val dbHelper: DbHelper) {
    /**
     * The same Gson instance serializes items in insert and rewriteItems and parses them in
     * listItems and listItemsOrThrow.
     */
    private val gson = AppGson.get()

    fun delete(playlistId: String): Boolean {
        return delete(currentOwner(), playlistId)
    }

    /**
     * Even for reads, the owner comes from DataOwner.forWrite via currentOwner.
     */
    fun findById(playlistId: String): DancePlaylist? {
        return findById(currentOwner(), playlistId)
    }

    fun insert(playlist: DancePlaylist): Boolean {
        return insert(currentOwner(), playlist)
    }

    fun listAll(): List<DancePlaylist> {
        return listAll(currentOwner())
    }

    fun listItems(playlistId: String): List<VideoInfo> {
        return listItems(currentOwner(), playlistId)
    }

    fun findById(owner: String, playlistId: String): DancePlaylist? {
        return try {
            val db = dbHelper.readableDatabase
            // The `return null` inside `use` returns from findById itself, and `use` still closes
            // the cursor.
            db.rawQuery(
                "SELECT id, name, source, remote_id, created_at, updated_at, cover_url, cover_video_id, description FROM dance_playlists WHERE owner = ? AND id = ?",
                arrayOf(owner, playlistId)
            ).use { cursor ->
                if (!cursor.moveToFirst()) return null
                // Items come from a separate listItems query, so unreadable item rows give a
                // playlist with fewer or no items instead of a null result. The three nullable
                // text columns default to an empty string.
                DancePlaylist(
                    id = cursor.getString(0),
                    name = cursor.getString(1),
                    source = cursor.getString(2),
                    remoteId = cursor.getString(3),
                    createdAt = cursor.getLong(4),
                    updatedAt = cursor.getLong(5),
                    items = listItems(owner, playlistId),
                    coverUrl = cursor.getString(6) ?: "",
                    coverVideoId = cursor.getString(7) ?: "",
                    description = cursor.getString(8) ?: ""
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "findById failed", e)
            null
        }
    }

    /**
     * Writes the playlist row and its items in one transaction. Items are numbered by list
     * position, so sort_order runs 0, 1, 2…, and each item's created_at is the playlist's
     * createdAt.
     */
    fun insert(owner: String, playlist: DancePlaylist): Boolean {
        return try {
            val db = dbHelper.writableDatabase
            db.beginTransaction()
            try {
                val values = ContentValues().apply {
                    put("owner", owner)
                    put("id", playlist.id)
                    put("name", playlist.name)
                    put("source", playlist.source)
                    put("remote_id", playlist.remoteId)
                    put("created_at", playlist.createdAt)
                    put("updated_at", playlist.updatedAt)
                    put("cover_url", playlist.coverUrl)
                    put("cover_video_id", playlist.coverVideoId)
                    put("description", playlist.description)
                }
                // insertWithOnConflict returns -1 on error, so `>= 0` means the row was written.
                // REPLACE lets a repeated insert of the same playlist overwrite the existing row.
                val inserted = db.insertWithOnConflict(
                    "dance_playlists",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
                ) >= 0L
                if (inserted) {
                    playlist.items.forEachIndexed { index, video ->
                        val itemValues = ContentValues().apply {
                            put("owner", owner)
                            put("playlist_id", playlist.id)
                            put("video_id", video.id)
                            put("video_json", gson.toJson(video))
                            put("sort_order", index)
                            put("created_at", playlist.createdAt)
                        }
                        db.insertWithOnConflict("dance_playlist_items", null, itemValues, SQLiteDatabase.CONFLICT_REPLACE)
                    }
                    // The transaction is marked successful only when the playlist row was written.
                    // Otherwise endTransaction rolls back and the method returns false.
                    db.setTransactionSuccessful()
                }
                inserted
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.e(TAG, "insert failed", e)
            false
        }
    }

    /**
     * Newest updated_at comes first. Each playlist runs its own listItems query. If an exception
     * occurs partway, the playlists collected so far are still returned.
     */
    fun listAll(owner: String): List<DancePlaylist> {
        val list = mutableListOf<DancePlaylist>()
        try {
            val db = dbHelper.readableDatabase
            db.rawQuery(
                "SELECT id, name, source, remote_id, created_at, updated_at, cover_url, cover_video_id, description FROM dance_playlists WHERE owner = ? ORDER BY updated_at DESC",
                arrayOf(owner)
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    list.add(
                        DancePlaylist(
                            id = id,
                            name = cursor.getString(1),
                            source = cursor.getString(2),
                            remoteId = cursor.getString(3),
                            createdAt = cursor.getLong(4),
                            updatedAt = cursor.getLong(5),
                            items = listItems(owner, id),
                            coverUrl = cursor.getString(6) ?: "",
                            coverVideoId = cursor.getString(7) ?: "",
                            description = cursor.getString(8) ?: ""
                        )
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "listAll failed", e)
        }
        return list
    }

    fun listItems(owner: String, playlistId: String): List<VideoInfo> {
        val list = mutableListOf<VideoInfo>()
        try {
            val db = dbHelper.readableDatabase
            db.rawQuery(
                "SELECT video_json FROM dance_playlist_items WHERE owner = ? AND playlist_id = ? ORDER BY sort_order ASC",
                arrayOf(owner, playlistId)
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    // A row whose JSON fails to parse is logged and skipped. A row whose parse
                    // yields null is skipped without a log, so the result can be shorter than
                    // itemCount.
                    runCatching { gson.fromJson(cursor.getString(0), VideoInfo::class.java) }
                        .onFailure { Log.w(TAG, "舞单曲目快照解析失败，已跳过该条：playlistId=$playlistId", it) }
                        .getOrNull()?.let { list.add(it) }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "listItems failed", e)
        }
        return list
    }

    /**
     * Unlike listItems, nothing is caught here: a parse error, or a null result rejected by
     * requireNotNull, throws to the edit method. That edit then returns false instead of rewriting
     * a list with rows missing.
     */
    private fun listItemsOrThrow(owner: String, playlistId: String): List<VideoInfo> {
        val db = dbHelper.readableDatabase
        return db.rawQuery(
            "SELECT video_json FROM dance_playlist_items WHERE owner = ? AND playlist_id = ? ORDER BY sort_order ASC",
            arrayOf(owner, playlistId)
        ).use { cursor ->
            val list = mutableListOf<VideoInfo>()
            while (cursor.moveToNext()) {
                list.add(requireNotNull(gson.fromJson(cursor.getString(0), VideoInfo::class.java)))
            }
            list
        }
    }

    /**
     * Resolved on every call rather than stored, so consecutive calls in one operation each ask
     * DataOwner again.
     */
    private fun currentOwner(): String {
        return DataOwner.forWrite(dbHelper.context)
    }

    /**
     * Returns 0 both when the owner has no playlists and when the query fails.
     */
    fun count(): Int {
        return try {
            val db = dbHelper.readableDatabase
            db.rawQuery("SELECT COUNT(*) FROM dance_playlists WHERE owner = ?", arrayOf(currentOwner())).use { cursor ->
                if (cursor.moveToFirst()) cursor.getInt(0) else 0
            }
        } catch (e: Exception) {
            Log.e(TAG, "count failed", e)
            0
        }
    }

    fun itemCount(playlistId: String): Int {
        return try {
            val db = dbHelper.readableDatabase
            db.rawQuery(
                "SELECT COUNT(*) FROM dance_playlist_items WHERE owner = ? AND playlist_id = ?",
                arrayOf(currentOwner(), playlistId)
            ).use { cursor ->
                if (cursor.moveToFirst()) cursor.getInt(0) else 0
            }
        } catch (e: Exception) {
            Log.e(TAG, "itemCount failed", e)
            0
        }
    }

    /**
     * A video already in the playlist is rejected up front. containsVideo reports false on a query
     * error, so in that case the insert still goes ahead.
     */
    fun insertItemAt(playlistId: String, video: VideoInfo, index: Int, now: Long): Boolean {
        if (containsVideo(playlistId, video.id)) return false
        return try {
            val ownerId = currentOwner()
            val items = listItemsOrThrow(ownerId, playlistId).toMutableList()
            // The index is clamped to the valid insertion range. With 4 items, -3 becomes 0 and 10
            // becomes 4, which appends. appendItem relies on this by passing Int.MAX_VALUE.
            val position = index.coerceIn(0, items.size)
            items.add(position, video)
            rewriteItems(ownerId, playlistId, items, now)
            true
        } catch (e: Exception) {
            Log.e(TAG, "insertItemAt failed", e)
            false
        }
    }

    fun removeItem(playlistId: String, videoId: String, now: Long): Boolean {
        return try {
            val ownerId = currentOwner()
            val items = listItemsOrThrow(ownerId, playlistId).toMutableList()
            // Removes every entry with that video id, not just the first. When nothing matched, no
            // rewrite happens and the result is false.
            val removed = items.removeAll { it.id == videoId }
            if (removed) rewriteItems(ownerId, playlistId, items, now)
            removed
        } catch (e: Exception) {
            Log.e(TAG, "removeItem failed", e)
            false
        }
    }

    fun moveItem(playlistId: String, from: Int, to: Int, now: Long): Boolean {
        return try {
            val ownerId = currentOwner()
            val items = listItemsOrThrow(ownerId, playlistId).toMutableList()
            // An out-of-range source index returns false without writing.
            if (from !in items.indices) return false
            val item = items.removeAt(from)
            // The target is clamped against the list after removal. With [A,B,C,D], from 0 to 3
            // gives [B,C,D] and then [B,C,D,A]; to 10 is clamped to 3 with the same result.
            val target = to.coerceIn(0, items.size)
            items.add(target, item)
            rewriteItems(ownerId, playlistId, items, now)
            true
        } catch (e: Exception) {
            Log.e(TAG, "moveItem failed", e)
            false
        }
    }

    /**
     * 将 [fromOwner] 名下全部舞单及曲目改挂到 [toOwner]，并删除仍残留在 [fromOwner] 名下的行。
     * 成功返回迁移的舞单数；失败返回 0。
     */
    fun reassignOwner(fromOwner: String, toOwner: String): Int {
        // An identical owner returns 0 before the database is opened. Getting the database and
        // beginTransaction sit outside the try, so a failure there propagates to the caller rather
        // than becoming 0.
        if (fromOwner == toOwner) return 0
        val db = dbHelper.writableDatabase
        db.beginTransaction()
        return try {
            val updatedLists = ContentValues().apply { put("owner", toOwner) }
            // moved counts only playlist rows, not item rows. With REPLACE, if a moved row
            // collides with a row toOwner already has under the tables' constraints, the existing
            // row is dropped and the moved row kept.
            val moved = db.updateWithOnConflict(
                "dance_playlists",
                updatedLists,
                "owner = ?",
                arrayOf(fromOwner),
                SQLiteDatabase.CONFLICT_REPLACE
            )
            val updatedItems = ContentValues().apply { put("owner", toOwner) }
            db.updateWithOnConflict(
                "dance_playlist_items",
                updatedItems,
                "owner = ?",
                arrayOf(fromOwner),
                SQLiteDatabase.CONFLICT_REPLACE
            )
            // Clears any rows still under fromOwner after the updates, inside the same
            // transaction.
            db.delete("dance_playlists", "owner = ?", arrayOf(fromOwner))
            db.delete("dance_playlist_items", "owner = ?", arrayOf(fromOwner))
            db.setTransactionSuccessful()
            Log.i(TAG, "reassignOwner: moved $moved playlist(s)")
            moved
        } catch (e: Exception) {
            Log.e(TAG, "reassignOwner failed", e)
            // After a failure nothing was marked successful, so endTransaction rolls back every
            // update and delete. Note that 0 also means there was nothing to move.
            0
        } finally {
            db.endTransaction()
        }
    }

    /**
     * 改写某舞单曲目：按【数据所有者】作用域全量重写，并刷新舞单的 updated_at。
     */
    private fun rewriteItems(ownerId: String, playlistId: String, items: List<VideoInfo>, now: Long) {
        // Exceptions are not caught here; the calling edit method catches and logs them. The
        // caller's read of the list happens before this transaction begins.
        val db = dbHelper.writableDatabase
        db.beginTransaction()
        try {
            // Deleting all of the playlist's rows first means the rewritten list fully replaces
            // the old one. sort_order becomes contiguous again from 0, and every item's created_at
            // becomes now.
            db.delete("dance_playlist_items", "owner = ? AND playlist_id = ?", arrayOf(ownerId, playlistId))
            items.forEachIndexed { index, video ->
                val values = ContentValues().apply {
                    put("owner", ownerId)
                    put("playlist_id", playlistId)
                    put("video_id", video.id)
                    put("video_json", gson.toJson(video))
                    put("sort_order", index)
                    put("created_at", now)
                }
                db.insertWithOnConflict("dance_playlist_items", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            // The timestamp update runs inside the same transaction, so the item change and
            // updated_at commit or roll back together.
            touch(db, ownerId, playlistId, now)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Changes only updated_at. The number of rows affected is not checked.
     */
    private fun touch(db: SQLiteDatabase, ownerId: String, playlistId: String, now: Long) {
        db.update(
            "dance_playlists",
            ContentValues().apply { put("updated_at", now) },
            "owner = ? AND id = ?",
            arrayOf(ownerId, playlistId)
        )
    }

    /**
     * With LIMIT 1, moveToFirst is true exactly when at least one matching row exists. Query
     * errors report false.
     */
    fun containsVideo(playlistId: String, videoId: String): Boolean {
        return try {
            val db = dbHelper.readableDatabase
            db.rawQuery(
                "SELECT 1 FROM dance_playlist_items WHERE owner = ? AND playlist_id = ? AND video_id = ? LIMIT 1",
                arrayOf(currentOwner(), playlistId, videoId)
            ).use { it.moveToFirst() }
        } catch (e: Exception) {
            Log.e(TAG, "containsVideo failed", e)
            false
        }
    }

    fun appendItem(playlistId: String, video: VideoInfo, now: Long): Boolean {
        return insertItemAt(playlistId, video, Int.MAX_VALUE, now)
    }

    /**
     * Returns true only when a playlist with this id exists for the current owner. The caller
     * supplies the timestamp.
     */
    fun rename(playlistId: String, newName: String, updatedAt: Long): Boolean {
        return try {
            val values = ContentValues().apply {
                put("name", newName)
                put("updated_at", updatedAt)
            }
            val db = dbHelper.writableDatabase
            db.update("dance_playlists", values, "owner = ? AND id = ?", arrayOf(currentOwner(), playlistId)) > 0
        } catch (e: Exception) {
            Log.e(TAG, "rename failed", e)
            false
        }
    }

    /**
     * Like rename, true only when a row for the current owner matched.
     */
    fun updateDescription(playlistId: String, description: String, updatedAt: Long): Boolean {
        return try {
            val values = ContentValues().apply {
                put("description", description)
                put("updated_at", updatedAt)
            }
            val db = dbHelper.writableDatabase
            db.update("dance_playlists", values, "owner = ? AND id = ?", arrayOf(currentOwner(), playlistId)) > 0
        } catch (e: Exception) {
            Log.e(TAG, "updateDescription failed", e)
            false
        }
    }

    /**
     * The cover URL, cover video id and updated_at change together in one update.
     */
    fun updateCover(playlistId: String, coverUrl: String, coverVideoId: String, updatedAt: Long): Boolean {
        return try {
            val values = ContentValues().apply {
                put("cover_url", coverUrl)
                put("cover_video_id", coverVideoId)
                put("updated_at", updatedAt)
            }
            val db = dbHelper.writableDatabase
            db.update("dance_playlists", values, "owner = ? AND id = ?", arrayOf(currentOwner(), playlistId)) > 0
        } catch (e: Exception) {
            Log.e(TAG, "updateCover failed", e)
            false
        }
    }

    /**
     * Items are deleted before the playlist row, in one transaction. The transaction commits even
     * when no playlist row matched, in which case any item rows are still removed but the result
     * is false.
     */
    fun delete(owner: String, playlistId: String): Boolean {
        return try {
            val db = dbHelper.writableDatabase
            db.beginTransaction()
            try {
                db.delete("dance_playlist_items", "owner = ? AND playlist_id = ?", arrayOf(owner, playlistId))
                val removed = db.delete("dance_playlists", "owner = ? AND id = ?", arrayOf(owner, playlistId)) > 0
                db.setTransactionSuccessful()
                removed
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.e(TAG, "delete failed", e)
            false
        }
    }

    /**
     * Log tag shared by all error, warning and info messages in this class.
     */
    private companion object { const val TAG = "PlaylistDao" }
}
