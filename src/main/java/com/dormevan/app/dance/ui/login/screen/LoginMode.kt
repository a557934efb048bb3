/*
 * Lists the two login modes, Qrcode and Sms.
 */
package com.dormevan.app.dance.ui.login.screen

enum class LoginMode {
    Qrcode,
    Sms
}
