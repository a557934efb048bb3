/*
 * Keeps isVipUser in UI state in step with the user flow: a null UserInfo counts as logged out and
 * forces false, and otherwise the value comes from viewModel.readVipUser().
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.UserInfo
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PlayerViewModelUserInfoCollector(private val viewModel: PlayerViewModel) : FlowCollector<UserInfo?> {
    override suspend fun emit(value: UserInfo?) {
        val isLoggedIn = value != null
        viewModel._uiState.update { it.copy(isVipUser = if (isLoggedIn) viewModel.readVipUser() else false) }
    }
}
