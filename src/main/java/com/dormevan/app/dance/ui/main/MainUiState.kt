package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.update.VersionAnnouncement

/**
 * A stale underlay may remain set after the overlay stops being a sheet. Read it through
 * sheetUnderlay, which then yields None.
 */
data class MainUiState(
    val tabs: List<MainTab> = DEFAULT_TABS,
    val selectedTab: Int = DEFAULT_SELECTED_TAB,

    /** 当前一级 tab。 */
    val primaryTab: PrimaryTab = PrimaryTab.HOME,
    val memberEntryToken: Long = 0L,

    val overlay: MainOverlay = MainOverlay.None,

    /** sheet 下方保留的上一页；仅在 [overlay] 为 sheet 时生效（见 [sheetUnderlay]）。 */
    val underlay: MainOverlay = MainOverlay.None,
    val isTagsRefreshing: Boolean = false,
    val isTagsError: Boolean = false,
    val tagsErrorMessage: String? = null,

    /** 反馈页 overlay 的动态字段。 */
    val feedbackEntry: FeedbackEntry = FeedbackEntry(),

    /** 分类列表，默认为空。 */
    val categories: List<MainTab> = emptyList(),

    /** 分类 overlay 的动态字段。 */
    val categoryEntry: CategoryEntry? = null,

    /** 精选歌单 overlay 的动态字段。 */
    val publicPlaylistEntry: PublicPlaylistEntry? = null,

    /** 歌单详情 overlay 的动态字段。 */
    val playlistDetailId: String? = null,

    /** 搜索 overlay 的预输关键词。 */
    val searchEntryKeyword: String = "",
    val profileSheetVisible: Boolean = false,
    val versionAnnouncementVisible: Boolean = false,
    val versionAnnouncement: VersionAnnouncement? = null,
) {
    /** overlay 为 sheet 时返回 [underlay]，否则为 None。 */
    val sheetUnderlay: MainOverlay
        get() = if (overlay.isSheet) underlay else MainOverlay.None

    companion object {
        /**
         * DEFAULT_TABS must stay declared above DEFAULT_SELECTED_TAB, because companion
         * initializers run in order and the index lookup reads this list. Here HOME is first, so
         * the selected default is 0.
         */
        val DEFAULT_TABS: List<MainTab> = listOf(
            MainTab("", "精选", TabKind.HOME),
            MainTab("", "老师", TabKind.CREATOR),
            MainTab("", "星河舞曲", TabKind.MUSIC),
            MainTab("", "更多分类", TabKind.CATEGORIES),
        )

        /** 默认选中首页 tab；找不到时退回第 0 个。 */
        val DEFAULT_SELECTED_TAB: Int =
            DEFAULT_TABS.indexOfFirst { it.kind == TabKind.HOME }.let { if (it >= 0) it else 0 }
    }
}
