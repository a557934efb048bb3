/*
 * Mounts the themed category video list for one tag id inside an existing ComposeView.
 */
package com.dormevan.app.dance.ui.category.screen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * 分类视频列表子页的 View→Compose 接线：按入参 [tagId] 把 [CategoryScreen] 挂进 [ComposeView]。
 */
fun setupCategoryContent(view: ComposeView, tagId: String) {
    view.setContent {
        DanceTheme {
            // tagId is passed through unchanged, and the screen fills the whole view.
            CategoryScreen(tagId = tagId, modifier = Modifier.fillMaxSize())
        }
    }
}
