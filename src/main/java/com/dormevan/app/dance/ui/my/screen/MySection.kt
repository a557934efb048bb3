/*
 * Describes each tab of the My page with its title, icon and empty-state text, and decides which
 * tabs appear and in what order. The companion lists the content tabs, filtered by the download
 * switch, followed by the two utility tabs. emptyCopy swaps in sign-in prompts for the four
 * content tabs when a guest is locked out. Otherwise it returns the tab's own default text.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.R

// 我的页分区：标题、图标、空态文案（标题、提示、步骤）与计数单位。
enum class MySection(
    val title: String,
    val iconRes: Int?,
    val emptyTitle: String,
    val emptyHint: String,
    val emptySteps: List<String> = emptyList(),
    val countUnit: String = "支",
) {
    /**
     * Entries pass emptySteps by name, and countUnit keeps its default unit unless overridden, as
     * ANNOUNCEMENT does.
     */
    HISTORY(
        "观看历史", R.drawable.ic_nav_history,
        "还没有看过的舞", "跳过的舞会记在这里，下次接着上回的地方往下跳",
        emptySteps = listOf(
            "回上面的「精选」挑一支舞",
            "点开跟着跳",
            "跳过的就记在这一栏",
        ),
    ),
    FAVORITES(
        "我的收藏", R.drawable.ic_nav_favorite,
        "还没有收藏的舞", "常跳的舞收起来，下次不用再找",
        emptySteps = listOf(
            "看到喜欢的舞，按住那张卡片不放",
            "在跳出来的方框里点「收藏」",
            "它就出现在这一栏了",
        ),
    ),
    PLAYLIST(
        "我的舞单", R.drawable.ic_playlist,
        "还没有排过舞单", "排成一套，跳的时候一支接一支自动播，不用挨个找",
        emptySteps = listOf(
            "点下面的「去排一个舞单」",
            "给这套舞起个名字，比如「早操」",
            "把常跳的舞一支支加进去",
        ),
    ),
    DOWNLOADS(
        "我的下载", R.drawable.ic_download,
        "还没有下载的舞", "下好的舞存在机器里，没有网也能跳",
        emptySteps = listOf(
            "按住想下载的那张卡片不放",
            "在跳出来的方框里点「下载」",
            "下好以后没有网也能跳",
        ),
    ),
    ANNOUNCEMENT(
        "消息中心",
        iconRes = null,
        "还没有消息", "有新消息会出现在这里",
        countUnit = "条",
    ),
    SETTINGS(
        "设置", iconRes = null,
        "设置暂时打不开", "退出这一页再进来试试",
    ),
    ;

    // 是否要登录身份才有数据可填：HISTORY / FAVORITES / PLAYLIST / DOWNLOADS。
    val needsIdentityToFill: Boolean
        get() = this in setOf(HISTORY, FAVORITES, PLAYLIST, DOWNLOADS)

    // 游客态且本分区需要身份时返回登录引导文案；其余情况返回默认空态文案。
    fun emptyCopy(guestLocked: Boolean): EmptyCopy = if (guestLocked && needsIdentityToFill) {
        // This when covers all six entries, so adding a section forces a new branch here.
        when (this) {
            HISTORY -> EmptyCopy(
                "登录后才能看跳过的舞",
                "跳过的舞一直记着，登录就能看见，换台机器也还在。登录在左边那张卡片上",
            )
            FAVORITES -> EmptyCopy(
                "登录后才能收藏",
                "收藏跟着账号走，换台机器也还在。登录在左边那张卡片上",
            )
            PLAYLIST -> EmptyCopy(
                "登录后才能排舞单",
                "排好的舞单跟着账号走，换台机器也还在。登录在左边那张卡片上",
            )
            DOWNLOADS -> EmptyCopy(
                "登录后才能下载",
                "下好的舞存在这台机器里，没有网也能跳。登录在左边那张卡片上",
            )
            // Utility sections never need identity, so this branch only completes the exhaustive
            // when and matches the else result.
            ANNOUNCEMENT, SETTINGS -> EmptyCopy(emptyTitle, emptyHint, emptySteps)
        }
    } else {
        EmptyCopy(emptyTitle, emptyHint, emptySteps)
    }

    data class EmptyCopy(
        val title: String,
        val hint: String,
        val steps: List<String> = emptyList(),
    )

    companion object {
        // 内容分区；未开启下载时不含 DOWNLOADS。
        fun contentSections(enableDownload: Boolean): List<MySection> =
            (listOf(HISTORY, FAVORITES, PLAYLIST, DOWNLOADS)).filter {
                // Example: with enableDownload false the filter keeps HISTORY, FAVORITES and
                // PLAYLIST, and with true it keeps all four.
                it != DOWNLOADS || enableDownload
            }

        fun defaultSection(): MySection = HISTORY

        // ANNOUNCEMENT / SETTINGS 放在内容分区之后。
        fun utilitySections(): List<MySection> =
            listOf(ANNOUNCEMENT, SETTINGS)

        /**
         * The order is fixed, content tabs first and then ANNOUNCEMENT and SETTINGS, which gives
         * five items when downloads are off.
         */
        fun visibleSections(enableDownload: Boolean): List<MySection> =
            contentSections(enableDownload) + utilitySections()
    }
}
