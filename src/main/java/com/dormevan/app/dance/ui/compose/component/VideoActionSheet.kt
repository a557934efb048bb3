/*
 * Shows a long-press action layer for a video and decides which overlay it shows. A state object
 * is held in a composition local. VideoActionHost reads its target and flags and renders the
 * add-to-playlist sheet, the report sheet or the action menu. The menu's callbacks are the state's
 * own methods, so opening another sheet or dismissing goes back through that state. On open, the
 * menu reads the stored favorite status and writes changes through FavoriteRepository in a
 * coroutine. GuestWriteGate and the download control can lock rows, and ActionRow sends taps on
 * locked rows to a separate handler.
 */
package com.dormevan.app.dance.ui.compose.component

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.R
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.data.FavoriteRepository
import com.dormevan.app.dance.data.GuestWriteGate
import com.dormevan.app.dance.download.DownloadQualityFlowHost
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.report.ReportSheet
import com.dormevan.app.dance.report.ReportViewModel
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.playlist.component.AddToPlaylistSheet
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 长按操作状态。需在根部用 `CompositionLocalProvider(LocalVideoActions provides rememberVideoActions())`
 * 提供,未提供时读取会直接报错。
 */
val LocalVideoActions = staticCompositionLocalOf<VideoActionsState> {
    // The default factory throws instead of building a fresh state, so a menu composed under a
    // root with no provider cannot end up with a state that no VideoActionHost ever renders.
    error(
        "长按操作状态未装配。MainScreen 需要在根 Box 里 CompositionLocalProvider(LocalVideoActions provides rememberVideoActions()) 并在最上层渲染一次 VideoActionHost(state)。",
    )
}

/** 创建并记忆一份 [VideoActionsState]。 */
@Composable
fun rememberVideoActions(): VideoActionsState = remember { VideoActionsState() }

/**
 * 视频操作 host:target 为空时不渲染;否则按状态显示加入舞单浮层、举报面板或操作菜单。
 */
@Composable
fun VideoActionHost(state: VideoActionsState) {
    // A null target renders nothing. The branches are checked in order, so if both the picker flag
    // and the report flag are set, the playlist picker wins.
    val target = state.target ?: return
    if (state.showingPlaylistPicker) {
        AddToPlaylistSheet(target, onDismiss = state::dismiss)
    } else if (state.showingReportSheet) {
        // 举报面板:按视频 ID 作为 key 取 ViewModel,每条视频各自一份状态
        val model: ReportViewModel = viewModel(
            key = "report-${target.id}",
            factory = ReportViewModel.Factory(),
        )
        // Keyed on target.id, so openFor runs once per video shown rather than on every
        // recomposition. A new target id cancels the old effect and opens the report model for the
        // new video.
        LaunchedEffect(target.id) { model.openFor(target.id, target.title) }
        ReportSheet(model, onDismiss = state::dismiss)
    } else {
        // Each callback is a method reference on state, so choosing a row hands control back to
        // the state object rather than handling it inside the menu.
        VideoActionSheet(
            info = target,
            onDismiss = state::dismiss,
            onAddToPlaylist = state::openPlaylistPicker,
            onReport = state::openReportSheet,
            onFavoriteChanged = state.onFavoriteChanged,
        )
    }
}

/**
 * 视频长按操作浮层:收藏 / 取消收藏、加入舞单、下载(支持时)、举报,底部"算了"关闭。
 */
@Composable
private fun VideoActionSheet(
    info: VideoInfo,
    onDismiss: () -> Unit,
    onAddToPlaylist: () -> Unit,
    onReport: () -> Unit,
    onFavoriteChanged: ((VideoInfo, Boolean) -> Unit)?,
) {
    val colors = DanceTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember has no key, so one repository instance is kept for this menu's composition even
    // when info changes.
    val repo = remember { FavoriteRepository(context) }
    // 收藏态三态:null=读取中(置灰)/true=已收藏(显"取消收藏"+红心)/false=未收藏(显"收藏"+空心)
    var isFavorite by remember(info.id) { mutableStateOf<Boolean?>(null) }
    // Keyed on info.id, so a newly targeted video starts not busy. While true, the favorite row is
    // disabled and its click handler ignores taps.
    var working by remember(info.id) { mutableStateOf(false) }
    // onDismiss is passed as onLatestSucceeded, and "more_menu" is passed as the second argument.
    // The returned control drives the download row and DownloadQualityFlowHost at the bottom of
    // the Box.
    val download = rememberVideoDownloadControl(info, "more_menu", onLatestSucceeded = onDismiss)
    // Read once per composition and used only for the playlist row. The favorite row uses
    // locksFavorite(isFavorite) instead.
    val guestLocked = GuestWriteGate.requiresSignIn()

    // 异步读取当前收藏态,读取失败时保持 null
    LaunchedEffect(info.id) {
        // Any exception from the read leaves the value null, which keeps the favorite row
        // disabled, because its enabled flag needs a non-null value.
        isFavorite = runCatching { repo.isFavorite(info.id) }.getOrNull()
    }

    // 点击遮罩关闭
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.scrimBg)
            .clickable(onClick = onDismiss),
    ) {
    // fillMaxWidth(0.62f) makes the card 62% of the available width. verticalScroll comes before
    // padding, so the 24.dp padding scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxWidth(0.62f)
            .clip(RoundedCornerShape(16.dp))
            .background(colors.bgCard)
            .clickable(enabled = false, onClick = {})
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
    ) {
        Text(
            text = info.title,
            color = colors.textPrimary,
            fontSize = 26.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        Spacer(Modifier.height(20.dp))

        // While the status is loading (null) or a write is running, the row is disabled. If
        // locksFavorite returns true, ActionRow still routes taps to onLockedClick even when
        // enabled is false, so the sign-in toast appears.
        ActionRow(
            text = favoriteActionLabel(isFavorite),
            iconRes = if (isFavorite == true) R.drawable.ic_favorite_red else R.drawable.ic_favorite_border_white,
            // 已收藏时图标按素材原色(红心)绘制
            tintOverride = if (isFavorite == true) null else colors.textPrimary,
            enabled = isFavorite != null && !working,
            onClick = {
                isFavorite?.let { current ->
                    if (!working) {
                        // Set synchronously before launch, so a second tap that arrives before the
                        // coroutine runs finds working true and does nothing.
                        working = true
                        scope.launch {
                            val result = runCatching {
                                // remove's outcome is mapped to true, so only add can report a
                                // refused write by returning false. For example, if current is
                                // false and add returns false, the sign-in toast shows and
                                // isFavorite stays false.
                                if (current) {
                                    repo.remove(info.id)
                                    true
                                } else {
                                    repo.add(info)
                                }
                            }
                            // Cleared before fold, so the busy flag resets on success, on refusal
                            // and on failure, including the rethrown cancellation case.
                            working = false
                            // CancellationException is rethrown so coroutine cancellation
                            // propagates instead of showing the retry toast. Any other failure
                            // leaves isFavorite unchanged.
                            result.fold(
                                onFailure = {
                                    if (it is CancellationException) throw it
                                    Toast.makeText(context, "操作没成功，请再试一次", Toast.LENGTH_SHORT).show()
                                },
                                onSuccess = { done ->
                                    if (!done) {
                                        // 写入被拒:提示需要登录
                                        Toast.makeText(
                                            context,
                                            "登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录",
                                            Toast.LENGTH_LONG,
                                        ).show()
                                    } else {
                                        // Worked case: if current is true, isFavorite becomes
                                        // false, the action is tracked as "remove", the toast says
                                        // "已取消收藏", onFavoriteChanged receives false, and then the
                                        // menu is dismissed.
                                        isFavorite = !current
                                        Analytics.track(
                                            "video_favorite",
                                            mapOf(
                                                "video_id" to info.id,
                                                "action" to if (!current) "add" else "remove",
                                                "source" to "long_press",
                                            ),
                                        )
                                        Toast
                                            .makeText(context, favoriteResultText(!current), Toast.LENGTH_SHORT)
                                            .show()
                                        onFavoriteChanged?.invoke(info, !current)
                                        onDismiss()
                                    }
                                },
                            )
                        }
                    }
                }
            },
            locked = GuestWriteGate.locksFavorite(isFavorite),
            onLockedClick = {
                Toast.makeText(
                    context,
                    "登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录",
                    Toast.LENGTH_LONG,
                ).show()
            },
        )

        Spacer(Modifier.height(12.dp))

        // Always enabled, so guestLocked is the only thing that diverts taps, sending them to the
        // sign-in toast instead of onAddToPlaylist.
        ActionRow(
            text = "加入舞单",
            iconRes = R.drawable.ic_playlist,
            tintOverride = colors.textPrimary,
            enabled = true,
            locked = guestLocked,
            onLockedClick = {
                Toast.makeText(
                    context,
                    "登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录",
                    Toast.LENGTH_LONG,
                ).show()
            },
            onClick = onAddToPlaylist,
        )

        // The row appears only when download.enabled is true. When both requiresSignIn and
        // requiresVip are set, the sign-in hint is chosen over the VIP hint.
        if (download.enabled) {
            Spacer(Modifier.height(12.dp))
            ActionRow(
                text = download.label.orEmpty(),
                iconRes = R.drawable.ic_download,
                tintOverride = colors.textPrimary,
                enabled = download.canDownload,
                onClick = download.requestDownload,
                locked = download.requiresSignIn || download.requiresVip,
                // 未登录时提示登录,已登录但无 VIP 时提示 VIP 专属
                lockedHint = if (download.requiresSignIn) "登录后可用" else "VIP专属",
                onLockedClick = download.explainLockedAction,
            )
        }

        Spacer(Modifier.height(12.dp))

        // This row has no locked argument, so guests can report without signing in.
        ActionRow(
            text = "举报",
            iconRes = R.drawable.ic_report_flag,
            tintOverride = colors.textPrimary,
            enabled = true,
            onClick = onReport,
        )

        Spacer(Modifier.height(20.dp))

        // sizeIn sets a minimum 96×64 dp tap area for the dismiss button, whatever the text width
        // is.
        Text(
            text = "算了",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .sizeIn(minWidth = 96.dp, minHeight = 64.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(colors.bgMain)
                .clickable(onClick = onDismiss)
                .padding(horizontal = 24.dp, vertical = 16.dp),
            color = colors.textPrimary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Medium,
        )
    }

        // 下载清晰度选单等后续流程
        DownloadQualityFlowHost(download.flow)
    }
}

/**
 * 动作行:图标 + 标题,上锁时右侧显示 [lockedHint]。
 *
 * - 禁用或上锁:文字/图标置灰。
 * - 上锁时点击走 [onLockedClick];未上锁且可用时走 [onClick];否则不可点。
 */
@Composable
private fun ActionRow(
    text: String,
    iconRes: Int,
    // 图标着色:null = 按素材原色绘制
    tintOverride: Color?,
    enabled: Boolean,
    onClick: () -> Unit,
    locked: Boolean = false,
    lockedHint: String = "登录后可用",
    onLockedClick: () -> Unit = {},
) {
    val colors = DanceTheme.colors
    // displayEnabled only controls colors. Clickability below checks locked and enabled
    // separately. For example, with locked true and enabled false, the row is grey but still
    // tappable through onLockedClick.
    val displayEnabled = enabled && !locked
    // Color.Unspecified makes Icon draw the drawable's own colors. A disabled or locked row always
    // gets the tertiary grey, even when tintOverride is null.
    val iconTint = when {
        !displayEnabled -> colors.textTertiary
        tintOverride != null -> tintOverride
        else -> Color.Unspecified
    }
    val titleColor = if (displayEnabled) colors.textPrimary else colors.textTertiary
    // locked is checked first, so a locked row never calls onClick, even when enabled is true. A
    // row that is neither locked nor enabled gets no click handling.
    val clickModifier = when {
        locked -> Modifier.clickable(onClick = onLockedClick)
        enabled -> Modifier.clickable(onClick = onClick)
        else -> Modifier
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 72.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(colors.bgMain)
            .then(clickModifier)
            .padding(horizontal = 20.dp, vertical = 12.dp),
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            tint = iconTint,
            modifier = Modifier.size(32.dp),
        )
        Spacer(Modifier.size(16.dp))
        Text(text = text, color = titleColor, fontSize = 24.sp, fontWeight = FontWeight.Medium)
        if (locked) {
            // The weight(1f) spacer takes the remaining row width, which pushes the hint to the
            // right edge.
            Spacer(Modifier.weight(1f))
            Text(
                text = lockedHint,
                color = colors.textSecondary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
        }
    }
}

/** 收藏行标题:读取中 / 取消收藏 / 收藏。 */
fun favoriteActionLabel(isFavorite: Boolean?): String = when (isFavorite) {
    // Also shown after a failed read, since the read leaves the value null in that case.
    null -> "读取中"
    true -> "取消收藏"
    false -> "收藏"
}

/** 收藏写库成功后的 Toast 文字。 */
fun favoriteResultText(nowFavorite: Boolean): String = if (nowFavorite) "已收藏" else "已取消收藏"
