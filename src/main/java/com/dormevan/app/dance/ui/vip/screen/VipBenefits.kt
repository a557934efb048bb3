/*
 * Holds the VIP benefit catalogue as fixed data, with an icon kind, title and description per
 * entry. The delivered list has seven entries, each description contrasting what members get with
 * what non-members get, and the upcoming list is empty.
 */
package com.dormevan.app.dance.ui.vip.screen

object VipBenefits {
    /**
     * Each of the seven constants is used by exactly one delivered entry.
     */
    enum class Icon {
        PLAY,
        BADGE,
        UNLIMITED,
        QUALITY,
        SLOW,
        MIRROR,
        DOWNLOAD,
    }

    data class Item(
        val icon: Icon,
        val title: String,
        val description: String,
    )

    val delivered: List<Item> = listOf(
        Item(
            icon = Icon.PLAY,
            title = "会员视频",
            description = "标着会员的视频，会员不限次数看；非会员登录后每天有免费次数。",
        ),
        Item(
            icon = Icon.BADGE,
            title = "尊贵身份",
            description = "会员专享金环头像与尊贵徽章；非会员无专属身份标识。",
        ),
        Item(
            icon = Icon.UNLIMITED,
            title = "舞单不限量",
            description = "会员可以建任意多个舞单；非会员最多 10 个。",
        ),
        Item(
            icon = Icon.QUALITY,
            title = "最高画质",
            description = "会员可以选到这支舞的最高画质；非会员只有标清。",
        ),
        Item(
            icon = Icon.SLOW,
            title = "慢速跟跳",
            description = "会员可自由慢速跟跳或快速播放；非会员只有 1.0 原速。",
        ),
        Item(
            icon = Icon.MIRROR,
            title = "镜面跟跳",
            description = "会员可自由开启镜面翻转跟跳；非会员仅支持正常方向播放。",
        ),
        Item(
            icon = Icon.DOWNLOAD,
            title = "离线下载",
            description = "会员可离线下载舞曲随时练舞；非会员无法下载和播放。",
        ),
    )

    /**
     * Empty, so iterating it yields no items.
     */
    val upcoming: List<Item> = emptyList()
}
