/*
 * Renders one item of the top category row by looking up the tab at the index. The tab is drawn as
 * selected only when its index equals selectedTab.
 */
package com.dormevan.app.dance.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class TopCategoryItemContent(
    private val items: List<MainTab>,
    private val selectedTab: Int,
    private val onTabClick: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val tab = items[index]
        // Remembering the click lambda, keyed on the callback and index, keeps one instance across
        // recompositions.
        val onClick = remember(onTabClick, index) { { onTabClick(index) } }
        MainNavTab(
            tab,
            index,
            index == selectedTab,
            onClick,
        )
    }
}
