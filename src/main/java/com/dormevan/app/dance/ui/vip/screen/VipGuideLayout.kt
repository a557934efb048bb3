package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Layout constants for the VIP guide screen.
 */
object VipGuideLayout {
    val screenHorizontalPadding: Dp = 40.dp
    val screenTopPadding: Dp = 0.dp
    val sectionGap: Dp = 8.dp
    val sectionTitleGap: Dp = 3.dp
    val columnGap: Dp = 20.dp
    val paymentCardWidth: Dp = 440.dp
    /**
     * This is in dp, but QrCodeRenderer.render takes pixels, so convert with the screen density
     * first; 205dp at density 2 is 410px.
     */
    val qrSize: Dp = 205.dp
    val identityLineHeight: Dp = 40.dp
    /** VIP 信息泡内边距。 */
    val bubblePadding: Dp = 14.dp
    /** VIP 权益网格列数。 */
    val benefitGridColumns: Int = 3
}
