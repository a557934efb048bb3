package com.dormevan.app.dance.ui.login.screen

/**
 * 短信登录页的行为集合。
 *
 * 把「切换 tab + 表单输入 + 发送验证码 + 提交」六类 lambda 打包成一个 immutable data class。
 */
data class SmsLoginActions(
    val onSwitchToSms: () -> Unit = {},
    val onSwitchToQrcode: () -> Unit = {},
    val onMobileChange: (String) -> Unit = {},
    val onCodeChange: (String) -> Unit = {},
    val onSendCode: () -> Unit = {},
    val onSubmit: () -> Unit = {},
)
