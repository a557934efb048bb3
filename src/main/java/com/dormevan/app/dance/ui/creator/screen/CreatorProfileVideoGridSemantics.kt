package com.dormevan.app.dance.ui.creator.screen

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver as v_2
import androidx.compose.ui.semantics.liveRegion

/**
 * Same as CreatorProfileLoadingSemantics: both mark the node as a polite live region.
 */
private object CreatorProfileVideoGridSemantics : (v_2) -> Unit {
    override fun invoke(semantics: v_2) {
        semantics.liveRegion = LiveRegionMode.Polite
    }
}
