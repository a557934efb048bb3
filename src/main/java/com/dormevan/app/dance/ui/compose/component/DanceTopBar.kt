/*
 * Builds three header rows for dance screens in Jetpack Compose: a sub-page top bar with an
 * optional back button, an overlay back row whose back icon can line up with page content, and a
 * sheet header that ends in a round close target. Each row fills the width, centres its children
 * vertically and gives the title weight 1f, so the title takes the leftover space, ellipsizes on
 * one line and pushes the caller's actions slot to the right. The first two rows share
 * DanceBackButtonDefaults spacing and DanceBackButton, so they line up with each other.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.danceClickable

/**
 * 子页统一顶栏：整行铺满宽度 + 垂直内边距，内含返回键、标题与右侧槽位。
 *
 * @param actions 标题右侧槽位（在 [RowScope] 内）
 */
@Composable
fun DanceTopBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    showBack: Boolean = true,
    verticalPadding: Dp = 12.dp,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val colors = DanceTheme.colors
    // These defaults supply both the outer horizontal padding and the gap after the back button.
    val defaults = DanceBackButtonDefaults
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = defaults.containerHorizontalPadding,
                vertical = verticalPadding,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When showBack is false, neither the button nor its gap is emitted, so the title starts
        // right at the container padding.
        if (showBack) {
            DanceBackButton(
                onClick = onBack,
            )
            Spacer(Modifier.width(defaults.gapAfterBack))
        }
        // Weighted children are measured after the unweighted ones, so the actions keep their
        // natural width and the title gets whatever remains.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = colors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium,
        )
        actions()
    }
}

/**
 * 与 [DanceTopBar] 同一套水平间距与 [DanceBackButton]。
 * [title] 为 null 时以等权占位代替标题区。
 */
@Composable
fun DanceOverlayBackRow(
    onBack: () -> Unit,
    contentColor: Color,
    modifier: Modifier = Modifier,
    title: String? = null,
    /** 非空时作为整行横向内边距，返回键向外偏移其内容内边距，使图标与主内容对齐。 */
    contentBaseline: Dp? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // A non-null contentBaseline replaces the default horizontal padding; for example, with 20.dp
    // the row is inset 20.dp on each side.
    val containerPadding = contentBaseline ?: DanceBackButtonDefaults.containerHorizontalPadding
    // The negative offset moves the button left by its own content padding, so the icon's edge
    // sits on the baseline and not on the button's edge.
    val backStartPadding = if (contentBaseline != null) {
        -DanceBackButtonDefaults.contentHorizontalPadding
    } else {
        // With no baseline the button is not shifted and the shared default padding applies.
        0.dp
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = containerPadding,
                vertical = 12.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // offset moves only where the button is drawn, not its layout slot, so the gap and title
        // after it keep their positions.
        DanceBackButton(
            onClick = onBack,
            contentColor = contentColor,
            modifier = Modifier.offset(x = backStartPadding),
        )
        // The gap after the back button is added only when there is a title to separate from it.
        if (title != null) {
            Spacer(Modifier.width(DanceBackButtonDefaults.gapAfterBack))
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = contentColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
            )
        } else {
            // With no title, this weighted spacer still pushes the actions to the right end of the
            // row.
            Spacer(Modifier.weight(1f))
        }
        actions()
    }
}

/**
 * 底栏/浮层内的「标题 + 右侧槽位 + 关闭」一行。
 */
@Composable
fun DanceSheetHeader(
    title: String,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    closeContentDescription: String = "关闭$title",
    actions: @Composable RowScope.() -> Unit = {},
) {
    val colors = DanceTheme.colors
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = colors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium,
        )
        // The actions sit between the title and the close button, with a fixed 12.dp gap before
        // the button.
        actions()
        Spacer(Modifier.width(12.dp))
        // The box's size comes from the theme's minimum click height, and the box carries the
        // click handling and the accessibility label for the close action.
        Box(
            Modifier
                .size(DanceTheme.dimens.minClickHeight)
                .danceClickable(role = Role.Button, onClick = onClose)
                .clip(CircleShape)
                .background(colors.bgMain)
                .semantics { contentDescription = closeContentDescription },
            contentAlignment = Alignment.Center,
        ) {
            // The icon's description is null because the enclosing box already provides
            // closeContentDescription, so it is announced only once.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = colors.textPrimary,
            )
        }
    }
}

/**
 * The preview wraps the bar in DanceTheme so that DanceTheme.colors and the typography resolve as
 * they do in the app.
 */
@Preview(showBackground = true, backgroundColor = 0xFF18181C)
@Composable
private fun DanceTopBarPreview() {
    DanceTheme {
        Column {
            DanceTopBar(title = "示例", onBack = {})
        }
    }
}
