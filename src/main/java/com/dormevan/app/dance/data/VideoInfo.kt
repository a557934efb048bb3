/*
 * Holds one dance video's metadata as parsed by Gson, accepting both snake_case and camelCase keys
 * for most fields, and turns raw fields into display text. Difficulty resolves from the numeric
 * field first and falls back to keyword matching on the label, while duration and play count go
 * through companion formatters that callers can also use statically.
 */
package com.dormevan.app.dance.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VideoInfo(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("cover_url", alternate = ["coverUrl"]) val coverUrl: String,
    @SerializedName("video_url", alternate = ["videoUrl"]) val videoUrl: String,
    @SerializedName("duration") val duration: Int,
    @SerializedName("style") val style: String = "",
    @SerializedName("difficulty") val difficulty: String = "",
    @SerializedName("difficulty_label", alternate = ["difficultyLabel"]) val difficultyLabel: String = "",
    @SerializedName("play_count", alternate = ["playCount"]) val playCount: Long = 0,
    @SerializedName("is_favorite", alternate = ["isFavorite"]) val isFavorite: Boolean = false,
    @SerializedName("tags") val tags: List<String> = emptyList(),
    @SerializedName("file_size", alternate = ["fileSize"]) val fileSize: Long = 0,
    @SerializedName("like_count", alternate = ["likeCount"]) val likeCount: Long = 0,
    /** 试看限制 */
    @SerializedName("play_limited") val playLimited: Boolean = false,
    @SerializedName("preview_seconds") val previewSeconds: Int = 0,
    @SerializedName("free_segment_ids") val freeSegmentIds: List<String> = emptyList(),
) : Serializable {
    /** 1=简单, 2=挑战, 3=高难度；无法解析时返回 null */
    fun getDifficultyLevel(): Int? {
        val n = difficulty.trim().toIntOrNull()
        // A numeric value outside 1..3 is ignored, so the label decides instead.
        if (n != null && n in 1..3) return n
        if (difficultyLabel.isBlank()) return null
        val l = difficultyLabel.trim()
        // Branch order matters: a label with both 挑战 and 高, such as "高难挑战", skips the second
        // branch and yields 3.
        return when {
            l.contains("简单") || l.contains("入门") || l.contains("热身") -> 1
            (l.contains("挑战") && !l.contains("高")) -> 2
            (l.contains("高") || l.contains("难") || l.contains("大师")) -> 3
            else -> null
        }
    }

    fun formatDuration(): String = formatSeconds(duration)
    fun formatPlayCount(): String = formatCount(playCount)

    /** 优先原始标签，否则数字映射 */
    fun getDisplayDifficulty(): String? {
        // The label wins even when difficulty holds a valid number; an unmapped difficulty text is
        // returned as-is, and a blank one gives null.
        if (!difficultyLabel.isBlank()) return difficultyLabel.trim()
        return when (difficulty.trim()) {
            "1" -> "简单好学"
            "2" -> "有点挑战"
            "3" -> "难度较高"
            else -> difficulty.trim().takeIf { it.isNotBlank() }
        }
    }

    fun tagsAsString(): String = tags.joinToString(",")

    companion object {
        @JvmStatic
        val serialVersionUID: Long = 1L

        @JvmStatic
        fun formatCount(count: Long): String {
            // Counts below 10000, negatives included, print as plain digits.
            if (count < 10000) return count.toString()
            val d = count / 10000.0
            val whole = d.toLong()
            // 20000 gives "2万" with no decimal, while 12345 gives 1.2345, printed as "1.2万" with
            // the default locale's decimal separator.
            return if (d == whole.toDouble()) {
                "${whole}万"
            } else {
                String.format("%.1f万", d)
            }
        }

        @JvmStatic
        fun formatSeconds(totalSeconds: Int): String {
            // Negative durations display as zero.
            val sec = totalSeconds.coerceAtLeast(0)
            val h = sec / 3600
            val m = (sec % 3600) / 60
            val s = sec % 60
            // 3725 seconds gives "1:02:05", and 125 seconds gives "02:05".
            return if (h > 0) {
                String.format("%d:%02d:%02d", h, m, s)
            } else {
                String.format("%02d:%02d", m, s)
            }
        }
    }
}
