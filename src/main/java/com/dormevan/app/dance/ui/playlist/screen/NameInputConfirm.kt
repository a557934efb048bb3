/*
 * Keyboard action callback that hands a name fixed at construction to onConfirm, ignoring the
 * action scope.
 */
package com.dormevan.app.dance.ui.playlist.screen

import androidx.compose.foundation.text.KeyboardActionScope

internal class NameInputConfirm(
    private val onConfirm: (String) -> Unit,
    private val finalName: String,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(value: KeyboardActionScope) {
        onConfirm(finalName)
    }
}
