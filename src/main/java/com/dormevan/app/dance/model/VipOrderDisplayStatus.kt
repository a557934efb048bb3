package com.dormevan.app.dance.model

/**
 * VIP 订单列表展示状态。
 *
 * - pending / created / paying：待支付
 * - paid / activated / completed：已支付
 * - expired / cancelled / refunding / refunded / partial_refunded：各自展示
 */
object VipOrderDisplayStatus {
    /**
     * Both null and unrecognized status strings show UNKNOWN_TEXT.
     */
    fun textOf(status: String?): String = when (status) {
        "pending", "created", "paying" -> "待支付"
        "paid", "activated", "completed" -> "已支付"
        "expired" -> "已过期"
        "cancelled" -> "已取消"
        "refunding" -> "退款中"
        "refunded" -> "已退款"
        "partial_refunded" -> "部分退款"
        null -> UNKNOWN_TEXT
        else -> UNKNOWN_TEXT
    }

    const val UNKNOWN_TEXT = "状态未知"

    /**
     * Only refund-related states are flagged; cancelled and expired are not.
     */
    fun needsAttention(status: String?): Boolean =
        status == "refunding" || status == "refunded" || status == "partial_refunded"

    /** 仅 pending 状态可取消 */
    fun canCancel(status: String?): Boolean = status == "pending"
}
