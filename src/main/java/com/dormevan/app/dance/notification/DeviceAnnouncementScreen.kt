/*
 * Renders the device message center: a top bar, a list of announcements followed by report
 * receipts, and confirm dialogs for deletions, all driven by DeviceAnnouncementViewModel's
 * uiState. One-shot outcomes in that state (a receipt to open, a navigation error, an operation
 * error) are each handled by a keyed LaunchedEffect that acts and then calls the matching consume
 * method on the view model. Row taps and delete choices flow back as view-model calls; deletes
 * first pass through local pendingDelete state so nothing is removed until the dialog is
 * confirmed. The row and button composables are internal so other message screens can reuse them.
 */
package com.dormevan.app.dance.notification

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.ui.compose.component.DanceConfirmDialog
import com.dormevan.app.dance.ui.compose.component.DanceTopBar
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.text.CommentEmojiRenderer
import com.dormevan.app.dance.ui.compose.theme.DanceBubble
import com.dormevan.app.dance.ui.compose.theme.DanceBubbleSurface
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.player.PlayerActivity

/**
 * Number of leading characters of a createdAt string shown in a row; a 19-character timestamp
 * keeps its first 10, and a shorter string is shown whole because take never pads.
 */
private const val NOTIFICATION_DATE_LENGTH = 10

@Composable
fun DeviceAnnouncementScreen(
    onBack: () -> Unit,
    viewModel: DeviceAnnouncementViewModel = viewModel(
        factory = DeviceAnnouncementViewModel.Factory(),
    ),
) {
    val state by viewModel.uiState.collectAsState()
    val colors = DanceTheme.colors
    val context = LocalContext.current
    // Holds the deletion awaiting confirmation; null means no dialog is open, and setting it is
    // what opens one of the three dialogs below.
    var pendingDelete by remember { mutableStateOf<PendingDelete?>(null) }

    // Keyed on the target, so this reruns whenever it changes; a null target returns early and
    // nothing is launched.
    LaunchedEffect(state.receiptNavigationTarget) {
        val target = state.receiptNavigationTarget ?: return@LaunchedEffect
        (context as? Activity)?.let {
            // The single target is passed both as the item to play and as a one-item list.
            PlayerActivity.start(it, target.toJava(), arrayListOf(target.toJava()))
        }
        viewModel.consumeReceiptNavigation()
    }
    // Shows the navigation error once as a toast, then hands it back through
    // consumeReceiptNavigationError; a null value returns early.
    LaunchedEffect(state.receiptNavigationError) {
        val message = state.receiptNavigationError ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        viewModel.consumeReceiptNavigationError()
    }
    // Same pattern as above for failures of mark-read or delete operations.
    LaunchedEffect(state.operationError) {
        val message = state.operationError ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        viewModel.consumeOperationError()
    }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .background(colors.bgMain),
        ) {
            DanceTopBar(
                title = "消息中心",
                onBack = onBack,
                actions = {
                    if (state.announcements.isNotEmpty()) {
                        // The clear button appears only while announcements exist; it records
                        // their count at tap time so the confirm dialog can phrase its message.
                        TextButton(
                            onClick = { pendingDelete = PendingDelete.AllAnnouncements(state.announcements.size) },
                            modifier = Modifier.sizeIn(minHeight = 64.dp),
                        ) {
                            Text(text = "清空", color = colors.textSecondary)
                        }
                    }
                    TextButton(
                        onClick = viewModel::markAllRead,
                        modifier = Modifier.sizeIn(minHeight = 64.dp),
                        enabled = state.unreadCount > 0 && !state.isMarkingAllRead,
                    ) {
                        Text(text = "全部已读")
                    }
                },
            )
            // An announcement-load error takes precedence; the receipt error is shown only when
            // there is no announcement error.
            val errorMessage = state.errorMessage ?: state.receiptsErrorMessage
            val hasVisibleItems = state.announcements.isNotEmpty() || state.reportReceipts.isNotEmpty()
            Box(Modifier.fillMaxSize()) {
                // Branch order matters: loading hides everything, an error replaces the list only
                // when nothing can be shown, and a list that has items is shown even if an error
                // is set. For example, announcements loaded but receipts failed still shows the
                // announcements.
                when {
                    state.isLoading -> {
                        CircularProgressIndicator(Modifier.align(Alignment.Center))
                    }
                    !hasVisibleItems && errorMessage != null -> {
                        EmptyState(
                            title = errorMessage,
                            actionText = "重新加载",
                            onAction = viewModel::refresh,
                        )
                    }
                    hasVisibleItems -> {
                        // The gap between the two sections is added only when both are non-empty,
                        // so a single section gets no stray spacer.
                        val hasBothKinds = state.reportReceipts.isNotEmpty() && state.announcements.isNotEmpty()
                        DanceBubbleSurface(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(DanceBubble.margin),
                        ) {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(start = 28.dp, top = 20.dp, end = 28.dp, bottom = 20.dp),
                            ) {
                                // Announcements always come before receipts in the list.
                                items(state.announcements) { item ->
                                    AnnouncementRow(
                                        item = item,
                                        onClick = { viewModel.markRead(item.id) },
                                        onDelete = { pendingDelete = PendingDelete.Announcement(item) },
                                    )
                                }
                                if (hasBothKinds) {
                                    item { Spacer(Modifier.height(16.dp)) }
                                }
                                items(state.reportReceipts) { receipt ->
                                    ReportReceiptRow(
                                        receipt = receipt,
                                        onClick = { viewModel.openReportReceipt(receipt) },
                                        onDelete = { pendingDelete = PendingDelete.Receipt(receipt) },
                                    )
                                }
                            }
                        }
                    }
                    else -> {
                        EmptyState(
                            title = "还没有消息",
                            subtitle = "有新消息会出现在这里",
                        )
                    }
                }
            }
        }
        // The when branch captures the pending value, so each confirm acts on the item that was
        // tapped; clearing pendingDelete before calling the view model closes the dialog at once.
        pendingDelete?.let { pending ->
            when (pending) {
                is PendingDelete.Announcement -> DanceConfirmDialog(
                    title = "删掉这条通知",
                    message = "删掉之后，这条就找不回来了。",
                    confirmText = "删掉",
                    dismissText = "不删了",
                    onConfirm = {
                        pendingDelete = null
                        viewModel.deleteAnnouncement(pending.item)
                    },
                    onDismiss = { pendingDelete = null },
                )
                is PendingDelete.AllAnnouncements -> DanceConfirmDialog(
                    title = "清空全部公告",
                    message = MessageCenterCopy.deleteAllMessage(pending.count),
                    confirmText = "清空",
                    dismissText = "再想想",
                    onConfirm = {
                        pendingDelete = null
                        viewModel.deleteAllAnnouncements()
                    },
                    onDismiss = { pendingDelete = null },
                )
                is PendingDelete.Receipt -> DanceConfirmDialog(
                    title = "删掉这条处理结果",
                    message = "删掉之后，这条就找不回来了。你举报的那件事已经处理完，不受影响。",
                    confirmText = "删掉",
                    dismissText = "不删了",
                    onConfirm = {
                        pendingDelete = null
                        viewModel.deleteReportReceipt(pending.item)
                    },
                    onDismiss = { pendingDelete = null },
                )
            }
        }
    }
}

/**
 * Section heading text with extra top padding to separate it from a previous group.
 */
@Composable
internal fun MessageGroupLabel(text: String) {
    val colors = DanceTheme.colors
    Text(
        text = text,
        modifier = Modifier.padding(top = 28.dp, bottom = 12.dp),
        color = colors.textSecondary,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleSmall,
    )
}

/**
 * One announcement line: an unread dot, the title, the emoji-rendered body, and a footer with the
 * date and a delete action. Read state changes both the dot colour and the title weight, and the
 * whole row is tappable only while unread.
 */
@Composable
internal fun AnnouncementRow(
    item: DeviceAnnouncement,
    onClick: () -> Unit,
    onDelete: () -> Unit = {},
) {
    val colors = DanceTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(enabled = !item.isRead, onClick = onClick)
            .sizeIn(minHeight = 96.dp)
            .messageRowDivider()
            .padding(vertical = MessageRowStyle.verticalPadding),
    ) {
        Box(
            Modifier
                .padding(top = 8.dp)
                .size(10.dp)
                .clip(CircleShape)
                .background(if (item.isRead) colors.textTertiary else colors.primary),
        )
        Spacer(Modifier.size(16.dp))
        Column(Modifier.weight(1f)) {
            Text(
                text = item.title,
                color = colors.textPrimary,
                fontWeight = if (item.isRead) FontWeight.Normal else FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            Spacer(Modifier.height(8.dp))
            // The emoji conversion is remembered per content string, so it reruns only when the
            // content changes, not on every recomposition.
            val displayContent = remember(item.content) {
                CommentEmojiRenderer.toDisplayText(item.content)
            }
            Text(
                text = displayContent,
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.height(8.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Blank dates are treated like null and show no date text; after this check
                // createdAt is known to be non-null, which allows the take call.
                if (item.createdAt.isNullOrBlank().not()) {
                    Text(
                        text = item.createdAt.take(NOTIFICATION_DATE_LENGTH),
                        color = colors.textTertiary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    // Keeps the delete action at the end when there is no date.
                    Spacer(Modifier.size(1.dp))
                }
                // This text has its own clickable, which handles taps on it rather than the row's
                // mark-read action, and it stays active even for read rows.
                Text(
                    text = "删除",
                    modifier = Modifier
                        .clickable(role = Role.Button, onClick = onDelete)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = colors.textTertiary,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/**
 * One report-receipt line: title, date, a delete action, and, only for navigable receipts, a hint
 * that tapping returns to the dance. Unlike announcements it has no read state, so the title is
 * always semibold.
 */
@Composable
internal fun ReportReceiptRow(
    receipt: DeviceReportReceipt,
    onClick: () -> Unit,
    onDelete: () -> Unit = {},
) {
    val colors = DanceTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .then(if (receipt.isNavigable) Modifier.clickable(onClick = onClick) else Modifier)
            .sizeIn(minHeight = 96.dp)
            .messageRowDivider()
            .padding(vertical = MessageRowStyle.verticalPadding),
    ) {
        Text(
            text = receipt.title,
            color = colors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        Spacer(Modifier.height(8.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (receipt.createdAt.isNullOrBlank().not()) {
                Text(
                    text = receipt.createdAt.take(NOTIFICATION_DATE_LENGTH),
                    color = colors.textTertiary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // Keeps the actions at the end when there is no date.
                Spacer(Modifier.size(1.dp))
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "删除",
                    modifier = Modifier
                        .clickable(role = Role.Button, onClick = onDelete)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = colors.textTertiary,
                    style = MaterialTheme.typography.labelMedium,
                )
                // The hint is shown under the same condition that makes the row clickable, so it
                // never promises a tap that does nothing.
                if (receipt.isNavigable) {
                    Spacer(Modifier.width(16.dp))
                    Text(
                        text = "点这条回到那支舞",
                        color = colors.primary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}

/**
 * Full-width outlined button for loading further pages; it shows a spinner instead of its label
 * while a load is in flight.
 */
@Composable
internal fun LoadMoreButton(
    text: String,
    isLoading: Boolean,
    onClick: () -> Unit,
) {
    val colors = DanceTheme.colors
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp)
            .sizeIn(minHeight = 56.dp),
        enabled = !isLoading,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = colors.primary,
        ),
        border = BorderStroke(1.dp, colors.divider),
    ) {
        // The spinner takes the label's place inside the button, so the button keeps its position
        // and minimum height during loading.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 3.dp,
            )
        } else {
            Text(text = text)
        }
    }
}
