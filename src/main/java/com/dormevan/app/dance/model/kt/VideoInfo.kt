/*
 * Models one video record whose fields Gson fills from the snake_case JSON keys, and which can be
 * passed between Android components as a Parcelable. Companion helpers convert it to and from the
 * Java VideoItem and format durations and counts, with @JvmStatic so Java code can call them.
 * Difficulty is read from two optional sources: a numeric string and a free-text label. Neither
 * conversion touches resumeSeconds or resumeProgress, so they stay 0 after fromJava and are
 * dropped by toJava.
 */
package com.dormevan.app.dance.model.kt

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.model.VideoItem
import kotlinx.parcelize.Parcelize
import java.util.Locale

/**
 * 视频信息 Kotlin 数据类
 * 与 VideoItem(Java POJO)互转
 */
@Parcelize
data class VideoInfo(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String = "",
    @SerializedName("category_name") val categoryName: String = "",
    @SerializedName("cover_url") val coverUrl: String? = null,
    @SerializedName("video_url") val videoUrl: String? = null,
    @SerializedName("duration") val duration: Int = 0,
    @SerializedName("style") val style: String? = null,
    @SerializedName("difficulty") val difficulty: String? = null,
    @SerializedName("difficulty_label") val difficultyLabel: String? = null,
    @SerializedName("play_count") val playCount: Long = 0L,
    @SerializedName("hot_score") val hotScore: Long = 0L,
    @SerializedName("is_favorite") val isFavorite: Boolean = false,
    @SerializedName("tags") val tags: List<String> = emptyList(),
    @SerializedName("file_size") val fileSize: Long = 0L,
    @SerializedName("like_count") val likeCount: Long = 0L,
    @SerializedName("favorite_count") val favoriteCount: Long = 0L,
    @SerializedName("creator") val creator: CreatorItem? = null,
    @SerializedName("ranking") val ranking: VideoItem.VideoRanking? = null,
    @SerializedName("play_limited") val playLimited: Boolean = false,
    @SerializedName("preview_seconds") val previewSeconds: Int = 0,
    @SerializedName("preview_url") val previewUrl: String? = null,
    @SerializedName("content_type") val contentType: String? = "",
    @SerializedName("free_segment_ids") val freeSegmentIds: List<String> = emptyList(),
    @SerializedName("edition_type") val editionType: String = "",
    @SerializedName("resume_seconds") val resumeSeconds: Int = 0,
    @SerializedName("resume_progress") val resumeProgress: Float = 0f
) : Parcelable {

    // Returns a level from 1 to 3, or null if neither source gives one.
    val difficultyLevel: Int?
        get() {
            // A numeric difficulty wins only if it parses and lies in 1..3, so "5" or "abc" falls
            // through to the label keywords.
            difficulty?.trim()?.toIntOrNull()?.takeIf { it in 1..3 }?.let { return it }
            // Branch order matters: a label holding both an easy keyword and "难" gives 1, because
            // the first match wins. The labels that displayDifficulty makes map back to their
            // levels: "简单好学" gives 1, "有点挑战" gives 2 and "难度较高" gives 3.
            return when {
                difficultyLabel?.trim()?.contains("简单") == true ||
                    difficultyLabel?.trim()?.contains("入门") == true ||
                    difficultyLabel?.trim()?.contains("热身") == true -> 1
                // "挑战" counts as level 2 only when "高" is absent, so a label such as "挑战高难" drops
                // to the level-3 branch.
                difficultyLabel?.trim()?.contains("挑战") == true &&
                    difficultyLabel?.trim()?.contains("高") != true -> 2
                difficultyLabel?.trim()?.contains("高") == true ||
                    difficultyLabel?.trim()?.contains("难") == true ||
                    difficultyLabel?.trim()?.contains("大师") == true -> 3
                else -> null
            }
        }

    // Gives the text to show. A non-blank label takes priority over the numeric code.
    val displayDifficulty: String?
        get() = when {
            !difficultyLabel.isNullOrBlank() -> difficultyLabel.trim()
            difficulty?.trim() == "1" -> "简单好学"
            difficulty?.trim() == "2" -> "有点挑战"
            difficulty?.trim() == "3" -> "难度较高"
            // A code other than 1, 2 or 3 is shown trimmed as it is, rather than hidden.
            !difficulty.isNullOrBlank() -> difficulty.trim()
            else -> null
        }

    companion object {
        const val EDITION_STANDARD = "standard"
        const val EDITION_MUSIC_ONLY = "music_only"

        /**
         * Null Java strings become empty strings and null lists become empty lists. A null
         * editionType becomes EDITION_STANDARD, so a converted item is never music-only unless the
         * Java side says so.
         */
        @JvmStatic
        fun fromJava(java: VideoItem) = VideoInfo(
            id = java.id.orEmpty(),
            title = java.title.orEmpty(),
            description = java.description.orEmpty(),
            categoryName = java.categoryName.orEmpty(),
            coverUrl = java.coverUrl,
            videoUrl = java.videoUrl,
            duration = java.duration,
            style = java.style,
            difficulty = java.difficulty,
            difficultyLabel = java.difficultyLabel,
            playCount = java.playCount,
            hotScore = java.hotScore,
            isFavorite = java.isFavorite,
            tags = java.tagsList ?: emptyList(),
            fileSize = java.fileSize,
            likeCount = java.likeCount,
            favoriteCount = java.favoriteCount,
            creator = java.creator,
            ranking = java.ranking,
            playLimited = java.isPlayLimited,
            previewSeconds = java.previewSeconds,
            previewUrl = java.previewUrl,
            contentType = java.contentType.orEmpty(),
            freeSegmentIds = java.freeSegmentIds ?: emptyList(),
            editionType = java.editionType ?: EDITION_STANDARD,
        )

        @JvmStatic
        fun formatSeconds(totalSeconds: Int): String {
            // Negative input is clamped, so -5 formats as "00:00".
            val safe = if (totalSeconds < 0) 0 else totalSeconds
            val h = safe / 3600
            val m = (safe % 3600) / 60
            val s = safe % 60
            // Hours appear only when non-zero: 3725 becomes "1:02:05" and 125 becomes "02:05". The
            // fixed locale keeps the digit formatting the same on every device.
            return if (h > 0) "%d:%02d:%02d".format(Locale.CHINA, h, m, s)
            else "%02d:%02d".format(Locale.CHINA, m, s)
        }

        /**
         * Counts are scaled to units of 万 (10,000) once they reach that size. Smaller values,
         * negatives included, are returned as plain digits.
         */
        @JvmStatic
        fun formatCount(count: Long): String {
            if (count < 10_000) return count.toString()
            val w = count / 10_000.0
            // Whole multiples drop the decimal: 30000 gives "3万", while 25000 gives "2.5万" and
            // 12345 gives "1.2万".
            return if (w == w.toLong().toDouble()) "%d万".format(Locale.CHINA, w.toLong())
            else "%.1f万".format(Locale.CHINA, w)
        }
    }

    fun formatDuration(): String = formatSeconds(duration)
    fun formatPlayCount(): String = formatCount(playCount)

    // An exact string match, so any other value, including the empty default, counts as not
    // music-only.
    val isMusicOnly: Boolean get() = editionType == EDITION_MUSIC_ONLY

    /**
     * 转换为 MusicResourceInfo
     */
    fun toMusicResource(): MusicResourceInfo = MusicResourceInfo(
        id = id,
        title = title,
        artist = creator?.name?.takeIf { it.isNotBlank() } ?: style ?: "",
        coverUrl = coverUrl ?: "",
        durationSec = duration,
        editionType = editionType,
        resourceKind = "audio",
        audioUrl = videoUrl ?: "",
        playCount = playCount,
        playLimited = playLimited,
        contentType = contentType ?: "",
        creator = creator,
    )

    // Copies the fields onto a new VideoItem.
    fun toJava(): VideoItem = VideoItem().apply {
        this.id = this@VideoInfo.id
        this.title = this@VideoInfo.title
        this.description = this@VideoInfo.description
        this.categoryName = this@VideoInfo.categoryName
        this.coverUrl = this@VideoInfo.coverUrl
        this.videoUrl = this@VideoInfo.videoUrl
        this.duration = this@VideoInfo.duration
        this.style = this@VideoInfo.style
        this.difficulty = this@VideoInfo.difficulty
        this.difficultyLabel = this@VideoInfo.difficultyLabel
        this.playCount = this@VideoInfo.playCount
        this.hotScore = this@VideoInfo.hotScore
        this.isFavorite = this@VideoInfo.isFavorite
        // An empty list leaves the tags field at whatever default VideoItem has. A non-empty list
        // is stored as one comma-joined string, for example ["a","b"] becomes "a,b".
        if (this@VideoInfo.tags.isNotEmpty()) {
            this.tags = this@VideoInfo.tags.joinToString(",")
        }
        this.fileSize = this@VideoInfo.fileSize
        this.likeCount = this@VideoInfo.likeCount
        this.favoriteCount = this@VideoInfo.favoriteCount
        this.isPlayLimited = this@VideoInfo.playLimited
        this.previewSeconds = this@VideoInfo.previewSeconds
        this.previewUrl = this@VideoInfo.previewUrl
        this.contentType = this@VideoInfo.contentType
        this.editionType = this@VideoInfo.editionType
        this.freeSegmentIds = this@VideoInfo.freeSegmentIds
        this.creator = this@VideoInfo.creator
        this.ranking = this@VideoInfo.ranking
    }
}
