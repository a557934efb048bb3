/*
 * Renders the settings screen of the "My" area in two hosts: MySettingsSheet shows it as a centred
 * card over a dimming scrim, and MySettingsPane shows it inline inside a larger layout. Each host
 * keeps two remembered flags, showingAbout and showingFontSize, and uses them to pick one of three
 * views: the main list, the about view or the font size view. The flags are only set from the main
 * list, so at most one is true, and the back handlers clear them before anything else. The font
 * scale is read from FontSizeManager.currentScale and written with FontSizeManager.setScale. Cache
 * state comes from MyUiState, and cache actions are passed back to the caller through callbacks.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.BuildConfig
import com.dormevan.app.dance.R
import com.dormevan.app.dance.cache.AppCacheManager
import com.dormevan.app.dance.legal.LegalDocumentSheet
import com.dormevan.app.dance.legal.LegalDocuments
import com.dormevan.app.dance.ui.compose.component.DancePrimaryButton
import com.dormevan.app.dance.ui.compose.component.DanceSheetHeader
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.FontSizeManager
import com.dormevan.app.dance.ui.compose.theme.FontSizeScale
import java.util.Locale

/**
 * Public test tags, read by the testTag modifiers below so UI tests can find each control.
 */
const val MY_SETTINGS_CLEAR_CACHE_TAG = "my_settings_clear_cache"
const val MY_SETTINGS_CACHE_SIZE_TAG = "my_settings_cache_size"
const val MY_SETTINGS_ABOUT_TAG = "my_settings_about"
const val MY_SETTINGS_FONT_SIZE_TAG = "my_settings_font_size"
const val MY_SETTINGS_FONT_SIZE_OVERLAY_TAG = "my_settings_font_size_overlay"
const val MY_SETTINGS_FONT_SIZE_BACK_TAG = "my_settings_font_size_back"
const val MY_SETTINGS_FONT_SIZE_DONE_TAG = "my_settings_font_size_done"
const val MY_SETTINGS_FONT_SIZE_NODE_BAR_TAG = "my_settings_font_size_node_bar"
/**
 * Node tags join this prefix with the lowercased enum name; for example, LARGE becomes
 * "my_settings_font_size_node_large".
 */
const val MY_SETTINGS_FONT_SIZE_NODE_PREFIX = "my_settings_font_size_node_"
const val MY_SETTINGS_FONT_SIZE_PREVIEW_TAG = "my_settings_font_size_preview"
const val MY_SETTINGS_ABOUT_BACK_TAG = "my_settings_about_back"

/**
 * Back row for the about view. Both hosts wire onBack to clear showingAbout.
 */
@Composable
private fun AboutBackHeader(onBack: () -> Unit) {
    val colors = DanceTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = DanceTheme.dimens.minClickHeight)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Sized to minClickHeight, so the touch target is at least the row's minimum height.
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .testTag(MY_SETTINGS_ABOUT_BACK_TAG)
                .size(DanceTheme.dimens.minClickHeight)
                .semantics { role = Role.Button },
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_back),
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = colors.textPrimary,
            )
        }
        Spacer(Modifier.width(4.dp))
        // The same title string is built again for the about entry row in both hosts; keep the
        // three in step.
        Text(
            text = "关于" + stringResource(R.string.app_name),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
            color = colors.textPrimary,
        )
    }
}

/**
 * About view. It shows the launcher icon, the app name, productVersion and buildIdentifier, then
 * three entry rows. openedDoc records which legal document sheet is open, and null means none.
 */
@Composable
private fun AboutBody(
    onOpenVersionAnnouncement: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    // Held by remember, so it resets whenever AboutBody leaves composition, for example when the
    // user goes back to the main list.
    var openedDoc by remember { mutableStateOf<LegalDocuments.Id?>(null) }

    // Callers may pass a padded modifier; fillMaxWidth and scrolling are added on top of it.
    Column(
        modifier = modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_launcher),
                contentDescription = null,
                modifier = Modifier
                    .size(84.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.height(14.dp))
            Text(
                text = stringResource(R.string.app_name),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = colors.textPrimary,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = "版本 " + productVersion(),
                style = MaterialTheme.typography.bodyMedium,
                color = colors.textSecondary,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = "构建 " + buildIdentifier(),
                style = MaterialTheme.typography.bodyMedium,
                color = colors.textTertiary,
            )
        }

        // The first row only forwards to the caller's callback. The other two only set openedDoc,
        // so opening a document stays inside this composable.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SettingsEntryRow(
                title = "更新公告",
                onClick = onOpenVersionAnnouncement,
            )
            SettingsEntryRow(
                title = "用户服务协议",
                onClick = { openedDoc = LegalDocuments.Id.TERMS },
            )
            SettingsEntryRow(
                title = "隐私政策",
                onClick = { openedDoc = LegalDocuments.Id.PRIVACY },
            )
        }
        Spacer(Modifier.height(24.dp))
    }

    // Composed after the Column. onDismiss resets openedDoc to null, which drops the sheet on the
    // next recomposition. A tap on a second row while a sheet is open just swaps the id.
    openedDoc?.let { id ->
        LegalDocumentSheet(id = id, onDismiss = { openedDoc = null })
    }
}

// Version name parts after the first three, plus the version code
private fun buildIdentifier(): String {
    // Splits on the literal "." with no trimming or validation.
    val shortVersion = BuildConfig.VERSION_NAME
    val parts = shortVersion.split(".")
    val buildNumber = if (parts.size > 3) parts.drop(3).joinToString(".") else shortVersion
    // The result is, for example, "45 (12)" when the version code is 12.
    return "$buildNumber (${BuildConfig.VERSION_CODE})"
}

// First three parts of the version name
private fun productVersion(): String {
    val parts = BuildConfig.VERSION_NAME.split(".")
    return parts.take(3).joinToString(".")
}

/**
 * Header for the font size view. Both hosts wire Back and Done to the same action, closing the
 * view. The scale is already applied on each node tap, so neither button has anything to commit.
 */
@Composable
private fun FontSizeBackHeader(
    onBack: () -> Unit,
    onDone: () -> Unit,
) {
    val theme = DanceTheme
    val colors = theme.colors
    // SpaceBetween puts the back button and title on the left and the Done button at the right
    // edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = theme.dimens.minClickHeight)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(
                onClick = onBack,
                modifier = Modifier
                    .testTag(MY_SETTINGS_FONT_SIZE_BACK_TAG)
                    .size(theme.dimens.minClickHeight)
                    .semantics { role = Role.Button },
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_back),
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = colors.textPrimary,
                )
            }
            Spacer(Modifier.width(4.dp))
            Text(
                text = "字体大小",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                color = colors.textPrimary,
            )
        }
        DancePrimaryButton(
            text = "完成",
            onClick = onDone,
            modifier = Modifier.testTag(MY_SETTINGS_FONT_SIZE_DONE_TAG),
        )
    }
}

/**
 * Font size view with three regions: a hint line, a preview card, and a node bar followed by a
 * description. The hint, the node bar and the description are composed under a density with
 * fontScale 1. The preview card uses currentScale.scaleFactor, so only its sp text grows or
 * shrinks as the user taps nodes. dp sizes are the same in both densities, because fontScale only
 * affects sp conversion.
 */
@Composable
private fun FontSizeBody(
    currentScale: FontSizeScale,
    onScaleChange: (FontSizeScale) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    val standardDensity = LocalDensity.current
    // Unscaled density for the hint and the node bar
    val systemFontScaleDensity = remember(standardDensity.density) {
        Density(density = standardDensity.density, fontScale = 1f)
    }
    // Density with the chosen scale, used only for the preview card
    val selectedPreviewDensity = remember(currentScale, standardDensity.density) {
        Density(density = standardDensity.density, fontScale = currentScale.scaleFactor)
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        // Keeps the hint at fontScale 1, so it does not jump in size when the selection changes.
        CompositionLocalProvider(LocalDensity provides systemFontScaleDensity) {
            Text(
                text = "字号实时预览",
                modifier = Modifier.padding(top = 2.dp, bottom = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                color = colors.textSecondary,
            )
        }
        // Everything inside this block converts sp with the selected factor. The card's padding
        // and spacers are in dp and stay the same.
        CompositionLocalProvider(LocalDensity provides selectedPreviewDensity) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(DanceTheme.dimens.radiusMedium))
                    .background(colors.bgMain)
                    .padding(horizontal = 18.dp, vertical = 12.dp)
                    .testTag(MY_SETTINGS_FONT_SIZE_PREVIEW_TAG),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(colors.primary.copy(alpha = 0.15f))
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                    ) {
                        Text(
                            text = "教学示范",
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = colors.primary,
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    // weight(1f) gives the title the width left after the tag chip.
                    Text(
                        text = "最炫民族风 · 经典分解教学",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = colors.textPrimary,
                        modifier = Modifier.weight(1f),
                    )
                }
                Spacer(Modifier.height(8.dp))
                // Limited to three lines with ellipsis, so larger scales cannot grow the card
                // beyond three body lines.
                Text(
                    text = "动作要领：双手自然叉腰，左脚向前迈出半步，跟随节拍舒展动作。本舞适合早晚锻炼，节奏明快，动作整齐大方。",
                    style = MaterialTheme.typography.bodyLarge,
                    color = colors.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                )
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "时长 4分30秒 · 32.5万人跟跳",
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.textSecondary,
                    )
                    // Repeats the selected label inside the scaled card, so the preview names the
                    // scale it is showing.
                    Text(
                        text = "当前：" + currentScale.label,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = colors.primary,
                    )
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        // This scope also covers the spacer and the description text below the bar, so all of them
        // stay at fontScale 1.
        CompositionLocalProvider(LocalDensity provides systemFontScaleDensity) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(DanceTheme.dimens.radiusMedium))
                    .background(colors.bgMain)
                    .padding(horizontal = 20.dp, vertical = 12.dp)
                    .testTag(MY_SETTINGS_FONT_SIZE_NODE_BAR_TAG),
            ) {
                Text(
                    text = "点击刻度节点调整字体大小",
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.textSecondary,
                )
                Spacer(Modifier.height(10.dp))
                // Read during composition and captured by the draw lambda below, which runs
                // outside composition.
                val dividerColor = colors.divider
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "A",
                        modifier = Modifier.padding(end = 12.dp),
                        color = colors.textSecondary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // weight(1f) fills the width between the two "A" glyphs. The track is drawn
                    // behind the node row.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(60.dp)
                            .drawBehind {
                                // Track line through the node markers
                                val y = 14.dp.toPx()
                                // 14dp is half of the 28dp marker box at the top of each node
                                // column, so the line lines up with the marker centres when a
                                // column starts at the Box's top.
                                drawLine(
                                    color = dividerColor,
                                    start = Offset(0f, y),
                                    end = Offset(size.width, y),
                                    strokeWidth = 2.dp.toPx(),
                                )
                            },
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // entries gives the enum's declaration order, and each node gets an
                            // equal share through weight(1f).
                            FontSizeScale.entries.forEach { option ->
                                val selected = option == currentScale
                                // The when is an expression over the enum, so it must stay
                                // exhaustive. A new FontSizeScale entry needs a case here before
                                // the code compiles. These sizes stay fixed because this scope
                                // uses fontScale 1.
                                val nodeFontSizeSp = when (option) {
                                    FontSizeScale.STANDARD -> 14.sp
                                    FontSizeScale.LARGE -> 16.sp
                                    FontSizeScale.EXTRA_LARGE -> 18.sp
                                }
                                // clip comes before clickable, so the ripple has rounded corners.
                                // A tap calls onScaleChange even for the node that is already
                                // selected.
                                Column(
                                    modifier = Modifier
                                        .weight(1f)
                                        .heightIn(min = DanceTheme.dimens.minClickHeight)
                                        .clip(RoundedCornerShape(8.dp))
                                        .clickable(role = Role.RadioButton) { onScaleChange(option) }
                                        .testTag(
                                            MY_SETTINGS_FONT_SIZE_NODE_PREFIX +
                                                option.name.lowercase(Locale.ROOT),
                                        ),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    Box(
                                        modifier = Modifier.size(28.dp),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        // Selected nodes show a 24dp filled circle with an 8dp
                                        // white dot; others show a 12dp divider-coloured dot. Both
                                        // sit in the same 28dp box, so changing the selection does
                                        // not move the labels.
                                        if (selected) {
                                            Box(
                                                modifier = Modifier
                                                    .size(24.dp)
                                                    .clip(CircleShape)
                                                    .background(colors.primary),
                                                contentAlignment = Alignment.Center,
                                            ) {
                                                Box(
                                                    modifier = Modifier
                                                        .size(8.dp)
                                                        .clip(CircleShape)
                                                        .background(Color.White),
                                                )
                                            }
                                        } else {
                                            Box(
                                                modifier = Modifier
                                                    .size(12.dp)
                                                    .clip(CircleShape)
                                                    .background(colors.divider),
                                            )
                                        }
                                    }
                                    Spacer(Modifier.height(6.dp))
                                    Text(
                                        text = option.label,
                                        fontSize = nodeFontSizeSp,
                                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                                        color = if (selected) colors.primary else colors.textSecondary,
                                    )
                                }
                            }
                        }
                    }
                    // The larger, primary-coloured "A" closes the scale on the right, pairing with
                    // the 16sp "A" on the left.
                    Text(
                        text = "A",
                        modifier = Modifier.padding(start = 12.dp),
                        color = colors.primary,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // Built from the current scale's label and description, so it updates with each tap.
            Text(
                text = "说明：选择「" + currentScale.label + "」档位，" + currentScale.description +
                    "。调整后全应用正文内容将自适应缩放。",
                modifier = Modifier.padding(horizontal = 4.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = colors.textTertiary,
            )
        }
        Spacer(Modifier.height(12.dp))
    }
}

/**
 * Generic tappable row: an optional icon, a title that takes the spare width, an optional value
 * and a trailing arrow. The icons have null descriptions. The row's contentDescription joins title
 * and value with a full-width comma, so a screen reader announces them as one string.
 */
@Composable
private fun SettingsEntryRow(
    title: String,
    onClick: () -> Unit,
    icon: ImageVector? = null,
    value: String? = null,
    testTag: String? = null,
) {
    val theme = DanceTheme
    val colors = theme.colors
    // clip comes before clickable to round the ripple. padding comes after clickable, so the
    // padded area also reacts to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = theme.dimens.minClickHeight)
            .clip(RoundedCornerShape(theme.dimens.radiusMedium))
            .clickable(role = Role.Button, onClick = onClick)
            .let { if (testTag != null) it.testTag(testTag) else it }
            .semantics {
                contentDescription = if (value != null) {
                    "$title，$value"
                } else {
                    title
                }
            }
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no icon, the 14dp spacer is also skipped, so the title starts at the row's padding.
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = colors.textPrimary,
            )
            Spacer(Modifier.width(14.dp))
        }
        Text(
            text = title,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            color = colors.textPrimary,
            modifier = Modifier.weight(1f),
        )
        // The spacer is added only with a value, keeping a fixed gap before the arrow.
        if (value != null) {
            Text(
                text = value,
                style = MaterialTheme.typography.bodyMedium,
                color = colors.textSecondary,
            )
            Spacer(Modifier.width(8.dp))
        }
        Icon(
            imageVector = Icons.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = colors.textSecondary,
        )
    }
}

/**
 * Cache row whose text and action depend on three inputs, checked in priority order: clearing,
 * then calculating, then failed, then size. Example: cacheBytes null with isClearing true shows
 * the clearing text and is not a failure. cacheBytes of 0 is a valid size and is formatted.
 */
@Composable
private fun ClearCacheRow(
    cacheBytes: Long?,
    isCalculating: Boolean,
    isClearing: Boolean,
    onClick: () -> Unit,
    onRetry: () -> Unit,
) {
    val theme = DanceTheme
    val colors = theme.colors
    // No size known and nothing in progress: the last calculation failed
    val isFailed = cacheBytes == null && !isCalculating && !isClearing
    // The else branch is reached only when cacheBytes is non-null, because a null with both flags
    // false is caught as failed. The elvis there only satisfies the type.
    val valueText = when {
        isClearing -> "正在清除"
        isCalculating -> "正在计算"
        isFailed -> "点一下重算"
        else -> AppCacheManager.format(cacheBytes ?: 0L)
    }
    // In the failed state a tap asks for a new size calculation instead of a clear.
    val rowAction: () -> Unit = if (isFailed) onRetry else onClick
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = theme.dimens.minClickHeight)
            .clip(RoundedCornerShape(theme.dimens.radiusMedium))
            .clickable(enabled = !isClearing, role = Role.Button, onClick = rowAction)
            .testTag(MY_SETTINGS_CLEAR_CACHE_TAG)
            .semantics {
                // The failed state gets its own full sentence. Every other state folds valueText
                // into the announcement, including the in-progress texts.
                contentDescription = if (isFailed) {
                    "清除缓存，占用体积没算出来，点一下重算"
                } else {
                    "清除缓存，当前占用 $valueText"
                }
            }
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = null,
            modifier = Modifier.size(30.dp),
            tint = colors.textPrimary,
        )
        Spacer(Modifier.width(14.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "清除缓存",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.textPrimary,
                )
                // The weighted spacer pushes the spinner and value to the right of the title.
                Spacer(Modifier.weight(1f))
                // Only clearing shows a spinner; calculating is shown by text alone.
                if (isClearing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = colors.primary,
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(8.dp))
                }
                Text(
                    text = valueText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.textSecondary,
                    modifier = Modifier.testTag(MY_SETTINGS_CACHE_SIZE_TAG),
                )
            }
            Spacer(Modifier.height(4.dp))
            Text(
                text = "清掉暂存的图片，腾出机器空间。已下载的舞、收藏和舞单都不会动",
                style = MaterialTheme.typography.bodyMedium,
                color = colors.textTertiary,
            )
        }
    }
}

/**
 * Modal host. A full-size scrim behind the card calls onClose on tap. The card, at 70% of the
 * width, sits centred on top. The back handler is always enabled: it first leaves an open
 * sub-view, and only on the main list does it close the sheet.
 */
@Composable
fun MySettingsSheet(
    uiState: MyUiState,
    onRequestClearCache: () -> Unit,
    onRetryCacheSize: () -> Unit,
    onOpenVersionAnnouncement: () -> Unit,
    onClose: () -> Unit,
) {
    val colors = DanceTheme.colors
    var showingAbout by remember { mutableStateOf(false) }
    var showingFontSize by remember { mutableStateOf(false) }
    // collectAsState with no initial value works on a StateFlow. Each setScale update recomposes
    // the entry row's value and the font size view.
    val currentScale by FontSizeManager.currentScale.collectAsState()

    // Checked in the same order as the content below, so back always leaves the view that is on
    // screen.
    BackHandler {
        when {
            showingAbout -> showingAbout = false
            showingFontSize -> showingFontSize = false
            else -> onClose()
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // A remembered interaction source with null indication lets the scrim close the sheet
        // without a ripple.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.scrimBg)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClose,
                ),
        )

        // padding comes after clip and background, so it insets content inside the card.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .clip(RoundedCornerShape(24.dp))
                .background(colors.bgCard)
                // Consumes taps so they do not reach the scrim behind the card
                .pointerInput(Unit) { detectTapGestures(onTap = {}) }
                .padding(horizontal = 32.dp),
        ) {
            Spacer(Modifier.height(20.dp))
            // Checks about before font size, matching the back handler's order.
            when {
                showingAbout -> {
                    AboutBackHeader(onBack = { showingAbout = false })
                    AboutBody(
                        onOpenVersionAnnouncement = onOpenVersionAnnouncement,
                    )
                }

                showingFontSize -> {
                    FontSizeBackHeader(
                        onBack = { showingFontSize = false },
                        onDone = { showingFontSize = false },
                    )
                    FontSizeBody(
                        currentScale = currentScale,
                        onScaleChange = { FontSizeManager.setScale(it) },
                    )
                }

                else -> {
                    // The sheet's own header carries a close control wired to onClose, the same
                    // action as the scrim and the back handler.
                    DanceSheetHeader(
                        title = "设置",
                        onClose = onClose,
                    )
                    Spacer(Modifier.height(28.dp))
                    // Cache fields and both callbacks pass straight through. Clearing and
                    // recalculating are done by the caller, which reports progress back through
                    // uiState.
                    ClearCacheRow(
                        cacheBytes = uiState.cacheBytes,
                        isCalculating = uiState.isCacheCalculating,
                        isClearing = uiState.isCacheClearing,
                        onClick = onRequestClearCache,
                        onRetry = onRetryCacheSize,
                    )
                    Spacer(Modifier.height(12.dp))
                    SettingsEntryRow(
                        title = "字体大小",
                        onClick = { showingFontSize = true },
                        value = currentScale.label,
                        testTag = MY_SETTINGS_FONT_SIZE_TAG,
                    )
                    Spacer(Modifier.height(12.dp))
                    SettingsEntryRow(
                        title = "关于" + stringResource(R.string.app_name),
                        onClick = { showingAbout = true },
                        icon = Icons.Outlined.Info,
                        value = "版本 " + productVersion(),
                        testTag = MY_SETTINGS_ABOUT_TAG,
                    )
                    Spacer(Modifier.height(28.dp))
                }
            }
        }
    }
}

/**
 * Inline host with the same three views and flags as MySettingsSheet, but with no scrim and no
 * close action. The main list uses DetailHeader with MySection.SETTINGS, and horizontal padding is
 * passed into each body through its modifier.
 */
@Composable
fun MySettingsPane(
    uiState: MyUiState,
    onRequestClearCache: () -> Unit,
    onRetryCacheSize: () -> Unit,
    onOpenVersionAnnouncement: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var showingAbout by remember { mutableStateOf(false) }
    var showingFontSize by remember { mutableStateOf(false) }
    val currentScale by FontSizeManager.currentScale.collectAsState()
    // Enabled only while a sub-view is open. On the main list, back presses go to other handlers
    // further up.
    BackHandler(enabled = showingAbout || showingFontSize) {
        when {
            showingAbout -> showingAbout = false
            showingFontSize -> showingFontSize = false
        }
    }
    Column(
        modifier = modifier.fillMaxSize(),
    ) {
        // Same precedence as the back handler: about, then font size, then the main list.
        when {
            showingAbout -> {
                AboutBackHeader(onBack = { showingAbout = false })
                AboutBody(
                    onOpenVersionAnnouncement = onOpenVersionAnnouncement,
                    modifier = Modifier.padding(horizontal = 24.dp),
                )
            }

            showingFontSize -> {
                FontSizeBackHeader(
                    onBack = { showingFontSize = false },
                    onDone = { showingFontSize = false },
                )
                FontSizeBody(
                    currentScale = currentScale,
                    onScaleChange = { FontSizeManager.setScale(it) },
                    modifier = Modifier.padding(horizontal = 24.dp),
                )
            }

            else -> {
                DetailHeader(section = MySection.SETTINGS)
                // spacedBy(12.dp) gives the same gaps that MySettingsSheet builds with explicit
                // spacers.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    ClearCacheRow(
                        cacheBytes = uiState.cacheBytes,
                        isCalculating = uiState.isCacheCalculating,
                        isClearing = uiState.isCacheClearing,
                        onClick = onRequestClearCache,
                        onRetry = onRetryCacheSize,
                    )
                    SettingsEntryRow(
                        title = "字体大小",
                        onClick = { showingFontSize = true },
                        value = currentScale.label,
                        testTag = MY_SETTINGS_FONT_SIZE_TAG,
                    )
                    // The version value comes from productVersion, so it drops any parts after the
                    // third that buildIdentifier shows in the about view.
                    SettingsEntryRow(
                        title = "关于" + stringResource(R.string.app_name),
                        onClick = { showingAbout = true },
                        icon = Icons.Outlined.Info,
                        value = "版本 " + productVersion(),
                        testTag = MY_SETTINGS_ABOUT_TAG,
                    )
                }
            }
        }
    }
}
