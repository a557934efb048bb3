package com.dormevan.app.dance.ui.main

/**
 * 主屏浮层状态。
 *
 * - **全屏页**（隐藏主内容）：除 [None] 与 Sheet 外的浮层。
 * - **底部 Sheet**：Feedback —— 见 [isSheet]。
 */
enum class MainOverlay {
    None,
    Search,
    Download,
    /** 最近播放页 */
    Recent,
    Favorites,
    Playlist,
    Announcements,
    /**
     * The only sheet overlay, so it keeps main content visible; any new entry hides it unless
     * added to isSheet.
     */
    Feedback,
    /** 分类二级页 */
    Category,

    /** 公开歌单页 */
    PublicPlaylist,
    ;

    /** 当前是否隐藏主内容（仅全屏页隐藏；[None] 与 Sheet 不隐藏） */
    val hidesMainContent: Boolean get() = this != None && !isSheet

    /** 当前是否为底部 Sheet 浮层 */
    val isSheet: Boolean get() = this == Feedback
}
