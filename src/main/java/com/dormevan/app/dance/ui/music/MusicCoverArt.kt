/*
 * Turns an optional cover URL into an artwork choice and draws it two ways: as a clipped cover
 * image with a shared placeholder, and as an animated full-bleed backdrop. resolveMusicArtwork
 * picks Remote or Default, and musicAtmosphereSpec maps that choice to the spec that
 * MusicCoverAtmosphere reads. A disabled spec sends MusicCoverAtmosphere to the gradient-only
 * DefaultMusicAtmosphere. Each atmosphere runs one infinite transition whose values are frozen at
 * a midpoint whenever isPlaying is false, so pausing snaps the layers to a fixed rest pose rather
 * than stopping them mid-motion. MusicArtworkFallback is reused for Default artwork and for the
 * loading and error states of a remote image.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.ScaleFactor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import kotlin.math.max

/**
 * Trims first so that whitespace-only input counts as missing: null, "" and "   " all give
 * Default, while " a.jpg " becomes Remote("a.jpg"). The URL is not otherwise checked, so a bad
 * address only shows up later as a load error in MusicCoverArt.
 */
fun resolveMusicArtwork(coverUrl: String?): MusicArtwork =
    coverUrl?.trim()?.takeIf { it.isNotEmpty() }
        ?.let { MusicArtwork.Remote(it) }
        ?: MusicArtwork.Default

/**
 * Backdrop used when the spec is disabled: two tinted gradient layers that swell and drift under a
 * scrim that darkens the top and bottom. It shares only the theme background colour with the cover
 * path and loads no image.
 */
@Composable
private fun DefaultMusicAtmosphere(
    isPlaying: Boolean,
    modifier: Modifier = Modifier
) {
    val colors = DanceTheme.colors
    val transition = rememberInfiniteTransition(label = "defaultMusicAtmosphere")
    // Both animations belong to one transition but last 18 s and 24 s, so scale and drift fall in
    // and out of step instead of repeating as one loop. Reverse makes each sweep 0→1→0 without a
    // jump.
    val breathProgress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 18000,
                easing = FastOutSlowInEasing
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "defaultMusicBreath"
    )
    val driftProgress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 24000,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "defaultMusicDrift"
    )

    // When paused, both layers rest at the middle of their motion.
    val breath = if (isPlaying) breathProgress else 0.5f
    val drift = if (isPlaying) driftProgress else 0.5f

    Box(
        modifier = modifier.background(colors.bgMain)
    ) {
        Box(
            modifier = Modifier
                .matchParentSize()
                .graphicsLayer {
                    // Breath 0→1 grows this layer from 1.0 to 1.1, and it sits at 1.05 when
                    // paused. Drift shifts it by (drift − 0.5) × 48 px, which is −24 to +24 px,
                    // and 0 when paused.
                    scaleX = 1f + (breath * 0.1f)
                    scaleY = 1f + (breath * 0.1f)
                    translationX = (drift - 0.5f) * 48f
                }
                .background(
                    Brush.linearGradient(
                        colors = listOf(
                            Color(0x18C59D5F),
                            Color.Transparent
                        )
                    )
                )
        )
        Box(
            modifier = Modifier
                .matchParentSize()
                .graphicsLayer {
                    // This layer moves against the first one. As breath rises, its scale falls
                    // from 1.12 to 1.04 (1.08 at rest), and its vertical shift (0.5 − drift) × 32
                    // runs from +16 to −16 px.
                    scaleX = 1.12f - (breath * 0.08f)
                    scaleY = 1.12f - (breath * 0.08f)
                    translationY = (0.5f - drift) * 32f
                }
                .background(
                    Brush.linearGradient(
                        colors = listOf(
                            Color(0x201E3A5F),
                            Color.Transparent
                        )
                    )
                )
        )
        // Drawn last so that it darkens both moving layers: it is strongest at the top and bottom
        // edges and clear across the middle 30–70% band.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Black.copy(alpha = 0.52f),
                        0.3f to Color.Transparent,
                        0.7f to Color.Transparent,
                        1f to Color.Black.copy(alpha = 0.55f)
                    )
                )
        )
    }
}

/**
 * Clips everything inside to shape, so the placeholder, the loading state and the loaded image all
 * share one outline. alignment and contentScale reach only the remote image and never the
 * placeholder.
 */
@Composable
fun MusicCoverArt(
    artwork: MusicArtwork,
    modifier: Modifier,
    fallbackIconSize: Dp,
    shape: Shape = CircleShape,
    fallbackLabel: String? = null,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Crop
) {
    Box(
        modifier = modifier.clip(shape),
        contentAlignment = Alignment.Center
    ) {
        when (artwork) {
            is MusicArtwork.Remote -> {
                // Each load state composes its own content here. Loading and error both show the
                // same placeholder, so a slow network and a broken URL look alike, and only
                // success draws the decoded image.
                SubcomposeAsyncImage(
                    model = artwork.url,
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    loading = {
                        MusicArtworkFallback(
                            iconSize = fallbackIconSize,
                            label = fallbackLabel
                        )
                    },
                    success = {
                        SubcomposeAsyncImageContent()
                    },
                    error = {
                        MusicArtworkFallback(
                            iconSize = fallbackIconSize,
                            label = fallbackLabel
                        )
                    },
                    alignment = alignment,
                    contentScale = contentScale
                )
            }

            MusicArtwork.Default -> {
                MusicArtworkFallback(
                    iconSize = fallbackIconSize,
                    label = fallbackLabel
                )
            }
        }
    }
}

/**
 * Backdrop built from the cover for Remote artwork: two stacked copies of one painter drift and
 * breathe independently under a dark scrim.
 */
@Composable
fun MusicCoverAtmosphere(
    artwork: MusicArtwork,
    isPlaying: Boolean,
    modifier: Modifier = Modifier
) {
    // Keyed on artwork, so the spec is recomputed only when the artwork changes and not when
    // isPlaying flips. The image request below is keyed on this spec in turn.
    val spec = remember(artwork) { musicAtmosphereSpec(artwork) }
    val colors = DanceTheme.colors
    if (!spec.enabled) {
        DefaultMusicAtmosphere(
            isPlaying = isPlaying,
            modifier = modifier
        )
        // The early return skips every remember call below, so switching between Default and
        // Remote artwork creates or discards the request, painter and transition as one group.
        return
    }

    val context = LocalContext.current
    // Small, softened decode of the cover used as a blurred backdrop.
    val request = remember(spec) {
        // The request decodes at the spec's size rather than at the cover's full size.
        // allowHardware(false) asks Coil for a software bitmap rather than a hardware one.
        ImageRequest.Builder(context)
            .data(spec.coverUrl)
            .size(spec.decodeWidthPx, spec.decodeHeightPx)
            .allowHardware(false)
            .transformations(
                MusicSoftFocusTransformation(
                    spec.softFocusSampleDivisor,
                    spec.softFocusPasses
                )
            )
            .build()
    }
    // One painter feeds both Image layers, so the cover is requested and transformed once and
    // drawn twice.
    val painter = rememberAsyncImagePainter(model = request)
    val transition = rememberInfiniteTransition(label = "musicCoverAtmosphere")
    val primaryDriftProgress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = spec.motionDurationMillis,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "musicCoverPrimaryDrift"
    )
    // The secondary drift runs 1→0, opposite to the primary, and takes its own duration from the
    // spec, so the two copies slide against each other rather than in lockstep.
    val secondaryDriftProgress by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = spec.secondaryMotionDurationMillis,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "musicCoverSecondaryDrift"
    )
    val breathProgress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = spec.breathDurationMillis,
                easing = FastOutSlowInEasing
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "musicCoverBreath"
    )
    val density = LocalDensity.current
    // When paused, both shifts fall to 0 and breath settles at 0.5. For example, a primary
    // progress of 0.75 gives a shift of 0.25, so the layer moves 27 dp right and 14 dp down.
    val primaryShift = if (isPlaying) primaryDriftProgress - 0.5f else 0f
    val secondaryShift = if (isPlaying) secondaryDriftProgress - 0.5f else 0f
    val breathProgressOrSettled = if (isPlaying) breathProgress else 0.5f
    // Offsets are set in dp and converted here because graphicsLayer translations are in pixels.
    // The negative Y factor sends the secondary layer along the other diagonal from the primary
    // for the same sign of shift.
    val primaryOffsetX = with(density) { (primaryShift * 108).dp.toPx() }
    val primaryOffsetY = with(density) { (primaryShift * 56).dp.toPx() }
    val secondaryOffsetX = with(density) { (secondaryShift * 140).dp.toPx() }
    val secondaryOffsetY = with(density) { (secondaryShift * -74).dp.toPx() }
    // The primary scale runs from 1.14 to 1.30 as breath rises and is 1.22 at rest. The secondary
    // uses 1 − breath, so it runs from 1.46 down to 1.30 and is 1.38 at rest.
    val primaryBreathScale = COVER_SCALE_BASE + (breathProgressOrSettled * COVER_SCALE_BREATH)
    val secondaryBreathScale = 1.30f + ((1f - breathProgressOrSettled) * COVER_SCALE_BREATH)

    Box(
        modifier = modifier.background(colors.bgMain)
    ) {
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .matchParentSize()
                .graphicsLayer {
                    scaleX = primaryBreathScale
                    scaleY = primaryBreathScale
                    translationX = primaryOffsetX
                    translationY = primaryOffsetY
                },
            contentScale = ContentScale.Crop
        )
        // Alpha 0.3 lets the primary layer show through, so this copy adds a faint second exposure
        // instead of covering the first.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .matchParentSize()
                .graphicsLayer {
                    scaleX = secondaryBreathScale
                    scaleY = secondaryBreathScale
                    translationX = secondaryOffsetX
                    translationY = secondaryOffsetY
                },
            contentScale = ContentScale.Crop,
            alpha = 0.3f
        )
        // Unlike the default scrim, this one never clears. It holds 0.38 across the 28–74% band,
        // so the cover is always dimmed, and slightly more so at the edges.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Black.copy(alpha = 0.52f),
                        0.28f to Color.Black.copy(alpha = 0.38f),
                        0.74f to Color.Black.copy(alpha = 0.38f),
                        1f to Color.Black.copy(alpha = 0.55f)
                    )
                )
        )
    }
}

/**
 * Only Remote artwork yields an enabled spec. Default maps to the shared Disabled value, which
 * MusicCoverAtmosphere treats as the signal to draw the gradient backdrop instead. The remote
 * numbers are fixed for every cover, and only the URL varies.
 */
fun musicAtmosphereSpec(artwork: MusicArtwork): MusicAtmosphereSpec {
    return when (artwork) {
        is MusicArtwork.Remote -> MusicAtmosphereSpec(
            artwork.url,
            480,
            270,
            5,
            3,
            17_000,
            23_000,
            19_000
        )

        MusicArtwork.Default -> MusicAtmosphereSpec.Disabled
    }
}

/**
 * Shared by both breath scales in MusicCoverAtmosphere. The primary scale starts at this base, and
 * both scales move by the full breath amount over one sweep.
 */
private const val COVER_SCALE_BASE = 1.14f
private const val COVER_SCALE_BREATH = 0.16f
val MUSIC_ARTWORK_FALLBACK_RES_ID = R.drawable.ic_music_note
/**
 * Extra zoom that MusicCoverCenterZoomScale applies on top of the covering fit. A value of 1.10
 * enlarges the image by a further 10%.
 */
const val MUSIC_COVER_CENTER_ZOOM_FACTOR = 1.10f

// Fills the destination like Crop, then zooms further towards the center.
val MusicCoverCenterZoomScale: ContentScale = object : ContentScale {
    // Takes the larger of the two axis ratios so that the image covers the destination, then
    // multiplies by the zoom factor. A 100×100 source in a 200×300 box gives max(2, 3) × 1.1 = 3.3
    // on both axes. A zero or negative source size returns 1 and avoids dividing by zero.
    override fun computeScaleFactor(srcSize: Size, dstSize: Size): ScaleFactor {
        val scale = if (srcSize.width <= 0f || srcSize.height <= 0f) {
            1f
        } else {
            max(
                dstSize.width / srcSize.width,
                dstSize.height / srcSize.height
            ) * MUSIC_COVER_CENTER_ZOOM_FACTOR
        }
        return ScaleFactor(scaleX = scale, scaleY = scale)
    }
}

/**
 * Placeholder shown for Default artwork and while a remote cover is loading or has failed.
 * fillMaxSize makes it take the size of the clipped box in MusicCoverArt.
 */
@Composable
private fun MusicArtworkFallback(
    iconSize: Dp,
    label: String? = null
) {
    val iconTint = Color(0xFFD4AF67)
    val circleBorder = Color(0x24FFFFFF)
    val iconBackground = Color(0xFF221D16)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        Color(0xFF18202C),
                        Color(0xFF0D1219)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // The two faint rings, at 86% and 66% of the box, are drawn before the badge, so they sit
        // behind it in the centred stack.
        Box(
            modifier = Modifier
                .fillMaxSize(0.86f)
                .clip(CircleShape)
                .border(
                    width = 1.dp,
                    color = circleBorder,
                    shape = CircleShape
                )
        )
        Box(
            modifier = Modifier
                .fillMaxSize(0.66f)
                .clip(CircleShape)
                .border(
                    width = 1.dp,
                    color = circleBorder,
                    shape = CircleShape
                )
        )
        // A non-blank label switches to a column with a smaller badge (1.5 × iconSize, with the
        // icon at 0.85 ×) above the text. A null or blank label gives a larger 1.8 × badge with
        // the icon at full iconSize. For example, an iconSize of 40 dp gives a 60 dp badge with a
        // 34 dp icon, or a 72 dp badge with a 40 dp icon.
        if (label != null && label.isNotBlank()) {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(iconSize * 1.5f)
                        .clip(CircleShape)
                        .background(iconBackground)
                        .border(
                            width = 1.5.dp,
                            color = iconTint.copy(alpha = 0.55f),
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(MUSIC_ARTWORK_FALLBACK_RES_ID),
                        contentDescription = null,
                        modifier = Modifier.size(iconSize * 0.85f),
                        tint = iconTint
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                // Long labels are cut to two centred lines and end with an ellipsis.
                Text(
                    text = label,
                    color = Color(0xFFF5EFE6),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        } else {
            Box(
                modifier = Modifier
                    .size(iconSize * 1.8f)
                    .clip(CircleShape)
                    .background(iconBackground)
                    .border(
                        width = 1.5.dp,
                        color = iconTint.copy(alpha = 0.55f),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(MUSIC_ARTWORK_FALLBACK_RES_ID),
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                    tint = iconTint
                )
            }
        }
    }
}
