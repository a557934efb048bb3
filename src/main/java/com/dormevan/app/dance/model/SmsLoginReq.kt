package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

/** 短信登录请求体（mobile + code） */
data class SmsLoginReq(
    @SerializedName("mobile") val mobile: String,
    @SerializedName("code") val code: String
)
