/*
 * Wraps PlaylistDao so every read and write runs on Dispatchers.IO, and reports write outcomes as
 * the sealed Result type, a nullable id or a -1 index. Creating a playlist or adding a video first
 * asks GuestWriteGate whether sign-in is required. Each successful write then calls
 * syncAfterWrite, and delete calls syncAfterDelete; both record the change with
 * PlaylistSyncManager and schedule a flush. Sync happens only when an application context was
 * supplied, so a repository built with just a DAO changes the database and nothing else.
 */
package com.dormevan.app.dance.data

import android.content.Context
import com.dormevan.app.dance.db.DbHelper
import com.dormevan.app.dance.db.PlaylistDao
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.sync.PlaylistSyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * With appContext left null, writes still reach the DAO, but syncAfterWrite and syncAfterDelete
 * return early.
 */
class PlaylistRepository internal constructor(
    private val dao: PlaylistDao,
    private val appContext: Context? = null
) {
    /**
     * Builds the DAO from the DbHelper singleton and keeps the application context, which turns on
     * sync after writes.
     */
    constructor(context: Context) : this(
        dao = PlaylistDao(DbHelper.getInstance(context)),
        appContext = context.applicationContext
    )

    /**
     * 新建一套空舞单。未登录时返回 NeedSignIn，已满 20 套或写库失败时返回 Failure。
     */
    suspend fun create(name: String, description: String = ""): Result = withContext(Dispatchers.IO) {
        if (GuestWriteGate.requiresSignIn()) return@withContext Result.NeedSignIn
        // The count is checked before inserting, so with 20 playlists already stored the 21st is
        // refused and nothing is written.
        if (dao.count() >= 20) return@withContext Result.Failure("舞单最多建 20 套，已经满了")
        val now = System.currentTimeMillis()
        // New playlists are marked with source "local", and createdAt equals updatedAt.
        val playlist = DancePlaylist(
            id = UUID.randomUUID().toString(),
            name = normalizeName(name),
            source = "local",
            createdAt = now,
            updatedAt = now,
            description = description.trim()
        )
        if (!dao.insert(playlist)) return@withContext Result.Failure("新建失败，请再试一次")
        // Sync is recorded only after the insert reports success.
        syncAfterWrite(playlist.id)
        Result.Success
    }

    /** 新建舞单并放入第一支视频，返回新舞单 id；未登录、已满或写库失败时返回 null。 */
    suspend fun createWithVideo(name: String, video: VideoInfo): String? = withContext(Dispatchers.IO) {
        if (GuestWriteGate.requiresSignIn()) return@withContext null
        if (dao.count() >= 20) return@withContext null
        val now = System.currentTimeMillis()
        val playlist = DancePlaylist(
            id = UUID.randomUUID().toString(),
            name = normalizeName(name),
            source = "local",
            createdAt = now,
            updatedAt = now
        )
        if (!dao.insert(playlist)) return@withContext null
        // The first item is stamped with the same time as the playlist's creation.
        dao.appendItem(playlist.id, video, now)
        syncAfterWrite(playlist.id)
        playlist.id
    }

    suspend fun getAll(): List<DancePlaylist> = withContext(Dispatchers.IO) { dao.listAll() }

    suspend fun getById(playlistId: String): DancePlaylist? = withContext(Dispatchers.IO) {
        dao.findById(playlistId)
    }

    /**
     * 追加单支视频到舞单。已存在、已满 100 支或写库失败时返回 Failure。
     */
    suspend fun addVideo(playlistId: String, video: VideoInfo): Result = withContext(Dispatchers.IO) {
        if (GuestWriteGate.requiresSignIn()) return@withContext Result.NeedSignIn
        // Branches are tried in order, so a video already in a full playlist gets the duplicate
        // message, not the full message.
        when {
            dao.containsVideo(playlistId, video.id) -> Result.Failure("这支已经在这套里了")
            dao.itemCount(playlistId) >= 100 -> Result.Failure("一套舞单最多放 100 支，已经满了")
            // appendItem runs only when both checks pass, and its false return becomes the retry
            // message.
            !dao.appendItem(playlistId, video, System.currentTimeMillis()) -> Result.Failure("加入失败，请再试一次")
            else -> {
                syncAfterWrite(playlistId)
                Result.Success
            }
        }
    }

    /** 移除视频，返回它原来的位置；不在舞单里或删除失败时返回 -1。 */
    suspend fun removeVideo(playlistId: String, videoId: String): Int = withContext(Dispatchers.IO) {
        // The position is read from the current item list before deletion. For items [a, b, c],
        // removing b returns 1, which restoreVideoAt can take as its index.
        val oldIndex = dao.listItems(playlistId).indexOfFirst { it.id == videoId }
        if (oldIndex < 0) return@withContext -1
        if (!dao.removeItem(playlistId, videoId, System.currentTimeMillis())) return@withContext -1
        syncAfterWrite(playlistId)
        oldIndex
    }

    /**
     * Puts a video back at a given position. A refused insert is reported as a possible duplicate.
     */
    suspend fun restoreVideoAt(
        playlistId: String,
        video: VideoInfo,
        index: Int
    ): Result = withContext(Dispatchers.IO) {
        if (!dao.insertItemAt(playlistId, video, index, System.currentTimeMillis())) {
            return@withContext Result.Failure("撤回失败，这支可能已经在里面了")
        }
        syncAfterWrite(playlistId)
        Result.Success
    }

    suspend fun moveVideo(playlistId: String, from: Int, to: Int): Result = withContext(Dispatchers.IO) {
        // from and to go to the DAO unchanged, and the DAO's boolean alone decides success.
        if (!dao.moveItem(playlistId, from, to, System.currentTimeMillis())) {
            return@withContext Result.Failure("调整顺序失败，请再试一次")
        }
        syncAfterWrite(playlistId)
        Result.Success
    }

    suspend fun rename(playlistId: String, newName: String): Result = withContext(Dispatchers.IO) {
        // The new name is normalized the same way as at creation. A false return is reported as
        // the playlist possibly having been deleted.
        if (!dao.rename(playlistId, normalizeName(newName), System.currentTimeMillis())) {
            return@withContext Result.Failure("改名失败，这套舞单可能已被删掉")
        }
        syncAfterWrite(playlistId)
        Result.Success
    }

    /**
     * 删除舞单，成功后登记远端删除并调度同步。
     */
    suspend fun delete(playlistId: String): Result = withContext(Dispatchers.IO) {
        // Sync is recorded as a deletion, not as a dirty playlist.
        if (!dao.delete(playlistId)) return@withContext Result.Failure("删除失败，请再试一次")
        syncAfterDelete(playlistId)
        Result.Success
    }

    /**
     * 更新舞单封面，成功后标记为待同步。
     */
    suspend fun updateCover(playlistId: String, coverUrl: String?, coverVideoId: String?): Result =
        withContext(Dispatchers.IO) {
            // Null cover fields are stored as empty strings.
            if (!dao.updateCover(playlistId, coverUrl.orEmpty(), coverVideoId.orEmpty(), System.currentTimeMillis())) {
                return@withContext Result.Failure("换封面失败，请再试一次")
            }
            syncAfterWrite(playlistId)
            Result.Success
        }

    /**
     * 保存舞单简介，内部先做 trim。
     */
    suspend fun updateDescription(playlistId: String, description: String): Result =
        withContext(Dispatchers.IO) {
            if (!dao.updateDescription(playlistId, description.trim(), System.currentTimeMillis())) {
                return@withContext Result.Failure("保存描述失败，请再试一次")
            }
            syncAfterWrite(playlistId)
            Result.Success
        }

    /**
     * 返回含该视频的舞单 id 集合。
     */
    suspend fun playlistIdsContaining(videoId: String): Set<String> = withContext(Dispatchers.IO) {
        // Loads every playlist and checks each one's items in memory, so the cost grows with the
        // total number of stored items.
        dao.listAll().filter { playlist -> playlist.items.any { it.id == videoId } }.map { it.id }.toSet()
    }

    private fun normalizeName(raw: String): String {
        // A blank or all-whitespace name becomes the default name.
        val trimmed = raw.trim().ifEmpty { "我的舞单" }
        if (trimmed.length <= 20) return trimmed
        // The cut counts UTF-16 units, so a 25-character name keeps its first 20.
        return trimmed.substring(0, 20)
    }

    private fun syncAfterWrite(playlistId: String) {
        // With no context there is nothing to mark or schedule.
        val ctx = appContext ?: return
        PlaylistSyncManager.markDirty(ctx, playlistId = playlistId)
        PlaylistSyncManager.scheduleFlush(ctx)
    }

    private fun syncAfterDelete(playlistId: String) {
        val ctx = appContext ?: return
        // Deleted playlists are marked separately so the flush can send a remote delete.
        PlaylistSyncManager.markDeleted(ctx, playlistId = playlistId)
        PlaylistSyncManager.scheduleFlush(ctx)
    }

    /**
     * 写操作的结果：
     *  - Success = 写入成功；
     *  - Failure(String) = 写入被拒或失败，message 为给用户看的原因；
     *  - NeedSignIn = 未登录，需要先登录才能写入。
     */
    sealed class Result {
        object Success : Result()
        data class Failure(val message: String) : Result()
        object NeedSignIn : Result()
    }

    private companion object {
        const val MAX_NAME_LENGTH = 20
    }
}
