/*
 * Records which playlist ids were changed or deleted on this device and sends those changes to the
 * server. The ids are stored as string sets in SharedPreferences, along with an index that maps
 * each id to its owner. markDirty, markDeleted and markAllLocalDirty write these marks through
 * edit while holding the object's lock. flush reads only the current write owner's marks, sends
 * upserts and then deletes, and under the same lock clears only the marks whose request succeeded
 * and that were not marked again in the meantime. pullAndMerge only inserts cloud playlists that
 * are missing locally and not marked deleted, and it never overwrites local rows. scheduleFlush
 * and schedulePull queue their work on one shared thread, so queued jobs run one at a time.
 */
package com.dormevan.app.dance.sync

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.db.DbHelper
import com.dormevan.app.dance.db.PlaylistDao
import com.dormevan.app.dance.identity.AnonymousIdentityRepository
import com.dormevan.app.dance.identity.DataOwner
import com.dormevan.app.dance.model.kt.PlaylistClaimReq
import com.dormevan.app.dance.model.kt.PlaylistSyncReq
import com.dormevan.app.dance.network.RetrofitClient
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 舞单跨设备同步管理器。
 *
 *  - 增改 / 删除标记存入 SharedPreferences，由 [flush] 补传
 *  - pull 拿云端列表；本机已有的 id 或已标删除的 id 跳过，只落本地没有的舞单
 *  - 用户登录时调 [claimOnLogin] 认领游客舞单并补传
 */
object PlaylistSyncManager {

    private const val TAG = "PlaylistSync"
    /**
     * A request counts as successful only when the HTTP response is successful and the body's code
     * equals this value.
     */
    private const val CODE_OK = 200

    /** 存储 dirty / deleted id 的 SP 名 */
    private const val PREFS = "playlist_sync"
    private const val KEY_DIRTY = "dirty_ids"
    private const val KEY_DELETED = "deleted_ids"

    /** playlistId -> 归属数据所有者。多账号隔离：flush 只推当前归属名下的条目 */
    private const val KEY_OWNER_INDEX = "sync_owner_index"
    /**
     * Each owner-index entry is stored as one string: the id, this separator, then the owner;
     * readOwnerIndex splits it at the first separator.
     */
    private const val OWNER_INDEX_SEP = "\u0001"

    /**
     * A single-threaded executor, so scheduled pulls and flushes never overlap each other; the
     * thread is a daemon, so it does not keep the process alive.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(::createThread)

    /** Ids marked again since the running flush read its marks; step 3 keeps their marks. */
    private val remarked = HashSet<String>()

    @JvmStatic
    fun createThread(runnable: Runnable): Thread = Thread(runnable, "playlist-sync").apply { isDaemon = true }

    // ========== 公开 API ==========

    @JvmStatic
    @JvmOverloads
    fun markDirty(
        context: Context,
        owner: String = DataOwner.forWrite(context),
        playlistId: String
    ) {
        // An empty id is ignored, so nothing is written.
        if (playlistId.isEmpty()) return
        // edit runs this block under the object's lock, so adding to remarked is serialized with
        // flush clearing remarked and with its final cleanup step.
        edit(context) { dirty, deleted, index ->
            remarked.add(playlistId)
            dirty.add(playlistId)
            // An id is never both dirty and deleted, so the latest mark wins; for example,
            // markDeleted then markDirty leaves only a dirty mark.
            deleted.remove(playlistId)
            // The owner from the latest mark overwrites any earlier owner for this id.
            index[playlistId] = owner
        }
    }

    @JvmStatic
    @JvmOverloads
    fun markDeleted(
        context: Context,
        owner: String = DataOwner.forWrite(context),
        playlistId: String
    ) {
        if (playlistId.isEmpty()) return
        edit(context) { dirty, deleted, index ->
            remarked.add(playlistId)
            dirty.remove(playlistId)
            deleted.add(playlistId)
            index[playlistId] = owner
        }
    }

    /**
     * 登录事件入口：把当前设备的游客舞单认领为本账号名下，再拉取合并并把本机舞单补传。
     */
    @JvmStatic
    fun claimOnLogin(context: Context) {
        val app = context.applicationContext
        // Claiming requires a real user, while pullAndMerge and flush only check
        // SyncIdentity.hasIdentity.
        if (!SyncIdentity.isRealUser()) {
            Log.d(TAG, "skip claim: 当前无实名身份")
            return
        }
        val deviceToken = AnonymousIdentityRepository.getInstance(app).token()
        if (deviceToken.isEmpty()) {
            Log.d(TAG, "skip claim: 本机无设备令牌")
        } else {
            // An exception, an unsuccessful response or a non-200 code all give false; the result
            // is only logged, and the pull and flush below run either way.
            val ok = runCatching {
                val resp = RetrofitClient.getInstance().apiService
                    .claimPlaylists(PlaylistClaimReq(deviceToken)).execute()
                resp.isSuccessful && resp.body()?.code == CODE_OK
            }.getOrDefault(false)
            Log.i(TAG, "认领游客舞单: $ok")
        }
        // 认领完成（或无令牌跳过）后再拉取合并；失败只记日志，本地不变
        runCatching { pullAndMerge(app) }
            .onFailure { Log.w(TAG, "认领后拉取失败，保持本地不变", it) }
        // 登录合并：把本机舞单重新标脏并归属当前账号，再补传
        markAllLocalDirty(app)
        // markAllLocalDirty runs first, so this flush also sends every local playlist owned by the
        // current write owner.
        runCatching { flush(app) }
            .onFailure { Log.w(TAG, "认领后补传失败，留待下次", it) }
    }

    /** 异步入队，不阻塞调用线程 */
    @JvmStatic
    fun scheduleFlush(context: Context) {
        val appContext = context.applicationContext
        executor.execute {
            // A failure is only logged; any marks that were not cleared remain in
            // SharedPreferences for the next flush.
            runCatching { flush(appContext) }
                .onFailure { Log.w(TAG, "后台同步异常，留待下次", it) }
        }
    }

    /** PlaylistSyncTask 的入口：只 flush（即 [scheduleFlush] 的任务体）。 */
    @JvmStatic
    fun runFlush(appContext: Context) {
        runCatching { flush(appContext) }
            .onFailure { Log.w(TAG, "后台同步异常，留待下次", it) }
    }

    /** PlaylistSyncTask 的入口：先拉取合并再 flush（即 [schedulePull] 的任务体）。 */
    @JvmStatic
    fun runPullAndFlush(appContext: Context) {
        // If pullAndMerge throws, the flush is skipped for this run.
        runCatching {
            pullAndMerge(appContext)
            flush(appContext)
        }.onFailure { Log.w(TAG, "后台拉取异常，保持本地不变", it) }
    }

    /** 异步入队：先拉一遍合并再 flush */
    @JvmStatic
    fun schedulePull(context: Context) {
        val appContext = context.applicationContext
        executor.execute {
            runCatching {
                pullAndMerge(appContext)
                flush(appContext)
            }.onFailure { Log.w(TAG, "后台拉取异常，保持本地不变", it) }
        }
    }

    // ========== 拉取 + 合并 ==========

    @JvmStatic
    @Suppress("TooGenericExceptionCaught", "NestedBlockDepth")
    fun pullAndMerge(context: Context) {
        // 无同步身份直接跳过
        if (!SyncIdentity.hasIdentity(context)) return
        val api = RetrofitClient.getInstance().apiService
        val resp = runCatching {
            val r = api.listPlaylists().execute()
            r.takeIf { it.isSuccessful }?.body()?.takeIf { it.code == CODE_OK }?.data
        }
        resp.exceptionOrNull()?.let {
            Log.w(TAG, "拉取舞单失败，保持本地不变", it)
        }
        val data = resp.getOrNull() ?: return

        // 本地已有的 id 与已标删除的 id 本轮跳过不落库
        val dao = PlaylistDao(DbHelper.getInstance(context))
        // If listing local playlists fails, localIds is empty, so every unmarked cloud playlist is
        // attempted, and the insert result decides what is logged.
        val localIds = runCatching { dao.listAll().map { it.id }.toSet() }.getOrElse { emptySet() }
        // These are the deleted marks of all owners, not only the current one.
        val deletedIds = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getStringSet(KEY_DELETED, emptySet()) ?: emptySet()
        for (cloud in data.list) {
            if (cloud.clientId.isEmpty()) continue
            if (cloud.clientId in localIds || cloud.clientId in deletedIds) continue
            // Both time fields of the new local playlist get the current time, not the cloud
            // values.
            val nowMs = System.currentTimeMillis()
            // 取出 items 里嵌的 VideoInfo，没有视频的条目跳过
            val localVideos = cloud.items.mapNotNull { it.video }
            val localPl = DancePlaylist(
                cloud.clientId,
                cloud.name,
                cloud.source,
                cloud.remoteId,
                nowMs,
                nowMs,
                localVideos,
                cloud.coverUrl,
                cloud.coverVideoId,
                cloud.description
            )
            // An insert that returns false and one that throws are logged the same way.
            val ok = runCatching { dao.insert(localPl) }.getOrDefault(false)
            if (!ok) Log.w(TAG, "云端舞单落本地失败: ${cloud.clientId}")
        }
    }

    // ========== 把当前用户(owner)的本地脏/删 id 推上去并清标记 ==========

    @JvmStatic
    @Suppress("NestedBlockDepth", "ReturnCount", "TooGenericExceptionCaught")
    fun flush(context: Context) {
        // 无同步身份跳过，脏标记留着下次再传
        if (!SyncIdentity.hasIdentity(context)) return
        // Clearing this first means only marks made after this point count as re-marked during
        // this flush.
        synchronized(this) { remarked.clear() }
        val owner = DataOwner.forWrite(context)
        // Only ids owned by the current owner are read; ids with no owner-index entry count as the
        // current owner's.
        val dirty = dirtyIds(context, owner).toMutableSet()
        val deleted = deletedIds(context, owner).toMutableSet()
        if (dirty.isEmpty() && deleted.isEmpty()) return

        // A snapshot of every id attempted; dirty and deleted then shrink to the ids whose request
        // failed.
        val flushed = dirty.toSet().union(deleted)
        val api = RetrofitClient.getInstance().apiService
        val dao = PlaylistDao(DbHelper.getInstance(context))

        // 1. upsert dirty
        dirty.toList().forEach { id ->
            val pl = runCatching { dao.findById(owner, id) }.getOrNull()
            // A dirty id with no local row is dropped without any request, so step 3 clears its
            // mark as if it had been uploaded.
            if (pl == null) {
                // 本地找不到这条 dirty：直接从 dirty 移除
                dirty.remove(id)
                return@forEach
            }
            // Only the video ids of the items are sent, not the full video data.
            val body = PlaylistSyncReq(
                pl.id, pl.name, pl.source, pl.remoteId,
                pl.items.map { it.id },
                pl.coverVideoId, pl.description
            )
            val ok = runCatching {
                val r = api.syncPlaylist(body).execute()
                r.isSuccessful && r.body()?.code == CODE_OK
            }.getOrDefault(false)
            // 推失败留在 dirty 里下次重传
            if (ok) dirty.remove(id) else Log.w(TAG, "舞单上传失败，留待下次: $id")
        }

        // 2. delete deleted
        deleted.toList().forEach { id ->
            val ok = runCatching {
                val r = api.deletePlaylist(id).execute()
                r.isSuccessful && r.body()?.code == CODE_OK
            }.getOrDefault(false)
            // A successful delete is removed from the set; a failed one stays in it and keeps its
            // mark for the next flush.
            if (ok) deleted.remove(id) else Log.w(TAG, "舞单删除同步失败，留待下次: $id")
        }

        // 3. 重新读 SP，只清理上传成功的 id（别的线程可能在跑网络时又 mark 进了 SP）
        // The lock keeps a mark made meanwhile from being lost to this read-modify-write, and ids
        // marked again during the upload keep their marks for the next flush.
        synchronized(this) {
            // Example: flushed is {a, b, c}, a's upload failed and c was marked again meanwhile,
            // so uploaded is {b} and only b's marks are cleared.
            val uploaded = flushed.subtract(dirty.union(deleted)).subtract(remarked)
            if (uploaded.isNotEmpty()) {
                val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                // The marks are read again because other threads may have changed them during the
                // requests; marks of other owners and new marks are left as they are.
                val dirtyNew = (sp.getStringSet(KEY_DIRTY, emptySet())
                    ?: emptySet()).toMutableSet()
                val deletedNew = (sp.getStringSet(KEY_DELETED, emptySet())
                    ?: emptySet()).toMutableSet()
                val ownerIndex = readOwnerIndex(sp)
                dirtyNew.removeAll(uploaded)
                deletedNew.removeAll(uploaded)
                // The owner entry is removed together with the marks, so a later mark records the
                // owner again.
                uploaded.forEach { ownerIndex.remove(it) }
                sp.edit()
                    .putStringSet(KEY_DIRTY, dirtyNew)
                    .putStringSet(KEY_DELETED, deletedNew)
                    .putStringSet(KEY_OWNER_INDEX, ownerIndex.map { "${it.key}${OWNER_INDEX_SEP}${it.value}" }.toSet())
                    .apply()
            }
        }
    }

    // ========== SharedPreferences 集合读写 ==========

    @Synchronized
    private fun edit(
        context: Context,
        block: (MutableSet<String>, MutableSet<String>, MutableMap<String, String>) -> Unit
    ) {
        // A read-modify-write of all three keys; @Synchronized locks the same object monitor that
        // flush's synchronized(this) uses.
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val dirty = (sp.getStringSet(KEY_DIRTY, emptySet()) ?: emptySet()).toMutableSet()
        val deleted = (sp.getStringSet(KEY_DELETED, emptySet()) ?: emptySet()).toMutableSet()
        val ownerIndex = readOwnerIndex(sp)
        block(dirty, deleted, ownerIndex)
        // apply updates the in-memory preferences immediately and writes them to disk in the
        // background.
        sp.edit()
            .putStringSet(KEY_DIRTY, dirty)
            .putStringSet(KEY_DELETED, deleted)
            .putStringSet(KEY_OWNER_INDEX, ownerIndex.map { "${it.key}${OWNER_INDEX_SEP}${it.value}" }.toSet())
            .apply()
    }

    private fun readOwnerIndex(
        sp: SharedPreferences
    ): MutableMap<String, String> {
        val map = LinkedHashMap<String, String>()
        for (raw in sp.getStringSet(KEY_OWNER_INDEX, emptySet()) ?: emptySet()) {
            val sep = raw.indexOf(OWNER_INDEX_SEP)
            // An entry is skipped if it has no separator, starts with it or ends with it, so both
            // the id and the owner are non-empty.
            if (sep > 0 && sep < raw.length - 1) {
                map[raw.substring(0, sep)] = raw.substring(sep + 1)
            }
        }
        return map
    }

    /** 索引里有归属就用它；无归属条目算作当前写入归属 */
    private fun ownerOf(context: Context, ownerIndex: Map<String, String>, id: String): String {
        // Falls back to the current write owner, so ids without an index entry follow whichever
        // owner is writing at the time.
        return ownerIndex[id] ?: DataOwner.forWrite(context)
    }

    @JvmStatic
    fun dirtyIds(context: Context, owner: String): Set<String> {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val ownerIndex = readOwnerIndex(sp)
        val raw = sp.getStringSet(KEY_DIRTY, emptySet()) ?: emptySet()
        // filterTo keeps the iteration order of the stored set.
        return raw.filterTo(LinkedHashSet()) { ownerOf(context, ownerIndex, it) == owner }
    }

    @JvmStatic
    fun deletedIds(context: Context, owner: String): Set<String> {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val ownerIndex = readOwnerIndex(sp)
        val raw = sp.getStringSet(KEY_DELETED, emptySet()) ?: emptySet()
        return raw.filterTo(LinkedHashSet()) { ownerOf(context, ownerIndex, it) == owner }
    }

    /**
     * 登录合并：把本机属于[owner]的舞单全部重新计入脏标记并归属[owner]，
     * 同时清掉它们的删除标记，由随后的 [flush] 补传。
     */
    @JvmStatic
    @JvmOverloads
    internal fun markAllLocalDirty(context: Context, owner: String = DataOwner.forWrite(context)) {
        // If listing fails, the method logs and returns without writing any marks.
        val ids = runCatching {
            PlaylistDao(DbHelper.getInstance(context)).listAll(owner).map { it.id }
        }.getOrElse {
            Log.w(TAG, "读本地舞单失败，跳过补传标记", it)
            return
        }
        if (ids.isEmpty()) return
        // All ids are marked in a single edit call, so they are written in one locked
        // read-modify-write.
        edit(context) { dirty, deleted, ownerIndex ->
            ids.forEach {
                dirty.add(it)
                deleted.remove(it)
                ownerIndex[it] = owner
            }
        }
        Log.i(TAG, "登录迁移：标记 ${ids.size} 套本地舞单待补传")
    }
}
