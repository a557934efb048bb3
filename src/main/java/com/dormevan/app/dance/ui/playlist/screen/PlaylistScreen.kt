/*
 * Shows the user's playlists as a three-column grid of cards, or a detail page once one is opened.
 * All data comes from PlaylistViewModel's uiState, and every user action goes back as a view-model
 * call: open, close, create, rename, move, remove, undo or delete. The composables here hold only
 * local flags that decide which dialog, panel or mode is showing. On the detail page, the left
 * column shows the playlist's identity and a play-all button, and the right side lists tracks
 * through PlaylistItemRow. Playback goes through playPlaylistFrom together with a MusicViewModel.
 */
package com.dormevan.app.dance.ui.playlist.screen

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.DanceConfirmDialog
import com.dormevan.app.dance.ui.compose.component.DanceOverlayBackRow
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.music.MusicViewModel
import com.dormevan.app.dance.ui.playlist.component.CreatePlaylistDialog
import com.dormevan.app.dance.ui.playlist.component.DescriptionInputDialog
import com.dormevan.app.dance.ui.playlist.component.PlaylistActionShape
import com.dormevan.app.dance.ui.playlist.component.PlaylistColumnGap
import com.dormevan.app.dance.ui.playlist.component.PlaylistCoverArt
import com.dormevan.app.dance.ui.playlist.component.PlaylistIdentityColumn
import com.dormevan.app.dance.ui.playlist.component.PlaylistPageHPadding
import com.dormevan.app.dance.ui.playlist.component.PlaylistPlayAllButton
import com.dormevan.app.dance.ui.playlist.component.PlaylistTopBarAction
import com.dormevan.app.dance.ui.playlist.component.PlaylistTrackRow
import com.dormevan.app.dance.ui.playlist.component.TAG_PLAYLIST_MANAGE
import com.dormevan.app.dance.ui.playlist.playPlaylistFrom
import kotlinx.coroutines.delay

/**
 * How long the undo bar stays up after a removal before dismissUndo is called: 5,000 ms, or five
 * seconds.
 */
private const val UNDO_VISIBLE_MS = 5_000L

/**
 * 我的舞单页：列表（新建、打开）与单个舞单详情（播放、改名、整理顺序、移出/撤回、描述、删除）。
 * [collectionId] 非空时加载后直接打开该舞单。
 */
@Composable
fun PlaylistScreen(
    onBack: () -> Unit,
    collectionId: String? = null,
    modifier: Modifier = Modifier,
    viewModel: PlaylistViewModel = viewModel(),
) {
    // The context is captured once here so the toast effect and the playback lambda can use it
    // outside composable scope.
    val context = LocalContext.current
    val musicViewModel: MusicViewModel = viewModel()
    // collectAsState recomposes the whole screen on each new uiState, and the branches below read
    // it directly.
    val state by viewModel.uiState.collectAsState()
    val colors = DanceTheme.colors

    // Keyed on collectionId, so the data is reloaded only when the requested playlist changes, not
    // on every recomposition.
    LaunchedEffect(collectionId) { viewModel.refresh(collectionId) }
    // The effect restarts only when the toast value changes, so each distinct message is shown
    // once; consumeToast is called right after showing it.
    LaunchedEffect(state.toast) {
        val msg = state.toast ?: return@LaunchedEffect
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        viewModel.consumeToast()
    }
    // 撤回条只停留几秒；新的移出会重新计时。
    LaunchedEffect(state.pendingUndo) {
        // A change of key cancels the running coroutine, and its delay with it, which is how a
        // newer removal restarts the five seconds; a null key just ends the effect.
        if (state.pendingUndo == null) return@LaunchedEffect
        delay(UNDO_VISIBLE_MS)
        viewModel.dismissUndo()
    }

    val opened = state.openedPlaylist
    // The create flag lives here, not in the view model, so both the top-bar action and the
    // empty-state action can open the same dialog.
    val creating = remember { mutableStateOf(false) }
    // Back closes an open detail page first, and only leaves the screen when the list is showing.
    BackHandler { if (opened != null) viewModel.closeDetail() else onBack() }

    Box(modifier = modifier.fillMaxSize().background(colors.bgMain)) {
        if (opened != null) {
            PlaylistDetail(
                playlist = opened,
                onBack = viewModel::closeDetail,
                onPlayFrom = { index -> playPlaylistFrom(context, opened.items, index, musicViewModel) },
                viewModel = viewModel,
            )
        } else {
            // List mode: a top bar with the create action, then a loading, guest, empty or grid
            // body.
            Column(Modifier.fillMaxSize()) {
                DanceOverlayBackRow(
                    onBack = onBack,
                    contentColor = colors.textPrimary,
                    title = "我的舞单",
                    contentBaseline = PlaylistPageHPadding,
                ) {
                    // Guests get no create action, which matches the guest branch below that
                    // replaces the list.
                    if (!state.guestLocked) {
                        PlaylistTopBarAction("新建舞单", "playlist_create", { creating.value = true })
                    }
                }
                when {
                    // The order of branches matters: while the first load is running with no
                    // playlists yet, nothing is drawn, so the empty state does not flash;
                    // guestLocked is checked before emptiness.
                    state.isLoading && state.playlists.isEmpty() -> Unit
                    state.guestLocked -> EmptyState(title = "登录后可使用舞单", modifier = Modifier.fillMaxSize())
                    state.playlists.isEmpty() -> EmptyState(
                        title = "还没有舞单",
                        modifier = Modifier.fillMaxSize(),
                        subtitle = "把喜欢的舞放进一套舞单，按顺序连着跳",
                        actionText = "新建舞单",
                        onAction = { creating.value = true },
                    )
                    else -> LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = PlaylistPageHPadding, vertical = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(PlaylistColumnGap),
                        verticalArrangement = Arrangement.spacedBy(PlaylistColumnGap),
                    ) {
                        // Keying items by playlist id keeps each card's item state tied to its
                        // playlist when the list order changes.
                        items(state.playlists, key = { it.id }) { playlist ->
                            Column(Modifier.testTag("playlist_card_${playlist.id}")) {
                                PlaylistCoverArt(
                                    playlist = playlist,
                                    modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)
                                        .clickable { viewModel.openPlaylist(playlist) },
                                    shape = RoundedCornerShape(DanceTheme.dimens.cardCorner),
                                    showOverlay = true,
                                )
                                // The label joins the name and itemCount, e.g. a name with 4 items
                                // reads "name · 4 支舞"; maxLines = 1 keeps all cards in a row the
                                // same height.
                                Text(
                                    text = "${playlist.name} · ${playlist.itemCount} 支舞",
                                    color = colors.textPrimary,
                                    fontSize = 22.sp,
                                    maxLines = 1,
                                    modifier = Modifier.padding(top = 6.dp),
                                )
                            }
                        }
                    }
                }
            }
        }

        val undo = state.pendingUndo
        // The undo bar appears only on the detail page; a pending undo left over after closing the
        // detail stays hidden until the timer dismisses it.
        if (undo != null && opened != null) {
            Row(
                modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp)
                    .clip(PlaylistActionShape).background(colors.bgCard)
                    .padding(horizontal = 20.dp, vertical = 8.dp)
                    .testTag("playlist_undo_bar"),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The bar names the removed video's title so the user can see what the undo will
                // restore.
                Text("已移出「${undo.video.title}」", color = colors.textPrimary, fontSize = 22.sp)
                PlaylistTopBarAction("撤回", "playlist_undo", viewModel::undoRemove)
            }
        }

        // The create dialog clears its flag before calling createPlaylist, so it closes whatever
        // the view model does next.
        if (creating.value) {
            CreatePlaylistDialog(
                onConfirm = { name, description ->
                    creating.value = false
                    viewModel.createPlaylist(name, description)
                },
                onDismiss = { creating.value = false },
            )
        }
    }
}

/**
 * Detail page for one playlist: the left identity column with play-all, the right track list or
 * empty state, then the overlays for the manage panel and its dialogs drawn on top.
 */
@Composable
private fun PlaylistDetail(
    playlist: DancePlaylist,
    onBack: () -> Unit,
    onPlayFrom: (Int) -> Unit,
    viewModel: PlaylistViewModel,
) {
    val colors = DanceTheme.colors
    // All five flags are keyed on playlist.id, so opening a different playlist resets them, while
    // an update to the same playlist, such as after a move, keeps organizing mode on.
    val organizing = remember(playlist.id) { mutableStateOf(false) }
    val managePanelOpen = remember(playlist.id) { mutableStateOf(false) }
    val renaming = remember(playlist.id) { mutableStateOf(false) }
    val editingDescription = remember(playlist.id) { mutableStateOf(false) }
    val confirmingDelete = remember(playlist.id) { mutableStateOf(false) }
    // Negative durations count as zero, e.g. durations 90, -1 and 30 give 120 seconds.
    val totalSeconds = playlist.items.sumOf { it.duration.coerceAtLeast(0) }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            DanceOverlayBackRow(
                onBack = onBack,
                contentColor = colors.textPrimary,
                contentBaseline = PlaylistPageHPadding,
            ) {
                if (organizing.value) {
                    // The top-bar action swaps between Done, which leaves organizing mode, and
                    // Manage, which opens the panel, so only one is ever shown.
                    PlaylistTopBarAction("完成", "playlist_organize_done", SetOrganizingFalse(organizing))
                } else {
                    PlaylistTopBarAction("管理", TAG_PLAYLIST_MANAGE, SetManagePanelOpenTrue(managePanelOpen))
                }
            }
            Row(
                modifier = Modifier.fillMaxSize()
                    .padding(start = PlaylistPageHPadding, end = PlaylistPageHPadding, bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(PlaylistColumnGap),
            ) {
                // The summary uses itemCount and the summed seconds from totalSeconds, formatted
                // by VideoInfo.formatSeconds.
                PlaylistIdentityColumn(
                    coverUrl = playlist.resolvedCoverUrl,
                    creatorAvatarUrl = null,
                    creatorNickname = "我",
                    name = playlist.name,
                    summary = "${playlist.itemCount} 支舞 · 共 ${VideoInfo.formatSeconds(totalSeconds)}",
                    description = playlist.description,
                    onEditDescription = { editingDescription.value = true },
                ) {
                    // Play-all is shown only for a non-empty playlist and starts playback from
                    // index 0.
                    if (playlist.items.isNotEmpty()) {
                        PlaylistPlayAllButton(text = "全部播放", onClick = { onPlayFrom(0) })
                    }
                }
                if (playlist.items.isEmpty()) {
                    EmptyState(
                        title = "这套舞单还是空的",
                        modifier = Modifier.weight(1f).fillMaxSize(),
                        subtitle = "在视频上长按，选「加入舞单」",
                    )
                } else {
                    // The row content is built once per composition with the current organizing
                    // flag, then called for each index. Moves pass neighbouring indices, e.g.
                    // moving index 2 up calls moveVideo(id, 2, 1).
                    val rowContent = PlaylistItemContent(
                        playlist = playlist,
                        organizing = organizing.value,
                        onPlayFrom = onPlayFrom,
                        onMoveUp = { index -> viewModel.moveVideo(playlist.id, index, index - 1) },
                        onMoveDown = { index -> viewModel.moveVideo(playlist.id, index, index + 1) },
                        onRemove = { video -> viewModel.removeVideo(playlist.id, video) },
                    )
                    // weight(1f) gives the list all the width left beside the 340dp identity
                    // column.
                    LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Each item lambda passes its LazyItemScope and index on to rowContent,
                        // and PlaylistRowKey supplies the item keys.
                        items(playlist.items.size, key = PlaylistRowKey) { index -> rowContent(this, index) }
                    }
                }
            }
        }

        // The full-screen scrim closes the panel on any tap; the null indication means no ripple
        // is drawn over the whole screen.
        if (managePanelOpen.value) {
            val close = { managePanelOpen.value = false }
            Box(
                modifier = Modifier.fillMaxSize().background(colors.scrimBg)
                    .clickable(remember { MutableInteractionSource() }, null, onClick = close),
                contentAlignment = Alignment.Center,
            ) {
                // The panel's own clickable takes taps inside it, so they never reach the scrim's
                // close handler.
                Column(
                    modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(colors.bgCard)
                        .clickable(remember { MutableInteractionSource() }, null, onClick = ManagePanelNoop)
                        .padding(20.dp)
                        .testTag("playlist_manage_panel"),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Each action closes the panel before raising its own flag, so the panel and
                    // the dialog it opens are never shown together.
                    PlaylistTopBarAction("改名", "playlist_manage_rename", { close(); renaming.value = true })
                    // Reordering is offered only with two or more items, since one item has
                    // nowhere to move.
                    if (playlist.items.size > 1) {
                        PlaylistTopBarAction("整理顺序", "playlist_manage_organize", { close(); organizing.value = true })
                    }
                    PlaylistTopBarAction("编辑描述", "playlist_manage_description", { close(); editingDescription.value = true })
                    PlaylistTopBarAction("删除舞单", "playlist_manage_delete", { close(); confirmingDelete.value = true })
                }
            }
        }
        // Each dialog below clears its own flag before calling the view model, so it closes even
        // if the call fails.
        if (renaming.value) {
            PlaylistNameDialog(
                initialName = playlist.name,
                onConfirm = { name ->
                    renaming.value = false
                    viewModel.renamePlaylist(playlist.id, name)
                },
                onDismiss = { renaming.value = false },
            )
        }
        if (editingDescription.value) {
            DescriptionInputDialog(
                initialDescription = playlist.description,
                onConfirm = { description ->
                    editingDescription.value = false
                    viewModel.updateDescription(playlist.id, description)
                },
                onDismiss = { editingDescription.value = false },
            )
        }
        // Deleting goes through a confirm dialog whose message names the playlist being deleted.
        if (confirmingDelete.value) {
            DanceConfirmDialog(
                title = "删除舞单",
                message = "删掉「${playlist.name}」？里面的舞不会被删除。",
                confirmText = "删除",
                dismissText = "取消",
                onConfirm = {
                    confirmingDelete.value = false
                    viewModel.deletePlaylist(playlist.id)
                },
                onDismiss = { confirmingDelete.value = false },
            )
        }
    }
}

/** 舞单改名：最多 20 字，空白名回落为默认名；输入时隐藏推荐名。 */
@Composable
private fun PlaylistNameDialog(initialName: String, onConfirm: (String) -> Unit, onDismiss: () -> Unit) {
    val colors = DanceTheme.colors
    // The name state is remembered without keys, so it starts at initialName once and then follows
    // only the user's edits and suggestion taps.
    val name = remember { mutableStateOf(initialName) }
    val typing = remember { mutableStateOf(false) }
    // Recomputed on every recomposition from the current text, e.g. "  Mix " gives "Mix" and an
    // all-blank input gives DancePlaylist.DEFAULT_NAME; both the Done key and the confirm button
    // send this value.
    val finalName = name.value.trim().ifEmpty { DancePlaylist.DEFAULT_NAME }
    // Tapping the scrim outside the card dismisses without renaming, and the card moves to the top
    // while typing is true.
    Box(
        modifier = Modifier.fillMaxSize().background(colors.scrimBg)
            .clickable(remember { MutableInteractionSource() }, null, onClick = onDismiss)
            .testTag("playlist_rename_dialog"),
        contentAlignment = if (typing.value) Alignment.TopCenter else Alignment.Center,
    ) {
        // The card's clickable takes taps inside it so they don't fall through to the scrim's
        // onDismiss.
        Column(
            modifier = Modifier.fillMaxWidth(0.6f).clip(RoundedCornerShape(16.dp)).background(colors.bgCard)
                .clickable(remember { MutableInteractionSource() }, null, onClick = NameInputNoop)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("舞单改名", color = colors.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            // Every edit goes through NameInputLengthCheck(name) rather than writing the text
            // straight into the state; focus changes update typing through NameInputTextChange.
            BasicTextField(
                value = name.value,
                onValueChange = NameInputLengthCheck(name),
                singleLine = true,
                textStyle = TextStyle(color = colors.textPrimary, fontSize = 24.sp),
                cursorBrush = SolidColor(colors.primary),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = NameInputConfirm(onConfirm, finalName)),
                modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp)
                    .clip(RoundedCornerShape(12.dp)).background(colors.bgMain)
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .onFocusChanged(NameInputTextChange(typing))
                    .testTag("playlist_rename_input"),
            )
            // Suggestions show only while typing is false; tapping one replaces the whole text
            // with that name.
            if (!typing.value) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    DancePlaylist.SUGGESTED_NAMES.forEach { suggestion ->
                        PlaylistTopBarAction(suggestion, "playlist_rename_suggest_$suggestion", { name.value = suggestion })
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                PlaylistTopBarAction("取消", "playlist_rename_cancel", onDismiss)
                // Confirm passes finalName, so a blank field still saves as the default name.
                PlaylistTopBarAction("确定", "playlist_rename_confirm", { onConfirm(finalName) })
            }
        }
    }
}

/** 舞单详情中的一行：平时点按播放；整理时显示上移、下移、移出。 */
@Composable
internal fun PlaylistItemRow(
    index: Int,
    size: Int,
    item: VideoInfo,
    organizing: Boolean,
    onPlay: () -> Unit,
    onRemove: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
) {
    val colors = DanceTheme.colors
    // A zero or negative duration yields an empty string, which hides both the duration text and
    // its part of the spoken name.
    val duration = if (item.duration > 0) item.formatDuration() else ""
    // The shown position is 1-based, e.g. index 2 shows 3 and is read as "第3支"; while organizing,
    // the row's click goes to PlaylistDetailNoop1 instead of onPlay.
    PlaylistTrackRow(
        position = index + 1,
        title = item.title,
        coverUrl = item.coverUrl,
        spokenName = if (duration.isEmpty()) "第${index + 1}支，${item.title}" else "第${index + 1}支，${item.title}，时长 $duration",
        onClick = if (organizing) PlaylistDetailNoop1 else onPlay,
    ) {
        if (organizing) {
            // The first row has no move-up and the last has no move-down, e.g. with size 4 index 3
            // shows only up and remove, so moves never target an index outside the list.
            if (index > 0) PlaylistTopBarAction("上移", "playlist_item_up_$index", onMoveUp)
            if (index < size - 1) PlaylistTopBarAction("下移", "playlist_item_down_$index", onMoveDown)
            PlaylistTopBarAction("移出", "playlist_item_remove_$index", onRemove)
        } else if (duration.isNotEmpty()) {
            // Outside organizing mode, the trailing slot shows only the duration, and only when
            // there is one.
            Text(text = duration, color = colors.textSecondary, fontSize = 22.sp)
        }
    }
}
