/*
 * Holds the latest check result until an Activity asks to present it, then routes it to a blocking
 * dialog, a dismissible dialog or a download with no dialog. publish writes lastResult and clears
 * consumed; show reads both, sets consumed and dispatches, so calls must go publish then show.
 * Both dialog confirm paths and the silent path end in startDownload, which hands off to
 * UpdateDownloader.
 */
package com.dormevan.app.dance.update

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import java.util.concurrent.atomic.AtomicReference

/**
 * 升级框展示调度：按策略弹出升级框或静默下载
 * - 强制升级：不可关闭、只能"立即更新"或"退出"
 * - 可选升级：可关闭、"立即更新"或"稍后再说"
 * - 静默：不弹框，直接下载
 *
 * 检测结果先经 [publish] 缓存，再由 [show] 读取缓存并展示。
 */
object UpdateDialogPresenter {
    private const val TAG = "UpdateDialogPresenter"

    /** 缓存最新一次检测结果，供 Activity 层读取后消费。消费标记避免重复弹框。 */
    private val lastResult = AtomicReference<UpdateInfo?>(null)
    /**
     * Set only in show and cleared only in publish.
     */
    @Volatile
    private var consumed = false

    /**
     * 弹出当前缓存的升级信息对应的升级框。
     * 幂等：调一次后 [consumed] 标记，直到下一次 [publish] 前后续调用直接返回。
     */
    @JvmStatic
    fun show(activity: Activity) {
        if (consumed) return
        val info = lastResult.get() ?: return
        // A non-updatable result returns before consumed is set, so it is never marked as
        // consumed.
        if (!info.updatable) return
        consumed = true
        // forceUpdate wins over the strategy string: forceUpdate true with strategy "silent" still
        // shows the force dialog.
        if (info.forceUpdate || info.updateStrategy == "force") {
            showForceDialog(activity, info)
        } else if (info.updateStrategy == "prompt") {
            showPromptDialog(activity, info)
        } else if (info.updateStrategy == "silent") {
            startSilentDownload(activity, info)
        } else {
            // consumed is already true here, so an unknown strategy is not retried until the next
            // publish.
            Log.w(TAG, "unknown strategy: ${info.updateStrategy}")
        }
    }

    /**
     * 缓存检测结果（不即刻弹框）。新结果覆盖旧缓存并重置消费标记。
     *
     * @param info `null` 表示检测失败或无结果，会清除旧缓存避免误弹
     */
    @JvmStatic
    fun publish(info: UpdateInfo?) {
        lastResult.set(info)
        // Publishing null empties the cache, so the next show returns at the lastResult check.
        consumed = false
    }

    private fun showForceDialog(activity: Activity, info: UpdateInfo) {
        val message = buildMessage(info, true)
        val confirmListener = UpdateDialogClickListener(activity, info, 0)
        val dialog = AlertDialog.Builder(activity)
            .setTitle("发现新版本 ${info.latestVersion}")
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("立即更新", confirmListener)
            .setNegativeButton("退出") { _, _ -> activity.finishAffinity() }
            .show()
        // Rebinding the positive button after show replaces AlertDialog's default handler, so
        // tapping it runs the listener without dismissing the dialog; with setCancelable(false)
        // the user stays on this dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        }
    }

    private fun showPromptDialog(activity: Activity, info: UpdateInfo) {
        val message = buildMessage(info, false)
        AlertDialog.Builder(activity)
            .setTitle("发现新版本 ${info.latestVersion}")
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton("立即更新", UpdateDialogClickListener(activity, info, 1))
            .setNegativeButton("稍后再说", null)
            .show()
    }

    private fun buildMessage(info: UpdateInfo, force: Boolean): String {
        return buildString {
            // Blank notes are dropped, so the message is only the fixed sentence, with no leading
            // blank lines.
            if (info.releaseNotes.isNotBlank()) {
                append(info.releaseNotes).append("\n\n")
            }
            append(if (force) "当前版本过低，必须更新后才能继续使用。" else "建议立即更新到 ${info.latestVersion} 版本。")
        }
    }

    /** 强制升级框「立即更新」（[UpdateDialogClickListener] 模式 0）。 */
    @JvmStatic
    fun forceDialogConfirm(activity: Activity, info: UpdateInfo, dialog: DialogInterface, which: Int) =
        startDownload(activity, info)

    /** 可选升级框「立即更新」（[UpdateDialogClickListener] 模式 1）。 */
    @JvmStatic
    fun promptDialogConfirm(activity: Activity, info: UpdateInfo, dialog: DialogInterface, which: Int) =
        startDownload(activity, info)

    private fun startDownload(activity: Activity, info: UpdateInfo) {
        // Exceptions from the downloader are logged and swallowed, and the returned download id is
        // ignored.
        runCatching { UpdateDownloader.startDownload(activity, info) }
            .onFailure { Log.e(TAG, "start download failed", it) }
    }

    /**
     * 静默下载（策略 `silent`）：不弹框，后台触发 DownloadManager，下载完成后状态栏通知。
     *
     * 相同版本已在下载中时 [UpdateDownloader.startDownload] 内部跳过，不重复触发。
     */
    private fun startSilentDownload(activity: Activity, info: UpdateInfo) {
        Log.i(TAG, "silent download for ${info.latestVersion}")
        startDownload(activity, info)
    }
}
