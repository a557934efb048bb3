/*
 * A shared content lambda for Coil's SubcomposeAsyncImage that ignores the State argument and
 * draws SubcomposeAsyncImageContent for every state.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter.State
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

internal val musicArtworkContent: @Composable SubcomposeAsyncImageScope.(State) -> Unit = { SubcomposeAsyncImageContent() }
