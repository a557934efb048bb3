/*
 * Builds the state and click handlers behind a video's download button in Compose. A
 * LaunchedEffect reads the remote download detail on an IO thread and keeps polling only while the
 * snapshot reports a download in flight. The label, the enabled flag and the lock flags are
 * derived from that detail, the quality flow's busy and fetching state, and the sign-in and VIP
 * gates. A click first reads the local download record to decide whether a quality tier must be
 * picked, then hands off to runPerform, which shows the outcome and bumps a counter that restarts
 * polling.
 */
package com.dormevan.app.dance.ui.compose.component

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.dormevan.app.dance.data.GuestWriteGate
import com.dormevan.app.dance.download.DownloadQualityFlow
import com.dormevan.app.dance.download.DownloadQualityPicker
import com.dormevan.app.dance.download.LocalDownloadState
import com.dormevan.app.dance.download.VideoDownloadAction
import com.dormevan.app.dance.download.VideoDownloadManager
import com.dormevan.app.dance.download.rememberDownloadQualityFlow
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.vip.VipGuideActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 视频下载交互的对外控制块，由 [rememberVideoDownloadControl] 构造。
 */
data class VideoDownloadControl(
    /** 下载能力已开启，且视频不是纯音乐。 */
    val enabled: Boolean,
    /** 由远端快照 + 可下载资格折算出的操作文案。 */
    val label: String?,
    /** 当前是否能下载：有下载地址、远端详情已返回、不在执行中、选档流程不忙。 */
    val canDownload: Boolean,
    /** 游客态锁定：需要先登录。 */
    val requiresSignIn: Boolean,
    /** 已登录但需要 VIP。 */
    val requiresVip: Boolean,
    /** 远端详情里的本地下载状态。 */
    val downloadState: LocalDownloadState?,
    val downloadProgress: Int,
    /** 点击下载：需要时先选档位，否则直接执行。 */
    val requestDownload: () -> Unit,
    val explainLockedAction: () -> Unit,
    val flow: DownloadQualityFlow,
)

/**
 * Pause used both after a failed lookup and between polls while a download is in flight.
 */
private const val DOWNLOAD_REFRESH_INTERVAL_MS = 1_000L

@Composable
fun rememberVideoDownloadControl(
    video: VideoInfo,
    source: String,
    onLatestSucceeded: () -> Unit = {},
): VideoDownloadControl {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Wrapped so that a download finishing long after launch calls the callback passed on the
    // latest recomposition, not the one captured when the click happened.
    val latestOnSucceeded by rememberUpdatedState(onLatestSucceeded)
    val contractActive = VideoDownloadAction.enabled && !video.isMusicOnly
    val hasDownloadSource = contractActive && !video.videoUrl.isNullOrBlank()
    // Keyed on video.id, so switching videos resets detail, the submitting flag and the refresh
    // counter. Detail stays null until the first successful lookup, which keeps canDownload false
    // and makes clicks no-ops.
    var downloadDetail by remember(video.id) { mutableStateOf<VideoDownloadAction.Detail?>(null) }
    var isSubmittingDownload by remember(video.id) { mutableStateOf(false) }
    var refreshRound by remember(video.id) { mutableStateOf(0) }
    val qualityFlow = rememberDownloadQualityFlow(scope)

    // refreshRound is a key, so each increment from runPerform cancels the running loop and starts
    // a fresh lookup, which picks up a download that has just been started.
    LaunchedEffect(video.id, hasDownloadSource, refreshRound) {
        if (!hasDownloadSource) return@LaunchedEffect
        // 下载进行中时按固定间隔轮询远端详情
        while (true) {
            val lookup = withContext(Dispatchers.IO) {
                runCatching { VideoDownloadAction.resolveDetail(video.id) }
            }
            if (lookup.isFailure) {
                delay(DOWNLOAD_REFRESH_INTERVAL_MS)
                continue
            }
            downloadDetail = lookup.getOrNull()
            val snapshot = downloadDetail?.snapshot
            // A failed lookup keeps the last detail and retries after the interval. Polling stops on
            // a missing detail or snapshot, or once nothing is in flight. Only an in-flight download
            // keeps it looping.
            if (downloadDetail == null || snapshot == null || !snapshot.inFlight) break
            delay(DOWNLOAD_REFRESH_INTERVAL_MS)
        }
    }

    // 选档取数期间不使用快照文案，显示「读取中」。
    val detail = downloadDetail
    val downloadLabel = downloadActionLabel(hasDownloadSource, if (qualityFlow.fetching) null else detail?.snapshot?.label)
    val isQualityFlowBusy = qualityFlow.busy
    // Same conditions that requestDownload rechecks at click time, so a stale enabled button still
    // cannot start a second submission.
    val canTrigger = hasDownloadSource && detail != null && !isSubmittingDownload && !isQualityFlowBusy
    val downloadState = detail?.state
    val downloadProgress = detail?.progress ?: 0
    val requiresSignIn = GuestWriteGate.requiresSignIn()
    // Sign-in takes priority: at most one of the two lock flags is true.
    val requiresVip = !requiresSignIn && VideoDownloadAction.requiresVip()

    val requestDownload: () -> Unit = {
        // 执行中、详情未返回或选档流程进行中时忽略点击。
        if (!isSubmittingDownload && downloadDetail != null && !qualityFlow.busy) {
            // Set before launching so a second tap during the record lookup is ignored. It is
            // cleared once the record is read, and runPerform sets it again for the actual
            // perform.
            isSubmittingDownload = true
            scope.launch {
                val currentItem = video.toJava()
                val recordForTier = withContext(Dispatchers.IO) {
                    runCatching { VideoDownloadManager.getInstance().getDownload(video.id) }.getOrNull()
                }
                // A thrown lookup becomes a null record and is passed to fromRecord.
                val localState = LocalDownloadState.fromRecord(recordForTier)
                isSubmittingDownload = false
                if (DownloadQualityPicker.needsChoice(localState)) {
                    // Passes the existing tier, or an empty string when there is no record, and
                    // whether the local copy is already completed. The chosen item and tier go to
                    // runPerform, and picker errors show as a short toast.
                    qualityFlow.request(
                        currentItem,
                        recordForTier?.qualityTier.orEmpty(),
                        localState == LocalDownloadState.COMPLETED,
                        { fresh, tier ->
                            runPerform(scope, { isSubmittingDownload = it }, context, source, { latestOnSucceeded }, { refreshRound++ }, fresh, tier)
                        },
                        { message -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show() },
                    )
                } else {
                    // No choice needed, so perform runs with a null target quality.
                    runPerform(scope, { isSubmittingDownload = it }, context, source, { latestOnSucceeded }, { refreshRound++ }, currentItem, null)
                }
            }
        }
    }

    val explainLockedAction: () -> Unit = {
        if (requiresSignIn) {
            Toast.makeText(
                context,
                "登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录",
                Toast.LENGTH_LONG,
            ).show()
        } else {
            // Reuses the outcome path, which shows the NEED_VIP message and opens the VIP page
            // when the context is an Activity.
            presentDownloadOutcome(context, VideoDownloadAction.Outcome.NEED_VIP)
        }
    }

    return VideoDownloadControl(
        enabled = contractActive,
        label = downloadLabel,
        canDownload = canTrigger,
        requiresSignIn = requiresSignIn,
        requiresVip = requiresVip,
        downloadState = downloadState,
        downloadProgress = downloadProgress,
        requestDownload = requestDownload,
        explainLockedAction = explainLockedAction,
        flow = qualityFlow,
    )
}

/**
 * An exception from perform and a null result both become a null outcome, which shows the generic
 * retry toast. latestOnSucceeded returns the callback, so it is read when the work completes.
 * requestRefresh runs after every attempt, whether it succeeded or not.
 */
private fun runPerform(
    scope: CoroutineScope,
    setBusy: (Boolean) -> Unit,
    context: Context,
    source: String,
    latestOnSucceeded: () -> (() -> Unit),
    requestRefresh: () -> Unit,
    item: VideoItem,
    targetQuality: String?,
) {
    setBusy(true)
    scope.launch {
        val outcome = withContext(Dispatchers.IO) {
            runCatching { VideoDownloadAction.perform(item, source, targetQuality) }.getOrNull()
        }
        setBusy(false)
        presentDownloadOutcome(context, outcome)
        if (outcome?.succeeded == true) latestOnSucceeded()()
        requestRefresh()
    }
}

/**
 * For example, false gives 无法下载 whatever the label is, true with null gives 读取中, and true with a
 * snapshot label returns that label.
 */
internal fun downloadActionLabel(downloadable: Boolean, label: String?): String? =
    if (!downloadable) "无法下载" else (label ?: "读取中")

/** 把一次下载结果翻译成 Toast，并在缺 VIP 时顺手带去开通页。 */
internal fun presentDownloadOutcome(context: Context, outcome: VideoDownloadAction.Outcome?) {
    // Null means perform threw or returned nothing.
    if (outcome == null) {
        Toast.makeText(context, "操作没成功，请再试一次", Toast.LENGTH_SHORT).show()
        return
    }
    // Outcomes that need user action get a long toast. An outcome with a null message shows no
    // toast, but NEED_VIP still navigates.
    val longToast = outcome == VideoDownloadAction.Outcome.NEED_VIP ||
        outcome == VideoDownloadAction.Outcome.NEED_SIGN_IN
    val message = outcome.message
    if (message != null) {
        Toast.makeText(context, message, if (longToast) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
    // With a non-Activity context the VIP page is not started.
    if (outcome == VideoDownloadAction.Outcome.NEED_VIP) {
        (context as? Activity)?.let(VipGuideActivity::start)
    }
}
