/*
 * Click callback that asks the view model to select one specific tag by its id.
 */
package com.dormevan.app.dance.feedback

internal class SelectTagAction(
    private val viewModel: FeedbackViewModel,
    private val tag: DanceStyleTag,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.selectTag(tag.id)
    }
}
