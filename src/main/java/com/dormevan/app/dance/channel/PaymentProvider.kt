package com.dormevan.app.dance.channel

import com.dormevan.app.dance.model.PaymentCharge
import com.dormevan.app.dance.model.VipOrderStatus

/**
 * 支付能力抽象接口（channel 层）。
 *
 * 自研版本 [SelfHostedPaymentProvider] 对接自建 server 的 `payVipOrder` / `getVipOrder`。
 */
interface PaymentProvider {

    /**
     * 支付能力是否可用。
     */
    fun isAvailable(): Boolean

    /**
     * 发起支付，结果以 [PaymentCharge] 回调。
     *
     * @param bearer     认证头
     * @param orderId    待支付的 VIP 订单号
     * @param provider   支付渠道；为空时由实现决定默认值
     */
    fun initiate(
        bearer: String,
        orderId: String,
        provider: String,
        callback: ChannelCallback<PaymentCharge>
    )

    /**
     * 查询订单状态。
     */
    fun queryOrder(
        bearer: String,
        orderId: String,
        callback: ChannelCallback<VipOrderStatus>
    )
}
