/*
 * Draws a video card in Jetpack Compose: a cover image with overlaid meta pills, a chili-pepper
 * difficulty badge, a content badge and an optional more button, followed by an optional details
 * area with the title, a creator row or subtitle, and another more button. VideoCard reads colors
 * and dimensions from DanceTheme once and hands them down to MetaPill and ChiliDifficultyBadge,
 * which keep no state of their own. The only remembered state is the interaction source whose
 * pressed flag drives the card's shrink animation. Tapping the creator row either calls the
 * injected callback or opens CreatorProfileActivity with the creator as an intent extra.
 */
package com.dormevan.app.dance.ui.compose.component

import android.app.Activity
import android.content.Intent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.ui.compose.theme.CardScrimBottom
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.util.formatDuration
import com.dormevan.app.dance.ui.compose.util.formatHotScore
import com.dormevan.app.dance.ui.compose.util.formatPlayCount
import com.dormevan.app.dance.ui.creator.CreatorProfileActivity

/** Chili pepper difficulty badge — shows colored 🌶 count + label text */
@Composable
fun ChiliDifficultyBadge(
    difficultyText: String,
    difficultyLevel: Int? = null,
    colors: com.dormevan.app.dance.ui.compose.theme.DanceColors,
    dimens: com.dormevan.app.dance.ui.compose.theme.DanceDimens,
    modifier: Modifier = Modifier,
) {
    // Determine level: use explicit difficultyLevel first, fall back to text parsing
    val level = difficultyLevel ?: when {
        // Text parsing checks the branches top to bottom and the first match wins: 简单好学 hits this
        // branch, 有点挑战 reaches the next one, and 难度较高 falls through to level 3 because it contains
        // 高. Text that matches nothing, such as 进阶, ends at level 1 unless difficultyLevel was
        // given.
        difficultyText.trim() == "1" || difficultyText.contains("简单") ||
            difficultyText.contains("入门") || difficultyText.contains("热身") -> 1
        // && binds tighter than ||, so this reads as the digit 2, or text containing 挑战 without 高.
        // Text with both 挑战 and 高 therefore skips to level 3.
        difficultyText.trim() == "2" || difficultyText.contains("挑战") &&
            !difficultyText.contains("高") -> 2
        difficultyText.trim() == "3" || difficultyText.contains("高") ||
            difficultyText.contains("难") || difficultyText.contains("大师") -> 3
        else -> 1
    }

    // Convert to display text for label
    val labelText = when (difficultyText.trim()) {
        "1" -> "简单好学"
        "2" -> "有点挑战"
        "3" -> "难度较高"
        else -> difficultyText.trim()
    }

    // Each level pairs a darker tint for the filled chilis with a lighter one for the label text.
    // A difficultyLevel outside 1..3 falls back to the level-1 pair.
    val (darkActive, lightActive) = when (level) {
        1 -> Color(0xFFFF9800) to Color(0xFFFFB74D)
        2 -> Color(0xFFFF5722) to Color(0xFFFF7043)
        3 -> Color(0xFFE53935) to Color(0xFFEF5350)
        else -> Color(0xFFFF9800) to Color(0xFFFFB74D)
    }

    // Tint shared by every chili above the level, so the full three-step scale stays visible.
    val inactiveColor = Color(0x38FFFFFF)

    // Clip comes before background so the dark fill takes the rounded corners, and padding is
    // applied inside it.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(dimens.cardMetaCorner))
            .background(Color(0x99000000))
            .padding(horizontal = dimens.cardMetaPaddingH, vertical = dimens.cardMetaPaddingV),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The chili row carries its own test tag so tests can find the icons apart from the label.
        Row(
            modifier = Modifier.testTag("video_card_difficulty_chilis"),
            horizontalArrangement = Arrangement.spacedBy(1.5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Three icons are always drawn, and the first `level` of them use the active tint.
            // Example: level 2 fills icons 1 and 2 and leaves icon 3 inactive. A level of 0 or
            // below fills none, and 3 or more fills all.
            repeat(3) { index ->
                val drawableRes = R.drawable.ic_chili_pepper
                val color = if (index < level) darkActive else inactiveColor
                Icon(
                    painter = androidx.compose.ui.res.painterResource(drawableRes),
                    contentDescription = null,
                    modifier = Modifier
                        .size(13.dp)
                        .testTag("chili_icon_${index + 1}"),
                    tint = color,
                )
            }
        }
        // Fixed gap between the chilis and the label.
        androidx.compose.foundation.layout.Spacer(modifier = androidx.compose.ui.Modifier.width(4.dp))
        // The label uses the lighter tint of the same level plus a small dark drop shadow for
        // legibility.
        Text(
            text = labelText,
            color = lightActive,
            modifier = Modifier.testTag("video_card_difficulty_text"),
            style = MaterialTheme.typography.labelMedium.copy(
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                shadow = Shadow(Color.Black.copy(alpha = 0.65f), Offset(0f, 1f), 2f)
            )
        )
    }
}

/** Semi-transparent pill within cover: icon + text */
@Composable
fun MetaPill(
    text: String,
    colors: com.dormevan.app.dance.ui.compose.theme.DanceColors,
    dimens: com.dormevan.app.dance.ui.compose.theme.DanceDimens,
    modifier: Modifier = Modifier,
    iconRes: Int? = null,
    translucentBackground: Boolean = true,
    textStyle: TextStyle = MaterialTheme.typography.labelMedium,
    textTag: String? = null,
) {
    // A text shadow is used only when there is no pill background, which gives bare text contrast
    // against the cover. With a background, the shadow is dropped.
    val shadow = if (translucentBackground) {
        null
    } else {
        Shadow(color = colors.titleShadow, offset = Offset(0f, 2f), blurRadius = 6f)
    }
    // When translucentBackground is true, the row is wrapped in a clipped, tinted, padded pill.
    // When it is false, the caller's modifier is used untouched, so all spacing and alignment then
    // come from the caller.
    val pillModifier = if (translucentBackground) {
        modifier
            .clip(RoundedCornerShape(dimens.cardMetaCorner))
            .background(colors.metaOverlayBg)
            .padding(horizontal = dimens.cardMetaPaddingH, vertical = dimens.cardMetaPaddingV)
    } else {
        modifier
    }
    Row(
        modifier = pillModifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is optional. When present, it gets the same on-primary tint as the text and end
        // padding to separate it from the text.
        if (iconRes != null) {
            Image(
                painter = androidx.compose.ui.res.painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = dimens.cardMetaDrawablePadding)
                    .size(dimens.cardMetaIconSize),
                colorFilter = ColorFilter.tint(colors.textOnPrimary),
            )
        }
        // The test tag is attached only when a tag string is passed, so untagged pills stay
        // untagged.
        Text(
            text = text,
            color = colors.textOnPrimary,
            style = textStyle.copy(shadow = shadow),
            modifier = if (textTag != null) Modifier.testTag(textTag) else Modifier,
        )
    }
}

/**
 * 视频卡片。
 *
 * **创作者显示**：如果 [creator] 不为 null 且 id 与名称非空，显示头像 + 作者名，点击跳转创作者主页。
 * 否则降级显示 [subtitle] 文本。
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun VideoCard(
    title: String,
    coverUrl: String,
    hotScore: Long,
    durationSec: Int,
    modifier: Modifier = Modifier,
    largeMeta: Boolean = false,
    showMetaPills: Boolean = true,
    favoriteCount: Long = 0,
    playLimited: Boolean = false,
    contentType: String? = null,
    difficulty: String? = null,
    difficultyLevel: Int? = null,
    onClick: () -> Unit = {},
    onMoreClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    subtitle: String = "",
    showDetails: Boolean = true,
    coverFillsHeight: Boolean = false,
    /** 创作者信息。非 null 且 id 与名字非空时，显示创作者行（头像+名字），点击跳转创作者主页。 */
    creator: CreatorItem? = null,
    /** 创作者点击回调（由调用方注入导航逻辑）。优先级高于默认的 CreatorProfileActivity 跳转。 */
    onCreatorClick: ((CreatorItem) -> Unit)? = null,
) {
    // Theme values are read once here and passed explicitly to the child badges and pills.
    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    val haptics = LocalHapticFeedback.current
    val context = LocalContext.current
    // A creator is used only when both its id and name are non-blank. Otherwise displayCreator is
    // null and the subtitle fallback applies, so a creator with a valid id but a blank name is
    // treated as absent.
    val displayCreator = creator?.takeIf { it.id.isNotBlank() && it.name.isNotBlank() }
    // largeMeta only switches the text style of the cover meta pills.
    val metaStyle = if (largeMeta) MaterialTheme.typography.labelLarge else MaterialTheme.typography.labelMedium

    // 按压时缩放卡片
    val interactionSource = remember { MutableInteractionSource() }
    // The same interaction source is passed to combinedClickable below, so pressing anywhere on
    // the card sets pressed. The scale then animates to cardPressScale over 120 ms and returns to
    // 1 on release.
    val pressed by interactionSource.collectIsPressedAsState()
    val pressScale by animateFloatAsState(
        targetValue = if (pressed) dimens.cardPressScale else 1f,
        animationSpec = tween(120),
        label = "videoCardPressScale"
    )

    // Scale is applied before clip and click handling, so the whole card shrinks together with its
    // rounded clip. Indication is null, which leaves the scale as the only visual press feedback.
    // Every tap or long press also fires a haptic, and a long press fires one even when
    // onLongClick is null.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(if (coverFillsHeight) Modifier.fillMaxHeight() else Modifier)
            .scale(pressScale)
            .clip(RoundedCornerShape(dimens.cardCorner))
            .combinedClickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onLongClick = {
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    onLongClick?.invoke()
                },
                onClick = {
                    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    onClick()
                }
            )
    ) {
        // ── Cover with overlay gradient & meta pills ──
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (coverFillsHeight) Modifier.weight(1f) else Modifier.aspectRatio(16f / 9f))
                .clip(RoundedCornerShape(dimens.cardCorner))
                .testTag("video_card_cover")
        ) {
            // The title is passed to the cover only when details are hidden, that is, when no
            // title text is drawn below the cover.
            VideoCoverImage(
                coverUrl,
                if (showDetails) null else title,
                Modifier.fillMaxSize(),
                ContentScale.Crop,
            )

            // Bottom gradient scrim within cover (only when meta pills are shown)
            if (showMetaPills && (hotScore > 0 || favoriteCount > 0 || durationSec > 0)) {
                // The scrim appears whenever at least one pill below will be drawn, so the meta
                // text sits on a gradient that darkens toward CardScrimBottom. Its height is the
                // fraction of the cover given by cardScrimHeightRatio.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .fillMaxHeight(dimens.cardScrimHeightRatio)
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(Color.Transparent, CardScrimBottom)
                            )
                        )
                )
            }

            // Bottom-left: hot + favorites
            if (showMetaPills && (hotScore > 0 || favoriteCount > 0)) {
                // Hot score and favorites share one bottom-start row, and each pill is drawn only
                // for a positive count. For example, hotScore 0 with favoriteCount 12 shows only
                // the favorites pill.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(dimens.cardMetaMargin),
                    horizontalArrangement = Arrangement.spacedBy(dimens.cardMetaPillGap),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (hotScore > 0) {
                        // Every pill on the cover passes translucentBackground = false, so each
                        // renders as shadowed text over the scrim rather than as a boxed pill.
                        MetaPill(
                            text = formatHotScore(hotScore),
                            iconRes = R.drawable.ic_filter_hot,
                            colors = colors,
                            dimens = dimens,
                            translucentBackground = false,
                            textStyle = metaStyle,
                        )
                    }
                    if (favoriteCount > 0) {
                        // The favorite count is formatted with the same helper used for play
                        // counts.
                        MetaPill(
                            text = formatPlayCount(favoriteCount),
                            iconRes = R.drawable.ic_favorite_border_white,
                            colors = colors,
                            dimens = dimens,
                            translucentBackground = false,
                            textStyle = metaStyle,
                        )
                    }
                }
            }

            // Bottom-right: duration
            if (showMetaPills && durationSec > 0) {
                // Duration sits alone in the bottom-end corner, has no icon, and needs only
                // durationSec above zero.
                MetaPill(
                    text = formatDuration(durationSec),
                    colors = colors,
                    dimens = dimens,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(dimens.cardMetaMargin),
                    translucentBackground = false,
                    textStyle = metaStyle,
                )
            }

            // Top-right: content badge
            ContentBadge(playLimited, contentType, Modifier.align(Alignment.TopEnd), true, true)

            // Top-left: difficulty
          val normalizedDifficulty = difficulty?.trim().orEmpty()
          // Explicit difficulty text wins after trimming, and difficultyLevel maps to a label only
          // when that text is null or blank. Example: difficulty null with level 2 gives 有点挑战,
          // while level 4 or a null level gives an empty string and no badge.
          val badgeDifficulty = normalizedDifficulty.ifEmpty {
            when (difficultyLevel) {
              1 -> "简单好学"
              2 -> "有点挑战"
              3 -> "难度较高"
              else -> ""
            }
          }
          if (badgeDifficulty.isNotEmpty()) {
            // difficultyLevel is passed on as well, so when both are set the chilis follow the
            // level while the label shows the text. In the preview, for instance, 进阶 is drawn with
            // three chilis.
            ChiliDifficultyBadge(
              difficultyText = badgeDifficulty,
              difficultyLevel = difficultyLevel,
              colors = colors,
              dimens = dimens,
              modifier = Modifier
                .align(Alignment.TopStart)
                .padding(dimens.cardMetaMargin)
                .testTag("video_card_difficulty")
            )
          }
          // With details hidden there is no details row, so the more button moves onto the cover
          // at top-end, the same corner ContentBadge is aligned to.
          if (!showDetails && onMoreClick != null) {
            MoreActionButton(
              onMoreClick,
              Modifier
                .align(Alignment.TopEnd)
                .padding(dimens.cardMetaMargin),
              true,
            )
          }
        }

        // The whole details area is skipped when showDetails is false.
        if (showDetails) {
          // ── Title + subtitle/creator + More ──
          Column(
            modifier = Modifier
              .fillMaxWidth()
              .testTag("video_card_details")
              .padding(top = 4.dp, bottom = dimens.cardMetaMargin)
          ) {
            // A blank or whitespace-only title falls back to a placeholder. The title is capped at
            // two lines with an ellipsis, and the line-height trim removes the extra space below
            // the last line.
            Text(
              text = title.trim().ifBlank { "未命名视频" },
              color = colors.textPrimary,
              style = MaterialTheme.typography.bodyLarge.copy(
                lineHeight = 28.sp,
                lineHeightStyle = LineHeightStyle(
                  LineHeightStyle.Alignment.Top,
                  LineHeightStyle.Trim.LastLineBottom
                )
              ),
              maxLines = 2,
              overflow = TextOverflow.Ellipsis,
              modifier = Modifier
                .fillMaxWidth()
                .testTag("video_card_title")
            )

            Row(
              modifier = Modifier.fillMaxWidth(),
              verticalAlignment = Alignment.CenterVertically,
            ) {
              // The weighted box takes the remaining width, so the more button, when present,
              // stays pinned at the end of the row.
              Box(modifier = Modifier.weight(1f)) {
                // The creator row takes precedence over the subtitle. With no creator and a blank
                // subtitle, the box stays empty.
                if (displayCreator != null) {
                  // ── 创作者行（头像 + 名字） ──
                  Row(
                    modifier = Modifier
                      .wrapContentWidth()
                      .heightIn(min = dimens.minClickHeight)
                      .testTag("video_card_creator")
                      .clickable(
                        onClickLabel = "查看创作者主页",
                        role = Role.Button,
                      ) {
                        // An injected callback replaces the default navigation completely; the
                        // default is used only when onCreatorClick is null.
                        if (onCreatorClick != null) {
                          onCreatorClick(displayCreator)
                        } else {
                          // 默认行为：跳转创作者详情页
                          val intent = Intent(context, CreatorProfileActivity::class.java)
                            .putExtra("creator", displayCreator)
                          // Starting an activity from a non-Activity context, such as the
                          // application context, requires FLAG_ACTIVITY_NEW_TASK, or Android
                          // throws.
                          if (context !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                          }
                          context.startActivity(intent)
                        }
                      },
                    horizontalArrangement = Arrangement.spacedBy(dimens.cardMetaPaddingH),
                    verticalAlignment = Alignment.CenterVertically,
                  ) {
                    // A blank avatar URL draws no image at all, and the name alone is shown.
                    if (displayCreator.avatarUrl.isNotBlank()) {
                      AsyncImage(
                        model = displayCreator.avatarUrl,
                        contentDescription = null,
                        modifier = Modifier
                          .size(32.dp)
                          .clip(CircleShape),
                      )
                    }
                    // The name is trimmed and kept to one line, and its weight lets it shrink with
                    // an ellipsis instead of overflowing the row.
                    Text(
                      text = displayCreator.name.trim(),
                      color = colors.textSecondary,
                      style = MaterialTheme.typography.bodySmall,
                      maxLines = 1,
                      overflow = TextOverflow.Ellipsis,
                      modifier = Modifier.weight(1f),
                    )
                  }
                } else if (subtitle.isNotBlank()) {
                  // ── 无创作者信息时降级显示普通字幕文本 ──
                  Text(
                    text = subtitle.trim(),
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.wrapContentWidth()
                  )
                }
              }

              // In the details layout the more button sits in a square of minClickHeight, matching
              // the creator row's minimum height.
              if (onMoreClick != null) {
                MoreActionButton(
                  onMoreClick,
                  Modifier.size(dimens.minClickHeight),
                  false,
                  true,
                )
              }
            }
          }
        }
    }
}

@Preview
@Composable
private fun VideoCardPreview() {
    // The preview renders inside DanceTheme because VideoCard reads DanceTheme.colors and dimens.
    DanceTheme {
        // The sample data exercises the creator row and the text-versus-level precedence: the
        // badge reads 进阶 with three chilis taken from difficultyLevel 3.
        VideoCard(
            title = "Tango soft exposure basic 2026-04-07",
            coverUrl = "",
            hotScore = 50059,
            durationSec = 174,
            difficulty = "进阶",
            difficultyLevel = 3,
            creator = CreatorItem(
                id = "1",
                name = "示例创作者",
                avatarUrl = "https://cdn.example/avatar.png",
                resourceCount = 5,
            ),
        )
    }
}
