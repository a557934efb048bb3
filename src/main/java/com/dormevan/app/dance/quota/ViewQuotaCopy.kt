/*
 * Maps a loaded quota to one entry-page line, checking unlimited, then guest, then exhausted,
 * before showing the count.
 */
package com.dormevan.app.dance.quota

import com.dormevan.app.dance.model.ViewQuota

/**
 * 接入页「看视频资格线」：未拉取过资格时返回 null，不展示。
 */
fun viewQuotaLine(quota: ViewQuota, loaded: Boolean): String? {
    if (!loaded) return null
    return when {
        // Because unlimited is checked first, an unlimited guest still gets the member line.
        quota.unlimited -> "会员畅看 · 不限次数"
        quota.isGuest -> "登录后每天可免费看 10 支"
        quota.remaining <= 0L -> "今天的免费次数用完了"
        else -> "今天还能免费看 ${quota.remaining} 支"
    }
}

/** 登录后每天可免费看的支数。 */
const val MEMBER_DAILY_HINT = 10
