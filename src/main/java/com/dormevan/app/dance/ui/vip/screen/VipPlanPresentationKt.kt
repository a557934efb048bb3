package com.dormevan.app.dance.ui.vip.screen

import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.model.VipPlan
import com.dormevan.app.dance.model.payableCentsFor

/** Primary line on checkout button. */
internal fun planCheckoutLabel(plan: VipPlan?, isRenewal: Boolean = false): String {
    if (plan == null) return "请选择套餐"
    val action = if (isRenewal) "续费" else "开通"
    return "¥${formatYuanCompact(plan.price)} $action${planDisplayName(plan)}"
}

/**
 * Tag on plan card, taking an available coupon into account.
 * When the payable price equals the coupon's face discount, the coupon's own discount text is used.
 */
internal fun planBadgeWithCoupon(plan: VipPlan, coupon: VipCouponInfo?): String? {
    if (coupon == null || !coupon.isAvailable) return planSavingsBadge(plan)
    // This coupon only applies to the plan whose duration equals the target days, which default to
    // 30 when unset or not positive.
    if (coupon.couponType == "first_month_discount") {
        val target = coupon.targetDurationDays.takeIf { it > 0 } ?: 30
        if (plan.durationDays == target) {
            // An unset rate or exactly 5000 bp shows the fixed half-price label. Any other
            // positive rate shows the coupon's own text.
            return if (
                coupon.discountBp > 0 &&
                coupon.discountBp != 5000
            ) {
                coupon.discountText
            } else {
                "首单半价"
            }
        }
    }
    val payableCents = coupon.payableCentsFor(plan)
    // If the coupon does not lower the price, the plain savings badge is used.
    if (payableCents >= plan.price) return planSavingsBadge(plan)
    val listPrice = plan.originalPrice ?: return planSavingsBadge(plan)
    if (listPrice <= payableCents) return planSavingsBadge(plan)
    // If the payable price equals the list price at the coupon rate, the coupon's own text
    // describes it exactly.
    val faceCents = couponFaceDiscountedCents(listPrice, coupon)
    if (faceCents != null && payableCents == faceCents) {
        return coupon.discountText
    }
    // The percent is rounded, then divided by 10 to one decimal of 折. For example, 1990 of 3000 is
    // 66.33, which rounds to 66 and shows 6.6折. Below 1折, the yuan saved is shown instead.
    val ratio = payableCents * 100.0 / listPrice
    val percent = Math.round(ratio) / 10.0
    return if (percent >= 1.0) {
        "%.1f折".format(percent)
    } else {
        val saved = listPrice - payableCents
        "立省 ${formatYuanCompact(saved)} 元"
    }
}

/** Discount badge from plan price vs original price; null when there is no discount. */
internal fun planSavingsBadge(plan: VipPlan): String? {
    val list = plan.originalPrice ?: return null
    if (list <= plan.price) return null
    // A free or negative price gets no badge.
    if (plan.price <= 0) return null
    val ratio = plan.price * 100.0 / list
    val percent = Math.round(ratio) / 10.0
    return if (percent >= 1.0) {
        "%.1f折".format(percent)
    } else {
        val saved = list - plan.price
        "立省 ${formatYuanCompact(saved)} 元"
    }
}

private fun couponFaceDiscountedCents(originalCents: Int, coupon: VipCouponInfo): Int? {
    if (!coupon.isDiscountCoupon || originalCents <= 0) return null
    // discountBp is in basis points. Adding 5000 rounds half up, so 2990 at 8000 bp gives 2392.
    // Long keeps the product from overflowing Int.
    return ((originalCents.toLong() * coupon.discountBp + 5000L) / 10000L).toInt()
}

/** Detail row: original price and daily average. */
internal fun planPriceSubline(plan: VipPlan): String? {
    val parts = buildList {
        val list = plan.originalPrice
        if (list != null && list > plan.price) {
            add("原价¥${formatYuanCompact(list)}")
        }
        planDailyAverage(plan)?.let(::add)
    }.takeIf { it.isNotEmpty() } ?: return null
    return parts.joinToString(" · ")
}

/** Detail row: original price and coupon savings when a coupon applies. */
internal fun planCouponSubline(plan: VipPlan, coupon: VipCouponInfo?): String? {
    if (coupon == null || !coupon.isAvailable) return planPriceSubline(plan)
    val payableCents = coupon.payableCentsFor(plan)
    if (payableCents >= plan.price) return planPriceSubline(plan)
    // Without an original price, savings are measured from the plan price.
    val list = plan.originalPrice ?: plan.price
    val savedCents = list - payableCents
    val parts = buildList {
        if (list > payableCents) add("原价¥${formatYuanCompact(list)}")
        if (savedCents > 0) add("红包省${formatYuanCompact(savedCents)}元")
    }
    return parts.takeIf { it.isNotEmpty() }?.joinToString(" · ")
}

/** Daily average of the plan price; null when under one cent per day. */
internal fun planDailyAverage(plan: VipPlan): String? {
    if (plan.durationDays <= 0) return null
    // This value is cents per day. For example, 3000 over 30 days is 100, shown as 每天1元.
    val dailyYuan = plan.price.toDouble() / plan.durationDays.toDouble()
    if (dailyYuan < 1.0) return null
    return "每天${formatYuanCompact(Math.round(dailyYuan).toInt())}元"
}

internal fun formatYuanCompact(cents: Int): String {
    // Whole yuan drop the decimals: 1500 shows 15, and 1590 shows 15.90.
    val yuan = cents / 100
    val fen = cents % 100
    return if (fen == 0) yuan.toString() else "%d.%02d".format(yuan, fen)
}

internal fun planDisplayName(plan: VipPlan): String {
    if (plan.name.isBlank()) {
        return if (plan.durationDays > 0) "${plan.durationDays}天会员" else "会员套餐"
    }
    return plan.name
}

/** Price shown to the user for one plan, after an available coupon. */
internal fun planDisplayPriceCents(plan: VipPlan, coupon: VipCouponInfo?): Int =
    if (coupon?.isAvailable == true) coupon.payableCentsFor(plan) else plan.price
