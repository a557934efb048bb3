/*
 * Holds prebuilt composable lambdas with fixed content for the player detail list and the comment
 * list, grouped into two nested objects. Each one is a @JvmField val, so it is built once when its
 * holder object is initialized, and every use gets that same instance. Most of them take a
 * LazyItemScope receiver, so they serve as item content in a lazy list.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.RowScope

/**
 * Composable lambdas of the player and comment screens that capture nothing,
 * so a single shared instance of each is enough.
 */
@Suppress("unused", "ClassName")
object ComposableSingletons {
    object PlayerScreenKt {
        /**
         * Empty content that renders nothing in a RowScope.
         */
        @JvmField
        val lambda1: @Composable (RowScope.() -> Unit) = {}

        /**
         * Section header item placed above the list of what everyone is dancing.
         */
        @JvmField
        val lambda2: @Composable (LazyItemScope.() -> Unit) = {
            DetailSectionHeader("大家都在跳")
        }

        /**
         * Hint item shown while that list is still being looked up.
         */
        @JvmField
        val lambda3: @Composable (LazyItemScope.() -> Unit) = {
            DetailHintText("正在找大家都在跳的舞…")
        }

        /**
         * Hint item shown when the list could not be fetched, asking the user to check back later.
         */
        @JvmField
        val lambda4: @Composable (LazyItemScope.() -> Unit) = {
            DetailHintText("暂时没能拉到，过会儿再看看")
        }
    }

    object CommentSectionSingletons {
        /**
         * Hint item shown while comments load, passing the key "comment_loading" as its second
         * argument.
         */
        @JvmField
        val lambda1: @Composable (LazyItemScope.() -> Unit) = {
            CommentHint("正在读大家说的话…", "comment_loading")
        }

        @JvmField
        val lambda2: @Composable (LazyItemScope.() -> Unit) = {
            CommentEmptyState()
        }

        @JvmField
        val lambda3: @Composable (LazyItemScope.() -> Unit) = {
            CommentGroupHeader("热门评论", "comment_hot_header")
        }

        /**
         * Header for the all-comments group, which passes null as its second argument where the
         * hot-comments header passes a key.
         */
        @JvmField
        val lambda4: @Composable (LazyItemScope.() -> Unit) = {
            CommentGroupHeader("全部评论", null)
        }

        @JvmField
        val lambda5: @Composable (LazyItemScope.() -> Unit) = {
            CommentHint("这支舞暂时不能评论", null)
        }

        /**
         * Takes no receiver, so it fits a plain content slot. It shows the report-this-comment
         * text at 22 sp.
         */
        @JvmField
        val lambda6: @Composable () -> Unit = {
            Text("举报这条评论", fontSize = 22.sp)
        }
    }
}
