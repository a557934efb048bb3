/*
 * Shows a creator avatar of the given size, cropped to a circle and loaded through Coil's
 * AsyncImage. The same person drawable is the placeholder while loading, on error, and when the
 * model is null.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage
import com.dormevan.app.dance.R
import androidx.compose.foundation.shape.CircleShape

@Composable
fun CreatorAvatar(
    url: String,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    // A blank or whitespace-only url becomes null, so Coil shows the fallback painter.
    val model = url.takeIf { it.isNotBlank() }
    val placeholderPainter = painterResource(R.drawable.ic_avatar_person)
    AsyncImage(
        model = model,
        contentDescription = null,
        modifier =
            modifier
                .size(size)
                .clip(CircleShape),
        contentScale = ContentScale.Crop,
        placeholder = placeholderPainter,
        error = placeholderPainter,
        fallback = placeholderPainter,
    )
}
