/*
 * Renders the feedback page with two forms, a product-issue report and a request for a dance the
 * user wants to see, all driven by FeedbackViewModel.uiState. Each user action is forwarded to a
 * view-model method, and every redraw reads only the collected state. When the caller's mode,
 * prefill keyword or page arguments change, openWith resets the form. In the SUCCESS phase, the
 * form is replaced by a thank-you message, and the bottom row offers "submit another"
 * (resetForNext) and back.
 */
package com.dormevan.app.dance.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.ui.compose.component.DanceTopBar
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * 反馈页：产品问题（[FeedbackMode.PRODUCT]）与「想看这样的舞」（[FeedbackMode.CONTENT]）两种表单，
 * 状态与提交都在 [FeedbackViewModel]。每次打开（参数变化）都用 openWith 重置表单。
 */
@Composable
fun FeedbackScreen(
    onBack: () -> Unit,
    mode: FeedbackMode,
    prefillKeyword: String,
    sourcePage: String,
    lastPage: String,
) {
    // The factory is remembered so recompositions reuse it. viewModel() returns the same instance
    // for the current ViewModelStoreOwner, so form state survives recomposition.
    val viewModel: FeedbackViewModel = viewModel(factory = remember { FeedbackViewModel.Factory() })
    // Keyed on all four arguments, so plain recomposition does not reset the form; only a change
    // in one of them does.
    LaunchedEffect(mode, prefillKeyword, sourcePage, lastPage) {
        viewModel.openWith(mode, prefillKeyword, sourcePage, lastPage)
    }
    // Each new uiState value recomposes the page.
    val state by viewModel.uiState.collectAsState()
    val colors = DanceTheme.colors
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.bgMain)
            // Taps on the page stay here instead of reaching the screen underneath.
            .pointerInput(Unit) { detectTapGestures(onTap = IgnoreOffset) }
    ) {
        // The title follows state.mode, not the mode argument, so switching tabs inside the page
        // also changes the title.
        DanceTopBar(
            title = if (state.mode == FeedbackMode.CONTENT) "想看这样的舞" else "意见反馈",
            onBack = onBack,
        )
        // weight(1f) gives the scrolling form all the height left over, which keeps the bottom
        // button row pinned to the bottom of the screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 32.dp)
        ) {
            if (state.phase == FeedbackPhase.SUCCESS) {
                // Shows the mode that was submitted; when succeededMode is null, it falls back to
                // the current mode.
                SuccessBody(state.succeededMode ?: state.mode)
            } else {
                ModeSwitch(state, viewModel)
                Spacer(modifier = Modifier.height(20.dp))
                when (state.mode) {
                    FeedbackMode.CONTENT -> ContentForm(state, viewModel)
                    FeedbackMode.PRODUCT -> ProductForm(state, viewModel)
                }
                // The error text is placed below the active form and shown only while errorMessage
                // is non-null.
                state.errorMessage?.let {
                    Spacer(modifier = Modifier.height(14.dp))
                    Text(text = it, fontSize = 20.sp, color = colors.primary, lineHeight = 28.sp)
                }
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp, vertical = 20.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (state.phase == FeedbackPhase.SUCCESS) {
                // resetForNext leaves the success phase so another entry can be written.
                SecondaryButton(text = "再提一条", onClick = viewModel::resetForNext)
                Spacer(modifier = Modifier.size(16.dp))
                PrimaryButton(text = "返回", enabled = true, onClick = onBack)
            } else {
                SecondaryButton(text = "算了", onClick = onBack)
                Spacer(modifier = Modifier.size(16.dp))
                // The label explains why submitting is blocked, but whether a tap does anything
                // depends only on the per-mode canSubmit flag.
                PrimaryButton(
                    text = submitButtonLabel(state),
                    enabled = if (state.mode == FeedbackMode.CONTENT) state.canSubmitContent else state.canSubmitProduct,
                    onClick = viewModel::submit
                )
            }
        }
    }
}

/**
 * The first matching branch wins, and submitting overrides everything. For example, PRODUCT mode
 * with a category chosen but detailMissing true gives "请写一下具体情况", while CONTENT mode with a blank
 * keyword gives "请先写下想看的舞".
 */
internal fun submitButtonLabel(state: FeedbackUiState): String = when {
    state.submitting -> "提交中"
    state.mode == FeedbackMode.CONTENT && state.keyword.isBlank() -> "请先写下想看的舞"
    state.mode == FeedbackMode.PRODUCT && state.category == null -> "请先选一项"
    state.mode == FeedbackMode.PRODUCT && state.detailMissing -> "请写一下具体情况"
    else -> "提交"
}

/**
 * Both chips are disabled while submitting, so the mode cannot change in the middle of a request.
 */
@Composable
private fun ModeSwitch(state: FeedbackUiState, viewModel: FeedbackViewModel) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        TagChip(
            name = "反馈问题",
            selected = state.mode == FeedbackMode.PRODUCT,
            enabled = !state.submitting,
            onClick = { viewModel.switchMode(FeedbackMode.PRODUCT) },
        )
        TagChip(
            name = "想看的舞",
            selected = state.mode == FeedbackMode.CONTENT,
            enabled = !state.submitting,
            onClick = { viewModel.switchMode(FeedbackMode.CONTENT) },
        )
    }
}

@Composable
private fun ContentForm(state: FeedbackUiState, viewModel: FeedbackViewModel) {
    SectionLabel("是哪一类舞？")
    Spacer(modifier = Modifier.height(10.dp))
    val tags = state.tags
    // Built once per composition of ContentForm and then called with each item's scope and index.
    val tagContent = TagItemContent(tags, state, viewModel)
    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // The leading item comes from UnsetTagItem and sits before the tag list, so tag index 0 is
        // the second item in the row.
        item { UnsetTagItem(state, viewModel)(this) }
        // Keys and content types come from lookups over the same tags list that supplies count, so
        // each index refers to the same tag in all three.
        items(
            count = tags.size,
            key = ItemKeyLookup(TagIdSelector, tags),
            contentType = ItemContentTypeLookup(NullItemKey, tags),
        ) { index -> tagContent(this, index) }
    }
    Spacer(modifier = Modifier.height(20.dp))
    // The keyword is the only required field in this form; it feeds the CONTENT label check in
    // submitButtonLabel.
    FormInput(
        label = "舞曲名或关键词",
        required = true,
        value = state.keyword,
        onValueChange = viewModel::updateKeyword,
        max = CONTENT_REQUEST_KEYWORD_MAX,
        placeholder = "比如：最炫民族风",
        enabled = !state.submitting,
    )
    Spacer(modifier = Modifier.height(16.dp))
    FormInput(
        label = "还想补充点什么？",
        required = false,
        value = state.note,
        onValueChange = viewModel::updateNote,
        max = CONTENT_REQUEST_NOTE_MAX,
        placeholder = "比如：想要分解教学版",
        enabled = !state.submitting,
    )
}

@Composable
private fun ProductForm(state: FeedbackUiState, viewModel: FeedbackViewModel) {
    val colors = DanceTheme.colors
    SectionLabel("遇到了什么问题？")
    Spacer(modifier = Modifier.height(10.dp))
    // Categories scroll sideways because the chips may not fit the width. A chip is selected when
    // its code equals state.category.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        PRODUCT_FEEDBACK_CATEGORIES.forEach { option ->
            TagChip(
                name = option.label,
                selected = state.category == option.code,
                enabled = !state.submitting,
                onClick = { viewModel.selectCategory(option.code) },
            )
        }
    }
    // The hint appears only when state.category matches a known category; null or an unknown code
    // shows nothing.
    PRODUCT_FEEDBACK_CATEGORIES.firstOrNull { it.code == state.category }?.let {
        Spacer(modifier = Modifier.height(8.dp))
        Text(text = it.hint, fontSize = 20.sp, color = colors.textSecondary)
    }
    Spacer(modifier = Modifier.height(20.dp))
    // The label and the required marker both follow state.detailRequired, so a category that needs
    // detail turns this field into a required one.
    FormInput(
        label = if (state.detailRequired) "请写一下具体情况" else "还想补充点什么？",
        required = state.detailRequired,
        value = state.detail,
        onValueChange = viewModel::updateDetail,
        max = PRODUCT_FEEDBACK_DETAIL_MAX,
        placeholder = "比如：点开视频以后一直在转圈",
        enabled = !state.submitting,
    )
}

@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        fontSize = 22.sp,
        fontWeight = FontWeight.Medium,
        color = DanceTheme.colors.textPrimary
    )
}

/**
 * Shows the current length against max and passes each edit straight to onValueChange. Any limit
 * on the text is applied by the callback, not here.
 */
@Composable
private fun FormInput(
    label: String,
    required: Boolean,
    value: String,
    onValueChange: (String) -> Unit,
    max: Int,
    placeholder: String,
    enabled: Boolean,
) {
    val colors = DanceTheme.colors
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                modifier = Modifier.weight(1f),
                text = label + if (required) "（必填）" else "（可以不填）",
                color = colors.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium
            )
            Text(text = "${value.length} / $max", color = colors.textTertiary, fontSize = 20.sp)
        }
        Spacer(modifier = Modifier.height(8.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(color = colors.bgCard)
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // The placeholder is drawn in the same Box, under the field, only while the value is
            // empty, because BasicTextField has no placeholder slot.
            if (value.isEmpty()) {
                Text(text = placeholder, color = colors.textTertiary, fontSize = 22.sp)
            }
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                enabled = enabled,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { contentDescription = "$label，最多 $max 字" },
                textStyle = TextStyle(color = colors.textPrimary, fontSize = 22.sp, lineHeight = 32.sp),
                cursorBrush = SolidColor(colors.primary)
            )
        }
    }
}

/**
 * Only the second line depends on the mode: CONTENT thanks the user for a dance request, and any
 * other mode for general feedback.
 */
@Composable
private fun SuccessBody(mode: FeedbackMode) {
    val colors = DanceTheme.colors
    Spacer(modifier = Modifier.height(24.dp))
    Text(
        text = "谢谢你告诉我们",
        fontSize = 26.sp,
        fontWeight = FontWeight.Medium,
        color = colors.textPrimary
    )
    Spacer(modifier = Modifier.height(16.dp))
    Text(
        text = if (mode == FeedbackMode.CONTENT) "我们收到了你想看的舞，收录后会尽快上架。"
        else "我们收到了你的反馈，会尽快处理。",
        color = colors.textSecondary,
        fontSize = 22.sp,
        lineHeight = 32.sp
    )
}

/**
 * Always enabled, with a minimum size of 96 by 64 dp. Role.Button lets screen readers announce it
 * as a button.
 */
@Composable
private fun SecondaryButton(text: String, onClick: () -> Unit) {
    val colors = DanceTheme.colors
    Text(
        modifier = Modifier
            .sizeIn(minWidth = 96.dp, minHeight = 64.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(color = colors.bgCard)
            .clickable(onClick = onClick)
            .semantics { role = Role.Button }
            .padding(horizontal = 24.dp, vertical = 16.dp),
        text = text,
        color = colors.textPrimary,
        fontSize = 22.sp,
        fontWeight = FontWeight.Medium
    )
}

/**
 * When disabled, it uses the card background and tertiary text, and clickable(enabled = false)
 * ignores taps while keeping the button visible.
 */
@Composable
private fun PrimaryButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    val colors = DanceTheme.colors
    Text(
        modifier = Modifier
            .sizeIn(minWidth = 160.dp, minHeight = 64.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (enabled) colors.primary else colors.bgCard)
            .clickable(enabled = enabled, onClick = onClick)
            .semantics { role = Role.Button }
            .padding(horizontal = 24.dp, vertical = 16.dp),
        text = text,
        color = if (enabled) colors.textOnPrimary else colors.textTertiary,
        fontSize = 22.sp,
        fontWeight = FontWeight.Medium
    )
}
