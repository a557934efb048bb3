/*
 * Supplies the injected request entry through composition and wraps its open call as a remembered
 * action.
 */
@file:JvmName("ContentRequestEntryKt")

package com.dormevan.app.dance.feedback

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

/** 默认 null（未注入不报错）。 */
val LocalContentRequest = staticCompositionLocalOf<ContentRequestEntry?> { null }

/**
 * 便捷封装：返回调用入口 open(keyword, sourcePage) 的动作。
 * - 未注入入口（LocalContentRequest 为 null）→ 返回 null。
 */
@Composable
fun rememberContentRequestAction(sourcePage: String = ContentRequestSourcePage.LIST_END, keyword: String = ""): (() -> Unit)? {
    // With no provider, the action is null rather than an error.
    val entry = LocalContentRequest.current ?: return null
    val kw = keyword
    // Changing the entry, page or keyword rebuilds the lambda; otherwise it is reused.
    return remember(entry, sourcePage, kw) { { entry.open(kw, sourcePage) } }
}
