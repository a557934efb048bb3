/*
 * Invoked as a click callback to clear the view model's tag selection.
 */
package com.dormevan.app.dance.feedback

internal class ClearTagSelection(
    private val viewModel: FeedbackViewModel,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.selectTag(null)
    }
}
