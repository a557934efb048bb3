/*
 * Builds a callback that toggles playback through the view model's togglePlayPause.
 */
package com.dormevan.app.dance.ui.shuffle.screen

private fun ShuffleFeedTogglePlayAction(viewModel: ShuffleFeedViewModel): () -> Unit = {
    viewModel.togglePlayPause()
}
