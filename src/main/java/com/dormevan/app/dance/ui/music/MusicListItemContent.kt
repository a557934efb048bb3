/*
 * Draws the MusicCard for the item at the given index, binding the pick and actions callbacks to
 * that one item as no-argument lambdas.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dormevan.app.dance.model.kt.MusicResourceInfo

@Composable
internal fun LazyGridItemScope.MusicListItemContent(
    items: List<MusicResourceInfo>,
    onPick: (MusicResourceInfo) -> Unit,
    onShowActions: (MusicResourceInfo) -> Unit,
    index: Int,
) {
    val item = items[index]
    // Keyed on both the callback and the item, so MusicCard keeps receiving the same lambda
    // instance until either one changes.
    val onItemClick = remember(
        onPick,
        item,
    ) {
        {
            onPick(item)
        }
    }
    val onItemActions = remember(
        onShowActions,
        item,
    ) {
        {
            onShowActions(item)
        }
    }
    MusicCard(item, onItemClick, onItemActions)
}
