/*
 * A login-state contract with a read-only logged-in flag and saveLogin taking a token plus
 * UserInfo.
 */
package com.dormevan.app.dance.ui.login.screen

import com.dormevan.app.dance.model.UserInfo

interface LoginSession {
    val isLoggedIn: Boolean

    fun saveLogin(token: String, userInfo: UserInfo)
}
