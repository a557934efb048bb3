package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

/** 发送验证码返回的数据 */
data class SmsCodeData(
    @SerializedName("expire_seconds") val expireSeconds: Int,
    @SerializedName("resend_after_seconds") val resendAfterSeconds: Int
)
