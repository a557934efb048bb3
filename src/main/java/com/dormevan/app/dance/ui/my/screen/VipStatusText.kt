package com.dormevan.app.dance.ui.my.screen

/** VIP 状态行展示文本。 */
data class VipStatusText(
    val text: String,
    /** 是否强调显示。 */
    val emphasized: Boolean,
)

/** Status beside the VIP badge: null without a usable expiry date. */
internal fun resolveActiveVipStatusText(vipExpireAt: String?, expiringSoon: Boolean): VipStatusText? {
    val date = vipExpireAt?.takeIf { it.length >= 10 }?.substring(0, 10) ?: return null
    return if (expiringSoon) VipStatusText("有效期至 $date，快到期了", emphasized = true)
    else VipStatusText("有效期至 $date", emphasized = false)
}

/** The line a non-member taps to open VIP: a lapsed membership is emphasized. */
internal fun resolveInactiveVipStatusText(vipExpireAt: String?): VipStatusText {
    val date = vipExpireAt?.takeIf { it.length >= 10 }?.substring(0, 10)
    return if (date != null) VipStatusText("会员已于 $date 到期，点这里续费", emphasized = true)
    else VipStatusText("开通会员，会员视频不限次数看", emphasized = false)
}

/** Background of the avatar circle before the image loads. */
@androidx.compose.runtime.Composable
internal fun avatarPlaceholderSurface(): androidx.compose.ui.graphics.Color =
    com.dormevan.app.dance.ui.compose.theme.DanceTheme.colors.divider
