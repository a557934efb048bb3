package com.dormevan.app.dance.ui.home.screen

import androidx.compose.material3.SnackbarHostState

/**
 * Shows [msg] in the snackbar, then marks the error as consumed on [viewModel].
 */
internal suspend fun showErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    msg: String,
    viewModel: CuratedViewModel,
) {
    snackbarHostState.showSnackbar(msg)
    // Runs only after the suspending snackbar call returns, so cancellation first leaves the error
    // unconsumed.
    viewModel.consumeError()
}
