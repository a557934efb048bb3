/*
 * Draws the player's quota-exhausted screen, plus the video cards and ranking badges built from
 * VideoItem data. QuotaExhaustedOverlay stacks a cropped cover, a gradient scrim, a centered card
 * built from a QuotaExhaustedGuide, and a back row, in that draw order. Both the back row and the
 * secondary button report through the same onDismiss callback. RecommendCard renders one VideoItem
 * as a fixed-width clickable tile and uses RankingBadge in its compact form when the video has a
 * ranking. The composables here hold no state of their own: values come from parameters, theme or
 * resources, and clicks go back to the caller.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.QuotaExhaustedGuide
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.ui.compose.component.ContentBadge
import com.dormevan.app.dance.ui.compose.component.CreatorAvatar
import com.dormevan.app.dance.ui.compose.component.DanceOverlayBackRow
import com.dormevan.app.dance.ui.compose.component.VideoCoverImage
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign as vipGoldDesign
import com.dormevan.app.dance.ui.compose.theme.VipGoldForeground as vipGoldForeground

/**
 * The card's clip and its border share this one shape, so the rounded outline lines up exactly
 * with the clipped background.
 */
private val PlayerOverlayCardShape = RoundedCornerShape(28.dp)
private val PlayerOverlayScrimTop = Color(0xB3000000)
/**
 * The scrim runs from PlayerOverlayScrimTop down to this colour in a vertical gradient, keeping
 * white text readable over any cover image.
 */
private val PlayerOverlayScrimBottom = Color(0xE6000000)
/**
 * Every RecommendCard gets this fixed width, so its 16:9 cover always has the same height whatever
 * the title length.
 */
private val RECOMMEND_CARD_WIDTH = 326.dp

// Full-screen guide over the video cover, shown when the playback quota is used up.
@Composable
fun QuotaExhaustedOverlay(
    guide: QuotaExhaustedGuide,
    coverUrl: String?,
    onPrimaryClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = DanceTheme.colors
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The cover is drawn first and cropped to fill the screen, so the scrim and card paint
        // over it; a null coverUrl is passed straight to VideoCoverImage.
        VideoCoverImage(
            coverUrl = coverUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(PlayerOverlayScrimTop, PlayerOverlayScrimBottom))),
        )
        // Modifier order matters here: clip comes before background so the card fill is rounded,
        // and padding comes after border so content sits inside the outline. widthIn only caps the
        // width at 580dp, so a short guide gives a narrower card.
        Column(
            modifier = Modifier
                .widthIn(max = 580.dp)
                .clip(PlayerOverlayCardShape)
                .background(colors.bgCard)
                .border(1.dp, vipGoldDesign.copy(alpha = 0.35f), PlayerOverlayCardShape)
                .padding(horizontal = 44.dp, vertical = 36.dp)
                .testTag("player_quota_card"),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(vipGoldDesign.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_vip_crown),
                    contentDescription = null,
                    modifier = Modifier.size(38.dp),
                    tint = vipGoldForeground,
                )
            }
            // Each guide text is optional: a blank title, message or button label drops both the
            // text and the spacer above it, so no empty gap is left behind.
            if (guide.title.isNotBlank()) {
                Spacer(modifier = Modifier.height(18.dp))
                Text(
                    text = guide.title,
                    color = colors.textPrimary,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
            if (guide.message.isNotBlank()) {
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = guide.message,
                    color = colors.textSecondary,
                    fontSize = 22.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 32.sp,
                )
            }
            // If primaryButton is blank, the card offers only the dismiss action and
            // onPrimaryClick can never fire.
            if (guide.primaryButton.isNotBlank()) {
                Spacer(modifier = Modifier.height(28.dp))
                OverlayPrimaryButton(
                    guide.primaryButton,
                    onPrimaryClick,
                    "player_quota_primary_button",
                )
            }
            // The secondary button is always shown with a fixed label, so the user can always
            // leave the overlay even when the guide supplies no text at all.
            Spacer(modifier = Modifier.height(14.dp))
            OverlaySecondaryButton(
                "再看看别的",
                onDismiss,
                "player_quota_secondary_button",
            )
        }
        // Drawn last so it sits above the scrim and card at the top-left corner; it calls the same
        // onDismiss as the secondary button.
        DanceOverlayBackRow(onDismiss, Color.White, Modifier.align(Alignment.TopStart))
    }
}

/**
 * Shows the board title and rank on one line, for example boardTitle "Hot" with rank 3 gives "Hot
 * · 第 3 名". A long board title is cut with an ellipsis rather than wrapping.
 */
@Composable
internal fun RankingBadge(ranking: VideoItem.VideoRanking, compact: Boolean = false) {
    // compact shrinks both the padding (6×2dp against 10×5dp) and the font (16sp against 19sp),
    // which suits the narrow RecommendCard.
    val horizontalPadding = if (compact) 6.dp else 10.dp
    val verticalPadding = if (compact) 2.dp else 5.dp
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(Color(0x33E8A33D))
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "${ranking.boardTitle} · 第 ${ranking.rank} 名",
            color = Color(0xFFE8A33D),
            fontSize = if (compact) 16.sp else 19.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
internal fun RecommendCard(
    video: VideoItem,
    onClick: () -> Unit,
) {
    // clip comes before clickable so the press ripple follows the rounded corners. The bottom
    // padding comes after clickable, so those 4dp still count as part of the tap area.
    Column(
        modifier =
            Modifier
                .testTag(recommendCardTag(video.id))
                .width(RECOMMEND_CARD_WIDTH)
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onClick)
                .padding(bottom = 4.dp),
    ) {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth(),
        ) {
            // aspectRatio fixes the cover height from the card width: with the 326dp width the
            // image is about 183dp tall.
            VideoCoverImage(
                coverUrl = video.coverUrl,
                contentDescription = video.title,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .clip(RoundedCornerShape(6.dp)),
                contentScale = ContentScale.Crop,
            )
            // Aligned to TopEnd inside the cover Box, so the badge overlays the image's top-right
            // corner instead of taking a row of its own.
            ContentBadge(
                video.isPlayLimited,
                video.contentType,
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp),
                true,
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        // A null title becomes an empty string, so this Text is still laid out; titles longer than
        // two lines are cut with an ellipsis.
        Text(
            text = video.title.orEmpty(),
            color = colorResource(R.color.playlistText),
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        // The ranking row appears only when video.ranking is non-null, together with its 4dp
        // spacer.
        video.ranking?.let {
            Spacer(modifier = Modifier.height(4.dp))
            RankingBadge(it, compact = true)
        }
        // A creator whose name is blank is treated like a missing one, so no avatar appears
        // without a name beside it.
        video.creator?.takeIf { it.name.isNotBlank() }?.let { creator ->
            Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                CreatorAvatar(
                    url = creator.avatarUrl,
                    size = 24.dp,
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = creator.name,
                    color = colorResource(R.color.playlistTextSecondary),
                    fontSize = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        // A zero or negative playCount hides the count line entirely. Unlike the rows above, it
        // has no spacer before it.
        if (video.playCount > 0) {
            Text(
                text = video.formatPlayCount(),
                color = colorResource(R.color.playlistTextSecondary),
                fontSize = 20.sp,
            )
        }
    }
}
