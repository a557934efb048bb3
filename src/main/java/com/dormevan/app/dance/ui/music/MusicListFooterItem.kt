package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer

import com.dormevan.app.dance.ui.compose.component.ListEndFooter

private class MusicListFooterItem(
    private val contentRequestAction: () -> Unit,
) : (LazyGridItemScope, Composer, Int) -> Unit {
    override fun invoke(item: LazyGridItemScope, composer: Composer, changed: Int) {
        // Skips when the masked change bits equal 16 and skipping is allowed; otherwise draws the
        // end footer wired to the content request action.
        if (changed and 0x51 == 16 && composer.skipping) composer.skipToGroupEnd() else
            ListEndFooter(
                false,
                null,
                false,
                null,
                null,
                contentRequestAction,
                null,
                composer,
                6,
                94,
            )
    }
}
