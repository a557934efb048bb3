package com.dormevan.app.dance.identity

import android.content.Context

import com.dormevan.app.dance.network.UserManager

/**
 * 数据归属键 —— 业务写入端与读端共用同一来源。
 *
 * 优先级：
 * 1. 当前登录用户 id 非空 → 用它；
 * 2. 否则退匿名身份 `anonymousUserId`。
 *
 * 本函数只读 [UserManager] 内存态 + [AnonymousIdentityRepository]
 * （SharedPreferences 同步读），不触发网络。
 */
object DataOwner {

    /**
     * 未注册哨兵域 —— 无登录用户且无设备匿名身份时写端使用的归属键。
     */
    const val UNCLAIMED = "unclaimed_identity"

    /**
     * 当前数据归属键，无可用身份返回 null。
     *
     * @param context 用于 [AnonymousIdentityRepository] 残存读取（SharedPreferences）。
     */
    @JvmStatic
    fun current(context: Context): String? {
        // 1. 登录用户 id 优先。
        val eligibilityUserId = UserManager.peekInstance()?.currentUser?.id
            ?.takeIf { it.isNotBlank() }
        // A blank login id counts as none and falls through to the anonymous id. The result is
        // null only when both are blank, which forWrite maps to UNCLAIMED.
        if (eligibilityUserId != null) return eligibilityUserId

        // 2. 退匿名身份（设备匿名 id）。
        return AnonymousIdentityRepository.getInstance(context).anonymousUserId()
            .takeIf { it.isNotBlank() }
    }

    /**
     * 当前数据归属键（写入端用）；无身份时返回 [UNCLAIMED]。
     */
    @JvmStatic
    fun forWrite(context: Context): String = current(context) ?: UNCLAIMED
}
