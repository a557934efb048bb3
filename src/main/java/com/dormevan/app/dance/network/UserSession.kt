package com.dormevan.app.dance.network

import com.dormevan.app.dance.model.UserInfo
import xb.e0_2
import xb.f0
import xb.k_2
import xb.t0_2
import xb.v0_2

/**
 * 进程级「当前用户」会话状态。
 *
 * 对外只暴露只读流，资料变更通过 [publish] 写入。
 */
object UserSession {
    /**
     * Kept private so outside code can change the user only through publish, which also accepts
     * null.
     */
    private val _user: e0_2<UserInfo?> = k_2.a(null)

    /**
     * 用户资料状态流（只读）。
     */
    val user: t0_2<UserInfo?> = f0(_user)

    /** 把最新资料广播给订阅者。 */
    @JvmStatic
    fun publish(info: UserInfo?) {
        (_user as v0_2<UserInfo?>).j(info)
    }
}
