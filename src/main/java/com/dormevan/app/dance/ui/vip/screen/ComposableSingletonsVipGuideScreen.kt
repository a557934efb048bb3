package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Benefit grid stretched to the full width, inset by the bubble padding.
internal val benefitGridContent: @Composable () -> Unit = {
    VipBenefitGrid(modifier = Modifier.fillMaxWidth().padding(VipGuideLayout.bubblePadding))
}
