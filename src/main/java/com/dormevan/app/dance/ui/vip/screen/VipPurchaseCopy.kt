package com.dormevan.app.dance.ui.vip.screen

/** Purchase-flow copy — one-time payment, no auto-renew. */
internal data class VipPurchaseCopy(
    val screenTitle: String,
    val confirmAction: String,
    val confirmDetail: String,
    val successTitle: String
)
