/*
 * Contract for fetching the current profile with a bearer token.
 */
package com.dormevan.app.dance.network

import com.dormevan.app.dance.model.UserInfo

/**
 * 用户资料刷新：拉取当前用户资料，结果（失败为 null）通过回调返回。
 */
interface UserProfileRefresher {
    fun refresh(bearer: String, onResult: (UserInfo?) -> Unit)
}
