/*
 * Implements PaymentProvider by forwarding to RemoteDataSource. initiate picks a payment channel
 * and calls payVipOrder, queryOrder calls getVipOrder, and bridge adapts each ChannelCallback to
 * the DataCallback those calls expect.
 */
package com.dormevan.app.dance.channel

import com.dormevan.app.dance.model.PaymentCharge
import com.dormevan.app.dance.model.VipOrderStatus
import com.dormevan.app.dance.network.RemoteDataSource

/**
 * 自研版支付实现，委托到 [RemoteDataSource.payVipOrder] / [RemoteDataSource.getVipOrder]。
 */
class SelfHostedPaymentProvider(
    private val remote: RemoteDataSource = RemoteDataSource(),
    private val defaultProvider: String = "wechat_native"
) : PaymentProvider {

    /**
     * Reports availability unconditionally, with no check of the remote side.
     */
    override fun isAvailable(): Boolean = true

    override fun initiate(
        bearer: String,
        orderId: String,
        provider: String,
        callback: ChannelCallback<PaymentCharge>
    ) {
        // Blank covers empty and whitespace-only input, so a provider of " " becomes
        // defaultProvider, which is wechat_native unless the constructor overrides it.
        val p = if (provider.isBlank()) defaultProvider else provider
        remote.payVipOrder(bearer, orderId, p, bridge(callback))
    }

    override fun queryOrder(
        bearer: String,
        orderId: String,
        callback: ChannelCallback<VipOrderStatus>
    ) {
        remote.getVipOrder(bearer, orderId, bridge(callback))
    }

    /**
     * Forwards all three callbacks one to one, keeping the error code on the two-argument onError.
     */
    private fun <T> bridge(cb: ChannelCallback<T>): RemoteDataSource.DataCallback<T> =
        object : RemoteDataSource.DataCallback<T> {
            override fun onSuccess(data: T) = cb.onSuccess(data)
            override fun onError(message: String) = cb.onError(message)
            override fun onError(message: String, code: Int) = cb.onError(message, code)
        }
}
