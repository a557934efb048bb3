/*
 * Builds the production LoginQrCodeCoordinator from a LoginSession. loginSuccessHandler turns the
 * session, an event tracker and an after-login step into the coordinator's onLogin callback.
 * isLoggedIn reads the same session.
 */
package com.dormevan.app.dance.ui.login.screen

import android.content.SharedPreferences
import com.dormevan.app.dance.model.UserInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal fun loginSuccessHandler(
    session: LoginSession,
    track: (String, Map<String, String>) -> Unit,
    afterLogin: () -> Unit
): (String, UserInfo, String) -> Unit {
    // The callback takes the token, the user and the login method in that order. Saving comes
    // first, so track and afterLogin run only after saveLogin has returned.
    return { token, user, method ->
        session.saveLogin(token, user)
        // The event carries only the login method, never the token or the user.
        track("user_login", mapOf("method" to method))
        afterLogin()
    }
}

/**
 * The default scope uses SupervisorJob, so one failed child does not cancel the others. isLoggedIn
 * asks the session again on every call.
 */
internal fun productionLoginCoordinator(
    gateway: LoginQrCodeGateway,
    preferences: SharedPreferences,
    deviceKey: String,
    environmentKey: String,
    session: LoginSession,
    track: (String, Map<String, String>) -> Unit,
    afterLogin: () -> Unit,
    elapsedMillis: () -> Long,
    nowMillis: () -> Long = { System.currentTimeMillis() },
    scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
) = LoginQrCodeCoordinator(
    gateway = gateway,
    preferences = preferences,
    deviceKey = deviceKey,
    environmentKey = environmentKey,
    nowMillis = nowMillis,
    scope = scope,
    onLogin = loginSuccessHandler(session, track, afterLogin),
    isLoggedIn = { session.isLoggedIn },
    elapsedMillis = elapsedMillis
)
