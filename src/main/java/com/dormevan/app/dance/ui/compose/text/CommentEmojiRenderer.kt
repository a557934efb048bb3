/*
 * Replaces bracketed mood codes in comment text with emoji strings. The table is built once at
 * object init into an insertion-ordered map, whose keys are then sorted by length to fix the
 * replacement order.
 */
package com.dormevan.app.dance.ui.compose.text

/**
 * 评论文案中的情绪码 → Unicode emoji。
 * 展示前若不替换，用户会看到原始「[鼓掌]」等字符。
 */
object CommentEmojiRenderer {

    private val codeToEmoji: Map<String, String>

    /** 按代码长度降序，避免较短码覆盖较长码（当前码间无真包含关系，仍保持稳健）。 */
    private val codesLongestFirst: List<String>

    init {
        // Each value is a code-point array, so entries that need two code points fit; [强] and [赞]
        // map to the same value.
        val raw: List<Pair<String, IntArray>> = buildList {
            add("[微笑]" to intArrayOf(0x1F642))
            add("[强]" to intArrayOf(0x1F44D))
            add("[赞]" to intArrayOf(0x1F44D))
            add("[鼓掌]" to intArrayOf(0x1F44F))
            add("[烟花]" to intArrayOf(0x1F386))
            add("[礼物]" to intArrayOf(0x1F381))
            add("[蛋糕]" to intArrayOf(0x1F370))
            add("[咖啡]" to intArrayOf(0x2615))
            add("[西瓜]" to intArrayOf(0x1F349))
            add("[爱心]" to intArrayOf(0x2764, 0xFE0F))
            add("[胜利]" to intArrayOf(0x270C, 0xFE0F))
            add("[OK]" to intArrayOf(0x1F44C))
            add("[玫瑰]" to intArrayOf(0x1F339))
            add("[捂脸]" to intArrayOf(0x1F92D))
        }
        codeToEmoji = LinkedHashMap<String, String>().apply {
            raw.forEach { (code, cps) -> put(code, String(cps, 0, cps.size)) }
        }
        // sortedByDescending is stable, so codes of equal length keep their table order.
        codesLongestFirst = codeToEmoji.keys.sortedByDescending { it.length }
    }

    fun toDisplayText(raw: String): String {
        if (!raw.contains('[')) return raw
        var out = raw
        for (code in codesLongestFirst) {
            // replace swaps every occurrence, so "[鼓掌][鼓掌]" becomes two emoji; codes not in the
            // map, such as "[未知]", stay as typed.
            if (out.contains(code)) {
                out = out.replace(code, codeToEmoji.getValue(code))
            }
        }
        return out
    }

    /** 当前映射中的情绪码全集。 */
    val supportedCodes: Set<String> get() = codeToEmoji.keys
}
