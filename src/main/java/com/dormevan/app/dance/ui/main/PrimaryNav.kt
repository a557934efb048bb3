/*
 * Draws the app's bottom primary navigation bar and decides which tabs it offers.
 * BottomPrimaryNavBar fixes the font scale, lays out one PrimaryNavItem per tab at equal width,
 * and sends each click to onSelect. Each item tracks its own focus and press state to animate its
 * scale and label colour, switches its indicator between a fill and a border, and draws its icon
 * through PrimaryNavIcon. primaryTabsFor builds the tab list from PrimaryTab order minus hidden
 * tabs, and isPrimaryTabReachable checks membership in that same list, so the two cannot disagree.
 */
package com.dormevan.app.dance.ui.main

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.component.shouldShowFocusIndicator
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person

/**
 * Test tag on the bar's Row, so UI tests can locate the whole bar; items get their own tags from
 * primaryNavTestTag.
 */
const val PRIMARY_NAV_BAR_TAG = "primary_nav_bar"

/**
 * Tabs that primaryTabsFor drops regardless of the VIP flag; SHUFFLE still has an icon branch, so
 * removing it here would make it appear with no other change.
 */
private val HIDDEN_PRIMARY_TABS: Set<PrimaryTab> = setOf(PrimaryTab.SHUFFLE)

/**
 * 底部主导航栏：按 [tabs] 平分宽度，高亮 [selected]。
 */
@Composable
fun BottomPrimaryNavBar(
    tabs: List<PrimaryTab>,
    selected: PrimaryTab,
    onSelect: (PrimaryTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the pixel density is kept from this; its font scale is discarded below.
    val density = LocalDensity.current

    // 锁定 fontScale = 1，底栏文字不随系统字号缩放
    val fixedDensity = remember(density.density) { Density(density.density, 1f) }

    // Inside this provider every sp value, including the label font size, resolves with fontScale
    // 1, so an sp equals a dp; remember is keyed only on density.density, so a system font-scale
    // change does not rebuild fixedDensity.
    CompositionLocalProvider(LocalDensity provides fixedDensity) {
        Row(
            modifier = modifier
                .testTag(PRIMARY_NAV_BAR_TAG)
                .fillMaxWidth()
                .heightIn(min = PrimaryNavMetrics.BarMinHeight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Items follow list order; if selected is not in tabs, no item is highlighted, and
            // duplicate tabs would give duplicate items sharing one test tag.
            tabs.forEach { tab ->
                val isSelected = tab == selected
                // weight(1f) on every item splits the Row width evenly, for example three tabs
                // each take a third.
                PrimaryNavItem(
                    tab = tab,
                    isSelected = isSelected,
                    onClick = { onSelect(tab) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// PrimaryNavIcon

@Composable
private fun PrimaryNavIcon(tab: PrimaryTab, tint: Color) {
    val iconSize = PrimaryNavMetrics.IconSize
    val iconModifier = Modifier.size(iconSize)

    // Vector icons use Icon's tint and drawables use a tint ColorFilter, so every branch shown
    // renders in the single colour passed in.
    when (tab) {
        PrimaryTab.HOME ->
            Icon(
                imageVector = Icons.Filled.Home,
                contentDescription = null, // treated as decorative; text label is semantic
                modifier = iconModifier,
                tint = tint,
            )
        PrimaryTab.MY ->
            Icon(
                imageVector = Icons.Filled.Person,
                contentDescription = null,
                modifier = iconModifier,
                tint = tint,
            )
        // Reached only if a caller passes SHUFFLE in tabs directly, since primaryTabsFor removes
        // it.
        PrimaryTab.SHUFFLE -> {
            val colorFilter = ColorFilter.tint(tint)
            Image(
                painter = painterResource(R.drawable.ic_filter_random),
                contentDescription = null,
                modifier = iconModifier,
                colorFilter = colorFilter,
            )
        }
        PrimaryTab.MEMBER -> {
            val colorFilter = ColorFilter.tint(tint)
            Image(
                painter = painterResource(R.drawable.ic_vip_crown),
                contentDescription = null,
                modifier = iconModifier,
                colorFilter = colorFilter,
            )
        }
    }
}

// PrimaryNavItem

@Composable
private fun PrimaryNavItem(
    tab: PrimaryTab,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    // 焦点状态追踪
    var focused by remember { mutableStateOf(false) }
    // Raw focus does not drive the visuals by itself; scale and border follow whatever
    // shouldShowFocusIndicator returns for it.
    val focusVisible = shouldShowFocusIndicator(focused)
    // 点击按压态
    val interactionSource = remember { MutableInteractionSource() }
    // This source is the one handed to clickable, so isPressed is true only while this item is
    // held.
    val isPressed by interactionSource.collectIsPressedAsState()
    // 焦点 1.05x 缩放 + 按压 0.96x 微缩
    val scale by animateFloatAsState(
        targetValue = when {
            // Press outranks focus: a focused item being pressed shrinks to 0.96 instead of
            // growing to 1.05.
            isPressed -> 0.96f
            focusVisible -> 1.05f
            else -> 1.0f
        },
        animationSpec = tween(durationMillis = 150),
        label = "primaryNavScale",
    )
    // Selection changes fade the label between secondary and primary text colours over 150 ms; the
    // icon reuses this colour when not selected.
    val labelColor by animateColorAsState(
        targetValue = if (isSelected) colors.textPrimary else colors.textSecondary,
        animationSpec = tween(durationMillis = 150),
        label = "primaryNavLabelColor",
    )

    // Modifier order matters: onFocusChanged sits before focusable so it observes that focus, and
    // padding comes after clickable and semantics so the padded area is still clickable and part
    // of the tab.
    Column(
        modifier = modifier
            .testTag(primaryNavTestTag(tab))
            .heightIn(min = PrimaryNavMetrics.BarMinHeight)
            // 焦点状态驱动缩放与描边
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            )
            // 无障碍：Role.Tab + selected
            .semantics(mergeDescendants = true) {
                // With mergeDescendants, the item is announced once, by its label, instead of as
                // separate icon and text nodes.
                contentDescription = tab.label
                this.selected = isSelected
                this.role = Role.Tab
            }
            .padding(vertical = PrimaryNavMetrics.ItemVerticalPadding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 指示器（选中态 ＋ 焦点态）
        Box(
            modifier = Modifier
                .scale(scale) // focus 1.05x 放大
                .size(
                    width = PrimaryNavMetrics.IndicatorWidth,
                    height = PrimaryNavMetrics.IndicatorHeight,
                )
                .clip(RoundedCornerShape(PrimaryNavMetrics.IndicatorHeight / 2))
                .then(
                    when {
                        // Selection outranks focus, so a selected focused item shows only the fill
                        // and no border; the clip above rounds that fill, so RectangleShape still
                        // yields a pill.
                        isSelected ->
                            Modifier.background(colors.primary, shape = RectangleShape)
                        focusVisible ->
                            Modifier.border(
                                width = 2.dp,
                                color = colors.primary,
                                shape = RoundedCornerShape(PrimaryNavMetrics.IndicatorHeight / 2),
                            )
                        else -> Modifier
                    }
                ),
            contentAlignment = Alignment.Center,
        ) {
            // 图标：selected = on-primary tint + primary bg + 焦点态外加 border
            PrimaryNavIcon(
                tab = tab,
                tint = if (isSelected) colors.textOnPrimary else labelColor,
            )
        }
        Spacer(modifier = Modifier.height(PrimaryNavMetrics.IconLabelGap))
        // Weight switches instantly on selection, unlike the animated colour.
        Text(
            text = tab.label,
            color = labelColor,
            fontSize = PrimaryNavMetrics.LabelFontSize,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

/**
 * Derived from the enum name, for example MEMBER gives "primary_nav_member".
 */
fun primaryNavTestTag(tab: PrimaryTab): String = "primary_nav_${tab.name.lowercase()}"

/**
 * Keeps PrimaryTab.values() order; with enableVip false both SHUFFLE and MEMBER are dropped, with
 * true only SHUFFLE is.
 */
fun primaryTabsFor(enableVip: Boolean): List<PrimaryTab> =
    PrimaryTab.values().filter { tab ->
        tab !in HIDDEN_PRIMARY_TABS && (enableVip || tab != PrimaryTab.MEMBER)
    }

/**
 * 是否存在可见底栏入口可直达指定 Tab。
 */
fun isPrimaryTabReachable(
    tab: PrimaryTab,
    enableVip: Boolean,
): Boolean = primaryTabsFor(enableVip).contains(tab)
