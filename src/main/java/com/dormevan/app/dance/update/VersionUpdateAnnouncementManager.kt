/*
 * Keeps per-version update notes inside the app and one acknowledged versionCode in
 * SharedPreferences. getAnnouncement turns a version's notes into a VersionAnnouncement for the
 * dialog. shouldShowOnLaunch needs notes for the running code and a stored code below it.
 * markAcknowledged only ever raises the stored code.
 */
package com.dormevan.app.dance.update

import android.content.Context

/**
 * 版本「更新公告」：随安装包附带的每版说明，以及用户已确认到哪个版本（SharedPreferences）。
 * 某版本启动时只弹一次：确认（[markAcknowledged]）后 [shouldShowOnLaunch] 对该版本及更早版本返回 false。
 */
object VersionUpdateAnnouncementManager {
    private const val PREFS_NAME = "version_update_announcement"
    private const val KEY_ACKNOWLEDGED_VERSION = "acknowledged_version_code"

    /** versionCode → 该版本的更新说明，每行一条，以 "- " 开头。 */
    private val BUNDLED_NOTES: Map<Int, String> = mapOf(
        13 to """
            - 新增「想看这样的舞」：找不到想跳的舞，可以告诉我们
            - 新增问题反馈，遇到用不明白、打不开的情况可以直接提交
            - 视频可以举报，帮我们一起把好内容留下来
        """.trimIndent(),
    )

    /** 返回 [versionCode] 的更新公告；该版本没有附带说明时返回 null。 */
    fun getAnnouncement(context: Context, versionCode: Int, versionName: String): VersionAnnouncement? {
        val notes = BUNDLED_NOTES[versionCode] ?: return null
        // Each line is trimmed, one leading dash is removed, it is trimmed again, and blank lines
        // are dropped. For example, "  - 新增问题反馈…" becomes "新增问题反馈…".
        val items = notes.lines()
            .map { it.trim().removePrefix("-").trim() }
            .filter { it.isNotEmpty() }
        return VersionAnnouncement(
            versionCode = versionCode,
            versionName = versionName,
            title = "$versionName 版更新内容",
            items = items,
            rawNotes = notes,
        )
    }

    /** 记下用户已看过 [versionCode] 的公告；只升不降。 */
    fun markAcknowledged(context: Context, versionCode: Int) {
        val prefs = prefs(context)
        // With nothing saved the stored value reads as 0, so the first positive code is always
        // written. An equal or lower code leaves a later acknowledgement in place.
        if (prefs.getInt(KEY_ACKNOWLEDGED_VERSION, 0) >= versionCode) return
        prefs.edit().putInt(KEY_ACKNOWLEDGED_VERSION, versionCode).apply()
    }

    /** [versionCode] 有附带说明且尚未确认时，启动后应弹出公告。 */
    fun shouldShowOnLaunch(context: Context, versionCode: Int): Boolean =
        BUNDLED_NOTES.containsKey(versionCode) &&
            prefs(context).getInt(KEY_ACKNOWLEDGED_VERSION, 0) < versionCode

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
