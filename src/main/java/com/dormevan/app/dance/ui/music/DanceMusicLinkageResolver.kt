/*
 * Pairs dance videos with music tracks by reducing titles to a core song name and comparing them
 * loosely. extractCoreSongTitle strips bracketed notes and noise segments from a video title,
 * while cleanTitlePunctuation only turns brackets, quotes and separators into spaces. isMatching
 * combines both reductions with case-insensitive equality and containment rules. The two find
 * methods run an exact pass before falling back to isMatching, and each returns the first hit in
 * list order.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.MusicResourceInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import java.util.Locale
import java.util.regex.Pattern

object DanceMusicLinkageResolver {
    /**
     * A segment counts as noise when any one of these regexes, with all its matches removed,
     * leaves nothing behind; the last one catches ASCII quality tags such as hd, 4k and 1080p
     * case-insensitively.
     */
    private val NOISE_SUFFIX_PATTERNS = listOf(
        Regex("(?i)\\b(16|24|28|32|48|64)\u6b65\\b"),
        Regex("[0-9\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341]+\u6b65"),
        Regex("(\u6b63\u53cd\u9762|\u6b63\u80cc\u9762|\u6b63\u9762|\u80cc\u9762|\u5206\u89e3|\u6559\u5b66\u7248|\u6559\u5b66|\u6f14\u793a|\u6162\u52a8\u4f5c|\u53e3\u4ee4|\u52a8\u4f5c|\u5b8c\u6574\u7248|\u7cbe\u9009\u7248|\u8ddf\u8df3\u7248|\u8ddf\u8df3|\u5408\u7ec3|\u8fde\u8df3|\u9644\u6559\u5b66|\u5e26\u53e3\u4ee4|\u80cc\u9762\u8ddf\u8df3)"),
        Regex("(\u5e7f\u573a\u821e|\u6c34\u5175\u821e|\u6b65\u5b50\u821e|\u9b3c\u6b65\u821e|\u5065\u8eab\u64cd|\u6247\u5b50\u821e|\u79e7\u6b4c\u821e|\u4f1e\u821e|\u5f62\u4f53\u821e|\u85cf\u65cf\u821e|\u8499\u53e4\u821e|\u73b0\u4ee3\u821e|\u4ea4\u8c0a\u821e|\u4ea4\u53cb\u821e|\u5409\u7279\u5df4|\u6070\u6070|\u5e76\u6b65|\u6ed1\u6b65)"),
        Regex("(?i)\\b(hd|fhd|4k|1080p|720p)\\b")
    )

    /**
     * Returns the likely song name from a video title, or an empty string for null or blank input.
     */
    fun extractCoreSongTitle(rawTitle: String?): String {
        if (rawTitle.isNullOrBlank()) return ""
        val text = rawTitle.trim()

        // 书名号内的标题优先
        val bookTitle = Regex("\u300a([^\u300b]+)\u300b").find(text)?.groupValues?.get(1)?.trim()
        if (!bookTitle.isNullOrBlank()) {
            return cleanTitlePunctuation(bookTitle)
        }

        // 去掉各类括号内的附注
        val cleaned = text
            .replace(Pattern.compile("\u3010[^\u3011]*\u3011").toRegex(), " ")
            .replace(Pattern.compile("\\[[^\\]]*\\]").toRegex(), " ")
            .replace(Pattern.compile("\uff08[^\uff09]*\uff09").toRegex(), " ")
            .replace(Pattern.compile("\\([^\\)]*\\)").toRegex(), " ")

        // Splits on runs of whitespace, underscore, hyphen, middle dot, slash, pipe and plus, so
        // "Foo - 1080p" gives the segments Foo and 1080p.
        val segments = Pattern.compile("[\\s_\\-\u00b7/|+]+")
            .split(cleaned)
            .filter { it.isNotBlank() }

        // Reached only when the title held nothing but bracketed notes, whitespace and separators,
        // so the cleaned result here is empty.
        if (segments.isEmpty()) return cleanTitlePunctuation(cleaned)

        // Prefers the first non-noise segment of two or more characters, then any non-noise
        // segment, then the first segment even if it is noise; for Foo and 1080p the result is
        // Foo.
        val coreSegment = segments
            .filterNot { isNoiseToken(it) }
            .let { list ->
                list.firstOrNull { it.length >= 2 } ?: list.firstOrNull() ?: segments.first()
            }

        return cleanTitlePunctuation(coreSegment)
    }

    /**
     * Both sides are lowercased with Locale.ROOT, so the result does not depend on the device
     * locale.
     */
    fun isMatching(videoTitle: String?, musicTitle: String?): Boolean {
        if (videoTitle.isNullOrBlank() || musicTitle.isNullOrBlank()) return false
        val musicCore = cleanTitlePunctuation(musicTitle).lowercase(Locale.ROOT)
        if (musicCore.isEmpty()) return false

        val videoCore = extractCoreSongTitle(videoTitle).lowercase(Locale.ROOT)
        val videoClean = cleanTitlePunctuation(videoTitle).lowercase(Locale.ROOT)

        // The rules in order are equal cores, then the music core inside the cleaned video title
        // or the video core, then the video core inside the music core. The length guards of two
        // or more characters stop an empty or one-character core from matching, since an empty
        // string is contained in every string.
        return when {
            musicCore == videoCore -> true
            musicCore.length >= 2 && (videoClean.contains(musicCore) || videoCore.contains(musicCore)) -> true
            videoCore.length >= 2 && musicCore.contains(videoCore) -> true
            else -> false
        }
    }

    /**
     * Inner spaces are kept and only the ends are trimmed, so a_b becomes "a b".
     */
    private fun cleanTitlePunctuation(text: String): String {
        return text.replace(Regex("[\u300a\u300b\u3010\u3011\\[\\]()\uff08\uff09\"'\u201c\u201d\u2018\u2019_\\-\u00b7/|+]"), " ").trim()
    }

    /**
     * A blank token is noise; otherwise a single pattern must erase it completely, so any leftover
     * text keeps the token.
     */
    private fun isNoiseToken(token: String): Boolean {
        val trimmed = token.trim()
        if (trimmed.isEmpty()) return true
        return NOISE_SUFFIX_PATTERNS.any { pattern ->
            pattern.replace(trimmed, "").trim().isEmpty()
        }
    }

    /**
     * Makes two passes over musicList: first a title equal to the video's core ignoring case, then
     * the first isMatching hit. Returns null for a blank title or an empty list.
     */
    fun findMatchingMusic(videoTitle: String?, musicList: List<MusicResourceInfo>): MusicResourceInfo? {
        if (videoTitle.isNullOrBlank() || musicList.isEmpty()) return null
        val videoCore = extractCoreSongTitle(videoTitle)

        musicList.firstOrNull { it.title.equals(videoCore, ignoreCase = true) }?.let { return it }

        return musicList.firstOrNull { isMatching(videoTitle, it.title) }
    }

    /**
     * Mirrors findMatchingMusic, but the music title is only punctuation-cleaned, and entries
     * flagged isMusicOnly are skipped in both passes.
     */
    fun findMatchingVideo(musicTitle: String?, videoList: List<VideoInfo>): VideoInfo? {
        if (musicTitle.isNullOrBlank() || videoList.isEmpty()) return null
        val musicCore = cleanTitlePunctuation(musicTitle)

        videoList.firstOrNull { !it.isMusicOnly && extractCoreSongTitle(it.title).equals(musicCore, ignoreCase = true) }?.let { return it }

        return videoList.firstOrNull { !it.isMusicOnly && isMatching(it.title, musicTitle) }
    }
}
