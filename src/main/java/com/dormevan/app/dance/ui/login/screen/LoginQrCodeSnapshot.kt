/*
 * Immutable QR-code login view state; defaults describe a Pending snapshot with no record, zero
 * seconds, not loading, and no error.
 */
package com.dormevan.app.dance.ui.login.screen

data class LoginQrCodeSnapshot(
    val record: LoginQrCodeRecord? = null,
    val state: QrcodeLoginState = QrcodeLoginState.Pending,
    val remainingSeconds: Int = 0,
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
