package com.dormevan.app.dance.ui.favorites.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dormevan.app.dance.ui.compose.component.ListEndFooter

// Last item of the favorites list: the end-of-list footer.
internal val favoritesListEndFooter: @Composable LazyItemScope.() -> Unit = {
    ListEndFooter(false)
}
