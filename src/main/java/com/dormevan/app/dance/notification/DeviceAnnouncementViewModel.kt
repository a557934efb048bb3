/*
 * Keeps the announcement screen in one MutableStateFlow of DeviceAnnouncementUiState and changes
 * it only through update with copy. Each action first sets a flag or removes items locally. It
 * then launches a coroutine in viewModelScope that calls a repository and folds the success or
 * failure back into the state. Announcements and report receipts page independently, each with its
 * own page number, hasMore flag, loading flag and error field. Deletes are optimistic and roll
 * back to a snapshot on failure, and navigation and operation messages stay in the state until the
 * matching consume method clears them.
 */
package com.dormevan.app.dance.notification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Returns the merged list and whether more remain by comparing its distinct count with the server
 * total: 20 shown plus 20 incoming with 3 repeated ids gives 37, and a total of 37 sets hasMore to
 * false.
 */
fun mergeDeviceAnnouncementPage(
    current: List<DeviceAnnouncement>,
    incoming: List<DeviceAnnouncement>,
    total: Int
): DeviceAnnouncementMergeResult {
    // Current entries come first, so older pages are appended and shown copies keep their place
    val merged = (current + incoming)
        .distinctBy { it.id }
    return DeviceAnnouncementMergeResult(
        items = merged,
        hasMore = merged.size < total
    )
}

/**
 * 设备公告页 ViewModel，负责加载、分页和已读状态。
 */
class DeviceAnnouncementViewModel(
    private val repository: DeviceAnnouncementRepository,
    private val receiptRepository: DeviceReportReceiptRepository = DeviceReportReceiptRepository(),
    private val receiptOpener: ReportReceiptOpener = ReportReceiptOpener()
) : ViewModel() {
    /**
     * The only writable state; every write goes through update, so coroutines finishing in any
     * order each apply their change to the latest value.
     */
    private val _uiState = MutableStateFlow(DeviceAnnouncementUiState())
    val uiState: StateFlow<DeviceAnnouncementUiState> = _uiState.asStateFlow()

    /**
     * Loading starts at construction, which is why isLoading defaults to true in the state.
     */
    init {
        refresh()
    }

    fun refresh() {
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        // Receipts load in their own coroutine and report failures through receiptsErrorMessage, so
        // announcement state is not affected.
        refreshReceipts()

        viewModelScope.launch {
            runCatching {
                // Both calls run one after the other inside one runCatching, so a failure in
                // either drops both results and leaves the old list and count in place.
                repository.list() to repository.unreadCount()
            }.onSuccess { (pageResult, unread) ->
                _uiState.update {
                    // hasMore compares the page size with total, so 20 items of 55 gives true.
                    // Clearing isMarkingAllRead and isLoadingMore here releases the guards in
                    // markAllRead and loadMore.
                    it.copy(
                        announcements = pageResult.items,
                        unreadCount = unread,
                        page = pageResult.page,
                        hasMore = pageResult.items.size < pageResult.total,
                        isLoading = false,
                        isMarkingAllRead = false,
                        isLoadingMore = false,
                        errorMessage = null
                    )
                }
            }.onFailure { exception ->
                _uiState.update {
                    // On failure the previous announcements stay visible and only the message
                    // changes, with a fixed text used when the exception has none.
                    it.copy(
                        isLoading = false,
                        isMarkingAllRead = false,
                        isLoadingMore = false,
                        errorMessage = exception.message ?: "消息加载失败，请重试"
                    )
                }
            }
        }
    }

    /**
     * Shares no loading flag with announcements: only receiptsErrorMessage is cleared before the
     * request, and receipt results never touch isLoading.
     */
    private fun refreshReceipts() {
        _uiState.update { it.copy(receiptsErrorMessage = null) }
        viewModelScope.launch {
            runCatching { receiptRepository.list() }
                .onSuccess { result ->
                    _uiState.update {
                        it.copy(
                            reportReceipts = result.items,
                            receiptPage = result.page,
                            receiptHasMore = result.items.size < result.total,
                            isLoadingMoreReceipts = false,
                            receiptsErrorMessage = null
                        )
                    }
                }
                .onFailure { exception ->
                    _uiState.update {
                        it.copy(
                            isLoadingMoreReceipts = false,
                            receiptsErrorMessage = exception.message ?: "消息加载失败，请重试"
                        )
                    }
                }
        }
    }

    fun loadMore() {
        // This snapshot supplies both the guard values and the page to request, while the merge
        // below reads the list fresh from the state.
        val current = uiState.value
        // Skips when nothing is left or any load is running; blocking during refresh keeps a stale
        // page number from being requested alongside a reload.
        if (!current.hasMore || current.isLoading || current.isLoadingMore) return

        _uiState.update { it.copy(isLoadingMore = true, errorMessage = null) }
        viewModelScope.launch {
            runCatching { repository.list(current.page + 1) }
                .onSuccess { pageResult ->
                    _uiState.update {
                        // Merging into it.announcements rather than the snapshot keeps deletions
                        // and read marks made while the request was in flight.
                        val updated = mergeDeviceAnnouncementPage(
                            current = it.announcements,
                            incoming = pageResult.items,
                            total = pageResult.total
                        )
                        // page comes from the response, so the next loadMore asks for the page
                        // after the one the server returned.
                        it.copy(
                            announcements = updated.items,
                            page = pageResult.page,
                            hasMore = updated.hasMore,
                            isLoadingMore = false
                        )
                    }
                }
                .onFailure { exception ->
                    _uiState.update {
                        // page is left unchanged, so the next loadMore retries the same page
                        // number.
                        it.copy(
                            isLoadingMore = false,
                            errorMessage = exception.message ?: "更早消息加载失败，请重试"
                        )
                    }
                }
        }
    }

    fun loadMoreReceipts() {
        val current = uiState.value
        // Also blocked while the announcement refresh runs, since refresh reloads receipts too.
        if (!current.receiptHasMore || current.isLoading || current.isLoadingMoreReceipts) return

        _uiState.update { it.copy(isLoadingMoreReceipts = true, receiptsErrorMessage = null) }
        viewModelScope.launch {
            runCatching { receiptRepository.list(current.receiptPage + 1) }
                .onSuccess { result ->
                    _uiState.update {
                        // Loaded items go first, so older receipts are appended and distinctBy keeps
                        // the shown copy of a repeated id. The merged size is compared with total: 20 loaded
                        // plus 20 incoming with 2 repeats gives 38, and a total of 50 leaves more
                        // to load.
                        val updated = (it.reportReceipts + result.items).distinctBy { receipt -> receipt.id }
                        // The page number is taken from the response, as for announcements.
                        it.copy(
                            reportReceipts = updated,
                            receiptPage = result.page,
                            receiptHasMore = updated.size < result.total,
                            isLoadingMoreReceipts = false
                        )
                    }
                }
                .onFailure { exception ->
                    _uiState.update {
                        it.copy(
                            isLoadingMoreReceipts = false,
                            receiptsErrorMessage = exception.message ?: "更早消息加载失败，请重试"
                        )
                    }
                }
        }
    }

    fun markRead(id: String) {
        // Returns without a request when the id is missing or already read.
        if (uiState.value.announcements.none { it.id == id && !it.isRead }) return

        viewModelScope.launch {
            runCatching {
                repository.markRead(id)
            }.onSuccess {
                _uiState.update {
                    // Rechecked on the latest state because a refresh or markAllRead may have
                    // finished meanwhile. The count drops only if the item is still unread, so 3
                    // becomes 2 once, and coerceAtLeast keeps 0 at 0.
                    val wasUnread = it.announcements.any { item -> item.id == id && !item.isRead }
                    it.copy(
                        announcements = it.announcements.map { item ->
                            if (item.id == id) item.copy(isRead = true) else item
                        },
                        unreadCount = if (wasUnread) (it.unreadCount - 1).coerceAtLeast(0) else it.unreadCount
                    )
                }
            }.onFailure { exception ->
                _uiState.update {
                    // The item stays unread on failure.
                    it.copy(errorMessage = exception.message ?: "标记已读失败，请重试")
                }
            }
        }
    }

    fun markAllRead() {
        val current = uiState.value
        // Skips when nothing is unread or a previous call is still running.
        if (current.unreadCount == 0 || current.isMarkingAllRead) return

        _uiState.update { it.copy(isMarkingAllRead = true, errorMessage = null) }
        viewModelScope.launch {
            runCatching {
                repository.markAllRead()
            }.onSuccess {
                _uiState.update {
                    // Only loaded items can be marked locally, while the count is set to 0
                    // regardless of how many were listed.
                    it.copy(
                        announcements = it.announcements.map { item -> item.copy(isRead = true) },
                        unreadCount = 0,
                        isMarkingAllRead = false
                    )
                }
            }.onFailure { exception ->
                _uiState.update {
                    it.copy(
                        isMarkingAllRead = false,
                        errorMessage = exception.message ?: "全部标记已读失败，请重试"
                    )
                }
            }
        }
    }

    /**
     * 先在本地移除公告再请求删除，失败时恢复原列表和未读数。
     */
    fun deleteAnnouncement(announcement: DeviceAnnouncement) {
        // Snapshot taken before the optimistic removal; a rollback restores exactly these values,
        // replacing any list or count changes made while the delete ran.
        val previous = uiState.value.announcements
        val previousUnreadCount = uiState.value.unreadCount
        _uiState.update {
            it.copy(
                announcements = it.announcements.filterNot { item -> item.id == announcement.id },
                unreadCount = if (announcement.isRead) {
                    it.unreadCount
                } else {
                    (it.unreadCount - 1).coerceAtLeast(0)
                }
            )
        }

        // Success needs no state change because the item is already gone locally.
        viewModelScope.launch {
            runCatching {
                repository.delete(announcement.id)
            }.onFailure {
                _uiState.update {
                    // Failures go to operationError, not errorMessage, so they show as a one-shot
                    // message until consumeOperationError clears them.
                    it.copy(
                        announcements = previous,
                        unreadCount = previousUnreadCount,
                        operationError = "删除公告失败，请稍后重试"
                    )
                }
            }
        }
    }

    /**
     * 清空全部公告，请求失败时恢复原列表和未读数。
     */
    fun deleteAllAnnouncements() {
        val previous = uiState.value.announcements
        val previousUnreadCount = uiState.value.unreadCount
        // The list and count are emptied at once, while page and hasMore are left as they were.
        _uiState.update {
            it.copy(
                announcements = emptyList(),
                unreadCount = 0
            )
        }
        // Rollback restores the snapshot taken above, overwriting anything loaded while the
        // request ran.
        viewModelScope.launch {
            runCatching {
                repository.deleteAll()
            }.onFailure {
                _uiState.update {
                    it.copy(
                        announcements = previous,
                        unreadCount = previousUnreadCount,
                        operationError = "清空公告失败，请稍后重试"
                    )
                }
            }
        }
    }

    /**
     * Removes the receipt locally before the delete call and restores the previous receipt list on
     * failure; receipts carry no unread count.
     */
    fun deleteReportReceipt(receipt: DeviceReportReceipt) {
        val previous = uiState.value.reportReceipts
        _uiState.update {
            it.copy(
                reportReceipts = it.reportReceipts.filterNot { item -> item.id == receipt.id }
            )
        }
        viewModelScope.launch {
            runCatching {
                receiptRepository.delete(receipt.id)
            }.onFailure {
                _uiState.update {
                    it.copy(
                        reportReceipts = previous,
                        operationError = "删除处理结果失败，请稍后重试"
                    )
                }
            }
        }
    }

    /**
     * 清除一次性操作提示。
     */
    fun consumeOperationError() {
        _uiState.update { it.copy(operationError = null) }
    }

    fun consumeReceiptNavigation() {
        // The screen calls this after navigating, so the same target does not trigger navigation
        // again on the next collection.
        _uiState.update { it.copy(receiptNavigationTarget = null) }
    }

    fun consumeReceiptNavigationError() {
        _uiState.update { it.copy(receiptNavigationError = null) }
    }

    /**
     * Hands resolving the receipt to receiptOpener and records its outcome through the two
     * callbacks; a success also clears any earlier navigation error.
     */
    fun openReportReceipt(receipt: DeviceReportReceipt) {
        receiptOpener.open(
            receipt = receipt,
            onSuccess = { video ->
                _uiState.update {
                    it.copy(
                        receiptNavigationTarget = video,
                        receiptNavigationError = null
                    )
                }
            },
            onError = { message ->
                _uiState.update { it.copy(receiptNavigationError = message) }
            }
        )
    }

    /**
     * Each constructor argument defaults to a new repository or opener, so the view model can be
     * created without passing any.
     */
    class Factory(
        private val repository: DeviceAnnouncementRepository = DeviceAnnouncementRepository(),
        private val receiptRepository: DeviceReportReceiptRepository = DeviceReportReceiptRepository(),
        private val receiptOpener: ReportReceiptOpener = ReportReceiptOpener()
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Throws IllegalArgumentException when asked for a class that cannot hold this view
            // model.
            require(modelClass.isAssignableFrom(DeviceAnnouncementViewModel::class.java))
            return DeviceAnnouncementViewModel(repository, receiptRepository, receiptOpener) as T
        }
    }
}
