package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as b_2

/** 额度信息 */
data class ViewQuota(
    @b_2("remaining") val remaining: Long = 0,
    @b_2("daily_grant") val dailyGrant: Int = 0,
    @b_2("is_vip") val isVip: Boolean = false,
    @b_2("identity") val identity: String = "",
    @b_2("unlimited") val unlimited: Boolean = false,
    @b_2("granted_today") val grantedToday: Boolean = false,
    @b_2("reset_hint") val resetHint: String = "",
) {
    /**
     * Exact, case-sensitive match; the blank default identity is not treated as guest.
     */
    val isGuest: Boolean get() = identity == IDENTITY_GUEST

    companion object {
        const val IDENTITY_GUEST = "guest"
        const val IDENTITY_MEMBER = "member"
    }
}
