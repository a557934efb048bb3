package com.dormevan.app.dance.ui.download.screen

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.dormevan.app.dance.R
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.model.DownloadRecord
import com.dormevan.app.dance.network.UserManager
import com.dormevan.app.dance.ui.compose.component.DanceTopBar
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.component.VideoCoverImage
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.White as white
import com.dormevan.app.dance.ui.player.PlayerActivity
import com.dormevan.app.dance.ui.vip.VipGuideActivity
import java.util.ArrayList

@Composable
fun DownloadScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: DownloadViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val colors = DanceTheme.colors
    // Held with remember, so a pending delete dialog does not survive a configuration change.
    var deleteTarget by remember { mutableStateOf<DownloadRecord?>(null) }

    // The dialog shows while a record is selected by long-press. Deletion runs only on confirm,
    // and every exit clears the selection.
    deleteTarget?.let { record ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = { Text("删除下载") },
            text = { Text("确定要删除该下载文件吗？此操作不可恢复。") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteDownload(record.id)
                    deleteTarget = null
                }) { Text("删除") }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget = null }) { Text("取消") }
            }
        )
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bgMain)
    ) {
        DanceTopBar(title = "我的下载", onBack = onBack)

        // An empty list shows the placeholder instead of the grid.
        if (uiState.records.isEmpty()) {
            EmptyState(
                modifier = Modifier.fillMaxSize(),
                title = "暂无下载",
                subtitle = "下载视频后可离线观看",
                icon = painterResource(R.drawable.ic_nav_explore)
            )
        } else {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keying by id keeps each card's state attached to its record when the list
                // changes. Ids must be unique, because the lazy grid rejects duplicate keys.
                items(
                    items = uiState.records,
                    key = { it.id }
                ) { record ->
                    DownloadCard(
                        record = record,
                        onClick = { handleItemClick(record, viewModel, context) },
                        onLongClick = { deleteTarget = record }
                    )
                }
                // This spans all three columns, adding bottom space after the last row.
                item(span = { GridItemSpan(3) }) {
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}

@Composable
private fun DownloadCard(
    record: DownloadRecord,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    val colors = DanceTheme.colors
    val shape = RoundedCornerShape(DanceTheme.dimens.cardCorner)

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongClick
            ),
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = colors.bgCard)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // 封面图
            VideoCoverImage(
                coverUrl = record.videoItem?.coverUrl,
                contentDescription = record.videoItem?.title ?: "视频封面",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                placeholderLabel = record.videoItem?.title
            )

            // 未完成（状态不为 3）时显示进度条
            if (record.status != 3) {
                // progress is a percentage. For example, 45 becomes 0.45 of the bar. The bar shows
                // for every status except 3, including waiting and failed.
                LinearProgressIndicator(
                    progress = { record.progress / 100f },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(4.dp),
                    color = colors.primary,
                    trackColor = colors.bgCard.copy(alpha = 0.5f)
                )
            }

            // 状态浮层
            val statusText = when (record.status) {
                0 -> "等待中"
                1 -> "${record.progress}%"
                2 -> "已暂停"
                4 -> "失败"
                else -> null
            }
            // Status 3 and any unlisted code yield no badge.
            if (statusText != null) {
                Text(
                    text = statusText,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(6.dp)
                        .background(
                            colors.primary.copy(alpha = 0.8f),
                            RoundedCornerShape(4.dp)
                        )
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = white
                )
            }
        }
    }
}

private fun handleItemClick(
    record: DownloadRecord,
    viewModel: DownloadViewModel,
    context: Context
) {
    // Status codes as labelled on the card: 0 waiting, 1 downloading, 2 paused, 3 finished, 4
    // failed. Tapping plays, resumes or pauses accordingly.
    when (record.status) {
        3 -> {
            // A finished record without its videoItem has nothing to play, so the click is
            // ignored.
            val video = record.videoItem ?: return
            // Both launches need an Activity. If the composition's context is not one, the click
            // does nothing.
            val activity = context as? Activity ?: return
            // Playing a finished download is gated only when the channel enables VIP. Non-VIP
            // users get a toast and the VIP guide instead of the player.
            if (ChannelConfig.enableVip && !UserManager.getInstance().isVip()) {
                Toast.makeText(context, "播放已下载视频需开通 VIP 会员", Toast.LENGTH_LONG).show()
                VipGuideActivity.start(activity)
                return
            }
            if (record.localPath != null) {
                // This overwrites videoUrl on the record's own videoItem, so the player opens the
                // downloaded file and that item keeps the local path afterwards. With no local
                // path it keeps its stored URL.
                video.videoUrl = record.localPath
            }
            // The player gets a one-item playlist holding just this video.
            val playlist = ArrayList(listOf(video))
            PlayerActivity.start(activity, video, playlist)
        }
        2, 4 -> {
            viewModel.resumeDownload(record.id)
        }
        1 -> {
            viewModel.pauseDownload(record.id)
        }
        else -> { /* 等待中：不处理 */ }
    }
}
