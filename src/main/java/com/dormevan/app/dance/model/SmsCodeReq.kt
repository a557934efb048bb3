package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

/** 发送验证码请求体 */
data class SmsCodeReq(
    @SerializedName("mobile") val mobile: String
)
