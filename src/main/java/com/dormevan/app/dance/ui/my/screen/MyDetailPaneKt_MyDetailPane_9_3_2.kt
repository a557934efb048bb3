/*
 * Renders a CreatePlaylistCard that calls onCreatePlaylist when clicked. The card fills the item's
 * width at a 16:9 ratio, so a card 320 dp wide is 180 dp tall.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.foundation.lazy.grid.LazyGridItemScope

internal class MyDetailPaneKt_MyDetailPane_9_3_2(
	/**
	 * Captured values
	 */
	private val onCreatePlaylist: () -> Unit,
) {
	@Composable
	public operator fun invoke(item: LazyGridItemScope) {
		CreatePlaylistCard(
			onClick = onCreatePlaylist,
			modifier = Modifier
				.fillMaxWidth()
				.aspectRatio(1.7777778f),
		)
	}
}
