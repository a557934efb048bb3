package com.dormevan.app.dance.ui.my.screen

/** VIP 状态行展示文本。 */
data class VipStatusText(
    val text: String,
    /** 是否强调显示。 */
    val emphasized: Boolean,
)
