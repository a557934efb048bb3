package com.dormevan.app.dance.ui.main

import androidx.compose.runtime.MutableState as g1_2
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy

/**
 * An object rather than a class: one shared instance that holds no state.
 */
private object SearchEntryHintInitializer : () -> g1_2<String> {
    override fun invoke(): g1_2<String> = mutableStateOf("", structuralEqualityPolicy())
}
