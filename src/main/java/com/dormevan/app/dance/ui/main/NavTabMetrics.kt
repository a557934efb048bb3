/*
 * Fixed sizes for a navigation tab, covering its touch area, capsule, signature mark, artwork and
 * text, with larger artwork and font values for the selected state.
 */
package com.dormevan.app.dance.ui.main

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object NavTabMetrics {
    val HitHeight = 64.dp
    val MinHitWidth = 44.dp
    val CapsuleHeight = 40.dp
    val CapsuleHorizontalPadding = 12.dp
    val SignatureSize = 28.dp
    val SignatureTextGap = 6.dp
    /**
     * Gap is an alias of SignatureTextGap, so changing that gap changes both.
     */
    val Gap = SignatureTextGap
    val ArtHeight = 22.dp
    val ArtHeightSelected = 24.dp
    val FontSize = 20.sp
    val FontSizeSelected = 22.sp
}
