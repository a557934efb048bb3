/*
 * Maps a download-button tap on a VideoItem to one VideoDownloadManager call plus an Outcome, and
 * derives the button label, in-flight flag and progress from the stored record. perform checks the
 * channel switch, the URL, the sign-in gate and the VIP gate in that order. It then either toggles
 * pause/resume or checks a tier against DownloadQualityPicker options before starting.
 * resolveDetail only reads, and it backs resolve and resolveLabel.
 */
package com.dormevan.app.dance.download

import android.util.Log
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.data.GuestWriteGate
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.network.UserManager

/**
 * 视频下载点击动作与下载按钮状态的统一入口。
 *
 * - [enabled]：下载入口开关，与 [ChannelConfig.enableDownload] 同源。
 * - [perform]：按当前 [LocalDownloadState] 映射 下载/暂停/继续，并做登录闸与 VIP 闸。
 * - [resolve] / [resolveDetail]：按 videoId 给出按钮文案、是否传输中与进度。
 */
object VideoDownloadAction {
    private const val TAG = "VideoDownloadAction"

    /** 下载入口开关：与 [ChannelConfig.enableDownload] 同源。 */
    val enabled: Boolean get() = ChannelConfig.enableDownload

    /**
     * VIP 闸策略。[requiresVip] = true 时，[perform] 在会开始新下载的状态上返回 [Outcome.NEED_VIP]；
     * 排队/下载中/暂停态不受影响。
     */
    fun interface VipPolicy { fun requiresVip(): Boolean }

    /** 默认策略：开启 VIP 功能且当前用户非 VIP。 */
    private val DEFAULT_VIP_POLICY: VipPolicy = VipPolicy {
        // Non-VIP users are blocked only when the channel enables VIP. With enableVip false, this
        // is false for everyone.
        ChannelConfig.enableVip && !UserManager.getInstance().isVip
    }

    /** 当前 VIP 闸策略，可替换；经 [resetVipPolicy] 复位为默认。 */
    @JvmStatic
    var vipPolicy: VipPolicy = DEFAULT_VIP_POLICY

    /** 还原默认 VIP 闸策略。 */
    @JvmStatic
    fun resetVipPolicy() {
        vipPolicy = DEFAULT_VIP_POLICY
    }

    @JvmStatic
    fun requiresVip(): Boolean = vipPolicy.requiresVip()

    /** 单项下载的对外语义快照（供卡片/详情按钮渲染）。 */
    data class Snapshot(val label: String, val inFlight: Boolean)

    /** 展示详情（[resolveDetail]）：在 [Snapshot] 之上给出进度 [progress]（0..100）与本地 [state]。 */
    data class Detail(val snapshot: Snapshot, val state: LocalDownloadState, val progress: Int)

    /** 点击结果。[message] 为提示文案，[DISABLED] 时为 null。 */
    enum class Outcome(val message: String?, val succeeded: Boolean) {
        // succeeded is true only for the four outcomes where perform called the manager. message
        // is the prompt text for the outcome.
        STARTED("开始下载", true),
        RESTARTED("重新下载", true),
        PAUSED("已暂停", true),
        RESUMED("继续下载", true),
        NO_URL("无法下载：视频地址为空", false),
        DISABLED(null, false),
        NEED_SIGN_IN("登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录", false),  // 游客：需先登录
        NEED_VIP("离线下载是 VIP 会员专属功能，请开通会员", false),                          // 非 VIP
        NEED_TIER_CHOICE("请先选择要下载的画质", false),                                    // 需选档但未给档位
        NO_TIER_OPTIONS("无法下载：暂时取不到可选画质，请稍后再试", false),                  // 可选档位列表为空
        TIER_URL_EMPTY("无法下载：所选画质暂不可用，请换一档", false),                       // 所选档不在可选列表中
    }

    /**
     * 点击下载入口：开关 → 地址 → 登录闸 → VIP 闸 → 按当前态映射。
     *
     * 无需选档时：暂停/失败 ⇒ 继续，其余 ⇒ 暂停。需选档时：未给 [tier] ⇒ [Outcome.NEED_TIER_CHOICE]；
     * 给定且在可选列表中 ⇒ 开始下载（已完成态先删旧记录再重下）。
     */
    fun perform(video: VideoItem, source: String, tier: String?): Outcome {
        if (!enabled) {
            Log.w(TAG, "perform 被调用但 ENABLE_DOWNLOAD=false（蓝鲸渠道），no-op")
            return Outcome.DISABLED
        }
        if (video.videoUrl.isNullOrBlank()) return Outcome.NO_URL
        val mgr = VideoDownloadManager.getInstance()
        val state = LocalDownloadState.fromRecord(mgr.getDownload(video.id))

        // 登录闸与 VIP 闸只作用于可能开始新下载的状态（非排队/下载中/暂停）
        val wouldStart = state != LocalDownloadState.WAITING && state != LocalDownloadState.DOWNLOADING &&
            state != LocalDownloadState.PAUSED
        // wouldStart is true only for ABSENT, FAILED and COMPLETED. So a guest tapping a PAUSED
        // item passes both gates, while a guest on a FAILED item gets NEED_SIGN_IN.
        if (wouldStart && GuestWriteGate.requiresSignIn()) {
            return Outcome.NEED_SIGN_IN
        }
        val starting = wouldStart
        if (starting && requiresVip()) {
            return Outcome.NEED_VIP
        }
        // When needsChoice is false for this state, the tier argument is ignored: PAUSED or FAILED
        // resumes, and any other state pauses.
        if (!DownloadQualityPicker.needsChoice(state)) {
            return if (state == LocalDownloadState.PAUSED || state == LocalDownloadState.FAILED) {
                mgr.resumeDownload(video.id); Outcome.RESUMED
            } else {
                mgr.pauseDownload(video.id); Outcome.PAUSED
            }
        }
        // Whitespace-only tiers count as missing, e.g. "  " gives NEED_TIER_CHOICE. This check
        // comes before optionsFor, so no options are fetched without a tier.
        val chosen = tier?.trim()?.takeIf { it.isNotEmpty() } ?: return Outcome.NEED_TIER_CHOICE
        val options = DownloadQualityPicker.optionsFor(video)
        if (options.isEmpty()) return Outcome.NO_TIER_OPTIONS
        // The trimmed tier must equal some option's tier exactly. A non-empty list without it
        // gives TIER_URL_EMPTY.
        if (options.none { it.tier == chosen }) return Outcome.TIER_URL_EMPTY
        val restart = state == LocalDownloadState.COMPLETED
        // The completed record is deleted before startDownload, so a COMPLETED video becomes a
        // fresh download reported as RESTARTED.
        if (restart) mgr.deleteDownload(video.id)  // 清旧记录，重新下载
        mgr.startDownload(video, chosen)
        // Only fresh starts are tracked; restarts emit no video_download_start event.
        if (!restart) Analytics.track("video_download_start", mapOf("video_id" to video.id, "source" to source))
        return if (restart) Outcome.RESTARTED else Outcome.STARTED
    }

    /** 按 videoId 的语义快照：可显示标签 + 是否传输中（取自 [resolveDetail]）。 */
    fun resolve(videoId: String): Snapshot {
        return resolveDetail(videoId).snapshot
    }

    /** 便捷：仅取标签（按钮文案渲染用）。 */
    fun resolveLabel(videoId: String): String = resolve(videoId).label

    /**
     * 按 videoId 的展示详情：快照 + 进度（0..100）+ 本地 [LocalDownloadState]。**只读**：仅查询，不起/停下载。
     * 查询下载记录失败时按无记录处理。
     *
     *  - ABSENT ⇒ progress 0
     *  - WAITING / DOWNLOADING / PAUSED / FAILED ⇒ progress=record.progress.coerceIn(0,100)
     *  - COMPLETED ⇒ progress 100
     */
    fun resolveDetail(videoId: String): Detail {
        // Any exception from the manager is swallowed and treated as no record, giving ABSENT,
        // progress 0 and the label "下载".
        val record = runCatching { VideoDownloadManager.getInstance().getDownload(videoId) }.getOrNull()
        val state = LocalDownloadState.fromRecord(record)
        // Stored progress is clamped only for the middle states, and a missing value reads as 0.
        // For example, a DOWNLOADING record with progress 130 shows "下载中 100%".
        val progress = when (state) {
            LocalDownloadState.COMPLETED -> 100
            LocalDownloadState.ABSENT -> 0
            else -> (record?.progress ?: 0).coerceIn(0, 100)
        }
        // inFlight is true only for WAITING and DOWNLOADING, matching isInFlight. FAILED carries a
        // progress value, but its label "重试" does not show it.
        val snapshot = when (state) {
            LocalDownloadState.COMPLETED -> Snapshot("重新下载", false)
            LocalDownloadState.DOWNLOADING -> Snapshot("下载中 ${progress}%", true)
            LocalDownloadState.WAITING -> Snapshot("等待中", true)
            LocalDownloadState.PAUSED -> Snapshot("已暂停 ${progress}%", false)
            LocalDownloadState.FAILED -> Snapshot("重试", false)
            LocalDownloadState.ABSENT -> Snapshot("下载", false)
        }
        return Detail(snapshot, state, progress)
    }
}
