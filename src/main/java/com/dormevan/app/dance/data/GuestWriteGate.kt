/*
 * Decides whether guest writes are blocked, with every check going through the replaceable policy,
 * which callers can swap and later restore with resetPolicy.
 */
package com.dormevan.app.dance.data

import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.sync.SyncIdentity

/**
 * 游客态写操作门禁。
 *
 * 默认判定 = 渠道开关([ChannelConfig.enableLogin]) && 当前身份不是真实用户
 * ([SyncIdentity.isRealUser])。判定逻辑抽象为 [Policy]，可替换。
 */
object GuestWriteGate {
    /** 写操作是否拦截。 */
    @JvmStatic
    fun requiresSignIn(): Boolean = policy.requiresSignIn()

    /** 默认策略：渠道开启登录且当前身份不是真实用户时拦截写操作。 */
    private val DEFAULT: Policy = Policy { ChannelConfig.enableLogin && !SyncIdentity.isRealUser() }

    /** 写操作判定策略，默认为 [DEFAULT]。 */
    @JvmStatic
    var policy: Policy = DEFAULT

    /** 写操作判定策略。 */
    fun interface Policy {
        /**
         * Called on every gate check rather than cached, so a change in the channel flag or
         * sign-in state applies to the next write.
         */
        fun requiresSignIn(): Boolean
    }

    /** 复位为默认策略。 */
    @JvmStatic
    fun resetPolicy() {
        // DEFAULT is built once, so this restores that same instance.
        policy = DEFAULT
    }

    /**
     * 是否锁定收藏开关：需要登录 && 当前未收藏。
     * 已收藏的（取消收藏）不受锁。
     */
    @JvmStatic
    fun locksFavorite(isFavorite: Boolean?): Boolean = requiresSignIn() && isFavorite == false

    /** 是否隐藏依赖身份的内容，与 [requiresSignIn] 同口径。 */
    @JvmStatic
    fun hidesIdentityBoundContent(): Boolean = requiresSignIn()

    /** 门禁引导文案。 */
    const val MESSAGE: String = "登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录"

    /** 内联提示文案。 */
    const val INLINE_HINT: String = "登录后可用"
}
