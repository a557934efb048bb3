/*
 * Declares a VIP channel whose plan, status and order calls report through ChannelCallback. The
 * four- and five-argument createOrder overloads have default bodies that fall back step by step to
 * the three-argument one, which implementers must supply.
 */
package com.dormevan.app.dance.channel

import com.dormevan.app.dance.model.VipOrderResult
import com.dormevan.app.dance.model.VipPlan
import com.dormevan.app.dance.model.VipStatus

/**
 * VIP 通道接口。
 */
interface VipProvider {
    /** 拉取套餐列表。 */
    fun loadPlans(callback: ChannelCallback<List<VipPlan>>)

    /** 拉取 VIP 状态。 */
    fun loadStatus(bearer: String, callback: ChannelCallback<VipStatus>)

    /** 是否支持应用内下单。 */
    fun supportInAppPay(): Boolean

    /** 是否支持兑换码兑换。 */
    fun supportRedeemCode(): Boolean

    /**
     * 下单。
     */
    fun createOrder(
        bearer: String,
        planId: String,
        callback: ChannelCallback<VipOrderResult>,
    )

    /**
     * 下单：附带优惠券 [couponId]；空串视为不使用券。
     *
     * 默认实现：丢弃 couponId，回退 [createOrder] 三参。
     *
     * **降级警告**：couponId 非空时通过 `android.util.Log.w` 输出一行警告，
     *   可通过 logcat 关键字 `"未实现带券下单"` 发现券被丢弃。
     */
    @Suppress("UNUSED_PARAMETER")
    fun createOrder(
        bearer: String,
        planId: String,
        couponId: String,
        callback: ChannelCallback<VipOrderResult>,
    ) {
        // Only a non-empty couponId triggers the warning, because an empty string means no coupon;
        // either way the order is still placed without the coupon.
        if (couponId.isNotEmpty()) {
            android.util.Log.w(
                "VipProvider",
                "${this::class.java.simpleName} 未实现带券下单，券 $couponId 被丢弃，" +
                    "订单将按原价创建",
            )
        }
        createOrder(bearer, planId, callback)
    }

    /**
     * 下单：在四参基础上额外带设备标识 [deviceId]。
     *
     * 默认实现：丢弃 deviceId，回退四参 [createOrder]。
     */
    @Suppress("UNUSED_PARAMETER")
    fun createOrder(
        bearer: String,
        planId: String,
        couponId: String,
        deviceId: String,
        callback: ChannelCallback<VipOrderResult>,
    ) {
        // deviceId is dropped with no log, and the four-argument default then drops the coupon as
        // well unless an implementer overrides it.
        createOrder(bearer, planId, couponId, callback)
    }
}
