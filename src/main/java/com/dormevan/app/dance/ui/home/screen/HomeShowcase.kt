/*
 * Shows one showcase frame at a time and advances to the next on a timer while the list holds more
 * than one frame. Promo frames load a remote poster and report success, failure and disposal to an
 * optional tracker. Video frames draw the cover with a title over a bottom gradient and pass the
 * video to onVideoClick when tapped. Dots in the bottom-right corner mark the current frame.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.decode.DataSource
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.promo.PromoTracker
import com.dormevan.app.dance.promo.ShowcaseFrame
import com.dormevan.app.dance.ui.compose.component.VideoCoverImage
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.danceClickable
import kotlinx.coroutines.delay

/**
 * This is the wait between advances, and no advance happens with a single frame.
 */
private const val ShowcaseRotateMillis = 5_000L

/**
 * 首页顶部 showcase：逐帧轮播 [frames]（促销海报或视频封面，每 5 秒换一帧）。
 * 视频帧点击回调 [onVideoClick]；促销帧的图片加载结果报给 [promoTracker]（成功 / 失败 / 未完成即移除）。
 */
@Composable
fun HomeShowcase(
    frames: List<ShowcaseFrame>,
    modifier: Modifier = Modifier,
    promoTracker: PromoTracker? = null,
    onVideoClick: (VideoInfo) -> Unit = {},
) {
    // An empty list draws nothing, which also keeps frames[index] below from reading an empty
    // list.
    if (frames.isEmpty()) return
    // Keyed on frames, so a changed list starts again at the first frame.
    var index by remember(frames) { mutableIntStateOf(0) }
    // The loop restarts on each new frames list, and the old one is cancelled. With 3 frames,
    // index runs 0, 1, 2, then (2 + 1) % 3 = 0.
    LaunchedEffect(frames) {
        while (frames.size > 1) {
            delay(ShowcaseRotateMillis)
            index = (index + 1) % frames.size
        }
    }
    val shape = RoundedCornerShape(DanceTheme.dimens.heroCornerRadius)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(DanceTheme.colors.bgCard)
            .testTag("home_showcase"),
    ) {
        // coerceIn keeps the index inside frames.indices before it is read.
        when (val frame = frames[index.coerceIn(frames.indices)]) {
            is ShowcaseFrame.Promo -> PromoFrame(frame, promoTracker)
            is ShowcaseFrame.Video -> Box(
                Modifier.fillMaxSize().danceClickable(role = Role.Button) { onVideoClick(frame.video) },
            ) {
                VideoCoverImage(frame.video.coverUrl, frame.video.title, Modifier.fillMaxSize())
                // The title sits on a gradient from transparent to the scrim colour along the
                // bottom edge of the cover.
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .background(Brush.verticalGradient(listOf(Color.Transparent, DanceTheme.colors.scrimBg)))
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                ) { HomeShowcaseTitle(frame.video.title) }
            }
        }
        // Dots appear only when there is more than one frame to rotate through.
        if (frames.size > 1) {
            Row(
                Modifier.align(Alignment.BottomEnd).padding(10.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // There is one 8dp dot per frame. The dot at index uses the primary colour, and
                // the others are half-transparent white.
                frames.indices.forEach { i ->
                    Box(
                        Modifier.size(8.dp).clip(CircleShape)
                            .background(if (i == index) DanceTheme.colors.primary else Color.White.copy(alpha = 0.5f)),
                    )
                }
            }
        }
    }
}

/**
 * onDispose calls onImageDisposed when the frame leaves composition or when frame or tracker
 * changes. This happens even after a successful load, so the tracker receives a disposal for every
 * promo frame shown.
 */
@Composable
private fun PromoFrame(frame: ShowcaseFrame.Promo, tracker: PromoTracker?) {
    DisposableEffect(frame, tracker) { onDispose { tracker?.onImageDisposed() } }
    Box(Modifier.fillMaxSize()) {
        // onSuccess treats any source other than the network, such as a memory or disk cache, as
        // fromCache. onError always passes fromCache false and uses "load_failed" when the
        // throwable has no message.
        AsyncImage(
            model = frame.imageUrl,
            contentDescription = frame.adLabel,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
            onSuccess = { tracker?.onImageSuccess(fromCache = it.result.dataSource != DataSource.NETWORK) },
            onError = { tracker?.onImageFailure(fromCache = false, reason = it.result.throwable.message ?: "load_failed") },
        )
        // The ad label is drawn as a top-right badge only when it is not blank. It also serves as
        // the image's content description.
        if (frame.adLabel.isNotBlank()) {
            Text(
                frame.adLabel,
                color = Color.White,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
                    .background(DanceTheme.colors.metaOverlayBg, RoundedCornerShape(4.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            )
        }
    }
}
