/*
 * Gathers everything the "My" page shows into one immutable MyUiState held in a MutableStateFlow:
 * account and guest labels, local history, favorites and playlists, a cloud-plus-local download
 * list, announcements, report receipts, personal messages and cache size. The init block starts
 * long-lived collectors for user-session and cloud-sync changes, a 2-second download-progress
 * poll, and a first loadMyPageData. loadMyPageData writes account fields synchronously, then
 * launches independent coroutines that each patch their own fields, so one failing request leaves
 * the others intact. Deletes and mark-read calls change state optimistically before the repository
 * call, and deletes write the old values back on failure.
 */
package com.dormevan.app.dance.ui.my.screen

import android.app.Application
import android.util.Log
import androidx.compose.foundation.ScrollState
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.cache.AppCacheManager
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.data.DownloadListRepository
import com.dormevan.app.dance.data.FavoriteRepository
import com.dormevan.app.dance.data.GuestWriteGate
import com.dormevan.app.dance.data.PlayHistoryRepository
import com.dormevan.app.dance.data.PlaylistRepository
import com.dormevan.app.dance.download.DownloadEntry
import com.dormevan.app.dance.download.LocalDownloadState
import com.dormevan.app.dance.identity.AnonymousIdentityRepository
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.network.RemoteUserProfileRefresher
import com.dormevan.app.dance.network.UserManager
import com.dormevan.app.dance.network.UserProfileRefresher
import com.dormevan.app.dance.network.UserSession
import com.dormevan.app.dance.network.UserSessionRefresher
import com.dormevan.app.dance.notification.DeviceAnnouncement
import com.dormevan.app.dance.notification.DeviceAnnouncementRepository
import com.dormevan.app.dance.notification.DeviceReportReceipt
import com.dormevan.app.dance.notification.DeviceReportReceiptRepository
import com.dormevan.app.dance.notification.PersonalMessage
import com.dormevan.app.dance.notification.PersonalMessageRepository
import com.dormevan.app.dance.notification.ReportReceiptOpener
import com.dormevan.app.dance.sync.CloudSyncNotifier
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * 「我的」页 ViewModel。聚合收藏、播放历史、播放清单、下载、公告、处理结果与个人消息，
 * 所有界面状态由 [MyUiState] 单一入口收拢。
 */
class MyViewModel @JvmOverloads constructor(
    application: Application,
    private val profileRefresher: UserProfileRefresher = RemoteUserProfileRefresher(),
    private val announcementRepo: DeviceAnnouncementRepository = DeviceAnnouncementRepository(),
    private val reportReceiptRepo: DeviceReportReceiptRepository = DeviceReportReceiptRepository(),
    private val personalMessageRepo: PersonalMessageRepository = PersonalMessageRepository(),
) : AndroidViewModel(application) {

    private companion object {
        const val TAG = "MyViewModel"
        /**
         * Caps the history preview in reloadIdentityBoundContent, while historyTotal keeps the
         * full count: 30 records give 24 previewed items and a total of 30.
         */
        const val HISTORY_PREVIEW_LIMIT = 24
        /** 正在下载中的条目进度轮询间隔（每 2s 刷一次进度）。 */
        const val DOWNLOAD_POLL_INTERVAL_MS = 2_000L
        /** forceRefresh 最多等云盘同步的时长上限；超时不阻塞「刷新完成」。 */
        const val FORCE_REFRESH_TIMEOUT_MS = 2_500L
        /**
         * Only page 1 is ever requested, so a server total above 50 leaves announcementTotal
         * larger than the loaded list.
         */
        const val ANNOUNCEMENT_PAGE_SIZE = 50
        const val REPORT_RECEIPT_PAGE_SIZE = 50
    }

    /**
     * Built per ViewModel from the Application context; three of these repositories are internal
     * rather than private, so other code in the module can reach them.
     */
    internal val historyRepo = PlayHistoryRepository(application)
    internal val favoriteRepo = FavoriteRepository(application)
    private val downloadListRepository = DownloadListRepository(application)
    internal val playlistRepo = PlaylistRepository(application)
    /**
     * Process-wide singletons, so login state and the anonymous id are shared with the rest of the
     * app.
     */
    private val userManager = UserManager.getInstance()
    private val identityRepo = AnonymousIdentityRepository.getInstance(application)
    private val receiptOpener = ReportReceiptOpener()

    /**
     * Every write goes through update, which applies its lambda to the latest value, so the many
     * concurrent loader coroutines merge their fields instead of overwriting one another.
     */
    internal val _uiState = MutableStateFlow(MyUiState())
    val uiState: StateFlow<MyUiState> = _uiState.asStateFlow()

    /** 「我的」页侧栏的滚动状态。 */
    val sidebarScrollState: ScrollState = ScrollState(0)

    /** 上一次已处理的登录用户 ID；为空表示未登录，用于判断用户 ID 是否真的发生切换。 */
    internal var lastObservedUserId: String? = null

    /**
     * The collectors start before the first load; the poll loop waits one full interval before its
     * first check.
     */
    init {
        observeUserSession()
        observeCloudSync()
        loadMyPageData()
        pollDownloadProgressWhileInFlight()
        // 初始 uid 快照，供 observeUserSession 判断后续是否真的切换了用户。
        lastObservedUserId = userManager.getCurrentUser()?.id
    }

    /** 下载列表 = 仅存在于云端的记录 + 本地下载。 */
    internal suspend fun loadDownloads(): List<DownloadEntry> = withContext(Dispatchers.IO) {
        // With downloads disabled, neither local storage nor the cloud list is read.
        if (!ChannelConfig.enableDownload) return@withContext emptyList()
        val local = loadLocalDownloads()
        // A hash set of local ids gives constant-time membership checks in the cloud filter below.
        val localIds = local.mapTo(HashSet()) { it.id }
        // Exceptions from the cloud fetch are not caught here, so they reach the caller;
        // loadMyPageData handles them in its failure branch.
        val page = downloadListRepository.fetchCloudList()
        // A local copy wins over the cloud record for the same video, and cloud items without a
        // video are dropped: cloud [a, b, c with no video] and local [b] give [a as ABSENT, local
        // b].
        val cloudEntries = page.items.filter { it.videoId !in localIds }.mapNotNull { item ->
            item.video?.let { video ->
                DownloadEntry(video, LocalDownloadState.ABSENT)
            }
        }
        // Cloud-only rows come first and local downloads last; refreshDownloadProgress keeps the
        // same order.
        cloudEntries + local
    }

    private suspend fun loadLocalDownloads(): List<DownloadEntry> = withContext(Dispatchers.IO) {
        LocalDownloadsLoader().load()
    }

    /** 进行中条目进度轮询用：先把已完成任务对齐到云端，再重读本地下载并保留仅云端的条目。 */
    private suspend fun refreshDownloadProgress() {
        // Runs before the local re-read, and its exceptions are not caught inside this method.
        downloadListRepository.reconcileCompletedToCloud()
        val local = loadLocalDownloads()
        val localIds = local.mapTo(HashSet()) { it.id }
        // Keeps the cloud-only rows already shown, minus any that now exist locally. If cloud-only
        // x has just started downloading, its ABSENT row is dropped and the local row for x takes
        // its place.
        val retainedCloud = _uiState.value.downloads.filter {
            it.localState == LocalDownloadState.ABSENT && it.id !in localIds
        }
        _uiState.update { it.copy(downloads = retainedCloud + local) }
    }

    /** 与 runCatching 相同，但不吞掉协程取消。 */
    private inline fun <T> runCatchingCache(block: () -> T): Result<T> = try {
        // Being inline, the block may call suspend functions when the caller is itself suspending.
        // The separate CancellationException branch lets a cancelled viewModelScope stop the work
        // instead of turning cancellation into a Result.failure.
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }

    /**
     * Optimistic delete: the announcement leaves the list at once, total and unread count drop by
     * one (unread only if the item was unread), and the server call follows. coerceAtLeast keeps
     * both counts from going below zero.
     */
    fun deleteAnnouncement(announcement: DeviceAnnouncement) {
        // Snapshots are taken before the optimistic update; a failed delete writes them back
        // whole, replacing any list changes made meanwhile.
        val previousAnnouncements = _uiState.value.announcements
        val previousUnreadCount = _uiState.value.announcementUnreadCount
        val previousTotal = _uiState.value.announcementTotal
        _uiState.update { state ->
            val nextAnnouncements = state.announcements.filterNot { it.id == announcement.id }
            state.copy(
                announcements = nextAnnouncements,
                announcementTotal = (state.announcementTotal - 1).coerceAtLeast(0),
                announcementUnreadCount = if (announcement.isRead) {
                    state.announcementUnreadCount
                } else {
                    (state.announcementUnreadCount - 1).coerceAtLeast(0)
                },
            )
        }
        viewModelScope.launch {
            runCatching {
                announcementRepo.delete(announcement.id)
            }.onFailure { error ->
                Log.w(TAG, "delete announcement failed: ${announcement.id}", error)
                // The error text stays in state until the UI calls consumeMessageOperationError.
                _uiState.update {
                    it.copy(
                        announcements = previousAnnouncements,
                        announcementUnreadCount = previousUnreadCount,
                        announcementTotal = previousTotal,
                        messageOperationError = "删除公告失败，请稍后重试",
                    )
                }
            }
        }
    }

    /**
     * Works like deleteAnnouncement, but it also closes the detail view when the message being
     * deleted is the one currently open.
     */
    fun deletePersonalMessage(message: PersonalMessage) {
        val previousMessages = _uiState.value.personalMessages
        val previousTotal = _uiState.value.personalMessageTotal
        val previousUnreadCount = _uiState.value.personalUnreadCount
        val previousOpenedMessage = _uiState.value.openedPersonalMessage
        // Decided from the snapshot, so the rollback knows whether this delete was what closed the
        // detail.
        val closesOpenedMessage = previousOpenedMessage?.id == message.id
        _uiState.update { state ->
            state.copy(
                personalMessages = state.personalMessages.filterNot { it.id == message.id },
                personalMessageTotal = (state.personalMessageTotal - 1).coerceAtLeast(0),
                personalUnreadCount = if (message.isRead) {
                    state.personalUnreadCount
                } else {
                    (state.personalUnreadCount - 1).coerceAtLeast(0)
                },
                openedPersonalMessage = if (closesOpenedMessage) null else state.openedPersonalMessage,
            )
        }
        viewModelScope.launch {
            runCatching {
                personalMessageRepo.delete(message.id)
            }.onFailure { error ->
                Log.w(TAG, "delete personal message failed: ${message.id}", error)
                _uiState.update {
                    it.copy(
                        personalMessages = previousMessages,
                        personalUnreadCount = previousUnreadCount,
                        personalMessageTotal = previousTotal,
                        openedPersonalMessage = if (closesOpenedMessage) previousOpenedMessage else it.openedPersonalMessage,
                        messageOperationError = "删除消息失败，请稍后重试",
                    )
                }
            }
        }
    }

    /**
     * Receipts have no read state, so only the list and its total are updated optimistically and
     * restored on failure.
     */
    fun deleteReportReceipt(receipt: DeviceReportReceipt) {
        val previousReceipts = _uiState.value.reportReceipts
        val previousTotal = _uiState.value.reportReceiptTotal
        _uiState.update { state ->
            state.copy(
                reportReceipts = state.reportReceipts.filterNot { it.id == receipt.id },
                reportReceiptTotal = (state.reportReceiptTotal - 1).coerceAtLeast(0),
            )
        }
        viewModelScope.launch {
            runCatching {
                reportReceiptRepo.delete(receipt.id)
            }.onFailure { error ->
                Log.w(TAG, "delete report receipt failed: ${receipt.id}", error)
                _uiState.update {
                    it.copy(
                        reportReceipts = previousReceipts,
                        reportReceiptTotal = previousTotal,
                        messageOperationError = "删除处理结果失败，请稍后重试",
                    )
                }
            }
        }
    }

    /** 云盘同步代数每次变化（跳过当前值）时重载身份相关的本地内容。 */
    private fun observeCloudSync() {
        viewModelScope.launch {
            // syncGeneration is read through .value elsewhere, so it holds a current value, and a
            // new collector gets that value first. drop(1) skips it, because the initial
            // loadMyPageData already loads the same content.
            CloudSyncNotifier.syncGeneration.drop(1).collect {
                reloadIdentityBoundContent()
            }
        }
    }

    /** 观察登录用户变化：仅在用户 ID 实际切换时重新加载本页数据。 */
    private fun observeUserSession() {
        viewModelScope.launch {
            UserSession.user.collect { user ->
                val newId = user?.id
                // Repeated emissions of the same id, including null after null, cause no reload.
                if (newId == lastObservedUserId) return@collect

                // 登出由 confirmLogout 自行重载，这里不重复加载。
                val leavingAfterLogout = lastObservedUserId != null && newId == null
                // Updated before the reload is decided, so the next emission compares against the
                // newest id.
                lastObservedUserId = newId

                if (!leavingAfterLogout) {
                    loadMyPageData()
                }
            }
        }
    }

    /**
     * 正在下载中的条目进度轮询：每 [DOWNLOAD_POLL_INTERVAL_MS] 检查一次，
     * 仅当前分区为下载分区且有进行中条目时刷新进度。
     */
    private fun pollDownloadProgressWhileInFlight() {
        viewModelScope.launch {
            // Runs for as long as the ViewModel lives, stopping when viewModelScope is cancelled.
            while (isActive) {
                delay(DOWNLOAD_POLL_INTERVAL_MS)
                val state = _uiState.value
                // Both conditions must hold; on any other section, or with nothing in flight, the
                // tick does no I/O.
                if (state.selectedSection == MySection.DOWNLOADS &&
                    state.downloads.any { it.localState.isInFlight() }
                ) {
                    refreshDownloadProgress()
                }
            }
        }
    }

    /** 身份内容重载：依次读取历史 / 收藏 / 播放清单三份本地数据后一次性写入 UI。 */
    internal fun reloadIdentityBoundContent() {
        // The three reads run one after another in a single coroutine, and one update writes them
        // together, so the UI never mixes old favorites with new history.
        viewModelScope.launch {
            // The full list is read even though only the preview is kept, because historyTotal
            // needs its size; historyAll is not refreshed here.
            val allHistory = historyRepo.getAll()
            val previewHistory = allHistory.take(HISTORY_PREVIEW_LIMIT)
            val favorites = favoriteRepo.getAll()
            val playlists = playlistRepo.getAll()
            val previewVideos = previewHistory.map { it.videoItem }

            _uiState.update {
                it.copy(
                    historyTotal = allHistory.size,
                    playlists = playlists,
                    history = previewVideos,
                    historyRecords = previewHistory,
                    favorites = favorites,
                )
            }
        }
    }

    /**
     * After logout this is the only reload, since observeUserSession skips the logged-in to null
     * change. The reload takes the logged-out branch and clears the personal messages.
     */
    fun confirmLogout() {
        userManager.logout()
        _uiState.update { it.copy(showLogoutDialog = false) }
        loadMyPageData()
    }

    fun closePersonalMessage() {
        _uiState.update { it.copy(openedPersonalMessage = null) }
    }

    /**
     * This and the other consume functions clear one-shot fields after the UI has shown them, so
     * the same error or navigation is not handled twice.
     */
    fun consumeMessageOperationError() {
        _uiState.update { it.copy(messageOperationError = null) }
    }

    fun consumeReceiptNavigation() {
        _uiState.update { it.copy(receiptNavigationTarget = null) }
    }

    fun consumeReceiptNavigationError() {
        _uiState.update { it.copy(receiptNavigationError = null) }
    }

    fun dismissLogoutDialog() {
        _uiState.update { it.copy(showLogoutDialog = false) }
    }

    fun onLogoutClick() {
        _uiState.update { it.copy(showLogoutDialog = true) }
    }

    /**
     * Opening marks the message read locally and lowers the unread count only if it was unread. If
     * the server mark-read fails, it is only logged, and the local read state is not rolled back.
     */
    fun openPersonalMessage(message: PersonalMessage) {
        _uiState.update { state ->
            val wasRead = message.isRead
            state.copy(
                openedPersonalMessage = message,
                personalMessages = state.personalMessages.map {
                    if (it.id == message.id) it.copy(isRead = true) else it
                },
                personalUnreadCount = if (wasRead) {
                    state.personalUnreadCount
                } else {
                    (state.personalUnreadCount - 1).coerceAtLeast(0)
                },
            )
        }
        // Uses the read flag of the message as passed in, so a message already read sends no
        // request.
        if (message.isRead) return
        viewModelScope.launch {
            runCatching {
                personalMessageRepo.markRead(message.id)
            }.onFailure { error ->
                Log.w(TAG, "mark personal message read failed: ${message.id}", error)
            }
        }
    }

    /**
     * Both callbacks only write state. Success clears any earlier navigation error, so a stale
     * error is not shown next to the new target.
     */
    fun openReportReceipt(receipt: DeviceReportReceipt) {
        receiptOpener.open(
            receipt,
            { video ->
                _uiState.update {
                    it.copy(
                        receiptNavigationTarget = video,
                        receiptNavigationError = null,
                    )
                }
            },
            { message ->
                Log.w(TAG, "open report receipt failed: ${receipt.id}")
                _uiState.update {
                    it.copy(receiptNavigationError = message)
                }
            },
        )
    }

    fun markAnnouncementRead(id: String) {
        // An id missing from the loaded list, or an announcement already read, returns before any
        // state change or request.
        val target = _uiState.value.announcements.firstOrNull { it.id == id } ?: return
        if (target.isRead) return
        _uiState.update { state ->
            state.copy(
                announcements = state.announcements.map {
                    if (it.id == id) it.copy(isRead = true) else it
                },
                announcementUnreadCount = (state.announcementUnreadCount - 1).coerceAtLeast(0),
            )
        }
        viewModelScope.launch {
            runCatching {
                announcementRepo.markRead(id)
            }.onFailure { error ->
                Log.w(TAG, "mark announcement read failed: $id", error)
            }
        }
    }

    /** 手动刷新：展示刷新反馈，并重载本页数据。 */
    fun refresh(onFinished: (() -> Unit)? = null) {
        // isLoading is left unchanged, and the refreshing flag is cleared after a fixed 500 ms
        // regardless of when the launched loads finish.
        _uiState.update { it.copy(isRefreshing = true) }
        loadMyPageData(setLoadingFalse = false)
        viewModelScope.launch {
            delay(500)
            _uiState.update { it.copy(isRefreshing = false) }
            onFinished?.invoke()
        }
    }

    /**
     * 下拉刷新：立即呈现刷新反馈并重载本页数据；随后最多等 [FORCE_REFRESH_TIMEOUT_MS]
     * 让云盘同步代数前进，刷新反馈至少展示 500ms，再完整重载一次并等其核心任务结束后回调 [onFinished]。
     */
    fun forceRefresh(onFinished: (() -> Unit)? = null) {
        _uiState.update { it.copy(isRefreshing = true) }
        // The first reload skips the remote profile refresh, and the second reload below does the
        // same.
        loadMyPageData(setLoadingFalse = false, refreshProfile = false)
        viewModelScope.launch {
            val start = System.currentTimeMillis()
            // The generation is captured before waiting, so first returns only when a newer sync
            // has been published after the refresh began.
            val syncGenAtStart = CloudSyncNotifier.syncGeneration.value

            // 等待失败或超时都不影响后续刷新。
            runCatching {
                // On timeout, withTimeout throws TimeoutCancellationException, which runCatching
                // catches. A sync arriving at 800 ms resumes the coroutine then; with no sync it
                // resumes at 2500 ms.
                withTimeout(FORCE_REFRESH_TIMEOUT_MS) {
                    CloudSyncNotifier.syncGeneration.first { it != syncGenAtStart }
                }
            }

            // Keeps the feedback visible for at least 500 ms: 120 ms elapsed adds a 380 ms delay,
            // and 2500 ms elapsed adds none.
            val elapsed = System.currentTimeMillis() - start
            (500L - elapsed).takeIf { it > 0 }?.let { delay(it) }

            // join waits only for the returned downloads job; the announcement, message and
            // history coroutines may still be running when onFinished runs.
            loadMyPageData(setLoadingFalse = true, refreshProfile = false).join()
            onFinished?.invoke()
        }
    }

    /**
     * 重载本页全部内容：同步写入账号信息，各异步结果分别写入 [MyUiState] 的对应字段。
     *
     * @param setLoadingFalse 下载列表加载完成后是否把 [MyUiState.isLoading] 置 false。
     * @param refreshProfile 登录态下是否额外触发一次远端个人信息刷新。
     * @return 加载下载列表的核心任务。
     */
    fun loadMyPageData(setLoadingFalse: Boolean = true, refreshProfile: Boolean = true): Job {
        // 匿名展示 id：「D-」加匿名用户 id 的后 6 位。
        val anonSuffix = identityRepo.anonymousUserId()
        // An empty anonymous id gives an empty label rather than a bare "D-", and an id shorter
        // than 6 characters is used whole.
        val guestLabel = if (anonSuffix.isNotEmpty()) "D-" + anonSuffix.takeLast(6) else ""
        // Read once per call and used for both guestLocked and the choice of clearing or reloading
        // the identity-bound lists.
        val hidesIdentityBoundContent = GuestWriteGate.hidesIdentityBoundContent()
        // When logged in, guestId is blank but deviceId still carries the guest label.
        if (userManager.isLoggedIn()) {
            val user = userManager.getCurrentUser()
            _uiState.update {
                it.copy(
                    isLoggedIn = true,
                    nickname = user?.nickname.orEmpty(),
                    avatarUrl = user?.avatarUrl,
                    isVip = user?.isVip() ?: false,
                    vipExpireAt = user?.vipExpireAt,
                    vipExpiringSoon = user?.isVipExpiringSoon() ?: false,
                    guestId = "",
                    deviceId = guestLabel,
                    guestLocked = hidesIdentityBoundContent,
                )
            }
            // Skipped by forceRefresh, which passes false both times it loads.
            if (refreshProfile) {
                UserSessionRefresher.refreshNow(profileRefresher)
            }
        } else {
            _uiState.update {
                it.copy(
                    isLoggedIn = false,
                    nickname = "",
                    avatarUrl = null,
                    isVip = false,
                    vipExpireAt = null,
                    vipExpiringSoon = false,
                    guestId = guestLabel,
                    deviceId = guestLabel,
                    guestLocked = hidesIdentityBoundContent,
                )
            }
        }
        viewModelScope.launch {
            // When hidden, history, favorites and playlists are emptied instead of read, so
            // another identity's local data is not shown.
            if (hidesIdentityBoundContent) {
                _uiState.update {
                    it.copy(
                        historyTotal = 0,
                        playlists = emptyList(),
                        history = emptyList(),
                        historyRecords = emptyList(),
                        favorites = emptyList(),
                    )
                }
            } else {
                reloadIdentityBoundContent()
            }
        }
        // 设备公告：未读数与明细分两条独立请求，互不阻塞。
        viewModelScope.launch {
            // Unread count and list are separate requests, so each can fail without affecting the
            // other's fields.
            runCatching { announcementRepo.unreadCount() }
                .onSuccess { count -> _uiState.update { it.copy(announcementUnreadCount = count) } }
                .onFailure { error -> Log.w(TAG, "load device announcement unread count failed", error) }
        }
        viewModelScope.launch {
            runCatching { announcementRepo.list(page = 1, pageSize = ANNOUNCEMENT_PAGE_SIZE) }
                .onSuccess { result ->
                    _uiState.update {
                        it.copy(
                            announcements = result.items,
                            announcementsError = null,
                            announcementTotal = result.total,
                        )
                    }
                }
                .onFailure { error ->
                    Log.w(TAG, "load device announcements failed", error)
                    // On failure only the error text is set, and the announcements already in
                    // state stay visible.
                    _uiState.update {
                        it.copy(announcementsError = "没连上网络，暂时看不到消息")
                    }
                }
        }
        viewModelScope.launch {
            runCatching { reportReceiptRepo.list(page = 1, pageSize = REPORT_RECEIPT_PAGE_SIZE) }
                .onSuccess { result ->
                    _uiState.update {
                        it.copy(
                            reportReceipts = result.items,
                            reportReceiptsError = null,
                            reportReceiptTotal = result.total,
                        )
                    }
                }
                .onFailure { error ->
                    Log.w(TAG, "load device report receipts failed", error)
                    _uiState.update {
                        it.copy(reportReceiptsError = "没连上网络，暂时看不到消息")
                    }
                }
        }
        // Login is checked again here, apart from the earlier account branch.
        if (userManager.isLoggedIn()) {
            // 个人消息只对登录用户拉取，与公告一样不阻塞其他请求。
            viewModelScope.launch {
                runCatching { personalMessageRepo.list() }
                    .onSuccess { result ->
                        _uiState.update {
                            it.copy(
                                personalMessages = result.items,
                                personalMessagesError = null,
                                personalMessageTotal = result.total,
                            )
                        }
                    }
                    .onFailure { error ->
                        Log.w(TAG, "load personal messages failed", error)
                        _uiState.update {
                            it.copy(personalMessagesError = "没连上网络，暂时看不到消息")
                        }
                    }
            }
            viewModelScope.launch {
                runCatching { personalMessageRepo.unreadCount() }
                    .onSuccess { count -> _uiState.update { it.copy(personalUnreadCount = count) } }
                    .onFailure { error -> Log.w(TAG, "load personal unread count failed", error) }
            }
        } else {
            // Logged-out state clears messages, error and counts right away, without a request.
            _uiState.update {
                it.copy(
                    personalMessages = emptyList(),
                    personalMessagesError = null,
                    personalUnreadCount = 0,
                    personalMessageTotal = 0,
                )
            }
        }
        // Only this job is returned to callers. On failure the local downloads are shown alongside
        // the cloud-only entries already in the state.
        return viewModelScope.launch {
            // Loads are guarded by runCatchingCache, so cancelling the scope cancels the load
            // instead of falling into the failure branch.
            runCatchingCache {
                if (ChannelConfig.enableDownload) loadDownloads() else emptyList()
            }.onSuccess { downloads ->
                _uiState.update {
                    it.copy(
                        downloads = downloads,
                        isLoading = if (setLoadingFalse) false else it.isLoading,
                    )
                }
            }.onFailure { error ->
                Log.w(TAG, "load downloads failed", error)
                // If the local read also fails, the result is null and the downloads already in
                // state are kept unchanged.
                val local = runCatchingCache { loadLocalDownloads() }.getOrNull()
                _uiState.update { state ->
                    state.copy(
                        downloads = local?.let { l ->
                            state.downloads.filter { d ->
                                d.localState == LocalDownloadState.ABSENT && l.none { it.id == d.id }
                            } + l
                        } ?: state.downloads,
                        isLoading = if (setLoadingFalse) false else state.isLoading,
                    )
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // 「我的」侧栏 → 某分区全部列表 + 搜索。
    // ------------------------------------------------------------------

    /** 选中一个侧栏分区。切换时关闭搜索并清空关键词。 */
    fun selectSection(section: MySection) {
        // Switching sections also closes search and empties the query, so a query typed in one
        // section never filters another.
        _uiState.update { it.copy(selectedSection = section, sectionQuery = "", searchActive = false) }
    }

    /**
     * 打开分区搜索。历史全量懒加载：仅在尚未加载时从本地读取一次；读取失败时置为空列表。
     */
    fun openSectionSearch() {
        _uiState.update { it.copy(searchActive = true) }
        // An empty historyAll counts as not loaded, so a user with truly empty history triggers a
        // read on each open.
        if (_uiState.value.historyAll.isEmpty()) {
            viewModelScope.launch {
                // A failed read stores an empty list, so the next search open tries again.
                val all = runCatching { historyRepo.getAll() }.getOrDefault(emptyList())
                _uiState.update { it.copy(historyAll = all) }
            }
        }
    }

    fun closeSectionSearch() = _uiState.update { it.copy(searchActive = false, sectionQuery = "") }

    fun updateSectionQuery(query: String) = _uiState.update { it.copy(sectionQuery = query) }

    /** 重新计算缓存占用字节数；计算或清理进行中时跳过。 */
    fun refreshCacheSize() {
        // Skipped while a calculation or a clear is running; a failed calculation stores null in
        // cacheBytes.
        val s = _uiState.value
        if (s.isCacheCalculating || s.isCacheClearing) return
        _uiState.update { it.copy(isCacheCalculating = true) }
        viewModelScope.launch {
            val bytes = runCatchingCache { AppCacheManager.calculateBytes(getApplication()) }
                .getOrNull()
            _uiState.update { it.copy(cacheBytes = bytes, isCacheCalculating = false) }
        }
    }

    /** 清除本地缓存，完成后回写剩余字节数；清除失败只记日志。 */
    fun clearCache() {
        // Only a running clear blocks this. The size is recalculated even when clearing fails, so
        // cacheBytes shows what is actually left.
        if (_uiState.value.isCacheClearing) return
        _uiState.update { it.copy(isCacheClearing = true) }
        viewModelScope.launch {
            runCatchingCache {
                AppCacheManager.clear(getApplication())
            }.onFailure { error ->
                Log.w(TAG, "清除缓存失败", error)
            }
            val bytes = runCatchingCache { AppCacheManager.calculateBytes(getApplication()) }
                .getOrNull()
            _uiState.update { it.copy(cacheBytes = bytes, isCacheClearing = false) }
        }
    }

    // ------------------------------------------------------------------
    // 下载清单 → 重新下载
    // ------------------------------------------------------------------

    suspend fun startRedownload(video: VideoItem, tier: String): String? = withContext(Dispatchers.IO) {
        // Runs the redownload on the IO dispatcher and returns the nullable String that
        // RedownloadStarter.start gives back.
        RedownloadStarter(video, tier).start()
    }
}
