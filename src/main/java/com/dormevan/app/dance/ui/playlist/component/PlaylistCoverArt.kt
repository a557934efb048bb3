/*
 * Draws a playlist cover from the first item's cover URL, or from the playlist name when there is
 * no usable cover. resolveMusicArtwork picks the case. For Remote, Coil loads the image and shows
 * the fallback while loading or after an error. For Default, the fallback is drawn directly. When
 * showOverlay is set, the fallback initials are hidden and a centred name-and-count overlay is
 * drawn on top. The dark scrim and light text are used only when the artwork resolved to Remote.
 */
package com.dormevan.app.dance.ui.playlist.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.music.MusicArtwork
import com.dormevan.app.dance.ui.music.resolveMusicArtwork

/**
 * Alpha of the black scrim laid over a remote cover, so the overlay text in textOnPrimary stays
 * readable on top of any image.
 */
private const val PLAYLIST_COVER_SCRIM_ALPHA = 0.62f

/** 请求歌单内第一首歌曲封面 */
@Composable
fun PlaylistCoverArt(
    playlist: DancePlaylist,
    modifier: Modifier,
    fallbackTextSize: TextUnit = 26.sp,
    shape: Shape = RoundedCornerShape(10.dp),
    showOverlay: Boolean = false,
) {
    val colors = DanceTheme.colors
    val firstItem = playlist.items.firstOrNull()
    val firstCoverUrl = firstItem?.coverUrl
    val artwork = resolveMusicArtwork(firstCoverUrl)
    // This reflects how the URL resolved, not whether the load succeeded, so the scrim and light
    // text also appear while a remote image is loading or after it fails.
    val hasRemoteCover = artwork is MusicArtwork.Remote
    Box(
        modifier =
            modifier
                .clip(shape)
                .background(colors.divider),
        contentAlignment = Alignment.Center,
    ) {
        // The URL is resolved a second time here. Any variant other than Remote or Default draws
        // nothing, leaving only the divider-coloured background under the overlay.
        when (val resolved = resolveMusicArtwork(firstCoverUrl)) {
            is MusicArtwork.Remote -> {
                // The success slot draws the loaded image cropped to fill the clipped box. The
                // loading and error slots reuse the same fallback as Default.
                SubcomposeAsyncImage(
                    model = resolved.url,
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    loading = {
                        PlaylistCoverFallback(
                            playlist = playlist,
                            showOverlay = showOverlay,
                            fallbackTextSize = fallbackTextSize,
                        )
                    },
                    success = {
                        SubcomposeAsyncImageContent()
                    },
                    error = {
                        PlaylistCoverFallback(
                            playlist = playlist,
                            showOverlay = showOverlay,
                            fallbackTextSize = fallbackTextSize,
                        )
                    },
                    contentScale = ContentScale.Crop,
                )
            }
            MusicArtwork.Default ->
                PlaylistCoverFallback(
                    playlist = playlist,
                    showOverlay = showOverlay,
                    fallbackTextSize = fallbackTextSize,
                )
            else -> Unit
        }
        // The overlay is declared after the artwork, so the Box stacks it above the image or
        // fallback.
        if (showOverlay) {
            if (hasRemoteCover) {
                PlaylistCoverScrim()
            }
            PlaylistCoverOverlay(
                playlist = playlist,
                onDarkSurface = hasRemoteCover,
            )
        }
    }
}

@Composable
private fun PlaylistCoverFallback(
    playlist: DancePlaylist,
    showOverlay: Boolean,
    fallbackTextSize: TextUnit,
) {
    // With the overlay on, the fallback draws nothing, because the overlay already shows the
    // playlist name.
    if (!showOverlay) {
        PlaylistCoverInitials(name = playlist.name, textSize = fallbackTextSize)
    }
}

@Composable
private fun PlaylistCoverInitials(
    name: String,
    textSize: TextUnit,
) {
    Text(
        text = playlistCoverInitials(name),
        color = DanceTheme.colors.textPrimary,
        fontSize = textSize,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        maxLines = 1,
    )
}

@Composable
private fun BoxScope.PlaylistCoverOverlay(
    playlist: DancePlaylist,
    onDarkSurface: Boolean,
) {
    val colors = DanceTheme.colors
    // Light text is used over the darkening scrim, and primary text over the plain divider
    // background.
    val textColor = if (onDarkSurface) colors.textOnPrimary else colors.textPrimary
    Column(
        modifier =
            Modifier
                .matchParentSize()
                .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = playlist.name,
            color = textColor,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Spacer(Modifier.height(2.dp))
        // An empty playlist shows a fixed message instead of a count. For example, itemCount 5
        // gives "共 5 支".
        Text(
            text =
                if (playlist.itemCount == 0) {
                    "还没放舞曲"
                } else {
                    "共 ${playlist.itemCount} 支"
                },
            color = textColor,
            fontSize = 20.sp,
            maxLines = 1,
        )
    }
}

@Composable
private fun BoxScope.PlaylistCoverScrim() {
    Box(
        modifier =
            Modifier
                .matchParentSize()
                .background(Color.Black.copy(alpha = PLAYLIST_COVER_SCRIM_ALPHA)),
    )
}

/**
 * Trims the name and returns at most its first two characters. For example, "  Salsa Night " gives
 * "Sa", and "A" gives "A". An empty or all-whitespace name returns the fixed character "舞".
 */
fun playlistCoverInitials(name: String): String {
    val trimmed = name.trim()
    if (trimmed.isEmpty()) return "舞"
    return trimmed.take(2)
}
