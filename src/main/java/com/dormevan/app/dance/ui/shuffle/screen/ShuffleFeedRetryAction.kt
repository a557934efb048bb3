/*
 * Builds a callback that calls retryCurrent on the view model.
 */
package com.dormevan.app.dance.ui.shuffle.screen

private fun ShuffleFeedRetryAction(viewModel: ShuffleFeedViewModel): () -> Unit = {
    viewModel.retryCurrent()
}
