/*
 * Redeem provider that always reports an error and never calls onSuccess.
 */
package com.dormevan.app.dance.channel

class DisabledRedeemCodeProvider : RedeemCodeProvider {
    override fun redeem(code: String, callback: ChannelCallback<RedeemResult>) {
        callback.onError("当前渠道未开放兑换码功能")
    }
}
