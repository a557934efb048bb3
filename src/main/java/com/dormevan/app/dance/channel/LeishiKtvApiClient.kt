/*
 * Asynchronous calls to the Leishi service. Gift-card redemption needs the license, MAC and code,
 * while the VIP status query needs only the license.
 */
package com.dormevan.app.dance.channel

interface LeishiKtvApiClient {
    fun redeemGiftcard(
        license: String,
        macId: String,
        code: String,
        callback: ChannelCallback<LeishiRedeemResult>,
    )

    fun getVipStatus(
        license: String,
        callback: ChannelCallback<LeishiVipStatusResult>,
    )
}
