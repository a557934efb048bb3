/*
 * Wraps FavoriteDao for coroutine callers, running each call on Dispatchers.IO; writes change the
 * local table first, then, when an OutboxSyncManager is present, queue a matching outbox entry and
 * schedule a flush.
 */
package com.dormevan.app.dance.data

import android.content.Context
import com.dormevan.app.dance.db.DbHelper
import com.dormevan.app.dance.db.FavoriteDao
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.sync.OutboxSyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FavoriteRepository(
    private val dao: FavoriteDao,
    private val outbox: OutboxSyncManager? = null
) {
    /**
     * This constructor wires in DbHelper's shared instance and the outbox singleton, so sync is
     * on; the primary constructor defaults the outbox to null, which keeps writes local.
     */
    constructor(context: Context) : this(
        FavoriteDao(DbHelper.getInstance(context)),
        OutboxSyncManager.getInstance(context)
    )
    suspend fun getAll(): List<VideoInfo> = withContext(Dispatchers.IO) {
        // Null rows from the DAO are dropped before conversion.
        dao.allFavorites.mapNotNull { it?.let { item -> VideoInfo.fromJava(item) } }
    }

    suspend fun add(video: VideoInfo): Boolean = withContext(Dispatchers.IO) {
        // 游客态写操作被拦截：返回 false，不入库
        if (GuestWriteGate.requiresSignIn()) return@withContext false
        dao.addFavorite(video.toJava())
        outbox?.enqueueFavoriteAdd(video.id)
        outbox?.scheduleFlush()
        true
    }

    /**
     * Unlike add, remove is not gated, so guests can still unfavorite.
     */
    suspend fun remove(videoId: String) = withContext(Dispatchers.IO) {
        dao.removeFavorite(videoId)
        outbox?.enqueueFavoriteRemove(videoId)
        outbox?.scheduleFlush()
    }

    suspend fun isFavorite(videoId: String): Boolean = withContext(Dispatchers.IO) {
        dao.isFavorite(videoId)
    }

    suspend fun count(): Int = withContext(Dispatchers.IO) {
        dao.favoriteCount
    }
}
