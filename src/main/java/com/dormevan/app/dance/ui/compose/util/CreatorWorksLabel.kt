/*
 * Builds a works label from a count: null, positive, or zero-or-negative fallback.
 */
package com.dormevan.app.dance.ui.compose.util

fun creatorWorksLabel(count: Long?): String {
    return when {
        count == null -> "作品"
        count > 0L -> "$count 支舞蹈"
        else -> "暂无舞蹈作品"
    }
}
