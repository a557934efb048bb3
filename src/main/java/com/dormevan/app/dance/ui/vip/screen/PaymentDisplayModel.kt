/*
 * Carries whether a payment is shown, its amount and savings.
 */
package com.dormevan.app.dance.ui.vip.screen

data class PaymentDisplayModel(
    val shouldDisplay: Boolean,
    val amountCents: Int,
    val savedCents: Int,
)
