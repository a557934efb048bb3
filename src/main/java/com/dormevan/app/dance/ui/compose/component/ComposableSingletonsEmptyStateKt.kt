/*
 * Holds one composable lambda that renders EmptyState with fixed texts, an explore icon and an
 * action whose callback does nothing.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.dormevan.app.dance.R

internal object ComposableSingletonsEmptyStateKt {
    /**
     * painterResource is composable, so the icon can only be loaded here inside the lambda.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        EmptyState(
            "还没有收藏的舞曲",
            subtitle = "去发现页逛逛，收藏喜欢的广场舞吧",
            icon = painterResource(R.drawable.ic_nav_explore),
            actionText = "去发现",
            onAction = { },
        )
    }
}
