/*
 * String tags passed as sourcePage, naming where the entry was opened.
 */
package com.dormevan.app.dance.feedback

/** 来源常量。 */
object ContentRequestSourcePage {
    const val LIST_END = "list_end"          // 列表底部
    const val SEARCH_EMPTY = "search_empty"  // 无结果
    const val OTHER = "other"                // 其他入口
}
