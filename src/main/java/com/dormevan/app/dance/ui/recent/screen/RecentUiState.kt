package com.dormevan.app.dance.ui.recent.screen

import com.dormevan.app.dance.model.kt.PlayRecordInfo

/** Immutable [RecentScreen] render state. */
data class RecentUiState(
    val isLoading: Boolean = true,
    val records: List<PlayRecordInfo> = emptyList(),
    /** True when identity-bound content is hidden for a guest session; [records] stays empty. */
    val guestLocked: Boolean = false,
)
