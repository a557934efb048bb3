/*
 * Turns a failed submission into an error message, falling back to a fixed default, and clears the
 * field tied to two specific codes.
 */
package com.dormevan.app.dance.feedback

internal fun FeedbackUiState.applyFailure(error: Throwable): FeedbackUiState {
    val message = error.message?.takeIf { it.isNotBlank() } ?: "提交失败，请稍后再试"
    return when ((error as? FeedbackException)?.code ?: 0) {
        9901 ->
            copy(selectedTagId = null, errorMessage = message)
        9911 ->
            copy(category = null, errorMessage = message)
        else -> copy(errorMessage = message)
    }
}
