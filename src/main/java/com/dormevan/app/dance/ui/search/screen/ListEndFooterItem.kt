package com.dormevan.app.dance.ui.search.screen

import androidx.compose.runtime.Composable
import com.dormevan.app.dance.ui.compose.component.ListEndFooter
import androidx.compose.foundation.lazy.grid.LazyGridItemScope as r_2

/**
 * The r_2 receiver is unused; ListEndFooter always receives false as its first argument.
 */
fun listEndFooterItem(onRequestContent: () -> Unit): @Composable r_2.() -> Unit =
    {
        ListEndFooter(
            false,
            onRequestContent = onRequestContent,
        )
    }
