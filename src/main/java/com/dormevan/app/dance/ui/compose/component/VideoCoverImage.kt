/*
 * Shows a video cover from a URL, or a themed placeholder mark when the URL is null or blank,
 * while the image loads, or when loading fails. VideoCoverImage measures its own box to size the
 * mark from the shorter side. It then picks either the placeholder or a Coil subcompose image
 * whose loading and error slots reuse CoverPlaceholder. CoverPlaceholder paints a tinted
 * background, the tinted mark and an optional label of up to two lines. The placeholder box and
 * its label carry test tags so UI tests can find them.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * Test tags set on the placeholder box and on its label Text, letting tests tell the placeholder
 * apart from a loaded cover.
 */
internal const val COVER_PLACEHOLDER_TAG = "video_cover_placeholder"
internal const val COVER_PLACEHOLDER_LABEL_TAG = "video_cover_placeholder_label"

/**
 * Fraction of the box's shorter side used for the mark; for example, a 200×120 dp box gives 120 ×
 * 0.34 = 40.8 dp.
 */
private const val MARK_RATIO = 0.34f

/**
 * Alphas applied to textPrimary, picked by the theme's isLight flag; the slot color is composited
 * over bgMain, so the background ends up opaque.
 */
private const val SLOT_ALPHA_LIGHT = 0.08f
private const val SLOT_ALPHA_DARK = 0.12f
private const val MARK_ALPHA_LIGHT = 0.14f
private const val MARK_ALPHA_DARK = 0.12f

/** 通用视频封面：封面图无效时显示品牌占位视频商标。 */
@Composable
fun VideoCoverImage(
    coverUrl: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    // 占位时显示的语义标签，默认同 contentDescription；null 则只显示商标。
    placeholderLabel: String? = contentDescription,
) {
    // The description sits on the outer box, so it applies to the placeholder and the loaded image
    // alike, while the inner image passes null.
    val semanticsModifier =
        if (contentDescription != null) modifier.semantics { this.contentDescription = contentDescription } else modifier
    BoxWithConstraints(modifier = semanticsModifier) {
        val markSize = minOf(maxWidth, maxHeight) * MARK_RATIO
        when {
            // A null or blank URL never starts a request and goes straight to the labeled
            // placeholder.
            coverUrl.isNullOrBlank() -> {
                CoverPlaceholder(markSize, placeholderLabel)
            }
            else -> {
                // The loading slot shows the mark without a label, while the error slot shows the
                // label, matching the no-URL case.
                SubcomposeAsyncImage(
                    model = coverUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    loading = { CoverPlaceholder(markSize, null) },
                    success = { SubcomposeAsyncImageContent() },
                    error = { CoverPlaceholder(markSize, placeholderLabel) },
                    contentScale = contentScale,
                )
            }
        }
    }
}

@Composable
private fun CoverPlaceholder(markSize: Dp, label: String? = null) {
    val colors = DanceTheme.colors
    val light = colors.isLight
    // Both alphas switch together on the theme, so light and dark themes each get their own
    // background and mark strength.
    val slotAlpha = if (light) SLOT_ALPHA_LIGHT else SLOT_ALPHA_DARK
    val markAlpha = if (light) MARK_ALPHA_LIGHT else MARK_ALPHA_DARK
    val slotColor = colors.textPrimary.copy(alpha = slotAlpha)
    val markColor = colors.textPrimary.copy(alpha = markAlpha)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(slotColor.compositeOver(colors.bgMain))
            .testTag(COVER_PLACEHOLDER_TAG),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With a label the mark shrinks to 72% to leave room for the text, so a 40.8 dp mark
            // becomes about 29.4 dp.
            Image(
                painter = painterResource(R.drawable.img_cover_placeholder_mark),
                contentDescription = null,
                // 带标签时商标略缩小，把余量让给语义标签，避免裁切。
                modifier = Modifier.size(if (label.isNullOrBlank()) markSize else markSize * 0.72f),
                colorFilter = ColorFilter.tint(markColor, BlendMode.SrcIn),
            )
            // A blank label is treated like null: only the mark is drawn, at full size.
            if (!label.isNullOrBlank()) {
                Text(
                    text = label,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp)
                        .testTag(COVER_PLACEHOLDER_LABEL_TAG),
                    color = colors.textSecondary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
    }
}
