/*
 * Draws the footer under a paged list. It draws nothing while more pages remain, and otherwise
 * draws one of three states: an error message with an optional retry action, a loading spinner
 * with a label, or an end-of-list line with an optional request action. ListEndFooter picks the
 * state and wraps it in a centred, full-width, test-tagged box. The private state composables lay
 * out the text and hand their buttons to FooterAction, which draws a bordered, clickable pill that
 * accessibility services report as a button. Colors and dimensions come from DanceTheme, which
 * both previews wrap around the footer.
 */
package com.dormevan.app.dance.ui.compose.component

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * Tests use the tag to find the outer box. The strings below become the visible footer texts, and
 * the two action labels also become accessibility descriptions.
 */
internal const val LIST_END_FOOTER_TAG = "list_end_footer"
internal const val LIST_END_LOADING_TEXT = "正在加载更多"
internal const val LIST_END_TEXT = "已经到底了"
internal const val LIST_END_REQUEST_CONTENT_LABEL = "没找到想要的舞？告诉我们"
internal const val LIST_END_RETRY_LABEL = "点这里重新加载"

@Composable
fun ListEndFooter(
    hasMore: Boolean,
    modifier: Modifier = Modifier,
    isLoadingMore: Boolean = false,
    errorMessage: String? = null,
    onRetry: (() -> Unit)? = null,
    onRequestContent: (() -> Unit)? = null,
    endText: String = LIST_END_TEXT,
) {
    val colors = DanceTheme.colors
    // Nothing is shown while more pages remain and no load or error is pending.
    if (errorMessage != null || isLoadingMore || !hasMore) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .padding(vertical = 20.dp)
                .testTag(LIST_END_FOOTER_TAG),
            contentAlignment = Alignment.Center,
        ) {
            // Branch order sets priority: an error beats loading, so errorMessage set with
            // isLoadingMore true shows the error. The end branch is reached only when hasMore is
            // false, since the outer check let no other case through. Loading shows even when
            // hasMore is false.
            when {
                errorMessage != null -> ErrorState(errorMessage, onRetry, colors.textSecondary)
                !isLoadingMore -> EndState(endText, onRequestContent, colors.textSecondary)
                else -> LoadingState(colors.textSecondary, colors.primary)
            }
        }
    }
}

@Composable
private fun EndState(
    endText: String,
    onRequestContent: (() -> Unit)?,
    textColor: Color,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = endText,
            color = textColor,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.body2,
            modifier = Modifier.semantics { heading() },
        )
        // The spacer sits inside the null check, so without a callback the text has no empty gap
        // below it.
        if (onRequestContent != null) {
            Spacer(Modifier.height(16.dp))
            FooterAction(LIST_END_REQUEST_CONTENT_LABEL, onRequestContent)
        }
    }
}

@Composable
private fun ErrorState(
    message: String,
    onRetry: (() -> Unit)?,
    textColor: Color,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = message,
            color = textColor,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.body2,
            modifier = Modifier.semantics { heading() },
        )
        // Retry appears only when a handler is supplied, leaving a bare message otherwise. The gap
        // here is 12dp, against 16dp in the end state.
        if (onRetry != null) {
            Spacer(Modifier.height(12.dp))
            FooterAction(LIST_END_RETRY_LABEL, onRetry)
        }
    }
}

@Composable
private fun FooterAction(
    label: String,
    onClick: () -> Unit,
) {
    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    val shape = RoundedCornerShape(dimens.radiusMedium)
    // Modifier order matters: clip comes before clickable, so the press ripple stays inside the
    // rounded shape. Padding follows clickable, so the padded area also responds to taps.
    // minHeight keeps the touch target at least the theme's minimum click height.
    Box(
        modifier = Modifier
            .sizeIn(minHeight = dimens.minClickHeight)
            .clip(shape)
            .border(1.dp, colors.divider, shape)
            .background(Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 10.dp)
            .semantics {
                // The label becomes the node's description and the role is set to Button, so
                // screen readers announce the pill as a button with that label.
                contentDescription = label
                role = Role.Button
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = colors.textSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.overline,
        )
    }
}

@Composable
private fun LoadingState(
    textColor: Color,
    indicatorColor: Color,
) {
    // A 64dp minimum height keeps the 28dp spinner row from collapsing shorter than the footer's
    // other states.
    Row(
        modifier = Modifier.sizeIn(minHeight = 64.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            color = indicatorColor,
        )
        Text(text = LIST_END_LOADING_TEXT, color = textColor, style = MaterialTheme.typography.body2)
    }
}

/**
 * Both previews pass hasMore as false, because with it true and no loading or error the footer
 * would render empty.
 */
@Preview(name = "End", showBackground = true, backgroundColor = 0xFF120E26)
@Composable
private fun ListEndFooterEndPreview() {
    DanceTheme {
        ListEndFooter(
            hasMore = false,
            onRequestContent = {},
        )
    }
}

/**
 * Setting errorMessage and onRetry together shows the error branch with its retry pill.
 */
@Preview(name = "Error", showBackground = true, backgroundColor = 0xFF120E26)
@Composable
private fun ListEndFooterErrorPreview() {
    DanceTheme {
        ListEndFooter(
            hasMore = false,
            errorMessage = "网络似乎不太稳定",
            onRetry = {},
        )
    }
}
