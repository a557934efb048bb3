/*
 * One issued QR code, tied to the device key and environment it was created for, with creation and
 * expiry times in wall-clock milliseconds used for reuse checks and the countdown.
 */
package com.dormevan.app.dance.ui.login.screen

data class LoginQrCodeRecord(
    val deviceKey: String,
    val environmentKey: String,
    val scene: String,
    val qrcodeBase64: String,
    val createdAtMillis: Long,
    val expiresAtMillis: Long
) {
    fun isReusable(deviceKey: String, environmentKey: String, nowMillis: Long) =
        this.deviceKey == deviceKey &&
            this.environmentKey == environmentKey &&
            scene.isNotBlank() &&
            qrcodeBase64.isNotBlank() &&
            createdAtMillis <= nowMillis &&
            expiresAtMillis > createdAtMillis &&
            expiresAtMillis > nowMillis

    /**
     * Rounds down and never goes negative. For example, 2500 ms left gives 2, and a past expiry
     * gives 0.
     */
    fun remainingSeconds(nowMillis: Long): Int =
        ((expiresAtMillis - nowMillis).coerceAtLeast(0L) / 1_000L).toInt()
}
