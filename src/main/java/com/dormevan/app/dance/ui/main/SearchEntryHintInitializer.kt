/*
 * Initializer that creates a string state starting empty. Under structural equality, setting an
 * equal string does not notify readers.
 */
package com.dormevan.app.dance.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy

private object SearchEntryHintInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("", structuralEqualityPolicy())
}
