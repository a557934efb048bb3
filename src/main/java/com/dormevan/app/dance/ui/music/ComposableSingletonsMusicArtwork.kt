package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.Composable
import media.compose.g
import m5.g0
import m5.h_2

/**
 * A top-level val, so one lambda instance is reused across compositions.
 */
internal val musicArtworkContent: @Composable g0.(h_2) -> Unit = { g() }
