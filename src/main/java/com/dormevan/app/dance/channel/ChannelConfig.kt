/*
 * Holds constant channel settings exposed as getters. All five enable flags return false,
 * vipProvider is self and paymentChannel is wechat_native.
 */
package com.dormevan.app.dance.channel

/**
 * 官网渠道配置：渠道 ID 恒为 officialWeb。
 */
object ChannelConfig {
    val channelId: String
        get() = "officialWeb"

    val enableDownload: Boolean
        get() = false

    val enableInAppPay: Boolean
        get() = false

    val enableRedeemCode: Boolean
        get() = false

    val enableVip: Boolean
        get() = false

    val enableLogin: Boolean
        get() = false

    val vipProvider: String
        get() = "self"

    val paymentChannel: String
        get() = "wechat_native"

    val leishiBaseUrl: String
        get() = ""

    val leishiAppName: String
        get() = ""

    val leishiCompany: String
        get() = ""

    val leishiFr: String
        get() = ""

    /**
     * Computed from vipProvider on each access rather than stored. It is true only when
     * vipProvider equals leishi, so with self it is false.
     */
    val isLeishiChannel: Boolean
        get() = vipProvider == "leishi"
}
