/*
 * Callback that receives each published QR login snapshot, usable as a lambda.
 */
package com.dormevan.app.dance.ui.login.screen

fun interface LoginQrCodeObserver {
    fun onSnapshot(snapshot: LoginQrCodeSnapshot)
}
