package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter.State as h_2
import coil.compose.SubcomposeAsyncImageContent as g
import coil.compose.SubcomposeAsyncImageScope as g0

/**
 * A top-level val, so one lambda instance is reused across compositions.
 */
internal val musicArtworkContent: @Composable g0.(h_2) -> Unit = { g() }
