/*
 * Sends a list of analytics events to the backend as one AnalyticsBatchReq and decides whether the
 * whole batch counts as handled. uploadSync needs a non-empty anonymous user id, maps each event
 * to its DTO, runs the Retrofit call synchronously, then checks the response envelope and its four
 * counters against the batch size. When a batch is fully accounted for, it records a
 * trigger-to-upload latency diagnostic. Its finally block reports an event_upload_batch
 * diagnostic, both through Analytics.track. Delivery diagnostics are left out of these
 * measurements. The failureDiagnosticEmitted field, shared across calls on one instance, limits
 * failure reports to one per run of failed batches.
 */
package com.dormevan.app.dance.analytics

import android.os.SystemClock
import android.util.Log
import com.dormevan.app.dance.identity.AnonymousIdentityRepository
import com.dormevan.app.dance.model.ApiResponse
import com.dormevan.app.dance.model.DeviceModels
import com.dormevan.app.dance.network.ApiService
import retrofit2.Response

/**
 * Uploads a batch of [AnalyticsEvent]s in a single request through [ApiService].
 *
 * Synchronous-only: Retrofit's execute() blocks, so this must be called from
 * a background thread.
 *
 * Returns true iff the backend accounted for every event of the batch.
 */
class EventUploader(
    private val api: ApiService,
    private val identityRepo: AnonymousIdentityRepository,
) {

    /**
     * Upload [events]. Returns true on success (server ack'd acceptance),
     * false on any transport / business failure.
     */
    fun uploadSync(events: List<AnalyticsEvent>, appVersion: String): Boolean {
        // An empty list returns true without making a request.
        if (events.isEmpty()) return true
        val deviceId = identityRepo.anonymousUserId()
        // Without an anonymous user id, no request is made and false is returned.
        if (deviceId.isEmpty()) {
            Log.w(TAG, "skip upload: device not registered yet")
            return false
        }

        val body = DeviceModels.AnalyticsBatchReq().apply {
            anonymousUserId = deviceId
            this.appVersion = appVersion
            channel = "officialWeb"
            this.events = events.map { it.toDto() }
        }

        var accepted = false
        var acceptedCount = 0
        val startedAt = SystemClock.elapsedRealtime()
        // Only ordinary events feed the latency and batch diagnostics, so a batch made only of
        // diagnostic events emits neither of them.
        val deliveryEvents = events.filterNot { it.eventName in DELIVERY_DIAGNOSTICS }
        try {
            val resp: Response<ApiResponse<DeviceModels.AnalyticsBatchData>> =
                api.submitAnalyticsBatch(body).execute()
            val envelope = resp.body()
            val ack = envelope?.data
            val acceptedValue = ack?.accepted
            val duplicatedValue = ack?.duplicated
            val rejectedValue = ack?.rejected
            val rejectedSensitiveValue = ack?.rejectedSensitive
            // Success here needs an HTTP 2xx, a body, an envelope code equal to CODE_OK, and all
            // four counters present and non-negative.
            accepted = resp.isSuccessful &&
                envelope != null &&
                envelope.code == CODE_OK &&
                acceptedValue != null && acceptedValue >= 0 &&
                duplicatedValue != null && duplicatedValue >= 0 &&
                rejectedValue != null && rejectedValue >= 0 &&
                rejectedSensitiveValue != null && rejectedSensitiveValue >= 0
            if (accepted) {
                // Accepted and duplicated events both count as delivered.
                val deliveredCount = acceptedValue!!.toLong() + duplicatedValue!!
                val processedCount = deliveredCount + rejectedValue!! + rejectedSensitiveValue!!
                // Worked example for a batch of 10 with accepted 7, duplicated 1, rejected 2 and
                // rejectedSensitive 0: processed is 10, so the batch succeeds with acceptedCount
                // 8. If processed were 9, acceptedCount would still be 8 but the batch fails. If
                // it were 11, acceptedCount stays 0 and the batch fails.
                if (processedCount <= events.size) {
                    acceptedCount = deliveredCount.toInt()
                    accepted = processedCount == events.size.toLong()
                } else {
                    accepted = false
                }
            }
            if (accepted && acceptedCount > 0 && deliveryEvents.isNotEmpty()) {
                // Each latency is the wall clock now minus that event's clientTs, then averaged;
                // for example, 400 ms and 1,800 ms average to 1,100 ms, bucket "1-5s". The
                // reported event_name comes from the first event, while trigger_timestamp is the
                // earliest clientTs, which may belong to another event.
                val latencies = deliveryEvents.map { System.currentTimeMillis() - it.clientTs }
                val averageLatency = latencies.average().toLong()
                val triggerEvent = deliveryEvents.first().eventName
                val firstTrigger = deliveryEvents.minOf { it.clientTs }
                val bucket = getLatencyBucket(averageLatency)
                Analytics.track(
                    "event_trigger_to_upload_latency",
                    mapOf(
                        "event_name" to triggerEvent,
                        "trigger_timestamp" to firstTrigger,
                        "upload_timestamp" to System.currentTimeMillis(),
                        "latency_ms" to averageLatency,
                        "latency_bucket" to bucket,
                    ),
                )
            }
            if (!accepted) {
                Log.w(
                    TAG,
                    "upload failed: http=${resp.code()} code=${envelope?.code} msg=${envelope?.msg}",
                )
            }
        } catch (t: Exception) {
            Log.w(TAG, "upload exception", t)
            // The finally block still runs before this return, with accepted false and
            // acceptedCount 0, so the diagnostic reports every event as failed.
            return false
        } finally {
            // Emit at most one diagnostic per run of failed batches;
            // successful batches always report.
            if (deliveryEvents.isNotEmpty() && (accepted || !failureDiagnosticEmitted)) {
                // A success clears the flag, so the first failure after a success is reported
                // again.
                failureDiagnosticEmitted = !accepted
                Analytics.track(
                    "event_upload_batch",
                    mapOf(
                        "batch_size" to events.size,
                        "success_count" to acceptedCount,
                        "fail_count" to events.size - acceptedCount,
                        "upload_duration_ms" to SystemClock.elapsedRealtime() - startedAt,
                    ),
                )
            }
        }
        return accepted
    }

    /**
     * Kept per instance, so the one-report-per-run limit applies only to calls on the same
     * EventUploader.
     */
    private var failureDiagnosticEmitted = false

    /**
     * Each lower bound is inclusive: exactly 1,000 ms gives "1-5s" and exactly 30,000 ms gives
     * "30s+".
     */
    private fun getLatencyBucket(latencyMs: Long): String = when {
        latencyMs < 1_000 -> "0-1s"
        latencyMs < 5_000 -> "1-5s"
        latencyMs < 10_000 -> "5-10s"
        latencyMs < 30_000 -> "10-30s"
        else -> "30s+"
    }

    private fun AnalyticsEvent.toDto(): DeviceModels.AnalyticsEventDto =
        DeviceModels.AnalyticsEventDto().also {
            it.eventId = eventId
            it.eventName = eventName
            it.clientTs = clientTs
            it.params = params
        }

    companion object {
        private const val TAG = "EventUploader"
        /**
         * Compared with the envelope's own code field, not with the HTTP status, which is checked
         * separately through isSuccessful.
         */
        private const val CODE_OK = 200

        /**
         * Diagnostics about delivery itself. They are left out when computing
         * the delivery diagnostics of a batch.
         */
        private val DELIVERY_DIAGNOSTICS = setOf(
            "event_validation_fail",
            "cross_platform_format_check",
            "event_dedup_detected",
            "event_sequence_anomaly",
            "anomaly_detection_alert",
            "event_buffer_flush",
            "event_local_persist",
            "event_upload_batch",
            "event_upload_retry",
            "event_upload_final_fail",
            "event_trigger_to_upload_latency",
        )
    }
}
