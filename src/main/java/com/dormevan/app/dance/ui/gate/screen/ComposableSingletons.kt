package com.dormevan.app.dance.ui.gate.screen

import androidx.compose.runtime.Composable

/**
 * 引数をすべて既定値にした `LicenseGateScreen` を表示する Compose の静的ラムダ。
 */
internal val `licenseGateScreenLambda`: @Composable () -> Unit =
    @Composable {
        // Top-level val, so every reader gets this one lambda instance.
        LicenseGateScreen()
    }
