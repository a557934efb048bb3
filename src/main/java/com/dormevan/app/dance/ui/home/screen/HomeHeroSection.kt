/*
 * Lays out a home-screen row of two equal-width hero video cards: the left card is always drawn,
 * and the right card only when its video is non-null. Otherwise an equal-weight spacer holds the
 * left card at its usual width. HomeHeroSection reads theme dimensions once and hands each
 * HeroCard the same corner shape and dimens, so both cards match. Each HeroCard keeps its own
 * press state to drive a short shrink animation, gives haptic feedback on tap and long press, and
 * calls its click callback only on tap.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.VideoCoverImage
import com.dormevan.app.dance.ui.compose.theme.DanceDimens
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * 首页双拼焦点区域（左：热门，右：推荐）
 * 右侧无视频时用等宽占位，保持左卡尺寸不变。
 */
@Composable
fun HomeHeroSection(
    heroLeft: VideoInfo?,
    heroRight: VideoInfo?,
    onLeftClick: () -> Unit,
    onRightClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val dimens = DanceTheme.dimens
    // One shape object serves as clip, border outline and Card shape, so the border follows the
    // clipped corners exactly.
    val cardShape = RoundedCornerShape(dimens.heroCornerRadius)

    // The full width is what the weighted children split: with a 330dp row, the 10dp gap leaves
    // 160dp for each side.
    Row(
        modifier = modifier.fillMaxWidth()
    ) {
        // The left card is composed even when heroLeft is null; it then shows an empty background
        // but still reacts to taps.
        HeroCard(
            heroLeft,
            onLeftClick,
            cardShape,
            dimens,
            "热门",
            Modifier.weight(1f)
        )

        Spacer(modifier = Modifier.width(10.dp))

        if (heroRight != null) {
            HeroCard(
                heroRight,
                onRightClick,
                cardShape,
                dimens,
                "推荐",
                Modifier.weight(1f)
            )
        } else {
            // This spacer takes the same weight as a card, so the left card keeps half the
            // remaining width instead of stretching.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * 单张焦点卡：按压缩放，长按/点击带触觉反馈，右上角显示角标。
 */
@Composable
private fun HeroCard(
    info: VideoInfo?,
    onClick: () -> Unit,
    cardShape: RoundedCornerShape,
    dimens: DanceDimens,
    badgeText: String,
    modifier: Modifier = Modifier
) {
    val colors = DanceTheme.colors
    val haptic = LocalHapticFeedback.current
    // Press state is local to each card, so pressing one card never scales the other.
    var isPressed by remember { mutableStateOf(false) }
    // Animates to 0.98 while pressed and back to 1.0, each over 120ms.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.98f else 1.0f,
        animationSpec = tween(120),
        label = "heroCardPressScale"
    )

    // Height is set from the weighted width by aspectRatio, so both cards share one height; border
    // comes after scale, so the outline shrinks with the card.
    Card(
        modifier = modifier
            .aspectRatio(1.4545455f)
            .clip(cardShape)
            .scale(scale)
            .border(dimens.heroGlowWidth, colors.primary, cardShape)
            .pointerInput(Unit) {
                // A long press only vibrates and never calls onClick; only a tap triggers the
                // click, with a different haptic type.
                detectTapGestures(
                    onLongPress = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    },
                    onPress = {
                        isPressed = true
                        try {
                            // Suspends until the finger lifts or the gesture is cancelled; the
                            // finally block resets the scale in both cases.
                            tryAwaitRelease()
                        } finally {
                            isPressed = false
                        }
                    },
                    onTap = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onClick()
                    }
                )
            },
        shape = cardShape,
        colors = CardDefaults.cardColors(containerColor = colors.bgCard)
    ) {
        Box(Modifier.fillMaxSize()) {
            // With no video, neither cover nor badge is drawn.
            if (info != null) {
                VideoCoverImage(
                    info.coverUrl,
                    info.title,
                    Modifier.fillMaxSize(),
                    ContentScale.Crop
                )

                // The outer padding offsets the badge from the corner; clip and background then
                // apply before the inner padding, so the colored pill includes that inner space.
                Text(
                    text = badgeText,
                    color = colors.textOnPrimary,
                    style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(dimens.cardMetaMargin)
                        .clip(RoundedCornerShape(dimens.heroBadgeCorner))
                        .background(colors.vipBadgeBg)
                        .padding(
                            horizontal = dimens.heroBadgePaddingH,
                            vertical = dimens.heroBadgePaddingV
                        )
                )
            }
        }
    }
}
