/*
 * Holds one immutable snapshot of the login screen, keeping the QR-code fields and the SMS fields
 * side by side in a single object.
 */
package com.dormevan.app.dance.ui.login.screen

/**
 * Every property has a default, so LoginUiState() describes a pending QR-code login with empty SMS
 * inputs, no errors and zero countdowns; because every property is a val, a new state has to be
 * made with copy().
 */
data class LoginUiState(
    val state: QrcodeLoginState = QrcodeLoginState.Pending,
    val qrcodeBase64: String? = null,
    /** 二维码过期秒数。 */
    val expireSeconds: Int = 0,
    /** 本地倒计时剩余秒数。 */
    val remainingSeconds: Int = 0,
    val errorMessage: String? = null,
    val isLoading: Boolean = false,
    /** 当前登录方式。 */
    val mode: LoginMode = LoginMode.Qrcode,
    /** 短信登录：手机号输入值。 */
    val smsMobile: String = "",
    /** 短信登录：验证码输入值。 */
    val smsCode: String = "",
    /** 短信验证码发送冷却倒计时（秒）。 */
    val smsCooldown: Int = 0,
    val smsSending: Boolean = false,
    val smsSubmitting: Boolean = false,
    /** 短信登录：提示文字。 */
    val smsNotice: String? = null,
    /** 短信登录：错误提示。 */
    val smsError: String? = null
)
