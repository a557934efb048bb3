package com.dormevan.app.dance.ui.search.screen

import androidx.compose.runtime.Composable
import com.dormevan.app.dance.ui.compose.component.ListEndFooter
import androidx.compose.foundation.lazy.grid.LazyGridItemScope

/**
 * The LazyGridItemScope receiver is unused; ListEndFooter always receives false as its first argument.
 */
fun listEndFooterItem(onRequestContent: () -> Unit): @Composable LazyGridItemScope.() -> Unit =
    {
        ListEndFooter(
            false,
            onRequestContent = onRequestContent,
        )
    }
