/*
 * Holds viewing quota fields as parsed by Gson, using zero, false or empty defaults for absent
 * keys. Guest status is derived from the identity string.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

/** 额度信息 */
data class ViewQuota(
    @SerializedName("remaining") val remaining: Long = 0,
    @SerializedName("daily_grant") val dailyGrant: Int = 0,
    @SerializedName("is_vip") val isVip: Boolean = false,
    @SerializedName("identity") val identity: String = "",
    @SerializedName("unlimited") val unlimited: Boolean = false,
    @SerializedName("granted_today") val grantedToday: Boolean = false,
    @SerializedName("reset_hint") val resetHint: String = "",
) {
    /**
     * Exact, case-sensitive match, so an empty or unknown identity is not treated as a guest.
     */
    val isGuest: Boolean get() = identity == IDENTITY_GUEST

    companion object {
        const val IDENTITY_GUEST = "guest"
        const val IDENTITY_MEMBER = "member"
    }
}
