/*
 * Maps a payment session to a display stage by matching its order status against fixed sets of
 * paid and closed status strings.
 */
@file:JvmName("VipGuideUiStateKt")

package com.dormevan.app.dance.ui.vip.screen

private fun isClosedOrderStatus(status: String?): Boolean =
    status == "cancelled" ||
        status == "expired" ||
        status == "refunding" ||
        status == "refunded" ||
        status == "partial_refunded"

private fun isPaidOrderStatus(status: String?): Boolean =
    status == "paid" || status == "completed" || status == "activated"

/**
 * Checks run in order, so an empty or null code URL gives FAILED whatever the status, and paid
 * outranks expired: status "paid" with expired true gives PAID.
 */
fun resolvePaymentStage(session: PaymentSession): PaymentStage =
    when {
        session.codeUrl.isNullOrEmpty() -> PaymentStage.FAILED
        isPaidOrderStatus(session.orderStatus) -> PaymentStage.PAID
        isClosedOrderStatus(session.orderStatus) -> PaymentStage.CLOSED
        // Reached only when the status is null or in neither set.
        session.expired -> PaymentStage.EXPIRED
        else -> PaymentStage.AWAITING_SCAN
    }
