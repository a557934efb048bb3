package com.dormevan.app.dance.ui.vip.screen

/**
 * Resolve payment display state from the persisted payment snapshot fields.
 * The plan counts as selected only when the persisted plan id is non-blank and matches [selectedPlanId].
 */
fun resolvePaymentDisplay(
    paymentPlanId: String,
    paymentAmountCents: Int,
    paymentOriginalAmountCents: Int,
    selectedPlanId: String?
): PaymentDisplayModel {
    // A blank persisted id never counts as selected, even when selectedPlanId is blank too.
    val selected = !paymentPlanId.isBlank() && paymentPlanId == selectedPlanId
    // Savings never go negative: original 3000 and paid 2500 give 500, but equal or lower
    // originals give 0.
    val savedCents = if (paymentOriginalAmountCents > paymentAmountCents) {
        paymentOriginalAmountCents - paymentAmountCents
    } else {
        0
    }
    return PaymentDisplayModel(selected, paymentAmountCents, savedCents)
}
