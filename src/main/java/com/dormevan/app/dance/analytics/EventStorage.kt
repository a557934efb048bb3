/*
 * Keeps a SQLite outbox table of analytics events so that pending events can be read back after a
 * restart. saveBatch writes a list of events in one transaction with a shared created_at value.
 * loadBacklog reads back at most MAX_BACKLOG_SIZE rows in created_at order and decodes their
 * params from JSON. delete removes rows by event_id once they are handled. When the database
 * cannot be opened, each method gives up quietly: an empty list, false, or no work done. A
 * successful save also reports an event_local_persist diagnostic through Analytics.track unless
 * the caller turns that off.
 */
package com.dormevan.app.dance.analytics

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.dormevan.app.dance.db.DbHelper
import com.dormevan.app.dance.network.json.AppGson

/**
 * Persists the analytics outbox into the app's SQLite database
 * (`analytics_outbox` table) so events survive process kills.
 * Params are stored as a JSON string serialized via AppGson.
 */
class EventStorage(context: Context) {

    private val dbHelper: DbHelper = DbHelper.getInstance(context)
    private val gson = AppGson.get()

    /** Returns up to [MAX_BACKLOG_SIZE] oldest events, oldest first. */
    @SuppressLint("Recycle")
    fun loadBacklog(): List<AnalyticsEvent> {
        // runCatching turns a failure to open the database into an empty backlog instead of an
        // exception for the caller.
        val db = runCatching { dbHelper.readableDatabase }.getOrNull() ?: return emptyList()
        val out = ArrayList<AnalyticsEvent>()
        // Ordering by created_at ascending with a limit of MAX_BACKLOG_SIZE returns the oldest
        // rows first; with 250 rows stored, only the first 100 by created_at come back. Rows saved
        // in one batch share one created_at, so their order among themselves is left to SQLite.
        val cursor = db.query(
            "analytics_outbox",
            arrayOf("event_id", "event_name", "params_json", "client_ts"),
            null, null, null, null,
            "created_at ASC",
            MAX_BACKLOG_SIZE.toString(),
        )
        cursor.use { c ->
            while (c.moveToNext()) {
                // Column indexes follow the projection array: 0 is event_id, 1 is event_name, 2 is
                // params_json and 3 is client_ts.
                val eventId = c.getString(0)
                val eventName = c.getString(1)
                // A null params_json is treated as an empty JSON object.
                val paramsJson = c.getString(2) ?: "{}"
                val clientTs = c.getLong(3)
                // Params that fail to parse, or parse to something that is not a map, become an
                // empty map, so one bad row does not stop the rest of the load.
                val params: Map<String, Any?> = try {
                    @Suppress("UNCHECKED_CAST")
                    (gson.fromJson(paramsJson, Map::class.java) as? Map<String, Any?>) ?: emptyMap()
                } catch (e: Exception) {
                    emptyMap()
                }
                out.add(
                    AnalyticsEvent(
                        eventId = eventId,
                        eventName = eventName,
                        clientTs = clientTs,
                        params = params,
                    ),
                )
            }
        }
        return out
    }

    /**
     * Inserts [events] in one transaction, ignoring rows whose event id is
     * already stored. Returns false if the database or the transaction failed.
     */
    fun saveBatch(events: List<AnalyticsEvent>, emitPersistenceEvent: Boolean = true): Boolean {
        // An empty list counts as success and never touches the database.
        if (events.isEmpty()) return true
        val db = runCatching { dbHelper.writableDatabase }.getOrNull() ?: return false
        var success = false
        // endTransaction is called only when beginTransaction actually succeeded, which this flag
        // records.
        var inTransaction = false
        try {
            db.beginTransaction()
            inTransaction = true
            // One timestamp for the whole batch, so every row of it gets the same created_at and
            // sorts as a group in loadBacklog.
            val now = System.currentTimeMillis()
            for (event in events) {
                val values = ContentValues().apply {
                    put("event_id", event.eventId)
                    put("event_name", event.eventName)
                    put("params_json", gson.toJson(event.params))
                    put("client_ts", event.clientTs)
                    put("created_at", now)
                }
                // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped instead of
                // aborting the whole transaction.
                db.insertWithOnConflict("analytics_outbox", null, values, SQLiteDatabase.CONFLICT_IGNORE)
            }
            db.setTransactionSuccessful()
            success = true
        } catch (t: Throwable) {
            Log.w(TAG, "saveBatch failed", t)
        } finally {
            if (inTransaction) {
                try {
                    db.endTransaction()
                } catch (t: Throwable) {
                    Log.w(TAG, "saveBatch transaction close failed", t)
                    // If closing the transaction throws, the commit is not confirmed, so the batch
                    // is reported as failed even though the inserts ran.
                    success = false
                }
            }
        }
        // Diagnostic event for a successful local persistence.
        if (success && emitPersistenceEvent) {
            // This diagnostic is itself sent through Analytics.track; passing emitPersistenceEvent
            // = false lets a caller save without producing it.
            Analytics.track(
                "event_local_persist",
                mapOf(
                    "event_count" to events.size,
                    "storage_type" to "sqlite_outbox",
                    "persist_timestamp" to System.currentTimeMillis(),
                ),
            )
        }
        return success
    }

    /** Removes [events] from the outbox by event id. */
    fun delete(events: List<AnalyticsEvent>) {
        if (events.isEmpty()) return
        val db = runCatching { dbHelper.writableDatabase }.getOrNull() ?: return
        // All deletes share one transaction: if any of them throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every delete of the call.
        db.beginTransaction()
        try {
            for (event in events) {
                db.delete("analytics_outbox", "event_id = ?", arrayOf(event.eventId))
            }
            db.setTransactionSuccessful()
        } catch (t: Throwable) {
            Log.w(TAG, "delete failed", t)
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        private const val TAG = "EventStorage"

        /** Upper bound on events loaded from the backlog at once. */
        const val MAX_BACKLOG_SIZE = 100
    }
}
