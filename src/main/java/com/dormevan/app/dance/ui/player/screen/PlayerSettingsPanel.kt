/*
 * Draws a right-side playback settings panel over a dimmed scrim and builds the rows it shows from
 * the player UI state. rememberPlayerSettingRows turns the current state into four SettingRow
 * values, each with its option labels, the selected index, the VIP indexes and a pick callback.
 * PlayerSettingsPanel draws one SettingRowItem per row, and each row draws one SettingOption per
 * option. A tap on an option passes its index back through row.onPick, which maps it to the typed
 * value for the caller's callback. Test tags come from the label and option text through the
 * helper functions at the end.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.ui.compose.component.PlayMode
import com.dormevan.app.dance.ui.compose.theme.OnVipGold
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign
import com.dormevan.app.dance.ui.player.PlaybackSpeed
import com.dormevan.app.dance.ui.player.VideoFillMode

/**
 * Shared colours for the panel background, the row dividers and the unselected and selected option
 * backgrounds.
 */
val SETTINGS_PANEL_BG = Color(0xF2000000)
val SETTINGS_DIVIDER = Color(0xFF3A3A3E)
val SETTINGS_OPTION_BG = Color(0xFF26262A)
val SETTINGS_OPTION_SELECTED_BG = Color(0xFF2F6FB5)

/**
 * 右侧弹出的播放设置面板：标题 + 若干设置行，内容超高时可滚动。
 * 点面板内不会穿透到底层关闭面板。
 */
@Composable
fun PlayerSettingsPanel(
    rows: List<SettingRow>,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The full-screen outer box lets the scrim cover everything while the panel is aligned to its
    // right edge.
    Box(modifier = Modifier.fillMaxSize()) {
        // 半透明遮罩：点面板外就 dismiss。
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0x99000000))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onDismiss,
                ),
        )
        // The panel is declared after the scrim, so it is drawn on top of it and receives touches
        // first. Width is fixed at 480dp. Padding comes after verticalScroll, so it scrolls
        // together with the content.
        Column(
            modifier = modifier
                .align(Alignment.CenterEnd)
                .width(480.dp)
                .fillMaxHeight()
                .background(SETTINGS_PANEL_BG)
                // 吞掉穿到 parent 的点击，点面板内不会关面板。
                .pointerInput(Unit) { detectTapGestures(onTap = { /* 吞 */ }) }
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 20.dp)
                .testTag(SETTINGS_PANEL_TAG),
        ) {
            Text(
                text = "播放设置",
                color = Color.White,
                fontSize = 26.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(16.dp))
            // Dividers go only between rows because of the index > 0 check: n rows get n-1
            // dividers, and an empty list shows only the title.
            rows.forEachIndexed { index, row ->
                if (index > 0) {
                    Spacer(Modifier.height(16.dp))
                    Box(
                        Modifier.fillMaxWidth().height(1.dp).background(SETTINGS_DIVIDER),
                    )
                    Spacer(Modifier.height(16.dp))
                }
                SettingRowItem(row = row)
            }
        }
    }
}

/** 单行设置：行标题 + 一排可自动换行的选项。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SettingRowItem(row: SettingRow) {
    // The tag comes from the label alone, so two rows with the same label would share a tag.
    Column(modifier = Modifier.testTag(settingRowTag(row.label))) {
        Text(
            text = row.label,
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(10.dp))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Selection is by index equality, so a selectedIndex outside the options range
            // highlights nothing. The callback gets the option's index, not its text.
            row.options.forEachIndexed { index, option ->
                SettingOption(
                    text = option,
                    selected = index == row.selectedIndex,
                    tag = settingOptionTag(row.label, option),
                    isVip = index in row.vipOptions,
                    onClick = { row.onPick(index) },
                )
            }
        }
    }
}

/** 单个选项按钮：选中项换底色；VIP 选项右上角叠小"VIP"标签。 */
@Composable
private fun SettingOption(
    text: String,
    selected: Boolean,
    tag: String,
    isVip: Boolean = false,
    onClick: () -> Unit,
) {
    // The 6dp top and end padding leaves space for the VIP badge, which is shifted 6dp up and
    // right into that corner.
    Box(modifier = Modifier.padding(top = 6.dp, end = 6.dp)) {
        // Clipping before background and clickable rounds both the fill and the press ripple. The
        // semantics selected flag exposes the selection state to accessibility services and UI
        // tests.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                // 最小 100×72dp 的触控热区。
                .sizeIn(minWidth = 100.dp, minHeight = 72.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (selected) SETTINGS_OPTION_SELECTED_BG else SETTINGS_OPTION_BG)
                .clickable(onClick = onClick)
                .semantics { this.selected = selected }
                .padding(horizontal = 16.dp)
                .testTag(tag),
        ) {
            Text(
                text = text,
                color = if (selected) Color.White else Color(0xFFB0B0B0),
                fontSize = 22.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
            )
        }
        // The badge aligns to the top-end corner of the padded outer box, and its offset moves it
        // onto the padded area without changing layout size.
        if (isVip) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 6.dp, y = (-6).dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(VipGoldDesign)
                    .padding(horizontal = 5.dp, vertical = 2.dp)
                    .testTag("${tag}_vip_tag"),
            ) {
                Text(
                    text = "VIP",
                    color = OnVipGold,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 12.sp,
                )
            }
        }
    }
}

/** 把 [PlayerUiState] 转成设置面板要的四行数据。 */
@Composable
fun rememberPlayerSettingRows(
    uiState: PlayerUiState,
    onPickSpeed: (PlaybackSpeed) -> Unit,
    onPickPlayMode: (PlayMode) -> Unit,
    onPickFillMode: (VideoFillMode) -> Unit,
    onPickMirror: (Boolean) -> Unit = {},
): List<SettingRow> {
    // Collects the positions of VIP-only speeds. If the entries at positions 3 and 4 are VIP-only,
    // speedVipIndexes is {3, 4}.
    val speeds = PlaybackSpeed.displayOrder
    val speedVipIndexes = speeds.mapIndexedNotNull { index, speed ->
        index.takeIf { speed.isVipOnly }
    }.toSet()

    // indexOf returns -1 when the current speed is not in displayOrder, and coerceAtLeast(0) then
    // selects the first option instead.
    val speedRow = SettingRow(
        label = "播放速度",
        options = speeds.map { it.label },
        selectedIndex = speeds.indexOf(uiState.playbackSpeed).coerceAtLeast(0),
        vipOptions = speedVipIndexes,
        onPick = { idx -> onPickSpeed(speeds[idx]) },
    )

    // Option 1 is the "on" choice and is the only one marked VIP. The remembered lambda stays the
    // same across recompositions until onPickMirror changes, and it maps index 1 to true and 0 to
    // false.
    val mirrorRow = SettingRow(
        label = "镜面跟跳",
        options = listOf("关闭", "开启"),
        selectedIndex = if (uiState.isMirror) 1 else 0,
        vipOptions = setOf(1),
        onPick = remember(onPickMirror) { { idx: Int -> onPickMirror(idx == 1) } },
    )

    val modes = PlayMode.displayOrder
    // The stored loopMode is an int, so it is converted with PlayMode.fromLegacyInt before lookup.
    // A value missing from displayOrder falls back to the first option.
    val playModeRow = SettingRow(
        label = "播放方式",
        options = modes.map { it.label() },
        selectedIndex = modes.indexOf(PlayMode.fromLegacyInt(uiState.loopMode))
            .coerceAtLeast(0),
        onPick = { idx -> onPickPlayMode(modes[idx]) },
    )

    val fillModes = VideoFillMode.displayOrder
    // Same lookup pattern as the speed row: a fill mode missing from displayOrder selects the
    // first entry.
    val fillModeRow = SettingRow(
        label = "画面尺寸",
        options = fillModes.map { it.label },
        selectedIndex = fillModes.indexOf(uiState.videoFillMode).coerceAtLeast(0),
        onPick = { idx -> onPickFillMode(fillModes[idx]) },
    )

    // The list order sets the top-to-bottom order of the rows in the panel.
    return listOf(speedRow, mirrorRow, playModeRow, fillModeRow)
}

/**
 * The row tag includes the visible label, so renaming a label also changes the tags tests look
 * for.
 */
fun settingRowTag(label: String): String = "setting_row_$label"

/**
 * The tag combines row label and option text. Option tags are unique only while each row's options
 * have distinct text.
 */
fun settingOptionTag(label: String, option: String): String = "setting_${label}_$option"

/**
 * Applied to the scrolling panel column, not to the scrim.
 */
const val SETTINGS_PANEL_TAG = "player_settings_panel"
