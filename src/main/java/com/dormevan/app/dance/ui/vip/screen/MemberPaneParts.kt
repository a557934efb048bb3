/*
 * Draws the shared building blocks of the member-centre section panes: a section header with an
 * optional count, empty, error and loading placeholders, two collapsible list containers, an
 * outlined action button, a recall button with its confirmation dialog, and a VIP badge. None of
 * these functions loads data or owns business state; the caller passes in content, flags and
 * callbacks. The only state held here is each collapsible container's own expanded flag. Test tags
 * are built by joining a prefix constant with `MemberSection.name`, so tests can find a given
 * pane's header, toggle, empty block or retry button.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.danceClickable
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign as vipGoldDesign
import com.dormevan.app.dance.ui.compose.theme.VipGoldForeground as vipGoldForeground

/**
 * 会员中心各分组 Pane 共享的 Compose 子组件：分组头 / 空态 / 错误态 / 加载态 / 折叠容器 /
 * 撤回按钮与确认框 / VIP 徽标，以及同包复用的测试 tag 前缀与布局常量。
 *
 * 只含布局与控件，所有状态与回调由调用方传入。
 */

internal const val MEMBER_PANE_HEADER_TAG_PREFIX = "member_pane_header_"
/**
 * Each prefix gets `section.name` appended. The grid and the rows container both use this expand
 * prefix, so two collapsible containers in the same section would share one tag.
 */
internal const val MEMBER_PANE_EXPAND_TAG_PREFIX = "member_pane_expand_"
internal const val MEMBER_PANE_EMPTY_TAG_PREFIX = "member_pane_empty_"
internal const val MEMBER_PANE_RETRY_TAG_PREFIX = "member_pane_retry_"

/**
 * Unlike the internal tag prefixes, these padding values are public.
 */
val MEMBER_PANE_PADDING_H = 28.dp
val MEMBER_PANE_PADDING_V = 20.dp

/**
 * 网格版折叠容器：收起时只显示前 [collapsedCount] 项，条目不超过它时不显示按钮直接全量展示。
 * 按钮文案"展开剩下的 N [unitWord]"/"收起"。
 */
@Composable
fun <T> MemberCollapsibleGrid(
    section: MemberSection,
    items: List<T>,
    collapsedCount: Int,
    unitWord: String,
    columns: Int = 2,
    horizontalSpacing: Dp = 16.dp,
    verticalSpacing: Dp = 16.dp,
    itemContent: @Composable (T) -> Unit,
) {
    // `rememberSaveable` keeps the flag across recreation, such as a rotation. The flag belongs to
    // this call site, not to the section, and every container starts collapsed.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // This can be zero or negative. With 7 items and `collapsedCount` 4 it is 3. With 3 items it
    // is -1, which means everything fits and no toggle is shown.
    val hiddenCount = items.size - collapsedCount
    // While collapsed, `take` keeps the first `collapsedCount` items in their list order.
    val visible = if (expanded || hiddenCount <= 0) items else items.take(collapsedCount)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(verticalSpacing),
    ) {
        // `chunked` splits the visible items into rows, for example 5 items in 2 columns becomes
        // rows of 2, 2 and 1. `columns` must be positive, because `chunked` throws for a size of
        // zero or less.
        visible.chunked(columns).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
            ) {
                // Every cell has weight 1, so all columns get an equal share of the width after
                // spacing.
                rowItems.forEach { item -> Box(modifier = Modifier.weight(1f)) { itemContent(item) } }
                // Empty weighted spacers fill the short last row. Without them, a single item in a
                // 2-column row would stretch to full width instead of matching the half-width
                // cells above it.
                repeat(columns - rowItems.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }
    }
    // When everything fits, the function stops here and emits neither the gap nor the toggle. The
    // gap, toggle and grid are emitted as siblings, so the caller's parent layout decides how they
    // stack.
    if (hiddenCount <= 0) return
    Spacer(modifier = Modifier.height(verticalSpacing))
    // With 7 items and 4 collapsed, the collapsed label shows the count 3 followed by `unitWord`.
    val label = if (expanded) "收起" else "展开剩下的 $hiddenCount $unitWord"
    val c = DanceTheme.colors
    // Tapping flips the saved flag, and the next recomposition switches between the first
    // `collapsedCount` items and the full list.
    Box(
        modifier = Modifier.fillMaxWidth().heightIn(min = DanceTheme.dimens.minClickHeight)
            .danceClickable { expanded = !expanded }
            .testTag(MEMBER_PANE_EXPAND_TAG_PREFIX + section.name)
            .semantics {
                role = Role.Button
                // The spoken description names the action the tap will perform. When expanded, it
                // says how many items will remain after collapsing.
                contentDescription = if (expanded) "收起，只看前 $collapsedCount $unitWord" else "展开剩下的 $hiddenCount $unitWord"
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = c.primary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * 单列行折叠容器：收起时只显示前 [collapsedCount] 行，行间以分隔线隔开，末尾一条分隔线加折叠按钮；
 * 交互与 [MemberCollapsibleGrid] 一致，只是容器换成单列行。
 */
@Composable
fun <T> MemberCollapsibleRows(
    section: MemberSection,
    items: List<T>,
    collapsedCount: Int,
    unitWord: String,
    row: @Composable (T) -> Unit,
) {
    // The collapse logic matches the grid version: a saved per-call-site flag, a hidden count that
    // may be non-positive, and `take` while collapsed.
    var expanded by rememberSaveable { mutableStateOf(false) }
    val hiddenCount = items.size - collapsedCount
    val visible = if (expanded || hiddenCount <= 0) items else items.take(collapsedCount)
    // Rows are emitted straight into the caller's layout with no wrapping container, so the caller
    // must provide a vertical parent.
    visible.forEachIndexed { index, item ->
        row(item)
        // A divider goes only between rows, never after the last visible one.
        if (index < visible.lastIndex) MemberRowDivider()
    }
    // When the rows all fit, the function returns before drawing the closing divider and the
    // toggle.
    if (hiddenCount <= 0) return
    // This divider separates the last visible row from the toggle, standing in for the one skipped
    // after the last row.
    MemberRowDivider()
    val label = if (expanded) "收起" else "展开剩下的 $hiddenCount $unitWord"
    val c = DanceTheme.colors
    // The toggle is tagged and described exactly like the grid's toggle.
    Box(
        modifier = Modifier.fillMaxWidth().heightIn(min = DanceTheme.dimens.minClickHeight)
            .danceClickable { expanded = !expanded }
            .testTag(MEMBER_PANE_EXPAND_TAG_PREFIX + section.name)
            .semantics {
                role = Role.Button
                contentDescription = if (expanded) "收起，只看前 $collapsedCount $unitWord" else "展开剩下的 $hiddenCount $unitWord"
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = c.primary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * A full-width, 1 dp line in the theme's divider colour, used both between rows and above the
 * collapsible toggle.
 */
@Composable
fun MemberRowDivider() =
    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(color = DanceTheme.colors.divider))

/** 带描边的圆角操作按钮。 */
@Composable
fun MemberOutlinedAction(
    label: String,
    tag: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    contentDescription: String? = null,
) {
    // The minimum height comes from the theme's click-height dimension, and the minimum width is
    // 140 dp. The horizontal padding is applied last, so it only insets the label.
    val c = DanceTheme.colors
    // 禁用态文字用 c.textTertiary 弱化显示
    val textColor = if (enabled) c.textPrimary else c.textTertiary
    // `enabled` is passed to `danceClickable`, and the text is dimmed to match the disabled state.
    Box(
        modifier = Modifier.heightIn(min = DanceTheme.dimens.minClickHeight)
            .widthIn(min = 140.dp)
            .danceClickable(enabled = enabled, onClick = onClick)
            .clip(RoundedCornerShape(28.dp))
            .border(width = 1.dp, color = c.divider, shape = RoundedCornerShape(28.dp))
            .testTag(tag)
            .semantics {
                // A description is set only when one is given. Otherwise the visible label is what
                // gets read out.
                role = Role.Button
                if (contentDescription != null) this.contentDescription = contentDescription
            }
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = textColor,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
fun MemberPaneEmpty(
    section: MemberSection,
    title: String,
    hint: String,
    /** 可选插图资源 id；非 null 时显示在标题上方。 */
    illustration: Int? = null,
    action: @Composable (() -> Unit)? = null,
) {
    // Spacing depends on which parts are present: the 18 dp gap appears only with an illustration,
    // and the 20 dp gap only with an action.
    val c = DanceTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 28.dp)
            .testTag(MEMBER_PANE_EMPTY_TAG_PREFIX + section.name),
    ) {
        if (illustration != null) {
            // The illustration is tinted with the primary text colour at 75% alpha, so it follows
            // the theme's text colour.
            Image(
                painter = painterResource(id = illustration),
                contentDescription = null, // 装饰性：标题/说明句已读出语义
                modifier = Modifier.size(140.dp),
                contentScale = ContentScale.Fit,
                alpha = 0.75f,
                colorFilter = ColorFilter.tint(c.textPrimary),
            )
            Spacer(modifier = Modifier.height(18.dp))
        }
        Text(
            text = title,
            color = c.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(text = hint, color = c.textSecondary, style = MaterialTheme.typography.bodyMedium)
        if (action != null) {
            Spacer(modifier = Modifier.height(20.dp))
            // The action slot is rendered below the hint as the caller supplies it, with no tag or
            // padding added here.
            action()
        }
    }
}

@Composable
fun MemberPaneError(
    section: MemberSection,
    title: String,
    message: String,
    reassurance: String,
    onRetryClick: () -> Unit,
    /** 重新加载按钮的测试 tag 覆盖；为 null 时用 [MEMBER_PANE_RETRY_TAG_PREFIX] + section 名。 */
    retryTagOverride: String? = null,
) {
    // The retry button reuses `MemberOutlinedAction`, so it gets the same minimum size and
    // disabled styling. Here it is always enabled.
    val c = DanceTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp),
    ) {
        Text(
            text = title,
            color = c.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // If `message` is blank or just repeats `title`, only `reassurance` is shown, so nothing
        // is said twice. Otherwise the two are joined with a full-width full stop, for example
        // "timeout" gives "timeout。" followed by the reassurance.
        Text(
            text = if (message.isBlank() || message == title) reassurance else "$message。$reassurance",
            color = c.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(modifier = Modifier.height(16.dp))
        MemberOutlinedAction(
            label = "重新加载",
            tag = retryTagOverride ?: (MEMBER_PANE_RETRY_TAG_PREFIX + section.name),
            onClick = onRetryClick,
        )
    }
}

@Composable
fun MemberPaneHeader(
    section: MemberSection,
    count: Int,
    showCount: Boolean,
    modifier: Modifier = Modifier,
    /** 分区标题 Text 的测试 tag override。默认 [MEMBER_PANE_HEADER_TAG_PREFIX] + section 名。 */
    tagOverride: String? = null,
    /** 可选头部尾槽，位于标题同行右侧。 */
    trailing: (@Composable () -> Unit)? = null,
) {
    val c = DanceTheme.colors
    // The caller's `modifier` is extended with `fillMaxWidth`, so the header always spans the full
    // width.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
    ) {
        Text(
            text = section.title,
            modifier = Modifier.testTag(tagOverride ?: (MEMBER_PANE_HEADER_TAG_PREFIX + section.name)),
            color = c.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        // The weighted spacer pushes the count and the trailing slot to the right edge. Bottom
        // alignment lines the smaller count text up with the bottom of the larger title.
        Spacer(modifier = Modifier.weight(1f))
        // `count` is shown only when `showCount` is true, including when it is zero. The unit
        // comes from `section.countUnit`.
        if (showCount) {
            Text(
                text = "共 $count " + section.countUnit,
                color = c.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        trailing?.invoke()
    }
}

/** Pane 级加载占位：圆环进度加说明文。 */
@Composable
fun MemberPaneLoading(
    text: String,
) {
    val c = DanceTheme.colors
    // The 24 dp indicator and the text sit side by side, centred vertically, with 24 dp of
    // vertical padding.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            strokeWidth = 2.dp,
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(text = text, color = c.textSecondary, style = MaterialTheme.typography.bodyLarge)
    }
}

/** 行尾「撤回」小按钮；[recalling] 为 true 时显示「撤回中」且不可点。 */
@Composable
fun MemberRecallButton(
    onClick: () -> Unit,
    tag: String,
    modifier: Modifier = Modifier,
    recalling: Boolean = false,
) {
    val c = DanceTheme.colors
    // This uses plain `clickable` rather than `danceClickable`. Clipping before it keeps the press
    // ripple inside the rounded shape.
    Box(
        modifier = modifier
            .heightIn(min = DanceTheme.dimens.minClickHeight)
            .widthIn(min = 84.dp)
            .clip(RoundedCornerShape(18.dp))
            .border(width = 1.dp, color = c.divider, shape = RoundedCornerShape(18.dp))
            .clickable(enabled = !recalling, onClick = onClick)
            .testTag(tag)
            .semantics {
                role = Role.Button
                // While `recalling` is true the button cannot be clicked, which blocks repeat taps
                // during a recall, and both the text and the spoken description change to the
                // in-progress wording.
                contentDescription = if (recalling) "正在撤回反馈" else "撤回反馈"
            }
            .padding(horizontal = 14.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = if (recalling) "撤回中" else "撤回",
            color = c.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** 「确认撤回」二次确认弹窗。 */
@Composable
fun RecallFeedbackConfirmDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = DanceTheme.colors
    // A back press or outside tap calls `onDismiss`, the same as the keep button. The confirm
    // button only calls `onConfirm`, so the caller must stop composing the dialog to close it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Box(
                modifier = Modifier
                    .heightIn(min = DanceTheme.dimens.minClickHeight)
                    .widthIn(min = 100.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(c.primary)
                    .clickable(onClick = onConfirm)
                    .padding(horizontal = 18.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "确认撤回",
                    color = c.textOnPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        },
        dismissButton = {
            Box(
                modifier = Modifier
                    .heightIn(min = DanceTheme.dimens.minClickHeight)
                    .widthIn(min = 80.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .clickable(onClick = onDismiss)
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = "保留", color = c.textSecondary, style = MaterialTheme.typography.labelLarge)
            }
        },
        title = {
            Text(
                text = "撤回这条反馈",
                color = c.textPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
        },
        text = {
            Text(
                text = "确定要撤回吗？撤回后运营将不再受理该问题。",
                color = c.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        },
    )
}

/** VIP 徽标：描金底色与描边，皇冠图标加文字。 */
@Composable
fun VipAuthorityBadge(
    label: String = "VIP反馈",
    modifier: Modifier = Modifier,
) {
    // The background is the gold design colour at 18% alpha, and the border is the gold foreground
    // colour at 55% alpha. Both use the same 6 dp corner as the clip.
    val c = DanceTheme.colors
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(color = vipGoldDesign.copy(alpha = 0.18f))
            .border(
                width = 1.dp,
                color = vipGoldForeground.copy(alpha = 0.55f),
                shape = RoundedCornerShape(6.dp),
            )
            .padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The crown icon has no content description, so screen readers announce only `label`.
        Image(
            painter = painterResource(id = R.drawable.ic_vip_crown),
            contentDescription = null,
            modifier = Modifier.size(14.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = label,
            color = c.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
