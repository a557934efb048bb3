package com.dormevan.app.dance.channel

/**
 * 会员通道错误文案常量。
 */
object VipProviderErrors {

    /**
     * 宿主 License 提供方不可用（本机未开通授权）时使用的错误文案。
     */
    const val ERROR_HOST_APP_UNAVAILABLE: String = "本设备尚未开通授权，请前往星光点歌购买 License 后重试"
}
