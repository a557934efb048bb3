@file:JvmName("FontSizeManagerKt")

package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * 字号倍率作为独立 CompositionLocal，默认 [FontSizeScale.STANDARD]。
 */
val LocalFontSizeScale: ProvidableCompositionLocal<FontSizeScale> = staticCompositionLocalOf { FontSizeScale.STANDARD }
