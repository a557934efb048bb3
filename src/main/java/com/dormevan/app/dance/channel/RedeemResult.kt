package com.dormevan.app.dance.channel

/**
 * 激活码兑换结果。
 *
 * 归属 channel 层，不依赖任何渠道 SDK。
 */
data class RedeemResult(
    val success: Boolean,
    val message: String
)
