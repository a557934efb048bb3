package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.theme.DanceColors

private class MusicListRetryItem(
    private val state: MusicUiState,
    private val colors: DanceColors,
    private val onRetry: () -> Unit,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        var dirty = changed
        // When the caller left the item's change bits unset, record 4 if the item changed,
        // otherwise 2.
        if (changed and 0xE == 0) dirty = changed or if (composer.changed(item)) 4 else 2
        // Skip the whole body only when no tracked input changed and the composer allows skipping.
        if (dirty and 0x5B == 18 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val modifier = LazyItemScope.a(item)
        val horizontalAlignment = x0.b_2.M
        val verticalArrangement = u.k_2.e

        // Column node holding the error message and the retry button
        composer.startReplaceableGroup(-483455358)
        val measurePolicy = u.x_2.a(verticalArrangement, horizontalAlignment, composer)
        composer.startReplaceableGroup(-1323940314)
        val compositeKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap
        val factory = ComposeUiNode.Constructor
        val materializer = androidx.compose.ui.layout.a_2.i(modifier)

        if (composer.applier !is Applier<*>) {
            m9.f0.F0()
        }
        composer.startReusableNode()
        // Create the node on first insertion; on recomposition reuse the node already in place.
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        d3.a_2.R(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
        d3.a_2.R(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        // The key hash is written only on insertion or when it differs from the remembered value.
        if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
            e6.c.A(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
        }
        q.z_2.k(0, materializer, SkippableUpdater<ComposeUiNode>(composer), composer, 2058660585)

        // Shows the error message plus a hint to pull the page down or tap the button below.
        EmptyState(
            state.errorMessage,
            null,
            "下拉页面，或点下方按钮重新加载",
            p6.o_2.C(R.drawable.ic_music_note, composer),
            null,
            null,
            null,
            composer,
            4480,
            114,
        )

        val fontSize = a6.a_2.c(Modifier, 16f, composer, 24)

        // The label itself is the retry control: the click handler sits on its clipped,
        // primary-colored background.
        i0.r2_2.b(
            "重新加载",
            androidx.compose.foundation.layout.d_2.l(
                Modifier
                    .clip(b0.f_2.a(32f))
                    .background(colors.primary)
                    .clickable(onClick = onRetry),
                200f,
                64f,
                0f,
                12,
            ).padding(horizontal = 32.dp, vertical = 16.dp),
            colors.textOnPrimary,
            fontSize,
            null,
            f2.l_2.E,
            null,
            0L,
            null,
            TextAlign.Center,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            199686,
            0,
            130512,
        )
        e6.c.F(composer, false, true, false, false)
    }
}
