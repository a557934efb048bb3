/*
 * Builds video playback analytics events from a snapshot read through snapshotProvider at call
 * time and passes them to emit, which defaults to Analytics.track. Each trackX method goes through
 * track, which fills video_id, optional title, played_sec and edition_type and then lets the
 * caller's extra entries override them. fireHeartbeat builds its own payload instead. A sequence
 * counter links the two paths: heartbeats increment it and a video_play_start event resets it.
 * Exceptions thrown by emit are logged and not rethrown.
 */
package com.dormevan.app.dance.analytics

import android.util.Log

/**
 * PlaybackTracker — 统一视频播放时长上报
 *
 * 所有 track 方法自动从播放快照取 video_id / played_sec / edition_type，
 * 调用方只需传事件特有的扩展字段。
 */
class PlaybackTracker(
    private val snapshotProvider: () -> PlaybackSnapshot?,
    private val networkTypeProvider: () -> String = { "unknown" },
    private val emit: (event: String, params: Map<String, Any>) -> Unit = { event, params ->
        Analytics.track(event, params)
    }
) {
    private var heartbeatSequenceId: Int = 0

    // ── 心跳 ──────────────────────────────────────────────────────────

    /**
     * 触发心跳，只在 isPlaying = true 时发送。
     */
    fun fireHeartbeat() {
        val heartbeatState = snapshotProvider() ?: return
        if (!heartbeatState.isPlaying) return

        // The counter is incremented before emit, so a heartbeat whose emit throws still uses up
        // its number.
        heartbeatSequenceId++
        runCatching {
            emit(
                "video_heartbeat",
                mapOf(
                    "video_id" to heartbeatState.resourceId,
                    "video_duration_ms" to heartbeatState.durationMs,
                    "playhead_position_ms" to heartbeatState.positionMs,
                    "player_state" to playerState(heartbeatState),
                    "sequence_id" to heartbeatSequenceId,
                    "network_type" to networkTypeProvider(),
                    "playback_speed" to 1.0f,
                    "edition_type" to heartbeatState.editionType
                )
            )
        }.onFailure { throwable ->
            Log.w(TAG, "heartbeat track failed (ignored)", throwable)
        }
    }

    // ── 事件上报 ──────────────────────────────────────────────────────

    fun trackComplete(
        extra: Map<String, Any> = emptyMap()
    ) {
        val durationState = snapshotProvider() ?: return
        // Integer division truncates, so 95_500 ms gives 95, and extra is added afterwards so it
        // can replace total_sec.
        val totalSec = durationState.durationMs / 1000L
        track(
            "video_play_complete",
            mapOf("total_sec" to totalSec) + extra
        )
    }

    fun trackPause(extra: Map<String, Any> = emptyMap()) {
        track("video_play_pause", extra)
    }

    fun trackQuit(extra: Map<String, Any> = emptyMap()) {
        track("video_play_quit", extra)
    }

    fun trackResume(extra: Map<String, Any> = emptyMap()) {
        track("video_play_resume", extra)
    }

    fun trackSeek(fromMs: Long, toMs: Long) {
        // Seconds truncate toward zero, so 1_999 ms becomes 1, while played_sec still comes from
        // the snapshot position.
        track(
            "video_seek",
            mapOf(
                "from_sec" to fromMs / 1000L,
                "to_sec" to toMs / 1000L
            )
        )
    }

    fun trackStart(extra: Map<String, Any> = emptyMap()) {
        track("video_play_start", extra)
    }

    // ── 内部 ──────────────────────────────────────────────────────────

    /**
     * 通用上报入口。从播放快照自动填充 video_id / title / played_sec / edition_type，
     * 合并调用方传入的 extra 覆盖默认值。
     */
    fun track(name: String, extra: Map<String, Any> = emptyMap()) {
        runCatching {
            // return@runCatching leaves only the lambda, so a missing snapshot or an empty id
            // emits nothing and logs nothing.
            val state = snapshotProvider() ?: return@runCatching
            val videoId = state.resourceId
            if (videoId.isEmpty()) return@runCatching

            // The reset happens before emit, so the next heartbeat sends sequence_id 1 even if
            // this start event fails to emit.
            if (name == "video_play_start") {
                heartbeatSequenceId = 0
            }

            val params = HashMap<String, Any>(extra.size + 4)
            params["video_id"] = videoId
            if (state.title.isNotEmpty()) {
                params["title"] = state.title
            }
            // Negative positions clamp to zero: -2_500 ms divides to -2 and then becomes 0.
            params["played_sec"] = (state.positionMs / 1000L).coerceAtLeast(0L)
            params["edition_type"] = state.editionType
            // The extras are applied last, so caller keys replace defaults of the same name.
            params.putAll(extra)

            emit(name, params)
        }.onFailure { throwable ->
            Log.w(TAG, "track $name failed (ignored)", throwable)
        }
    }

    // Buffering takes precedence, so a snapshot with both isBuffering and isPlaying true reports
    // buffering.
    private fun playerState(snapshot: PlaybackSnapshot): String = when {
        snapshot.isBuffering -> "buffering"
        snapshot.isPlaying -> "playing"
        else -> "paused"
    }

    private companion object {
        const val TAG = "PlaybackTracker"
    }
}
