package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.ui.unit.dp

/** Shared layout constants for purchase plan cards. */
object VipPlanCardLayout {
    /**
     * All values are in dp and shared by every plan card.
     */
    val cardWidth = 339.dp
    val cardGap = 18.dp
    val cardMinHeight = 170.dp
    val cornerRadius = 16.dp
    val contentPadding = 12.dp
    val badgeCornerRadius = 8.dp
}
