/*
 * Renders a full-screen modal for picking a download quality tier, with one row per entry in
 * options and a cancel button. A dimmed scrim covers the screen and calls onDismiss when tapped. A
 * centred card lists the rows, and the row whose tier equals currentTier is highlighted. Tapping a
 * row only reports that row's tier through onPick, so closing the sheet is left to the caller.
 * When hasLocalFile is true, an extra note says that the local copy will be overwritten. Test tags
 * built from each tier string let UI tests find every row and its VIP badge.
 */
package com.dormevan.app.dance.download

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.component.qualityTagline
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.OnVipGold
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign

private const val BYTES_PER_MIB = 1_048_576L

const val DOWNLOAD_QUALITY_SHEET_TAG: String = "download_quality_sheet"
const val DOWNLOAD_QUALITY_OVERWRITE_TAG: String = "download_quality_overwrite_note"

/**
 * Builds a tag for each tier, so a tier of "720p" gives "download_quality_option_720p". Tests
 * should call this function rather than hard-coding the format, so the two cannot drift apart.
 */
fun downloadQualityOptionTag(tier: String): String = "download_quality_option_$tier"

/**
 * Every row gets a VIP badge whatever its tier, so a tag from this function exists for every
 * option shown.
 */
fun downloadQualityVipTag(tier: String): String = "download_vip_tag_$tier"

@Composable
fun DownloadQualitySheet(
    options: List<DownloadTierOption>,
    currentTier: String,
    hasLocalFile: Boolean,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = DanceTheme.colors
    // The scrim fills the screen, and any tap that reaches it dismisses the sheet.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.scrimBg)
            .clickable(onClick = onDismiss)
            .testTag(DOWNLOAD_QUALITY_SHEET_TAG),
        contentAlignment = Alignment.Center,
    ) {
        // The card takes 62% of the screen width. verticalScroll comes before padding so the inner
        // padding scrolls with the content when a long options list overflows the height.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.62f)
                .clip(RoundedCornerShape(16.dp))
                .background(colors.bgCard)
                .clickable(enabled = false, onClick = { })
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
        ) {
            Text(
                text = "选择下载画质",
                color = colors.textPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = "先选一个画质，再下载到这台设备",
                color = colors.textSecondary,
                fontSize = 20.sp,
            )
            // The note appears only when a copy already exists on the device, because choosing
            // another tier replaces that copy.
            if (hasLocalFile) {
                Spacer(Modifier.height(10.dp))
                // mergeDescendants makes the note a single accessibility node, and the tag lets
                // tests check whether it is present.
                Text(
                    text = "这支舞本机已经有一份，换画质会重新下载并覆盖本机这份",
                    modifier = Modifier
                        .semantics(mergeDescendants = true) { }
                        .testTag(DOWNLOAD_QUALITY_OVERWRITE_TAG),
                    color = colors.textSecondary,
                    fontSize = 20.sp,
                )
            }
            Spacer(Modifier.height(16.dp))
            // Rows follow the order of options, and an empty list leaves only the headings and the
            // cancel button. Selection is a plain string comparison. If currentTier matches no
            // tier, no row is highlighted. Duplicate tiers would all be highlighted and would
            // share one test tag.
            options.forEach { option ->
                val selected = option.tier == currentTier
                // The callback passes the option's tier string, not its index.
                DownloadTierOptionRow(
                    option = option,
                    selected = selected,
                    onClick = { onPick(option.tier) },
                )
                Spacer(Modifier.height(10.dp))
            }
            // The cancel button is a clickable Text, and sizeIn gives it a touch target of at
            // least 96 by 64 dp. It calls the same onDismiss as the scrim.
            Text(
                text = "算了",
                modifier = Modifier
                    .align(Alignment.End)
                    .sizeIn(minWidth = 96.dp, minHeight = 64.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(colors.bgMain)
                    .clickable(onClick = onDismiss)
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                color = colors.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
private fun DownloadTierOptionRow(
    option: DownloadTierOption,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = DanceTheme.colors
    // A selected row swaps to the primary fill with on-primary text, and later children reuse
    // contentColor.
    val contentColor = if (selected) colors.textOnPrimary else colors.textPrimary
    val containerColor = if (selected) colors.primary else colors.bgMain
    // clip comes before background and clickable, so both the fill and the ripple follow the
    // rounded corners. Padding comes after clickable, so the whole padded area of at least 84 dp
    // responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(containerColor)
            .clickable(onClick = onClick)
            .sizeIn(minHeight = 84.dp)
            .padding(horizontal = 20.dp, vertical = 12.dp)
            .semantics {
                // Screen readers announce this state because on screen, selection is shown only by
                // colour and the check icon.
                stateDescription = if (selected) "已选中" else "未选中"
            }
            .testTag(downloadQualityOptionTag(option.tier)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the text column take the remaining width, which pins the check icon to
        // the end of the row.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = option.label,
                    color = contentColor,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.width(8.dp))
                Box(
                    modifier = Modifier
                        .semantics(mergeDescendants = true) { }
                        .clip(RoundedCornerShape(4.dp))
                        .background(VipGoldDesign)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                        .testTag(downloadQualityVipTag(option.tier)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "VIP",
                        color = OnVipGold,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 14.sp,
                    )
                }
            }
            Spacer(Modifier.height(2.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Unselected rows show the tagline and size in the secondary colour. Selected rows
                // use the contrasting content colour.
                Text(
                    text = qualityTagline(option.tier),
                    color = if (selected) contentColor else colors.textSecondary,
                    fontSize = 22.sp,
                )
                // When sizeLabel returns null, both the size text and its spacer are left out.
                val sizeLabel = DownloadQualityPicker.sizeLabel(option.sizeBytes)
                if (sizeLabel != null) {
                    Spacer(Modifier.width(12.dp))
                    Text(
                        text = sizeLabel,
                        color = if (selected) contentColor else colors.textSecondary,
                        fontSize = 22.sp,
                    )
                }
            }
        }
        if (selected) {
            Spacer(Modifier.width(12.dp))
            // contentDescription is null because the selection is already announced through
            // stateDescription.
            Icon(
                painter = painterResource(R.drawable.ic_check),
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = contentColor,
            )
        }
    }
}
