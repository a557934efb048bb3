/*
 * Holds the gate screen state: a phase plus the verification snapshot, which stays null while
 * loading or when no result came back.
 */
package com.dormevan.app.dance.ui.gate.screen

import com.dormevan.app.dance.channel.LicenseAuthSnapshot

/**
 * 入口许可校验的界面状态：默认 [Phase.Loading]，校验完成后带上 [LicenseAuthSnapshot]。
 */
data class LicenseGateUiState(
    val phase: Phase = Phase.Loading,
    val snapshot: LicenseAuthSnapshot? = null,
) {
    enum class Phase {
        Loading,
        Blocked,
        Allowed,
    }
}
