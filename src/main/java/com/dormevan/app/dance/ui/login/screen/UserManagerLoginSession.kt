/*
 * Implements LoginSession by passing both the logged-in check and the token-and-user save straight
 * to the UserManager singleton, keeping no state itself.
 */
package com.dormevan.app.dance.ui.login.screen

import com.dormevan.app.dance.model.UserInfo
import com.dormevan.app.dance.network.UserManager

/** 直接代理到 [UserManager] 单例 */
internal object UserManagerLoginSession : LoginSession {
    /**
     * A getter, so each read asks the singleton again instead of caching the value.
     */
    override val isLoggedIn: Boolean get() = UserManager.getInstance().isLoggedIn

    override fun saveLogin(token: String, user: UserInfo) {
        UserManager.getInstance().saveLogin(token, user)
    }
}
