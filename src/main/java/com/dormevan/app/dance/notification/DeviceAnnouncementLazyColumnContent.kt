/*
 * Turns DeviceAnnouncementUiState into the rows of one LazyColumn. It shows receipts with an error
 * hint, then announcements, and adds labels only when hasBothKinds is set. Each invocation reads
 * stateDelegate.value, so every state change rebuilds the rows. Clicks go to viewModel. Delete
 * taps only record a PendingDelete in pendingDeleteDelegate, which other code acts on.
 */
package com.dormevan.app.dance.notification

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

// LazyColumn content: report receipts first, then announcements, each with optional paging items.
private class DeviceAnnouncementLazyColumnContent(
    private val hasBothKinds: Boolean,
    private val stateDelegate: State<com.dormevan.app.dance.notification.DeviceAnnouncementUiState>,
    private val viewModel: com.dormevan.app.dance.notification.DeviceAnnouncementViewModel,
    private val pendingDeleteDelegate: MutableState<PendingDelete?>,
    private val colors: com.dormevan.app.dance.ui.compose.theme.DanceColors,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        if (hasBothKinds) {
            lazyColumn.item(key = "receipt-label") { reportResultsGroupLabel() }
        }
        // The list is read once so that the key and itemContent lambdas index into the same list.
        val reportReceipts = stateDelegate.value.reportReceipts
        lazyColumn.items(
            reportReceipts.size,
            key = { index ->
                ReceiptKeyFunction(reportReceipts[index])
            },
            contentType = { null },
            itemContent = { index ->
                val receipt = reportReceipts[index]
                val onReceiptClick = OpenReceiptAction(viewModel, receipt)
                val onReceiptDelete = remember(receipt) { DeleteReceiptAction(receipt, pendingDeleteDelegate) }
                ReportReceiptRow(
                    receipt = receipt,
                    onClick = onReceiptClick,
                    onDelete = onReceiptDelete,
                )
            },
        )
        if (stateDelegate.value.receiptHasMore) {
            lazyColumn.item(key = "load-more-receipts") { LoadMoreReceiptsItem(viewModel, stateDelegate)(this) }
        }
        // The hint appears only when the list is empty and an error is set. A failed first load
        // shows it, but a failed later page with receipts already shown does not.
        if (stateDelegate.value.reportReceipts.isEmpty() && stateDelegate.value.receiptsErrorMessage != null) {
            lazyColumn.item(key = "receipt-error") { ReceiptsHintContent(colors)(this) }
        }
        if (hasBothKinds) {
            lazyColumn.item(key = "announcement-label") { systemAnnouncementsGroupLabel() }
        }
        val announcements = stateDelegate.value.announcements
        lazyColumn.items(
            announcements.size,
            key = { index ->
                AnnouncementKeyFunction(announcements[index])
            },
            contentType = { null },
            itemContent = { index ->
                val announcement = announcements[index]
                val onOpen = MarkAnnouncementReadAction(viewModel, announcement)
                val onAnnouncementDelete = remember(announcement) {
                    // Keyed remember rebuilds the delete action only when the announcement
                    // changes. It survives recompositions of the same row.
                    DeleteAnnouncementAction(announcement, pendingDeleteDelegate)
                }
                AnnouncementRow(
                    item = announcement,
                    onClick = onOpen,
                    onDelete = onAnnouncementDelete,
                )
            },
        )
        if (stateDelegate.value.hasMore) {
            // All fixed keys in this list are different strings, such as "load-more-receipts" and
            // "load-more". This matters because LazyColumn keys must be unique.
            lazyColumn.item(key = "load-more") { LoadMoreAnnouncementsItem(viewModel, stateDelegate)(this) }
        }
    }
}
