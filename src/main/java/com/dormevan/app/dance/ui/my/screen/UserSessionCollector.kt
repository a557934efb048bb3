/*
 * Applies each user session emission to the my-page UI state: null clears the profile fields, and
 * a user fills them from UserInfo. The tracked user id and the previous guest lock decide whether
 * a signed-in emission triggers a full refresh or only reloads identity-bound content.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.data.GuestWriteGate
import com.dormevan.app.dance.model.UserInfo
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class UserSessionCollector(
    private val viewModel: MyViewModel
) : FlowCollector<UserInfo?> {
    override suspend fun emit(value: UserInfo?) {
        // This is read once per emission so that both branches and the stored guestLocked flag
        // agree.
        val guestLocked = GuestWriteGate.hidesIdentityBoundContent()
        if (value == null) {
            viewModel.lastObservedUserId = null
            // Lists are kept on logout unless the guest lock applies, and downloads are never
            // changed here.
            viewModel._uiState.update {
                it.copy(
                    isLoggedIn = false,
                    nickname = "",
                    avatarUrl = null,
                    isVip = false,
                    vipExpireAt = null,
                    vipExpiringSoon = false,
                    historyTotal = if (guestLocked) 0 else it.historyTotal,
                    playlists = if (guestLocked) emptyList() else it.playlists,
                    history = if (guestLocked) emptyList() else it.history,
                    historyRecords = if (guestLocked) emptyList() else it.historyRecords,
                    favorites = if (guestLocked) emptyList() else it.favorites,
                    guestLocked = guestLocked
                )
            }
        } else {
            // This is captured before the update below overwrites guestLocked, so the transition
            // from locked to unlocked can still be detected.
            val wasGuestLocked = viewModel._uiState.value.guestLocked
            val userChanged = viewModel.lastObservedUserId != value.id
            viewModel.lastObservedUserId = value.id
            viewModel._uiState.update {
                it.copy(
                    isLoggedIn = true,
                    nickname = value.nickname.orEmpty(),
                    avatarUrl = value.avatarUrl,
                    isVip = value.isVip,
                    vipExpireAt = value.vipExpireAt,
                    vipExpiringSoon = value.isVipExpiringSoon,
                    guestLocked = guestLocked
                )
            }
            // A different user id forces a full refresh
            if (userChanged) {
                viewModel.forceRefresh()
            } else if (wasGuestLocked && !guestLocked) {
                // This is reached only for the same user, when the lock was on before this
                // emission and is off now.
                viewModel.reloadIdentityBoundContent()
            }
        }
    }
}
