package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign as vipGoldDesign
import com.dormevan.app.dance.ui.compose.theme.VipGoldForeground as vipGoldForeground

/** Size of the tinted tile wrapping each benefit icon. */
private val BENEFIT_ICON_TILE_SIZE = 56f

/** Alpha of the gold tint filling the icon tile. */
private const val BENEFIT_ICON_TILE_ALPHA = 0.30f

/** Corner radius of the icon tile. */
private const val BENEFIT_ICON_TILE_CORNER = 14f

/** Size of the benefit icon inside its tile. */
private const val BENEFIT_ICON_SIZE = 34f

/** Test tag of the VIP-aware header caption ("会员专享"/"开通后专享"). */
const val MEMBER_BENEFIT_CAPTION_TAG = "member_benefit_caption"

/** Test tag prefix of each benefit row — `MEMBER_BENEFIT_ROW_TAG_PREFIX + icon.name`. */
const val MEMBER_BENEFIT_ROW_TAG_PREFIX = "member_benefit_row_"

/** Test tag prefix of each benefit icon tile — `MEMBER_BENEFIT_ICON_TAG_PREFIX + icon.name`. */
const val MEMBER_BENEFIT_ICON_TAG_PREFIX = "member_benefit_icon_"

/** Test tag prefix of each benefit icon image — `MEMBER_BENEFIT_ICON_IMAGE_TAG_PREFIX + icon.name`. */
const val MEMBER_BENEFIT_ICON_IMAGE_TAG_PREFIX = "member_benefit_icon_image_"

/**
 * Pane listing the delivered [VipBenefits] under a section header with a VIP-aware caption.
 *
 * Padding comes from the shared [MEMBER_PANE_PADDING_H]/[MEMBER_PANE_PADDING_V].
 */
@Composable
fun MemberBenefitPane(
    isVip: Boolean,
    modifier: Modifier = Modifier,
    scrollable: Boolean = true,
) {
    // verticalScroll sits before padding, so the padding scrolls with the rows. Pass scrollable =
    // false when a parent already scrolls vertically, because nesting a second vertical scroll
    // there fails at measure time.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (scrollable) Modifier.verticalScroll(rememberScrollState())
                else Modifier,
            )
            .padding(
                horizontal = MEMBER_PANE_PADDING_H,
                vertical = MEMBER_PANE_PADDING_V,
            ),
    ) {
        // Section header with the benefit count and the VIP-aware caption.
        MemberPaneHeader(MemberSection.BENEFITS, VipBenefits.delivered.size, false) {
            // The header count and the rows both read VipBenefits.delivered, so the number shown
            // always matches the rows drawn.
            BenefitCaption(isVip)
        }
        // This is the gap between the header and the first benefit row.
        Spacer(modifier = Modifier.height(16.dp))
        MemberBenefitList()
    }
}

/**
 * The caption string comes from memberBenefitCaption, so tests can check it without composing this
 * tag.
 */
@Composable
private fun BenefitCaption(isVip: Boolean) {
    Text(
        text = memberBenefitCaption(isVip),
        modifier = Modifier.testTag(MEMBER_BENEFIT_CAPTION_TAG),
        color = DanceTheme.colors.textSecondary,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** Icon-led rows, one per delivered benefit. */
@Composable
private fun MemberBenefitList() {
    // spacedBy puts 20dp only between rows, with none above the first or below the last.
    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // Each row's tags end in icon.name, so two delivered benefits sharing an icon would
        // produce duplicate tags. An empty list renders no rows.
        VipBenefits.delivered.forEach { benefit ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag(MEMBER_BENEFIT_ROW_TAG_PREFIX + benefit.icon.name),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Rounded tile in translucent gold behind the icon.
                Box(
                    modifier = Modifier
                        .size(BENEFIT_ICON_TILE_SIZE.dp)
                        .clip(RoundedCornerShape(BENEFIT_ICON_TILE_CORNER.dp))
                        .background(vipGoldDesign.copy(alpha = BENEFIT_ICON_TILE_ALPHA))
                        .testTag(MEMBER_BENEFIT_ICON_TAG_PREFIX + benefit.icon.name),
                    contentAlignment = Alignment.Center,
                ) {
                    // Icon image tinted in the gold foreground colour.
                    Image(
                        painter = painterResource(id = benefitIconRes(benefit.icon)),
                        contentDescription = null, // inside the row — the title describes it
                        modifier = Modifier
                            .size(BENEFIT_ICON_SIZE.dp)
                            .testTag(MEMBER_BENEFIT_ICON_IMAGE_TAG_PREFIX + benefit.icon.name),
                        colorFilter = ColorFilter.tint(vipGoldForeground),
                    )
                }
                Spacer(modifier = Modifier.width(16.dp))
                // weight(1f) gives the text the width left after the 56dp tile and 16dp gap, which
                // is what lets the description ellipsize.
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = benefit.title,
                        color = DanceTheme.colors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 28.sp,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // With one-line texts at the default font scale, the column is 28 + 4 + 28 =
                    // 60dp. That is taller than the 56dp tile, which is centred against it.
                    Spacer(modifier = Modifier.height(4.dp))
                    // The description is capped at one line and the title is not. A long title
                    // wraps and makes its row taller.
                    Text(
                        text = benefit.description,
                        color = DanceTheme.colors.textSecondary,
                        lineHeight = 28.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}

/**
 * Header caption for [MemberBenefitPane]: members see "会员专享", non-members see "开通后专享".
 */
internal fun memberBenefitCaption(isVip: Boolean): String =
    if (isVip) "会员专享" else "开通后专享"
