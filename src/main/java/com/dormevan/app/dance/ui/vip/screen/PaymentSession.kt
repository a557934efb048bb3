package com.dormevan.app.dance.ui.vip.screen

/**
 * orderId, outOrderNo and codeUrl must be passed; codeUrl may be null, and every other field
 * defaults to empty, false or zero.
 */
data class PaymentSession(
    val orderId: String,
    /** 套餐 id。 */
    val planId: String = "",
    val outOrderNo: String,
    val codeUrl: String?,
    /** 订单状态；可为 null。 */
    val orderStatus: String? = null,
    val expired: Boolean = false,
    /** 订单过期时间（Unix 秒，0=未知）。 */
    val expireAtSeconds: Long = 0L,
    /** 实付金额 / 套餐名。 */
    val planName: String = "",
    val amountCents: Int = 0,
    /** 原价（分）。 */
    val originalAmountCents: Int = 0,
    /** 本单锁定的红包券 id（可为空）。 */
    val couponId: String = "",
)
