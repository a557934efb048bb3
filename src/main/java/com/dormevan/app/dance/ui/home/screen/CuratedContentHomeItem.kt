/*
 * Draws the top of the home list as one lazy item. It passes the showcase pick's videos, the
 * category entries and the promo slot to HomeTopArea, then adds a section gap below.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.promo.PromoSlot

private class CuratedContentHomeItem(
    private val showcasePick: ShowcasePick?,
    private val categories: List<CategoryEntryItem>,
    private val promoSlot: PromoSlot,
    private val onVideoClick: (VideoInfo) -> Unit,
    private val onCategoryClick: (CategoryEntryItem) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        HomeTopArea(
            showcaseVideos = showcasePick?.videos ?: emptyList(),
            categories = categories,
            tileImage = ::categoryTileImage,
            promoSlot = promoSlot,
            onShowcaseClick = onVideoClick,
            onCategoryClick = onCategoryClick,
        )
        Spacer(modifier = Modifier.height(SectionVerticalGap))
    }
}
