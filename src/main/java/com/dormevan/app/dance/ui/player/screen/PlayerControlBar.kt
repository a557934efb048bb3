/*
 * Draws the player's control surfaces in Compose: a seek row, a fullscreen bottom bar, a windowed
 * bottom bar, a shared button, and a volume rail. Every surface reads an immutable PlayerUiState
 * snapshot and sends user actions to PlayerViewModel methods, logging an analytics "button_click"
 * event first. The fullscreen bar adds focus handles, favorite and playlist buttons, and
 * resetAutoHide calls that keep its controls visible. The windowed bar has none of these.
 * ControlButton sends a click to onDisabledClick instead of onClick while disabled. The volume
 * rail keeps its own copy of the level, read from a VolumeController and replaced by each adjust
 * result.
 */
package com.dormevan.app.dance.ui.player.screen

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.data.GuestWriteGate
import com.dormevan.app.dance.ui.compose.component.DanceSlider
import com.dormevan.app.dance.ui.compose.theme.danceClickable
import com.dormevan.app.dance.ui.compose.theme.OnVipGold as onVipGold
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign as vipGoldDesign
import com.dormevan.app.dance.ui.player.AudioManagerVolumeController
import com.dormevan.app.dance.ui.player.VolumeController

/**
 * Test tags that UI tests use to find the two bars, the volume rail and its percentage readout.
 */
const val BOTTOM_CONTROL_BAR_TAG = "player_bottom_control_bar"
internal const val VOLUME_RAIL_TAG = "player_volume_rail"
internal const val VOLUME_READOUT_TAG = "player_volume_readout"
const val WINDOWED_CONTROL_BAR_TAG = "player_windowed_control_bar"

/**
 * Uses the label of the tier whose id matches currentQualityTier when one exists. Otherwise it
 * falls back to the unlocked tiers: VIP users get the tallest and others the shortest. For
 * example, with unlocked heights 480 and 720, a locked 1080, and an unmatched current tier, a VIP
 * sees the 720 label and a non-VIP sees the 480 label. The fixed strings apply only when no
 * unlocked tier remains.
 */
internal fun currentQualityLabel(uiState: PlayerUiState): String {
    uiState.qualityTiers
        .firstOrNull { it.tier == uiState.currentQualityTier }
        ?.let { return it.label }
    // Locked tiers never become the fallback label, even for VIP users.
    val visibleTiers = uiState.qualityTiers.filter { !it.locked }
    return if (uiState.isVipUser) {
        visibleTiers.maxByOrNull { it.height }?.label ?: "超清"
    } else {
        visibleTiers.minByOrNull { it.height }?.label ?: "标清"
    }
}


/**
 * One row of elapsed text, seek slider and total duration, shared by both bars. Seeking is a
 * three-step protocol on the view model: start and move while dragging, end when the drag
 * finishes.
 */
@Composable
fun ProgressRow(
    uiState: PlayerUiState,
    viewModel: PlayerViewModel,
    sliderFocus: FocusRequester,
) {
    // Local focus flag, used only to draw the border around the slider.
    var focused by remember { mutableStateOf(false) }
    // Loading takes precedence over buffering, and the position is shown only when neither is
    // true.
    val currentText = when {
        uiState.isLoading -> "加载中..."
        uiState.isBuffering -> "缓冲中..."
        else -> formatTime(uiState.positionMs)
    }
    Row(
        modifier = Modifier.fillMaxWidth().height(64.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = currentText,
            modifier = Modifier.width(88.dp),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
        // The value is clamped to 0..max(duration, 1) so it always lies in the range below. With
        // position 5000 and duration 0, the value becomes 1 in a 0..1 range, and the slider is
        // disabled. onSeekDragStart runs on every value change, just before the move is reported
        // with the value truncated to whole milliseconds. Buffered progress is a 0–100 percentage
        // scaled to a fraction, so 45 becomes 0.45.
        DanceSlider(
            value = uiState.positionMs.toFloat().coerceIn(
                0f, uiState.durationMs.toFloat().coerceAtLeast(1f),
            ),
            onValueChange = {
                viewModel.onSeekDragStart()
                viewModel.onSeekDragMove(it.toLong())
            },
            onValueChangeFinished = { viewModel.onSeekDragEnd() },
            valueRange = 0f..(if (uiState.durationMs > 0L) {
                uiState.durationMs.toFloat()
            } else 1f),
            enabled = uiState.durationMs > 0L,
            bufferedFraction = uiState.bufferedPercent / 100f,
            Color.White,
            Color(0xFF4A90D9),
            Color(0x4DFFFFFF),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp)
                .focusRequester(sliderFocus)
                .onFocusChanged { focused = it.isFocused }
                .then(
                    if (focused) {
                        // The white outline is the only visual cue that D-pad focus is on the
                        // slider.
                        Modifier.border(2.dp, Color.White, RoundedCornerShape(15.dp))
                    } else {
                        Modifier
                    },
                ),
        )
        Text(
            text = formatTime(uiState.durationMs),
            modifier = Modifier.width(88.dp),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

/**
 * Text-only button showing the current quality label. It adds a "VIP" badge when the current tier
 * id is "fhd" or "hd", and is skipped entirely when there are no tiers to choose from.
 */
@Composable
private fun QualityControlButton(
    uiState: PlayerUiState,
    onOpen: () -> Unit,
) {
    if (uiState.qualityTiers.isEmpty()) return
    // Computed at composition, so the analytics event logs the label shown at that time.
    val label = currentQualityLabel(uiState)
    val badge = if (
        uiState.currentQualityTier == "fhd" ||
        uiState.currentQualityTier == "hd"
    ) "VIP" else null
    ControlButton(
        painter = null,
        label = label,
        badgeText = badge,
        onClick = {
            Analytics.track(
                "button_click",
                mapOf(
                    "button_id" to "quality",
                    "button_label" to label,
                    "page_name" to "PlayerScreen",
                ),
            )
            onOpen()
        },
        contentDescription = "清晰度",
    )
}

// ---------------------------------------------------------------------------
// 全屏底栏
// ---------------------------------------------------------------------------

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BottomControlBar(
    uiState: PlayerUiState,
    viewModel: PlayerViewModel,
    playPauseFocus: FocusRequester,
    sliderFocus: FocusRequester,
    onOpenQuality: () -> Unit,
    onExitFullscreen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fullscreen overlay: a transparent-to-dark gradient behind the seek row and a wrapping row of
    // buttons. Most of its handlers also reset the auto-hide timer.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 180.dp)
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xCC000000))))
            // Any tap on the bar keeps the controls visible
            .pointerInput(Unit) {
                detectTapGestures(onTap = { viewModel.resetAutoHide() })
            }
            .padding(horizontal = 48.dp)
            .padding(top = 12.dp, bottom = 24.dp)
            .testTag(BOTTOM_CONTROL_BAR_TAG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The seek row comes first and the buttons wrap onto extra lines when the width is too
        // narrow for one row.
        ProgressRow(uiState, viewModel, sliderFocus)
        Spacer(Modifier.height(12.dp))
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Context and haptics are read here in composable scope because the click lambdas
            // below are not composable and cannot read composition locals.
            val context = LocalContext.current
            val haptics = LocalHapticFeedback.current
            ControlButton(
                painter = painterResource(R.drawable.ic_skip_previous),
                label = "上一首",
                onClick = {
                    Analytics.track("button_click", mapOf(
                        "button_id" to "prev_track",
                        "button_label" to "上一首",
                        "page_name" to "PlayerScreen",
                    ))
                    viewModel.playPrev()
                    viewModel.resetAutoHide()
                },
            )
            // The icon and label follow isPlaying. playPauseFocus is attached only here, so the
            // caller can move focus onto this button.
            ControlButton(
                painter = painterResource(
                    if (uiState.isPlaying) R.drawable.ic_pause_white else R.drawable.ic_play_white,
                ),
                label = if (uiState.isPlaying) "暂停" else "播放",
                onClick = {
                    Analytics.track("button_click", mapOf(
                        "button_id" to "play_pause",
                        "button_label" to if (uiState.isPlaying) "暂停" else "播放",
                        "page_name" to "PlayerScreen",
                    ))
                    viewModel.togglePlayPause()
                    viewModel.resetAutoHide()
                },
                focusRequester = playPauseFocus,
            )
            ControlButton(
                painter = painterResource(R.drawable.ic_skip_next),
                label = "下一首",
                onClick = {
                    Analytics.track("button_click", mapOf(
                        "button_id" to "next_track",
                        "button_label" to "下一首",
                        "page_name" to "PlayerScreen",
                    ))
                    viewModel.playNext()
                    viewModel.resetAutoHide()
                },
            )
            // The trailing lambda becomes onOpen, so opening the quality picker also resets
            // auto-hide.
            QualityControlButton(uiState) {
                onOpenQuality()
                viewModel.resetAutoHide()
            }
            // The pre-toggle favorite state picks the toast text, so the message describes the
            // action just taken. When GuestWriteGate.locksFavorite returns true for the current
            // state, the icon is greyed and a click shows a long login prompt instead of toggling.
            ControlButton(
                painter = painterResource(
                    if (uiState.isFavorite) R.drawable.ic_favorite_red else R.drawable.ic_favorite_border_white,
                ),
                label = "收藏",
                onClick = {
                    Analytics.track("button_click", mapOf(
                        "button_id" to "favorite",
                        "button_label" to "收藏",
                        "page_name" to "PlayerScreen",
                    ))
                    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    val wasFavorite = uiState.isFavorite
                    viewModel.toggleFavorite()
                    viewModel.resetAutoHide()
                    Toast.makeText(
                        context,
                        if (wasFavorite) "已取消收藏" else "已收藏",
                        Toast.LENGTH_SHORT,
                    ).show()
                },
                disabled = GuestWriteGate.locksFavorite(uiState.isFavorite),
                disabledHint = "登录后可用",
                onDisabledClick = {
                    Toast.makeText(
                        context,
                        "登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录",
                        Toast.LENGTH_LONG,
                    ).show()
                    viewModel.resetAutoHide()
                },
            )
            // Unlike the playback buttons, the playlist and exit-fullscreen handlers do not call
            // resetAutoHide.
            ControlButton(
                painter = painterResource(R.drawable.ic_playlist),
                label = "选跳",
                onClick = {
                    Analytics.track("button_click", mapOf(
                        "button_id" to "playlist",
                        "button_label" to "选跳",
                        "page_name" to "PlayerScreen",
                    ))
                    viewModel.showPlaylistPanel()
                },
            )
            ControlButton(
                painter = painterResource(R.drawable.ic_fullscreen_exit),
                label = "退出全屏",
                onClick = {
                    Analytics.track("button_click", mapOf(
                        "button_id" to "exit_fullscreen",
                        "button_label" to "退出全屏",
                        "page_name" to "PlayerScreen",
                    ))
                    onExitFullscreen()
                },
            )
        }
    }
}

// ---------------------------------------------------------------------------
// 窗口化底栏
// ---------------------------------------------------------------------------

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun WindowedControlBar(
    uiState: PlayerUiState,
    viewModel: PlayerViewModel,
    sliderFocus: FocusRequester,
    onOpenQuality: () -> Unit,
    onEnterFullscreen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Windowed variant with no gradient, no tap handler and no resetAutoHide calls. It omits the
    // favorite and playlist buttons and has no focus handle for play/pause.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .padding(top = 8.dp, bottom = 20.dp)
            .testTag(WINDOWED_CONTROL_BAR_TAG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ProgressRow(uiState, viewModel, sliderFocus)
        Spacer(Modifier.height(8.dp))
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ControlButton(
                painter = painterResource(R.drawable.ic_skip_previous),
                label = "上一首",
                onClick = {
                    Analytics.track("button_click", mapOf(
                        "button_id" to "prev_track",
                        "button_label" to "上一首",
                        "page_name" to "PlayerScreen",
                    ))
                    viewModel.playPrev()
                },
            )
            ControlButton(
                painter = painterResource(
                    if (uiState.isPlaying) R.drawable.ic_pause_white else R.drawable.ic_play_white,
                ),
                label = if (uiState.isPlaying) "暂停" else "播放",
                onClick = {
                    Analytics.track("button_click", mapOf(
                        "button_id" to "play_pause",
                        "button_label" to if (uiState.isPlaying) "暂停" else "播放",
                        "page_name" to "PlayerScreen",
                    ))
                    viewModel.togglePlayPause()
                },
            )
            ControlButton(
                painter = painterResource(R.drawable.ic_skip_next),
                label = "下一首",
                onClick = {
                    Analytics.track("button_click", mapOf(
                        "button_id" to "next_track",
                        "button_label" to "下一首",
                        "page_name" to "PlayerScreen",
                    ))
                    viewModel.playNext()
                },
            )
            // onOpenQuality is passed straight through, with no auto-hide reset.
            QualityControlButton(uiState, onOpenQuality)
            ControlButton(
                painter = painterResource(R.drawable.ic_fullscreen),
                label = "全屏",
                onClick = {
                    Analytics.track("button_click", mapOf(
                        "button_id" to "enter_fullscreen",
                        "button_label" to "全屏",
                        "page_name" to "PlayerScreen",
                    ))
                    onEnterFullscreen()
                },
            )
        }
    }
}

/**
 * Square-ish target of at least 72dp for remote or touch use. With a painter it shows only the
 * icon, and label serves as the default accessibility description. Without a painter it shows the
 * label text plus an optional badge. A disabled button stays focusable and clickable, but clicks
 * go to onDisabledClick and the icon or text turns grey.
 */
@Composable
fun ControlButton(
    painter: Painter?,
    label: String,
    onClick: () -> Unit,
    contentDescription: String = label,
    focusRequester: FocusRequester? = null,
    disabled: Boolean = false,
    disabledHint: String = "",
    badgeText: String? = null,
    onDisabledClick: () -> Unit = {},
) {
    // Local focus flag that drives the outline and the translucent highlight.
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .widthIn(min = 72.dp)
            .heightIn(min = 72.dp)
            .danceClickable(onClick = if (disabled) onDisabledClick else onClick)
            .clip(RoundedCornerShape(8.dp))
            .then(
                if (focused) {
                    // The border and background are added after the clip, so both follow the 8dp
                    // rounded shape.
                    Modifier
                        .border(2.dp, Color.White, RoundedCornerShape(8.dp))
                        .background(Color(0x33FFFFFF))
                } else {
                    Modifier
                },
            )
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .semantics {
                // The description is set on the whole column; the image below passes null so
                // screen readers do not announce it twice.
                this.contentDescription = contentDescription
                // The hint is announced as the state description only when the button is disabled
                // and a non-empty hint was given.
                if (disabled && disabledHint.isNotEmpty()) {
                    stateDescription = disabledHint
                }
            }
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A tint is applied only when disabled, so enabled icons keep their own colours, such as
        // the red favorite icon.
        if (painter != null) {
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                colorFilter = if (disabled) ColorFilter.tint(Color(0xFF9E9E9E)) else null,
            )
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = label,
                    color = if (disabled) Color(0xFF9E9E9E) else Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                )
                // A null or blank badge text draws no badge.
                if (!badgeText.isNullOrBlank()) {
                    // The badge's test tag is built from the content description; for the quality
                    // button it is "清晰度_vip_tag".
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(3.dp))
                            .background(vipGoldDesign)
                            .padding(horizontal = 4.dp, vertical = 1.dp)
                            .testTag(contentDescription + "_vip_tag"),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = badgeText,
                            color = onVipGold,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 12.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Vertical rail with volume-up, percentage readout and volume-down. It uses the given controller
 * or, by default, an AudioManagerVolumeController remembered per context. Every tap on the rail
 * and every button press calls onInteract.
 */
@Composable
fun PlayerVolumeRail(
    pageName: String,
    modifier: Modifier = Modifier,
    refreshKey: Any? = Unit,
    onInteract: () -> Unit = {},
    controller: VolumeController? = null,
) {
    val context = LocalContext.current
    val haptics = LocalHapticFeedback.current
    // The default controller is created once per context, so recompositions reuse the same
    // instance.
    val volume = controller ?: remember(context) { AudioManagerVolumeController(context) }
    // The first read happens during composition. Keying the state on the controller means a
    // different controller starts from its own reading rather than the old level.
    var level by remember(volume) { mutableStateOf(volume.read()) }
    // Re-read the system volume whenever the caller asks for a refresh
    LaunchedEffect(refreshKey, volume) {
        // This also runs on first composition, right after the initial read above. After that it
        // reruns only when refreshKey or the controller changes.
        level = volume.read()
    }
    Column(
        modifier = modifier
            .width(96.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(Color(0xCC000000))
            .pointerInput(Unit) {
                detectTapGestures(onTap = { onInteract() })
            }
            .padding(vertical = 12.dp)
            .testTag(VOLUME_RAIL_TAG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // adjust(true) returns the new level, which replaces the local state so the readout and
        // both enabled states update together. The button turns disabled once the level reports it
        // cannot go higher.
        ControlButton(
            painter = painterResource(R.drawable.ic_volume_up),
            label = "音量+",
            onClick = {
                Analytics.track("button_click", mapOf(
                    "button_id" to "volume_up",
                    "button_label" to "音量+",
                    "page_name" to pageName,
                ))
                level = volume.adjust(true)
                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                onInteract()
            },
            disabled = !level.canRaise,
            disabledHint = "已是最大音量",
        )
        Spacer(Modifier.height(8.dp))
        // Shows the level's percentText as given, centred across the rail's 96dp width.
        Text(
            text = level.percentText,
            modifier = Modifier.fillMaxWidth().testTag(VOLUME_READOUT_TAG),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
        Spacer(Modifier.height(8.dp))
        // Mirror of the up button: it disables itself when canLower is false and uses the page
        // name passed in for analytics.
        ControlButton(
            painter = painterResource(R.drawable.ic_volume_down),
            label = "音量-",
            onClick = {
                Analytics.track("button_click", mapOf(
                    "button_id" to "volume_down",
                    "button_label" to "音量-",
                    "page_name" to pageName,
                ))
                level = volume.adjust(false)
                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                onInteract()
            },
            disabled = !level.canLower,
            disabledHint = "已经静音",
        )
    }
}
