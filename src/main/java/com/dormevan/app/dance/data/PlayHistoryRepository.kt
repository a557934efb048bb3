/*
 * Stores play-history records through the DAO, always switching to the IO dispatcher in the
 * suspend methods, and reports locally made changes for cloud sync. upsert converts a
 * PlayRecordInfo into the Java PlayRecord and passes it to upsertSync. upsertSync writes the
 * record, then queues a progress report and schedules a flush when an outbox exists.
 * applyFromCloud writes the record only, so records pulled from the cloud are not reported back.
 * The read methods map DAO rows to PlayRecordInfo and skip null rows.
 */
package com.dormevan.app.dance.data

import android.content.Context
import com.dormevan.app.dance.db.DbHelper
import com.dormevan.app.dance.db.PlayHistoryDao
import com.dormevan.app.dance.model.PlayRecord
import com.dormevan.app.dance.model.kt.PlayRecordInfo
import com.dormevan.app.dance.sync.OutboxSyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlayHistoryRepository(
    private val dao: PlayHistoryDao,
    private val outbox: OutboxSyncManager? = null
) {

    /**
     * Wires in the shared DbHelper and OutboxSyncManager instances, so records saved through this
     * constructor are reported; passing a null outbox to the primary constructor keeps writes
     * local.
     */
    constructor(context: Context) : this(
        PlayHistoryDao(DbHelper.getInstance(context)),
        OutboxSyncManager.getInstance(context)
    )

    suspend fun upsert(record: PlayRecordInfo) = withContext(Dispatchers.IO) {
        upsertSync(
            PlayRecord(
                record.id,
                record.videoItem.toJava(),
                record.lastPosition,
                record.totalDuration,
                record.isCompleted,
                record.lastPlayTime
            )
        )
    }

    /** 本地合并入库（云端拉取仅落本地，不进 outbox）。 */
    fun applyFromCloud(record: PlayRecord) {
        dao.addOrUpdateRecord(record)
    }

    /** 写入本地；有 outbox 时会 enqueue 上报，勿在 applyFromCloud 中调用。 */
    fun upsertSync(record: PlayRecord) {
        dao.addOrUpdateRecord(record)
        if (outbox != null) {
            // Duration and position are divided by 1000 and truncated before progress is computed;
            // e.g. 90500 of 181000 gives pos 90, dur 181, prog ≈ 0.497.
            val dur = (record.totalDuration / 1000L).toInt()
            val pos = (record.lastPosition / 1000L).toInt()
            // A duration under 1000 becomes dur 0, and progress is then 0 rather than an infinite
            // or NaN ratio.
            val prog = if (dur > 0) pos.toFloat() / dur.toFloat() else 0f
            outbox.enqueueHistoryReport(record.id, prog, pos, dur)
            // Runs after the enqueue so that the flush finds the new report in the queue.
            outbox.scheduleFlush()
        }
    }

    suspend fun delete(videoId: String) = withContext(Dispatchers.IO) {
        dao.deleteRecord(videoId)
    }

    suspend fun getAll(): List<PlayRecordInfo> = withContext(Dispatchers.IO) {
        // mapNotNull drops null rows instead of failing on them.
        dao.allRecords.mapNotNull { it?.let { r -> PlayRecordInfo.fromJava(r) } }
    }

    suspend fun getToday(): List<PlayRecordInfo> = withContext(Dispatchers.IO) {
        dao.todayRecords.mapNotNull { it?.let { r -> PlayRecordInfo.fromJava(r) } }
    }

    suspend fun getYesterday(): List<PlayRecordInfo> = withContext(Dispatchers.IO) {
        dao.yesterdayRecords.mapNotNull { it?.let { r -> PlayRecordInfo.fromJava(r) } }
    }

    suspend fun getLast(): PlayRecordInfo? = withContext(Dispatchers.IO) {
        dao.lastPlayRecord?.let { PlayRecordInfo.fromJava(it) }
    }

    suspend fun count(): Int = withContext(Dispatchers.IO) { dao.recordCount }

    suspend fun cleanOld(maxCount: Int) = withContext(Dispatchers.IO) {
        dao.cleanOldRecords(maxCount)
    }
}
