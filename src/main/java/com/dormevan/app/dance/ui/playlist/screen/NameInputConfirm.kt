package com.dormevan.app.dance.ui.playlist.screen

import androidx.compose.foundation.text.KeyboardActionScope as f1_2

internal class NameInputConfirm(
    private val onConfirm: (String) -> Unit,
    private val finalName: String,
) : (f1_2) -> Unit {
    /**
     * Ignores the argument and always confirms with the name fixed at construction.
     */
    override fun invoke(value: f1_2) {
        onConfirm(finalName)
    }
}
