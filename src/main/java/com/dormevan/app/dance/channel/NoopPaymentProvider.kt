/*
 * Implements PaymentProvider for channels without in-app purchase: isAvailable is false and both
 * requests fail via the callback.
 */
package com.dormevan.app.dance.channel

import com.dormevan.app.dance.model.PaymentCharge
import com.dormevan.app.dance.model.VipOrderStatus

/**
 * 无支付渠道的默认实现，接口访问类一律返回失败（或 [isAvailable] 返回 false），不在本类写入支付逻辑。
 */
class NoopPaymentProvider : PaymentProvider {

    override fun isAvailable(): Boolean = false

    override fun initiate(
        bearer: String,
        orderId: String,
        provider: String,
        callback: ChannelCallback<PaymentCharge>,
    ) {
        // onError fires synchronously inside the call, before initiate returns, and no charge is
        // ever produced.
        callback.onError("本渠道不支持在应用内购买会员")
    }

    override fun queryOrder(
        bearer: String,
        orderId: String,
        callback: ChannelCallback<VipOrderStatus>,
    ) {
        callback.onError("本渠道不支持在应用内购买会员")
    }
}
