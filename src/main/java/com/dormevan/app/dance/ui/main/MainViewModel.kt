/*
 * Holds the main screen's state in one StateFlow and changes it only through the public methods
 * below, each doing an atomic copy-update of the current snapshot. Construction swaps in any
 * injected tag provider, starts a tag load and may show the version announcement. Tag results
 * arrive via callback and are merged into the fixed default tabs by applyTags. Overlay methods
 * replace the overlay field, except feedback, which remembers the layer beneath it so closeOverlay
 * can return there. The boolean queries at the end read the same snapshot synchronously.
 */
package com.dormevan.app.dance.ui.main

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.dormevan.app.dance.BuildConfig
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.feedback.FeedbackMode
import com.dormevan.app.dance.model.TagItem
import com.dormevan.app.dance.network.RemoteDataSource
import com.dormevan.app.dance.ui.compose.component.VideoActionsState
import com.dormevan.app.dance.update.VersionUpdateAnnouncementManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 主界面 [ViewModel]：持有 [MainUiState] 并提供切换标签页、打开/关闭覆盖层等导航操作的
 * 唯一入口——所有状态变更收敛为 `_uiState.update { it.copy(...) }`，View 层只通过回调触发。
 *
 * 启动时 [init] 同时做两件事：用 [tagsProvider]（缺省走 [RemoteDataSource]，详见 [defaultFetch]）
 * 拉取动态分类标签（[reloadDynamicTags]），以及通过 [VersionUpdateAnnouncementManager] 判断是否
 * 弹出版本公告。视频长按操作面板由 [videoActions] 管理，其作用域为本 ViewModel 的生命周期，
 * 详见 [VideoActionsState]。
 */
class MainViewModel @JvmOverloads constructor(
    application: Application,
    initialTagsProvider: ((Int, RemoteDataSource.DataCallback<List<TagItem>>) -> Unit)? = null
) : AndroidViewModel(application) {

    /**
     * Every write goes through update, so a tag callback and a UI action that interleave each
     * apply their copy to the latest state instead of overwriting each other with a stale
     * snapshot.
     */
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    /** 分类标签数据源注入点，缺省 [defaultFetch]，测试或自定义数据源时可替换。 */
    var tagsProvider: (Int, RemoteDataSource.DataCallback<List<TagItem>>) -> Unit =
        ::defaultFetch

    /**
     * 初始化：加载动态分类标签并检查是否弹出版本公告。
     *
     * @param application Application 实例，供底层加载与公告判定使用
     * @param initialTagsProvider 可选的初始标签数据源注入，缺省则使用 [defaultFetch]
     */
    init {
        // Property initializers and init blocks run in declaration order, so videoActions is still
        // unassigned at this point; the calls below must not touch it. The injected provider is
        // set before reloadDynamicTags so that the very first load already uses it.
        if (initialTagsProvider != null) {
            tagsProvider = initialTagsProvider
        }
        reloadDynamicTags()
        checkVersionAnnouncement()
    }

    /** 视频长按操作面板的状态容器，作用域为本 ViewModel。 */
    val videoActions: VideoActionsState = VideoActionsState()

    /**
     * 切换到指定标签下标；越界下标或已选中时直接忽略。
     *
     * @param index 目标标签在当前 [MainUiState.tabs] 中的下标
     */
    fun selectTab(index: Int) {
        val tabs = _uiState.value.tabs
        // Rejects indices outside the current tabs list, e.g. index 5 when there are 5 tabs, so
        // selectedTab always points at an existing tab after this call.
        if (index < 0 || index >= tabs.size) return
        if (index == _uiState.value.selectedTab) {
            return
        }
        _uiState.update { it.copy(selectedTab = index) }
    }

    /**
     * 切换到指定底部主 Tab；不可达或已选中时直接忽略。切到会员 Tab 时递增 [MainUiState.memberEntryToken]。
     */
    fun selectPrimaryTab(tab: PrimaryTab) {
        // The MEMBER tab is checked against ChannelConfig.enableVip; a tab that is not reachable
        // is logged and ignored rather than selected.
        if (!isPrimaryTabReachable(tab, ChannelConfig.enableVip)) {
            Log.w(TAG, "selectPrimaryTab($tab) 被调用但该项当前不可达（渠道门控或已下架），no-op")
            return
        }
        if (tab == _uiState.value.primaryTab) {
            return
        }
        _uiState.update {
            it.copy(
                primaryTab = tab,
                memberEntryToken = if (tab == PrimaryTab.MEMBER) {
                    it.memberEntryToken + 1L
                } else {
                    it.memberEntryToken
                }
            )
        }
    }

    /**
     * 按相对偏移量切换首页标签：仅在首页主 Tab 下生效，越界时忽略。
     *
     * @param offset 相对当前标签的偏移量（负数向左、正数向右）
     */
    fun switchTab(offset: Int) {
        // Works only on the HOME primary tab and never wraps: with selectedTab 0 and offset -1 the
        // target is -1, so nothing changes.
        if (_uiState.value.primaryTab != PrimaryTab.HOME) return
        val tabs = _uiState.value.tabs
        val target = _uiState.value.selectedTab + offset
        if (target >= 0 && target < tabs.size) {
            _uiState.update { it.copy(selectedTab = target) }
        }
    }

    /** 若当前不在首页主 Tab，则切回首页并返回 true；否则返回 false。 */
    fun backToPrimaryHome(): Boolean {
        // Returning false tells the caller this method did nothing, so it can handle the back
        // action some other way.
        if (_uiState.value.primaryTab == PrimaryTab.HOME) return false
        _uiState.update { it.copy(primaryTab = PrimaryTab.HOME) }
        return true
    }

    /**
     * 打开全局搜索覆盖层（空关键词）。
     */
    fun openSearch() {
        openSearch("")
    }

    /**
     * 打开搜索覆盖层并预填关键词。
     *
     * @param keyword 预填的搜索关键词（会 trim）
     */
    fun openSearch(keyword: String) {
        // For example, "  jazz " is stored as "jazz". The no-argument overload passes "", which
        // also clears any keyword left from an earlier search. The underlay is not touched here.
        val trimmed = keyword.trim()
        _uiState.update {
            it.copy(
                overlay = MainOverlay.Search,
                searchEntryKeyword = trimmed
            )
        }
    }

    /** 打开指定浮层；已是该浮层时不重复更新。 */
    private fun setOverlay(overlay: MainOverlay) {
        // Skips the update when the overlay is already shown, so re-opening the same page changes
        // nothing.
        if (_uiState.value.overlay == overlay) return
        _uiState.update { it.copy(overlay = overlay) }
    }

    /**
     * 打开播放清单页；[playlistId] 非 null 表示一并预选该清单，传空白串视为无效直接忽略。
     *
     * @param playlistId 要预选的清单 ID；null 表示不预选
     */
    fun openPlaylists(playlistId: String? = null) {
        // null means no preselection and clears any previous playlistDetailId. Only blank non-null
        // ids are rejected.
        if (playlistId != null && playlistId.isBlank()) return
        // A null id is written through as well, so opening with no argument removes a detail id
        // left by an earlier call.
        val focusId = playlistId
        _uiState.update {
            it.copy(
                overlay = MainOverlay.Playlist,
                playlistDetailId = focusId
            )
        }
    }

    /** 打开下载管理页；渠道门控（[ChannelConfig.enableDownload] == false）时直接忽略调用方。 */
    fun openDownloads() {
        // When downloads are disabled for the channel, the overlay stays unchanged and only a
        // warning is logged.
        if (!ChannelConfig.enableDownload) {
            Log.w(TAG, "openDownloads 被调用但 ENABLE_DOWNLOAD=false（示例渠道），no-op")
            return
        }
        setOverlay(MainOverlay.Download)
    }

    /**
     * 打开收藏夹页。
     */
    fun openFavorites() {
        setOverlay(MainOverlay.Favorites)
    }

    /**
     * 打开观看记录页。
     */
    fun openHistory() {
        setOverlay(MainOverlay.Recent)
    }

    /**
     * 打开公告列表页。
     */
    fun openAnnouncements() {
        setOverlay(MainOverlay.Announcements)
    }

    /**
     * 打开公共收藏夹预览页；[playlistId] 为空串直接忽略。
     *
     * @param playlistId 要预览的公共收藏夹 ID
     * @param name 公共收藏夹名
     */
    fun openPublicPlaylist(playlistId: String, name: String) {
        // Only the empty string is rejected here; unlike openPlaylists, a blank id such as " " is
        // accepted.
        if (playlistId.isEmpty()) return
        val playlistName = name
        _uiState.update {
            it.copy(
                overlay = MainOverlay.PublicPlaylist,
                publicPlaylistEntry = PublicPlaylistEntry(playlistId, playlistName)
            )
        }
    }

    /**
     * 切换到指定分类并进入分类覆盖层；[tagId] 为空串直接忽略。同时记录 `category_switch` 埋点。
     *
     * @param tagId 目标分类 ID
     * @param name 目标分类名（埋点用）
     */
    fun openCategory(tagId: String, name: String) {
        if (tagId.isEmpty()) return
        _uiState.update {
            it.copy(
                overlay = MainOverlay.Category,
                categoryEntry = CategoryEntry(tagId, name)
            )
        }
        // The event is tracked only after a non-empty tagId has updated the state, and it records
        // the category name, not its id.
        Analytics.track(
            "category_switch",
            mapOf(
                "to_category" to name
            )
        )
    }

    /**
     * 打开反馈表单；若当前浮层不是 Sheet，则把它记为底层浮层，反馈 Sheet 显示在其上，
     * 关闭时恢复底下的浮层。
     *
     * @param mode 反馈类型（产品反馈 / 客服反馈）
     * @param keyword 预填的关键词
     * @param sourcePage 入口来源页，缺省 "other"
     * @param lastPage 上一页面标识
     */
    fun openFeedback(
        mode: FeedbackMode = FeedbackMode.PRODUCT,
        keyword: String = "",
        sourcePage: String = "other",
        lastPage: String = ""
    ) {
        // If a sheet is already on top, the existing underlay is kept; otherwise the current
        // overlay becomes the underlay. For example, with Search open, the result is overlay
        // Feedback and underlay Search.
        _uiState.update { s ->
            s.copy(
                overlay = MainOverlay.Feedback,
                underlay = if (s.overlay.isSheet) s.underlay else s.overlay,
                feedbackEntry = FeedbackEntry(mode, keyword, sourcePage, lastPage)
            )
        }
    }

    /**
     * 打开个人中心底部 Sheet。
     */
    fun openProfileSheet() {
        _uiState.update { it.copy(profileSheetVisible = true) }
    }

    /**
     * 收起个人中心底部 Sheet。
     */
    fun dismissProfileSheet() {
        _uiState.update { it.copy(profileSheetVisible = false) }
    }

    /**
     * 打开当前版本公告弹窗。
     */
    fun openVersionAnnouncement() {
        // Unlike checkVersionAnnouncement, this shows the announcement without consulting
        // shouldShowOnLaunch. It uses the build's version code, as checkVersionAnnouncement and
        // dismissVersionAnnouncement do.
        val announcement = VersionUpdateAnnouncementManager.getAnnouncement(
            getApplication<Application>(),
            BuildConfig.VERSION_CODE,
            BuildConfig.VERSION_NAME
        )
        // Shows the announcement even if it was already acknowledged; the state is always set
        // visible here.
        _uiState.update {
            it.copy(
                versionAnnouncementVisible = true,
                versionAnnouncement = announcement
            )
        }
    }

    /**
     * 收起版本公告弹窗并标记已确认；当前公告仍保留在状态中。
     */
    fun dismissVersionAnnouncement() {
        // The acknowledged version code must match the value checked in shouldShowOnLaunch, or the
        // announcement will show again on the next launch.
        VersionUpdateAnnouncementManager.markAcknowledged(
            getApplication<Application>(),
            BuildConfig.VERSION_CODE
        )
        // Acknowledgement is stored before hiding, and versionAnnouncement is left as it was, so
        // only the visibility flag changes.
        _uiState.update {
            it.copy(versionAnnouncementVisible = false)
        }
    }

    /**
     * 关闭当前覆盖层并恢复到 Sheet 底下的浮层；仅当恢复到搜索覆盖层时保留预填关键词，否则清空。
     */
    fun closeOverlay() {
        // The overlay becomes the state's sheetUnderlay and the underlay is reset to None. The
        // search keyword survives only when that restored overlay is Search, so another page never
        // keeps a stale keyword.
        _uiState.update { s ->
            s.copy(
                overlay = s.sheetUnderlay,
                underlay = MainOverlay.None,
                searchEntryKeyword =
                    if (s.sheetUnderlay == MainOverlay.Search) s.searchEntryKeyword else ""
            )
        }
    }

    /** 重新加载动态分类标签，加载期间置加载中标记。 */
    fun reloadDynamicTags() {
        // The refreshing flag is set before the provider is called; each callback below clears it
        // again.
        _uiState.update { it.copy(isTagsRefreshing = true) }
        // Int.MAX_VALUE asks for no limit; in defaultFetch the test limit < data.size can never
        // pass with it, so the full list comes back.
        tagsProvider(Int.MAX_VALUE, object : RemoteDataSource.DataCallback<List<TagItem>> {
            override fun onSuccess(data: List<TagItem>?) {
                // Both branches clear the loading and error flags, but only a non-empty list
                // replaces tabs. A null or empty result leaves the existing tabs unchanged.
                if (!data.isNullOrEmpty()) {
                    _uiState.update { it.copy(isTagsRefreshing = false, isTagsError = false, tagsErrorMessage = null) }
                    applyTags(data)
                } else {
                    _uiState.update { it.copy(isTagsRefreshing = false, isTagsError = false, tagsErrorMessage = null) }
                }
                // 空响应：保留 UI 中已有的标签列表，不做任何覆盖
            }

            // A null message falls back to the default text. Tabs and selection stay as they were,
            // so a failed reload never empties the tab bar.
            override fun onError(message: String?) {
                Log.w(TAG, "动态标签加载失败: $message")
                _uiState.update {
                    it.copy(
                        isTagsRefreshing = false,
                        isTagsError = true,
                        tagsErrorMessage = message ?: "标签加载失败"
                    )
                }
                // 失败：不删任何已有的 tab，不覆盖任何东西
            }
        })
    }

    /**
     * 把动态标签列表应用到状态：跳过空 id、按 id 去重；最终 [MainUiState.tabs] =
     * 默认标签（末项除外）+ 这些动态标签 + 默认标签末项。同时尽量保持
     * [MainUiState.selectedTab] 指向原选中项（按旧 [MainUiState.tabs] 定位），找不到时夹回合法范围。
     *
     * @param channels 服务端返回的标签/分类列表
     */
    private fun applyTags(channels: List<TagItem>) {
        // Entries with a null or empty id are dropped, and distinctBy keeps the first of any
        // duplicates: ids [a, "", a, b] give [a, b].
        val categoryTabs = channels
            .filter { !it.id.isNullOrEmpty() }
            .distinctBy { it.id }
            .map { MainTab(it.id, it.name.orEmpty(), TabKind.CATEGORIES) }
        // The same entries are copied with kind TAG for the tab bar, while categories keeps the
        // CATEGORIES copies.
        val tagTabs = categoryTabs.map {
            it.copy(kind = TabKind.TAG)
        }
        _uiState.update { current ->
            val defaultTabs = MainUiState.DEFAULT_TABS
            // Dynamic tabs go before the last default tab: defaults [D1, D2, D3] with tags [a, b]
            // become [D1, D2, a, b, D3].
            val newTabs = defaultTabs.dropLast(1) + tagTabs + defaultTabs.last()
            val selected = current.tabs.getOrNull(current.selectedTab)
            // The previously selected tab is looked up by stableKey, so it stays selected even
            // when its index moves. If it is gone, the old index is clamped: an old index of 6 in
            // a new list of 5 tabs becomes 4.
            val keepIndex = newTabs.indexOfFirst { it.stableKey == selected?.stableKey }
            val newIndex = if (keepIndex >= 0) keepIndex else current.selectedTab.coerceIn(0, newTabs.lastIndex)
            current.copy(
                tabs = newTabs,
                selectedTab = newIndex,
                categories = categoryTabs
            )
        }
    }

    /** 启动时按需弹出版本公告。 */
    fun checkVersionAnnouncement() {
        val context = getApplication<Application>()
        // When shouldShowOnLaunch returns false, the state is left untouched and the announcement
        // is not loaded.
        if (VersionUpdateAnnouncementManager.shouldShowOnLaunch(context, BuildConfig.VERSION_CODE)) {
            val announcement = VersionUpdateAnnouncementManager.getAnnouncement(
                context,
                BuildConfig.VERSION_CODE,
                BuildConfig.VERSION_NAME
            )
            _uiState.update {
                it.copy(
                    versionAnnouncementVisible = true,
                    versionAnnouncement = announcement
                )
            }
        }
    }

    /** 默认的标签数据源：用 [RemoteDataSource] 拉取，[limit] 在有效范围内时截取前若干项。 */
    fun defaultFetch(limit: Int, callback: RemoteDataSource.DataCallback<List<TagItem>>) {
        // A new RemoteDataSource is created for every fetch. A null list is passed on as an empty
        // list, which reloadDynamicTags then treats as "keep the existing tabs".
        RemoteDataSource().getTags(object : RemoteDataSource.DataCallback<List<TagItem>> {
            override fun onSuccess(list: List<TagItem>?) {
                val data: List<TagItem> = list ?: emptyList()
                // A negative limit means no limit. With limit 3 and 10 items the first 3 are
                // returned; with limit 10 and 4 items all 4 are.
                val result = if (limit >= 0 && limit < data.size) data.take(limit) else data
                callback.onSuccess(result)
            }

            override fun onError(message: String?) {
                callback.onError(message)
            }
        })
    }

    /**
     * These queries read the current value synchronously instead of collecting the flow.
     */
    fun hasOverlay(): Boolean = _uiState.value.overlay != MainOverlay.None

    fun hasProfileSheet(): Boolean = _uiState.value.profileSheetVisible

    fun hasVersionAnnouncement(): Boolean = _uiState.value.versionAnnouncementVisible

    fun hasPlaylistOverlay(): Boolean = _uiState.value.overlay == MainOverlay.Playlist

    /**
     * The panel counts as open whenever videoActions has a non-null target.
     */
    fun hasVideoActionSheet(): Boolean = videoActions.target != null

    /** 关闭视频长按操作面板。 */
    fun dismissVideoActionSheet() {
        // Dismissal is delegated to videoActions, whose state is kept outside MainUiState.
        videoActions.dismiss()
    }

    companion object {
        private const val TAG = "MainViewModel"
    }
}
