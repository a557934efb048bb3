/*
 * Holds two prebuilt composable lambdas for the curated feed. One is item content for a lazy list,
 * and the other is a row-scoped label for a button slot.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/**
 * Equal SectionVerticalGap spacers above and below frame the separator, and the LazyItemScope
 * receiver limits this to lazy-list item content.
 */
internal val curatedFeedSections: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(SectionVerticalGap))
    FeedSeparator("更多舞曲")
    Spacer(Modifier.height(SectionVerticalGap))
}

/**
 * The RowScope receiver lets this fill a row-style content slot, and it keeps subtitle2 with only
 * the weight changed to Medium.
 */
internal val curatedButtonLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            "回到顶部",
            style = MaterialTheme.typography.subtitle2.copy(fontWeight = FontWeight.Medium)
        )
    }
