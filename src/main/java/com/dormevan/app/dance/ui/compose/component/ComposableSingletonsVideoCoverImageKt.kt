/*
 * Holds one shared lambda typed as SubcomposeAsyncImageScope content, which ignores the painter
 * state and draws SubcomposeAsyncImageContent.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

internal object ComposableSingletonsVideoCoverImageKt {
    /**
     * The State parameter is unused, so loading, success and error all render the same way.
     */
    internal val `lambda-1`: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State) -> Unit = {
        SubcomposeAsyncImageContent()
    }
}
