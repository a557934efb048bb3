/*
 * Holds a VIP coupon as parsed by Gson, with money in integer cents and discounts in an integer
 * scale. Display strings and usability flags are derived from these fields. The discount text
 * divides discountBp by 1000, so 4500 gives "4.50折". A discountBp of zero or less yields an empty
 * string.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

/** VIP 优惠券信息 */
data class VipCouponInfo(
    @SerializedName("id") val id: String = "",
    @SerializedName("coupon_code") val couponCode: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("sign_text") val signText: String = "",
    @SerializedName("coupon_type") val couponType: String = "fateful_discount",
    @SerializedName("target_duration_days") val targetDurationDays: Int = 0,
    @SerializedName("amount_cents") val amountCents: Int = 0,
    @SerializedName("discount_bp") val discountBp: Int = 0,
    @SerializedName("min_order_amount_cents") val minOrderAmountCents: Int = 0,
    @SerializedName("status") val status: String = "",
    @SerializedName("expires_at") val expiresAt: String = "",
    @SerializedName("countdown_seconds") val countdownSeconds: Long = 0L,
) {
    /**
     * Cents to yuan with two decimals, so 1250 becomes "12.50". The default locale decides the
     * decimal separator.
     */
    val amountYuan: String
        get() = String.format("%.2f", amountCents / 100.0)
    /** 十分折的展示文案，如 4.50折 */
    val discountText: String
        get() = if (discountBp <= 0) "" else String.format("%.2f折", discountBp / 1000.0)
    /**
     * Both "unused" and "locked" qualify, but only while countdownSeconds is positive.
     */
    val isAvailable: Boolean get() = (status == "unused" || status == "locked") && countdownSeconds > 0
    val isDiscountCoupon: Boolean get() = discountBp > 0
}
