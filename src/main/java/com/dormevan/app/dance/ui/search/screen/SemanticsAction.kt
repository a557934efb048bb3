package com.dormevan.app.dance.ui.search.screen

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

/**
 * Marks the node as a polite live region and does nothing else.
 */
val semanticsAction: (SemanticsPropertyReceiver) -> Unit = { semantics ->
    semantics.liveRegion = LiveRegionMode.Polite
}
