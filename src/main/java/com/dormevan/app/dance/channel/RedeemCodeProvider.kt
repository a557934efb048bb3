/*
 * Declares activation-code redemption; the outcome arrives through ChannelCallback as a
 * RedeemResult.
 */
package com.dormevan.app.dance.channel

/**
 * 激活码兑换能力抽象接口。
 */
interface RedeemCodeProvider {
    fun redeem(code: String, callback: ChannelCallback<RedeemResult>)
}
