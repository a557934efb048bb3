/*
 * Shows a modal overlay for choosing which dance playlist a video goes into, backed by
 * PlaylistRepository and drawn in DanceTheme colours. A keyed effect loads every playlist and the
 * set of playlist ids that already hold the video into local Compose state. Picking a row or
 * tapping the create button launches a coroutine that writes through the repository, then reports
 * the outcome with a short toast. On success or when sign-in is needed the sheet calls onDismiss;
 * a failed add reloads the state and leaves the sheet open.
 */
package com.dormevan.app.dance.ui.playlist.component

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.data.GuestWriteGate
import com.dormevan.app.dance.data.PlaylistRepository
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import kotlinx.coroutines.launch

/**
 * 「加到哪个舞单」弹层：点选一套舞单即把视频加进去并关闭；
 * 已包含该视频的舞单标「已在这套里」且不可点；也可直接新建一套并加入。
 */
@Composable
fun AddToPlaylistSheet(video: VideoInfo, onDismiss: () -> Unit) {
    val colors = DanceTheme.colors
    val context = LocalContext.current
    // Remembered without a key, so one repository instance serves this sheet for as long as it
    // stays in composition.
    val repository = remember { PlaylistRepository(context) }
    var playlists by remember { mutableStateOf<List<DancePlaylist>>(emptyList()) }
    var containingIds by remember { mutableStateOf<Set<String>>(emptySet()) }
    // Starts true so the empty-list hint cannot show before the first load finishes; while
    // loading, the else branch renders an empty list instead.
    var isLoading by remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()

    // Reads both lists before clearing isLoading, so the hint branch only ever sees a finished
    // load.
    suspend fun reload() {
        playlists = repository.getAll()
        containingIds = repository.playlistIdsContaining(video.id)
        isLoading = false
    }

    fun toast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    // 以视频 id 为 key，换视频时重新读取舞单
    LaunchedEffect(video.id) {
        // A change of video.id cancels any load still running and starts a new one.
        reload()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.scrimBg)
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .heightIn(max = 520.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(colors.bgCard)
                .clickable(enabled = false) {}
                .padding(24.dp)
        ) {
            Text(
                text = "加到哪个舞单",
                color = colors.textPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = video.title,
                color = colors.textSecondary,
                fontSize = 20.sp,
            )
            Spacer(modifier = Modifier.height(16.dp))
            // For example, a load that returns zero playlists with isLoading false shows the hint;
            // any non-empty result shows the list.
            if (!isLoading && playlists.isEmpty()) {
                // 还没有舞单时给一句提示，下方仍可「新建一套」
                Text(
                    text = "还没有舞单，新建一套就能把这支放进去",
                    color = colors.textSecondary,
                    fontSize = 22.sp,
                    modifier = Modifier.padding(vertical = 12.dp),
                )
            } else {
                LazyColumn(
                    modifier = Modifier.weight(1f, fill = false),
                    contentPadding = PaddingValues(vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying by id keeps row state tied to each playlist across reloads;
                    // LazyColumn requires these keys to be unique.
                    items(items = playlists, key = { it.id }) { playlist ->
                        PlaylistPickRow(
                            playlist = playlist,
                            already = playlist.id in containingIds,
                            onPick = {
                                scope.launch {
                                    // Runs in the composition's scope, so the write is cancelled
                                    // if the sheet leaves composition first.
                                    when (val result = repository.addVideo(playlist.id, video)) {
                                        is PlaylistRepository.Result.Success -> {
                                            toast("已加入「${playlist.name}」")
                                            // The toast is shown before dismissing because it only
                                            // needs the context, not the sheet.
                                            onDismiss()
                                        }
                                        is PlaylistRepository.Result.Failure -> {
                                            toast(result.message)
                                            // 失败后重新读取，让列表与库保持一致
                                            reload()
                                        }
                                        PlaylistRepository.Result.NeedSignIn -> {
                                            toast("登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录")
                                            onDismiss()
                                        }
                                    }
                                }
                            },
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                SheetButton(
                    text = "新建一套并加入",
                    primary = true,
                    onClick = {
                        scope.launch {
                            // 游客不写库，直接提示登录
                            val requiresSignIn = GuestWriteGate.requiresSignIn()
                            // Guests skip the repository write entirely, so created stays null for
                            // them.
                            val created = if (requiresSignIn) {
                                null
                            } else {
                                repository.createWithVideo("我的舞单", video)
                            }
                            when {
                                created != null -> {
                                    toast("已新建并加入")
                                    onDismiss()
                                }
                                // The sheet stays open here, so the user can still pick an
                                // existing playlist.
                                !requiresSignIn -> toast("舞单最多建 20 套，已经满了")
                                else -> {
                                    toast("登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录")
                                    onDismiss()
                                }
                            }
                        }
                    },
                )
                // Cancelling only dismisses; no repository call is made.
                SheetButton(
                    text = "算了",
                    primary = false,
                    onClick = onDismiss,
                )
            }
        }
    }
}

/**
 * Renders one selectable playlist; when already is true it gets no click handler, so a playlist
 * cannot receive the same video twice from here.
 */
@Composable
private fun PlaylistPickRow(playlist: DancePlaylist, already: Boolean, onPick: () -> Unit) {
    val colors = DanceTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 72.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(colors.bgMain)
            .then(if (already) Modifier else Modifier.clickable(onClick = onPick))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = playlist.name,
                color = if (already) colors.textTertiary else colors.textPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = if (already) "已在这套里" else "共 ${playlist.itemCount} 支",
                color = colors.textSecondary,
                fontSize = 20.sp,
            )
        }
    }
}

/**
 * Draws a Text as a tappable button; primary picks the accent background and its matching text
 * colour.
 */
@Composable
private fun SheetButton(text: String, primary: Boolean, onClick: () -> Unit) {
    val colors = DanceTheme.colors
    Text(
        text = text,
        modifier = Modifier
            .sizeIn(minHeight = 64.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (primary) colors.primary else colors.bgMain)
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        color = if (primary) colors.textOnPrimary else colors.textPrimary,
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
    )
}
