/*
 * Shows a horizontally scrolling row of official playlist cards, or nothing when the list is
 * empty. PlaylistRailSection passes each PublicPlaylistInfo to PlaylistCard inside a LazyRow. The
 * card reports a tap through a no-argument lambda, which the rail turns into an (id, name)
 * callback after checking the id. Each card draws a 16:9 cover above a body with the name, an
 * optional song count and the creator nickname. The whole card is merged into one spoken label for
 * screen readers.
 */
package com.dormevan.app.dance.ui.playlist.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.kt.PublicPlaylistInfo
import com.dormevan.app.dance.ui.compose.component.VideoCoverImage
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

// 官方歌单封面 rail：横向滚动的歌单卡片列表

private val CardWidth = 300.dp
// 16:9 封面：单卡规格（宽 300 × 高 169）
private val CoverHeight = 169.dp
private val RailGap = 16.dp
/**
 * Inset before the first card and after the last; as content padding it scrolls with the cards
 * instead of clipping them at the screen edge.
 */
private val RailHPadding = 24.dp
/**
 * The corner radius is tied to RailGap, so widening the gap also rounds the cards more.
 */
private val CardCorner = RailGap

/**
 * 「官方」角标：对勾图标 + 文字，半透明底。
 */
@Composable
private fun OfficialBadge(modifier: Modifier = Modifier) {
    val colors = DanceTheme.colors
    // clip comes before background so the translucent fill takes the 6 dp rounded shape; the icon
    // has no description because the text beside it carries the meaning.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(colors.metaOverlayBg)
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .testTag("curated_playlist_official_badge"),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_check),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White,
        )
        Text(
            text = "官方",
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * 单张官方歌单卡。封面 16:9 + 卡体歌单名 / 首数 / 创建者昵称。
 */
@Composable
internal fun PlaylistCard(
    playlist: PublicPlaylistInfo,
    onClick: () -> Unit,
) {
    val colors = DanceTheme.colors
    // A null name becomes an empty string for the title and spoken label; the rail applies the
    // same fallback again for its click callback.
    val name = playlist.name.orEmpty()
    // 无障碍：卡片合并 → 念「xxx，由 xxx 创建，共 N 首，点这里看这一场都有哪些」
    val srLabel = buildString {
        append(name)
        // This fallback nickname must match the one in the meta row, or the screen reader and the
        // screen would name different creators.
        append("，由 ${playlist.authorNickname ?: "广场舞官方"} 创建")
        // Counts of zero or less are left out, e.g. itemCount 12 adds the clause for 12 songs
        // while 0 skips it; the meta row uses the same test.
        if (playlist.itemCount > 0) append("，共 ${playlist.itemCount} 首")
        append("，点这里看这一场都有哪些")
    }
    // clip precedes background and clickable so both the fill and the press ripple stay inside the
    // rounded corners; mergeDescendants makes the card one focus stop read as srLabel. A null id
    // yields a test tag with an empty suffix.
    Column(
        modifier = Modifier
            .width(CardWidth)
            .sizeIn(minHeight = 64.dp)
            .clip(RoundedCornerShape(CardCorner))
            .background(colors.bgCard)
            .clickable(onClick = onClick)
            .testTag("curated_playlist_card_${playlist.id.orEmpty()}")
            .semantics(mergeDescendants = true) { contentDescription = srLabel },
    ) {
        // The Box fixes the cover slot to full card width by CoverHeight, and the image is told to
        // fill that slot.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(CoverHeight),
        ) {
            VideoCoverImage(
                coverUrl = playlist.coverUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // The minimum height keeps card bodies from shrinking below 72 dp when the title takes one
        // line; it wraps to two lines at most, then ellipsizes.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 72.dp)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = name,
                color = colors.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            // meta-row = 共 N 首 (primary) + 创建者昵称 (tertiary)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // SpaceBetween puts the count at the left and the nickname at the right; when the
                // count is hidden, the nickname is the only child and sits at the left.
                if (playlist.itemCount > 0) {
                    Text(
                        text = "共 ${playlist.itemCount} 首",
                        color = colors.primary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                Text(
                    text = "${playlist.authorNickname ?: "广场舞官方"} 创建",
                    color = colors.textTertiary,
                    fontSize = 18.sp,
                )
            }
        }
    }
}

/**
 * 官方歌单横向 rail；列表为空时不显示。点击卡片时以歌单 id 与名称回调，id 为空白的卡片不响应。
 */
@Composable
fun PlaylistRailSection(
    playlists: List<PublicPlaylistInfo>,
    onPlaylistClick: (publicId: String, name: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning before LazyRow means an empty list takes no space, not even the 24 dp side
    // padding.
    if (playlists.isEmpty()) return
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .testTag("curated_playlist_rail"),
        contentPadding = PaddingValues(horizontal = RailHPadding),
        horizontalArrangement = Arrangement.spacedBy(RailGap),
    ) {
        // Keys tie each card to its playlist across list changes; a null or blank id falls back to
        // position, e.g. a blank id at index 1 becomes "idx_1". The click lambda drops taps on
        // such cards and passes a null name as an empty string.
        itemsIndexed(
            items = playlists,
            // 无有效 id 时退回按位置生成 key
            key = { index, playlist ->
                playlist.id?.takeIf { it.isNotBlank() } ?: "idx_$index"
            },
        ) { _, playlist ->
            PlaylistCard(
                playlist = playlist,
                onClick = {
                    val id = playlist.id?.takeIf { it.isNotBlank() } ?: return@PlaylistCard
                    onPlaylistClick(id, playlist.name.orEmpty())
                },
            )
        }
    }
}
