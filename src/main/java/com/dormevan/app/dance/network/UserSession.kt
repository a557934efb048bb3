/*
 * Holds the process-wide current user in a StateFlow that publish overwrites, null included.
 */
package com.dormevan.app.dance.network

import com.dormevan.app.dance.model.UserInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 进程级「当前用户」会话状态。
 *
 * 对外只暴露只读流，资料变更通过 [publish] 写入。
 */
object UserSession {
    private val _user: MutableStateFlow<UserInfo?> = MutableStateFlow(null)

    /**
     * 用户资料状态流（只读）。
     */
    val user: StateFlow<UserInfo?> = _user.asStateFlow()

    /** 把最新资料广播给订阅者。 */
    @JvmStatic
    fun publish(info: UserInfo?) {
        // StateFlow skips values equal to the current one, so republishing an equal profile emits
        // nothing.
        _user.value = info
    }
}
