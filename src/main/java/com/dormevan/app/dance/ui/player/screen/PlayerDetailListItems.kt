/*
 * Builds the Compose rows for a player detail panel: a tab strip, section headers, playlist
 * entries and a one-line hint. Each function is stateless. Selection, playing state and click
 * handling arrive as parameters and leave through callbacks, so the caller owns all state.
 * Selected tabs and the playing entry share one highlight colour literal, and the playing row also
 * gets the darker rounded background from DETAIL_SELECTED_BG.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.ui.compose.component.ContentBadge
import com.dormevan.app.dance.ui.compose.component.VideoCoverImage

/**
 * This is the background fill for the row that is currently playing. It is applied after the
 * rounded clip, so its corners follow the 8dp shape.
 */
private val DETAIL_SELECTED_BG = Color(0xFF37372F)

@Composable
internal fun DetailTabRow(
    selected: DetailTab,
    commentTotal: Int,
    onSelect: (DetailTab) -> Unit,
) {
    // 所有 tab 放在同一行，均分宽度
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        // Each enum entry gets one equal-weight column, in declaration order, so adding a
        // DetailTab value adds a tab with no change here.
        DetailTab.values().forEach { tab ->
            val isSelected = tab == selected
            // Only the Comment tab shows a count, and only when it is positive: a total of 12
            // gives the label followed by " 12", while 0 leaves the bare label.
            val label = if (tab == DetailTab.Comment && commentTotal > 0) {
                "${tab.label} $commentTotal"
            } else {
                tab.label
            }
            // The clip comes before clickable, so the press ripple is cut to the rounded corners.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onSelect(tab) }
                    .sizeIn(minHeight = 64.dp)
                    .padding(vertical = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = label,
                    color = if (isSelected) Color(0xFF4A90D9)
                            else colorResource(R.color.playlistTextSecondary),
                    fontSize = 22.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The underline box is always laid out and is transparent when not selected, so
                // every tab keeps the same height and the row does not jump when the selection
                // changes.
                Spacer(Modifier.height(6.dp))
                // 选中下划线：选中时为高亮色，否则透明
                Box(
                    modifier = Modifier
                        .width(48.dp)
                        .height(3.dp)
                        .background(
                            if (isSelected) Color(0xFF4A90D9)
                            else Color.Transparent,
                            RectangleShape,
                        ),
                )
            }
        }
    }
}

/** 详情 section 标题，可在右侧附带次要文字 */
@Composable
internal fun DetailSectionHeader(text: String, trailing: String? = null) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 18.dp, end = 16.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            color = colorResource(R.color.playlistText),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        // With no trailing text the spacer is skipped as well, leaving no gap after the title.
        if (trailing != null) {
            Spacer(Modifier.width(8.dp))
            Text(
                text = trailing,
                color = colorResource(R.color.playlistTextSecondary),
                fontSize = 20.sp,
            )
        }
    }
}

/**
 * 播放列表详情项：封面、序号、标题、时长与内容标签，正在播放时高亮。
 */
@Composable
internal fun DetailPlaylistItem(
    index: Int,
    video: VideoItem,
    isPlaying: Boolean,
    onClick: () -> Unit,
) {
    // A null title is shown as empty text rather than failing.
    val title = video.title ?: ""
    // The duration is multiplied by 1000 into the millisecond value that formatTime receives, so
    // 95 becomes 95000.
    val durMs = video.duration * 1000L
    val timeText = formatTime(durMs)
    // While the item is playing, the time text is prefixed with the now-playing label; otherwise
    // it stands alone.
    val metaText = if (isPlaying) "正在播放 · $timeText" else timeText
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .sizeIn(minHeight = 64.dp)
            .clip(RoundedCornerShape(8.dp))
            .then(if (isPlaying) Modifier.background(DETAIL_SELECTED_BG, RectangleShape) else Modifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 封面 96×54，圆角 4dp
        VideoCoverImage(
            video.coverUrl,
            null,
            Modifier
                .size(96.dp, 54.dp)
                .clip(RoundedCornerShape(4.dp)),
            ContentScale.Crop,
        )
        Spacer(Modifier.width(12.dp))
        Column(
            modifier = Modifier.weight(1f),
        ) {
            // 序号 + 标题
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The index is zero-based but shown one-based, so the entry at index 0 reads 1.
                Text(
                    text = "${index + 1}",
                    color = if (isPlaying) Color(0xFF4A90D9) else colorResource(R.color.playlistTextSecondary),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(8.dp))
                // Weight with fill = false lets the title shrink to its content but never grow
                // wider than the leftover space. A long title therefore ellipsizes after two lines
                // instead of squeezing the number.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f, fill = false),
                    color = if (isPlaying) Color(0xFF4A90D9) else colorResource(R.color.playlistText),
                    fontSize = 22.sp,
                    fontWeight = if (!isPlaying) FontWeight.Medium else FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
            Spacer(Modifier.height(2.dp))
            // 时长 + 内容标签
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The same non-filling weight keeps the badge right after the time text and still
                // visible when that text is long.
                Text(
                    text = metaText,
                    modifier = Modifier.weight(1f, fill = false),
                    color = if (isPlaying) Color(0xFF4A90D9) else colorResource(R.color.playlistTextSecondary),
                    fontSize = 22.sp,
                    maxLines = 2,
                )
                Spacer(Modifier.width(8.dp))
                ContentBadge(
                    video.isPlayLimited(),
                    video.contentType,
                    Modifier,
                    false,
                )
            }
        }
        // The playing indicator and its spacer appear only on the playing row, and they take their
        // width from the text column through its weight.
        if (isPlaying) {
            Spacer(Modifier.width(10.dp))
            PlayingBars(Color(0xFF4A90D9))
        }
    }
}

/** 详情面板里的一行提示文字（加载中 / 拉取失败）。 */
@Composable
internal fun DetailHintText(text: String) {
    // The hint spans the full width with the same 16dp side inset as the section headers, so it
    // lines up with the section titles.
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        color = colorResource(R.color.playlistTextSecondary),
        fontSize = 20.sp,
    )
}
