/*
 * Shows a report dialog over a full-screen scrim where the user picks a reason, writes details
 * (required or optional), and submits; once submitted, a receipt replaces the form. ReportSheet
 * collects ReportViewModel.uiState and checks phase == SUCCESS twice: once to choose the scrolling
 * body (ReceiptBody or FormBody) and once to choose the bottom actions (ReceiptActions or
 * FormActions). Every user action goes back through the view model via selectReason, updateDetail
 * and submit, and the composables render what comes back. The sheet closes through onDismiss,
 * which is reached from a scrim tap, the cancel button or the receipt button.
 */
package com.dormevan.app.dance.report

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

@Composable
fun ReportSheet(viewModel: ReportViewModel, onDismiss: () -> Unit) {
    val colors = DanceTheme.colors
    // collectAsState recomposes the whole sheet on each uiState emission, so phase, selection,
    // detail and error all redraw from one snapshot.
    val state by viewModel.uiState.collectAsState()
    val scrollState = rememberScrollState()
    // The clickable on this full-screen Box turns a tap anywhere on the scrim into onDismiss.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = colors.scrimBg)
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // The card fills 72% of the width and 93% of the height. It also carries its own clickable
        // with enabled = false, layered inside the scrim's dismiss area.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .fillMaxHeight(0.93f)
                .clip(RoundedCornerShape(16.dp))
                .background(color = colors.bgCard)
                .clickable(enabled = false, onClick = {})
                .padding(20.dp)
        ) {
            // 内容区可滚动，按钮区固定在底部
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(scrollState)
            ) {
                // This body branch and the actions branch below test the same SUCCESS phase, so
                // the body and its buttons switch together on one state emission.
                if (state.phase == ReportPhase.SUCCESS) {
                    ReceiptBody(state.successMessage)
                } else {
                    FormBody(state, viewModel)
                }
            }

            // This gap sits outside the scrolling column, so it always separates the scrolled
            // content from the action row.
            Spacer(modifier = Modifier.height(20.dp))

            if (state.phase == ReportPhase.SUCCESS) {
                ReceiptActions(onDismiss)
            } else {
                FormActions(state, viewModel, onDismiss)
            }
        }
    }
}

/**
 * Lays out the form in the card's scrolling column: title, prompt, a two-column reason grid, the
 * detail input, and an optional error line.
 */
@Composable
private fun FormBody(state: ReportUiState, viewModel: ReportViewModel) {
    val colors = DanceTheme.colors
    // The title puts resourceTitle inside Chinese title marks, and maxLines = 2 with an ellipsis
    // caps how far a long title pushes the reasons down.
    Text(
        text = "举报《" + state.resourceTitle + "》",
        fontSize = 26.sp,
        fontWeight = FontWeight.Medium,
        color = colors.textPrimary,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
    Spacer(modifier = Modifier.height(6.dp))
    Text(
        text = "这支舞有什么问题？选一项告诉我们",
        color = colors.textSecondary,
        fontSize = 20.sp
    )
    Spacer(modifier = Modifier.height(12.dp))

    // 两个一排，各占一半宽度
    state.reasons.chunked(2).forEach { rowReasons ->
        Row(modifier = Modifier.fillMaxWidth()) {
            // chunked(2) leaves the last row with one item when the count is odd. For example, 5
            // reasons give rows of 2, 2 and 1, and that lone reason's weight(1f) then takes the
            // full row width. The spacer goes only before the second item in a row.
            rowReasons.forEachIndexed { idx, reason ->
                if (idx > 0) Spacer(modifier = Modifier.size(12.dp))
                // When reasonCode is null, no reason matches, so nothing shows as selected until
                // selectReason runs.
                ReasonRow(
                    reason = reason,
                    selected = state.reasonCode == reason.code,
                    onClick = { viewModel.selectReason(reason.code) },
                    modifier = Modifier.weight(1f)
                )
            }
        }
        // This 8dp follows every row, including the last, so together with the 6dp below there are
        // 14dp above the detail input.
        Spacer(modifier = Modifier.height(8.dp))
    }

    Spacer(modifier = Modifier.height(6.dp))
    // The required flag from state.detailRequired switches the input's label, placeholder and
    // accessibility text together.
    DetailInput(
        value = state.detail,
        onValueChange = viewModel::updateDetail,
        required = state.detailRequired
    )

    // The error line and its top spacer appear only while errorMessage is non-null.
    state.errorMessage?.let {
        Spacer(modifier = Modifier.height(14.dp))
        Text(text = it, fontSize = 20.sp, color = colors.primary, lineHeight = 28.sp)
    }
}

/**
 * Draws one selectable reason card: a label over a hint, plus a primary-colored border and check
 * icon when selected.
 */
@Composable
private fun ReasonRow(
    reason: ReportReasonOption,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = DanceTheme.colors
    val shape = RoundedCornerShape(10.dp)
    // The border is added through then() only when the card is selected; otherwise an empty
    // Modifier is passed. The semantics block exposes the card as a radio button carrying its
    // selected state.
    Box(
        modifier = modifier
            .heightIn(min = 72.dp)
            .clip(shape)
            .background(if (selected) colors.bgCard else colors.bgMain)
            .then(if (selected) Modifier.border(1.5.dp, colors.primary, shape) else Modifier)
            .clickable(onClick = onClick)
            .semantics {
                role = Role.RadioButton
                this.selected = selected
                // Screen readers get the label and hint joined by a Chinese full stop, for example
                // "label。hint".
                contentDescription = "${reason.label}。${reason.hint}"
            }
            .padding(horizontal = 20.dp, vertical = 12.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = reason.label,
                fontSize = 24.sp,
                fontWeight = FontWeight.Medium,
                color = colors.textPrimary
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = reason.hint,
                fontSize = 20.sp,
                color = colors.textSecondary
            )
        }
        // The check icon is aligned to CenterEnd inside the Box, so it is drawn over the
        // full-width text column rather than beside it.
        if (selected) {
            Icon(
                modifier = Modifier
                    .size(32.dp)
                    .align(Alignment.CenterEnd),
                painter = painterResource(R.drawable.ic_check),
                contentDescription = null,
                tint = colors.primary
            )
        }
    }
}

@Composable
private fun DetailInput(
    value: String,
    onValueChange: (String) -> Unit,
    required: Boolean
) {
    val colors = DanceTheme.colors
    // Keyed on value.length, the counter string is rebuilt only when the length changes; for
    // example, "abc" gives "3 / 200".
    val count = remember(value.length) { "${value.length} / 200" }
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                modifier = Modifier.weight(1f),
                text = buildAnnotatedString {
                    // In required mode the suffix is styled in the primary color; in optional mode
                    // the whole label stays in textPrimary.
                    if (required) {
                        append("请写一下具体情况")
                        withStyle(style = SpanStyle(color = colors.primary)) { append("（必填）") }
                    } else {
                        append("还想补充点什么？（可以不填）")
                    }
                },
                color = colors.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.size(12.dp))
            Text(text = count, color = colors.textTertiary, fontSize = 20.sp)
        }
        Spacer(modifier = Modifier.height(8.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 88.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(color = colors.bgMain)
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // The placeholder and the text field are stacked in the same Box, so the hint shows
            // under an empty field and disappears once any character is typed.
            if (value.isEmpty()) {
                // 输入为空时显示占位提示
                Text(
                    text = if (required) "说说是什么问题，比如：点进去以后广告关不掉"
                    else "比如：从第 30 秒开始就卡住了",
                    color = colors.textTertiary,
                    fontSize = 22.sp
                )
            }
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics {
                        // The accessibility text follows the same required/optional split as the
                        // visible label.
                        contentDescription =
                            if (required) "具体情况，必填，最多 200 字"
                            else "补充说明，选填，最多 200 字"
                    },
                textStyle = TextStyle(color = colors.textPrimary, fontSize = 22.sp, lineHeight = 32.sp),
                cursorBrush = SolidColor(colors.primary)
            )
        }
    }
}

/**
 * when returns the first matching branch, so submitting beats a missing reason, which beats
 * missing detail. For example, with no reason and detailMissing both true, the label reads
 * "请先选一项". Only the text is chosen here; whether the button is enabled is decided separately.
 */
internal fun submitButtonLabel(state: ReportUiState): String = when {
    state.submitting -> "提交中"
    state.reasonCode == null -> "请先选一项"
    state.detailMissing -> "请写一下具体情况"
    else -> "提交举报"
}

@Composable
private fun FormActions(
    state: ReportUiState,
    viewModel: ReportViewModel,
    onDismiss: () -> Unit
) {
    val colors = DanceTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The cancel button is a Text with a minimum touch area of 96×64dp, and it dismisses
        // without touching view model state.
        Text(
            modifier = Modifier
                .sizeIn(minWidth = 96.dp, minHeight = 64.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(color = colors.bgMain)
                .clickable(onClick = onDismiss)
                .padding(horizontal = 24.dp, vertical = 16.dp),
            text = "算了",
            color = colors.textPrimary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(modifier = Modifier.size(16.dp))
        // The enabled state comes only from state.canSubmit, not from the branches in
        // submitButtonLabel.
        PrimaryButton(
            text = submitButtonLabel(state),
            enabled = state.canSubmit,
            onClick = viewModel::submit
        )
    }
}

/**
 * Draws the filled primary action as a styled Text; form submit and receipt dismissal share it.
 */
@Composable
private fun PrimaryButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = DanceTheme.colors
    // When disabled, the button switches to tertiary text on the bgMain background, which makes it
    // visibly inactive.
    val fg = if (enabled) colors.textOnPrimary else colors.textTertiary
    // The clickable is attached only when enabled, so a disabled button ignores taps, while
    // Role.Button is set in both states.
    Text(
        modifier = modifier
            .sizeIn(minWidth = 160.dp, minHeight = 64.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (enabled) colors.primary else colors.bgMain)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .semantics { role = Role.Button }
            .padding(horizontal = 24.dp, vertical = 16.dp),
        text = text,
        color = fg,
        fontSize = 22.sp,
        fontWeight = FontWeight.Medium
    )
}

/**
 * Shows a fixed thank-you heading above the successMessage supplied by the state.
 */
@Composable
private fun ReceiptBody(message: String) {
    val colors = DanceTheme.colors
    Text(
        text = "谢谢你告诉我们",
        fontSize = 26.sp,
        fontWeight = FontWeight.Medium,
        color = colors.textPrimary
    )
    Spacer(modifier = Modifier.height(16.dp))
    Text(
        text = message,
        color = colors.textSecondary,
        fontSize = 22.sp,
        lineHeight = 32.sp
    )
}

/**
 * The ColumnScope receiver makes align(Alignment.End) available, which places the single button at
 * the right edge of the card's column.
 */
@Composable
private fun ColumnScope.ReceiptActions(onDismiss: () -> Unit) {
    PrimaryButton(
        text = "知道了",
        enabled = true,
        onClick = onDismiss,
        modifier = Modifier.align(Alignment.End)
    )
}
