/*
 * Implements VipProvider by delegating each request to RemoteDataSource, wrapping the caller's
 * ChannelCallback in a DataCallback through bridge. The createOrder overloads fill missing
 * arguments with empty strings and converge on the five-argument version, the only one that
 * reaches the network.
 */
package com.dormevan.app.dance.channel

import com.dormevan.app.dance.model.VipOrderResult
import com.dormevan.app.dance.model.VipPlan
import com.dormevan.app.dance.model.VipStatus
import com.dormevan.app.dance.network.RemoteDataSource

/**
 * 自研版的 VIP 业务实现，委托到 [RemoteDataSource]。
 */
class SelfHostedVipProvider(
    private val remote: RemoteDataSource = RemoteDataSource()
) : VipProvider {

    /**
     * Fixed capability flags: in-app payment is offered, redeem codes are not.
     */
    override fun supportInAppPay(): Boolean = true
    override fun supportRedeemCode(): Boolean = false

    override fun loadPlans(callback: ChannelCallback<List<VipPlan>>) {
        remote.getVipPlans(bridge(callback))
    }

    override fun loadStatus(bearer: String, callback: ChannelCallback<VipStatus>) {
        remote.getVipStatus(bearer, bridge(callback))
    }

    /**
     * Passes an empty couponId, and the next overload adds an empty deviceId. The call then
     * reaches remote.createVipOrder with planId unchanged and both optional ids empty.
     */
    override fun createOrder(
        bearer: String,
        planId: String,
        callback: ChannelCallback<VipOrderResult>
    ) = createOrder(bearer, planId, "", callback)

    override fun createOrder(
        bearer: String,
        planId: String,
        couponId: String,
        callback: ChannelCallback<VipOrderResult>
    ) = createOrder(bearer, planId, couponId, "", callback)

    override fun createOrder(
        bearer: String,
        planId: String,
        couponId: String,
        deviceId: String,
        callback: ChannelCallback<VipOrderResult>
    ) {
        remote.createVipOrder(bearer, planId, couponId, deviceId, bridge(callback))
    }

    /**
     * Same one-to-one adapter as in SelfHostedPaymentProvider, including the coded onError.
     */
    private fun <T> bridge(cb: ChannelCallback<T>): RemoteDataSource.DataCallback<T> =
        object : RemoteDataSource.DataCallback<T> {
            override fun onSuccess(data: T) = cb.onSuccess(data)
            override fun onError(message: String) = cb.onError(message)
            override fun onError(message: String, code: Int) = cb.onError(message, code)
        }
}
