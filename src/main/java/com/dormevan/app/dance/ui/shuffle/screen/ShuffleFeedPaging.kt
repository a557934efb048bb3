package com.dormevan.app.dance.ui.shuffle.screen

/** 总数 [total] 按每页 [pageSize] 的总页数；未知（0 或 pageSize 无效）返回 0。 */
internal fun totalPageCount(total: Int, pageSize: Int): Int =
    if (total <= 0 || pageSize <= 0) 0 else (total + pageSize - 1) / pageSize

/**
 * 随机起始页：总页数多于 1 时落在 [1, totalPages]，否则固定停在 1。
 * [random] 接收总页数，返回的值会被限制在 [0, totalPages - 1] 内。
 */
internal fun pickRandomStartPage(total: Int, pageSize: Int, random: (Int) -> Int): Int {
    val pages = totalPageCount(total, pageSize)
    // Example: total 45 and pageSize 20 give 3 pages. If random(3) returns 7, it is clamped to 2,
    // giving page 3.
    return if (pages <= 1) 1 else random(pages).coerceIn(0, pages - 1) + 1
}

/**
 * 下一页页码，环形推进：未到末页走 `current + 1`，已在末页（或页码无效）则回 1；
 * 总页数不多于 1 时固定为 1。
 */
internal fun nextPageAfter(current: Int, totalPages: Int): Int =
    if (totalPages <= 1) 1 else if (current in 1 until totalPages) current + 1 else 1
