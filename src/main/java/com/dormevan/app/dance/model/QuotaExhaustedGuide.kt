/*
 * Maps the structured guide sent with quota-exhausted error 7101. Callers choose the prompt from
 * next_action alone, by comparing it against the two action constants.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

/**
 * 错误码 7101 时的结构化引导。判定走结构化字段，不解析 message。
 */
data class QuotaExhaustedGuide(
    @SerializedName("next_action") val nextAction: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("message") val message: String = "",
    @SerializedName("primary_button") val primaryButton: String = ""
) {
    /**
     * The match is exact and case-sensitive. An absent next_action stays empty, so both flags read
     * false.
     */
    val isLoginGuide: Boolean get() = nextAction == ACTION_LOGIN

    /**
     * 是否承诺“明天自动恢复次数”：仅 next_action 为 vip 时成立，
     * 其余 action（login 等）不暗示自动恢复。
     */
    val promisesDailyRefill: Boolean get() = nextAction == ACTION_VIP

    companion object {
        /** 引导登录。 */
        const val ACTION_LOGIN = "login"

        /** 引导开通 VIP。 */
        const val ACTION_VIP = "vip"

        const val CODE_QUOTA_EXHAUSTED = 7101
    }
}
