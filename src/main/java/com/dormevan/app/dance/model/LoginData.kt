package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as JsonName

/** 登录响应数据 */
data class LoginData(
    @JsonName("token") val token: String,
    @JsonName("user") val user: UserInfo
)
