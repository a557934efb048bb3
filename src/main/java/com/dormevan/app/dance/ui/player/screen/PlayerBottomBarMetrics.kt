/*
 * Fixed dp sizes and width arithmetic for the player's bottom button row, measured against a 961
 * dp target screen. A button is at least BUTTON_DP wide and grows when its estimated label width
 * plus padding exceeds that. A row sums its buttons and adds one gap between each pair of
 * neighbours.
 */
package com.dormevan.app.dance.ui.player.screen

import kotlin.math.max

internal object PlayerBottomBarMetrics {
    const val ICON_BUTTON_WIDTH_DP = 72
    const val BUTTON_GAP_DP = 24
    const val HORIZONTAL_PADDING_DP = 48
    const val WINDOWED_HORIZONTAL_PADDING_DP = 24
    const val TARGET_SCREEN_WIDTH_DP = 961
    const val MIN_TOUCH_TARGET_DP = 64
    const val MIN_BUTTON_CENTER_DISTANCE_DP = 96
    const val MAX_BUTTON_COUNT = 8
    const val BUTTON_DP = ICON_BUTTON_WIDTH_DP
    const val ICON_ONLY_DP = 48
    const val DETAIL_PANEL_WIDTH_DP = 400
    const val LABEL_PADDING_DP = 8
    const val FONT_SCALE_CEILING = 1.5f
    const val LABEL_SP = 22
    const val WIDEST_LABEL = "顺序播放"

    /**
     * 961 minus 48 on each side leaves 865 dp.
     */
    val usableWidthDp: Int
        get() = TARGET_SCREEN_WIDTH_DP - HORIZONTAL_PADDING_DP * 2

    // The windowed layout also leaves room for the detail panel.
    val windowedUsableWidthDp: Int
        get() = TARGET_SCREEN_WIDTH_DP - DETAIL_PANEL_WIDTH_DP - WINDOWED_HORIZONTAL_PADDING_DP * 2

    fun buttonWidthDp(label: String, fontScale: Float = 1f): Int {
        // Label width is estimated as character count times LABEL_SP times font scale: the
        // four-character WIDEST_LABEL at scale 1 gives 88, and 16 dp of padding makes 104, which
        // beats 72.
        val labelW = (label.length * LABEL_SP * fontScale).toInt()
        return max(BUTTON_DP, labelW + LABEL_PADDING_DP * 2)
    }

    fun rowWidthDp(labels: List<String>, fontScale: Float = 1f): Int {
        if (labels.isEmpty()) return 0
        return labels.sumOf { buttonWidthDp(it, fontScale) } +
            (labels.size - 1) * BUTTON_GAP_DP
    }

    fun mixedRowWidthDp(
        iconButtons: Int,
        textLabels: List<String>,
        fontScale: Float = 1f,
    ): Int {
        // An empty row returns 0, so the gap count never goes negative.
        if (iconButtons + textLabels.size == 0) return 0
        return iconButtons * BUTTON_DP +
            textLabels.sumOf { buttonWidthDp(it, fontScale) } +
            (iconButtons + textLabels.size - 1) * BUTTON_GAP_DP
    }
}
