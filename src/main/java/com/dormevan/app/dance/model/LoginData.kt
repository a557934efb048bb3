package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

/** 登录响应数据 */
data class LoginData(
    @SerializedName("token") val token: String,
    @SerializedName("user") val user: UserInfo
)
