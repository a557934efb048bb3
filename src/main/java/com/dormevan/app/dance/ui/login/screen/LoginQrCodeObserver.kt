package com.dormevan.app.dance.ui.login.screen

/**
 * Receives each snapshot. As a fun interface it can be a lambda.
 */
internal fun interface LoginQrCodeObserver {
    fun onSnapshot(snapshot: LoginQrCodeSnapshot)
}
