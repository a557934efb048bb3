/*
 * Turns ranking-board keywords into a short list of displayable hints and computes the wrap-around
 * rotation index. hintsFrom chains its filters in a fixed order. Trimming comes before distinct,
 * so entries that differ only in surrounding spaces collapse into one. take(MAX_ROTATION_HINTS)
 * comes last, so the cap counts only entries that passed every filter.
 */
package com.dormevan.app.dance.ui.search.hint

import com.dormevan.app.dance.model.kt.RankingBoardData

/**
 * 搜索框轮播提示的纯逻辑层。
 *
 * 从热搜榜条目的 keyword 中挑出可展示的短语：去首尾空白、去空、去重，
 * 剔除含表情等符号的词，只保留含 CJK 汉字的词，超过展示上限的整条剔除，
 * 最多取 [MAX_ROTATION_HINTS] 条。
 */
object SearchHintModel {
    /** 一次拉取的短语候选池大小。 */
    const val FETCH_LIMIT = 30

    /** 轮播最多展示的词数。 */
    const val MAX_ROTATION_HINTS = 6

    /** 单条展示上限，按 Unicode 码点计。 */
    const val MAX_HINT_CHARS = 9

    /** 轮播切词间隔。 */
    const val ROTATION_INTERVAL_MS = 5_000L

    /** 从榜单响应抽可展示的轮播词；榜单缺失或 kind 不对返回空（调用方走固定兜底）。 */
    fun hintsFrom(board: RankingBoardData?): List<String> {
        // A null board, or any kind other than "keyword", gives an empty list.
        if (board?.board?.kind != "keyword") return emptyList()
        return board?.items.orEmpty()
            .mapNotNull { it.keyword?.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .filterNot(::containsForbiddenSymbol)
            .filter(::containsCjk)
            .filter { it.codePointCount(0, it.length) <= MAX_HINT_CHARS }
            .take(MAX_ROTATION_HINTS)
    }

    /**
     * Tests single UTF-16 chars against the basic CJK Unified Ideographs block only, so a word
     * made only of extension-block ideographs is dropped.
     */
    private fun containsCjk(text: String): Boolean =
        text.any { it.code in 0x4E00..0x9FFF }

    private fun containsForbiddenSymbol(text: String): Boolean {
        var index = 0
        while (index < text.length) {
            val codePoint = text.codePointAt(index)
            if (isForbiddenSymbol(codePoint)) return true
            // Stepping by charCount reads a surrogate pair as one code point, which the emoji
            // ranges above 0xFFFF need.
            index += Character.charCount(codePoint)
        }
        return false
    }

    // 表情符号与装饰类符号一律视为文案不干净，含有即不展示。
    private fun isForbiddenSymbol(codePoint: Int): Boolean =
        codePoint in 0x1F300..0x1FAFF || // 象形符号、表情、交通等 emoji 区（🔥）
            codePoint in 0x2600..0x27BF || // 杂项符号（☀ ❤）、装饰符号（✨）
            codePoint == 0xFE0F || // emoji 变体选择符
            codePoint in 0x2190..0x21FF || // 箭头
            codePoint in 0x2B00..0x2BFF // 杂项符号与箭头（⭐）

    /** 轮播下一索引，按可选词数回绕。 */
    fun nextIndex(current: Int, size: Int): Int {
        if (size <= 0) return 0
        // Adding size keeps the result non-negative for a negative current; for example, current
        // -2 with size 3 gives (-1 % 3 + 3) % 3 = 2.
        return ((current + 1) % size + size) % size
    }
}
