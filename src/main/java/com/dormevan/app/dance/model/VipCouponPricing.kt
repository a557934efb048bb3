/*
 * Computes how many cents a VIP coupon leaves to pay on a plan, and bases the applicability check
 * and the best-plan choice on that one function. When a coupon does not fit, each path returns the
 * plan price unchanged, so callers detect a saving by comparing the result against the price.
 */
package com.dormevan.app.dance.model

/** 结算时针对指定会员方案计算应付金额（分） */
fun VipCouponInfo.payableCentsFor(plan: VipPlan): Int {
    // A positive target duration limits the coupon to plans of exactly that length; zero or less
    // allows any length.
    if (targetDurationDays > 0 && targetDurationDays != plan.durationDays) {
        return plan.price
    }
    if (minOrderAmountCents > 0 && plan.price < minOrderAmountCents) {
        return plan.price
    }
    if (couponType == "first_month_discount") {
        // Without a target duration, a first-month coupon fits only 30-day plans.
        val monthDays = targetDurationDays.takeIf { it > 0 } ?: 30
        if (plan.durationDays != monthDays) return plan.price
        val bp = if (discountBp > 0) discountBp else 5000
        // Scale is per ten thousand, rounded half up: price 2999 at 5000 gives (14995000 + 5000) /
        // 10000 = 1500, the amount to pay, never below 1 cent.
        val off = (plan.price * bp + 5000) / 10000
        return off.coerceAtLeast(1)
    }
    if (isDiscountCoupon) {
        // A missing original price becomes 0, so couponedPriceCents returns the sell price.
        return couponedPriceCents(plan.originalPrice ?: 0, plan.price, discountBp)
    }
    if (minOrderAmountCents > 0 && plan.price < minOrderAmountCents) {
        return plan.price
    }
    // Fixed-amount coupon: 3000 minus 3500 clamps to 1.
    return (plan.price - amountCents).coerceAtLeast(1)
}

/** 当前券是否适用于某方案 */
fun VipCouponInfo.isApplicableTo(plan: VipPlan): Boolean {
    if (!isAvailable) return false
    if (targetDurationDays > 0 && targetDurationDays != plan.durationDays) return false
    if (couponType == "first_month_discount") {
        val monthDays = targetDurationDays.takeIf { it > 0 } ?: 30
        if (plan.durationDays != monthDays) return false
    }
    if (minOrderAmountCents > 0 && plan.price < minOrderAmountCents) return false
    // A coupon that passes every rule but cuts nothing is still rejected here.
    return payableCentsFor(plan) < plan.price
}

/** 是否对任一会员方案有实际减免 */
fun VipCouponInfo.savesMoneyOnAnyPlan(plans: List<VipPlan>): Boolean =
    plans.isNotEmpty() && plans.any { payableCentsFor(it) < it.price }

/** 该券用在哪个方案上最省钱；都没有减免时返回 null */
fun bestSavingPlan(plans: List<VipPlan>, coupon: VipCouponInfo): VipPlan? =
    plans.maxByOrNull { it.price - coupon.payableCentsFor(it) }
        ?.takeIf { it.price - coupon.payableCentsFor(it) > 0 }

/** 按原价和折扣（万分比）计算折后价，不高于售价、不低于 1 分 */
fun couponedPriceCents(originalPrice: Int, sellPrice: Int, discountBp: Int): Int {
    if (discountBp <= 0 || originalPrice <= 0) return sellPrice
    // Original 6800 at 5000 gives 3400, under a 4800 sell price; at 8000 it gives 5440, capped to
    // 4800.
    val discounted = (originalPrice * discountBp + 5000) / 10000
    return discounted.coerceAtMost(sellPrice).coerceAtLeast(1)
}
