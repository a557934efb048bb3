/*
 * Lists five payment stages: awaiting a scan, paid, expired, failed, closed.
 */
package com.dormevan.app.dance.ui.vip.screen

/**
 * 支付阶段。
 */
enum class PaymentStage {
    AWAITING_SCAN,
    PAID,
    EXPIRED,
    FAILED,
    CLOSED,
}
