/*
 * Draws the fixed-width side panel next to the player: a tab row above one lazy list, which shows
 * either the current video's details or its comments. PlayerDetailPanel reads everything from
 * PlayerUiState and sends user actions out through its callbacks, CommentActions and the optional
 * VideoDownloadControl. The only state it holds is the selected tab and one scroll state per tab.
 * Choosing the comment tab, or changing video while that tab is open, calls commentActions.onLoad.
 * VideoActions and DetailActionChip build the favorite and download chips in the content list.
 */
package com.dormevan.app.dance.ui.player.screen

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.ui.compose.component.VideoDownloadControl
import com.dormevan.app.dance.ui.creator.CreatorProfileActivity

/** 详情面板固定宽度。 */
private val DETAIL_PANEL_WIDTH = 320.dp

private val DETAIL_PANEL_BG = Color(0xFF0F1014)

@Composable
fun PlayerDetailPanel(
    uiState: PlayerUiState,
    onToggleFavorite: () -> Unit,
    onItemClick: (Int) -> Unit,
    onRecommendationClick: (VideoItem) -> Unit,
    modifier: Modifier = Modifier,
    commentActions: CommentActions = CommentActions(),
    download: VideoDownloadControl? = null
) {
    // Used to open the creator profile, cast to Activity there, and passed to the member banner
    // item.
    val context = LocalContext.current
    val currentVideo = uiState.currentVideo
    val currentIndex = uiState.currentIndex
    // Not keyed on the video, so the chosen tab survives switching videos.
    var selectedTab by remember { mutableStateOf(DetailTab.Content) }
    // 内容页与评论页各自保留滚动位置
    val contentListState = rememberLazyListState()
    val commentListState = rememberLazyListState()
    val currentTab = selectedTab
    val currentVideoId = uiState.currentVideo?.id
    // 切到「评论」页（或当前视频变化）时拉一次评论。
    LaunchedEffect(currentTab, currentVideoId) {
        // The effect reruns when the tab or the video id changes, but only loads while Comment is
        // selected. Switching back to Content does nothing. A video change while on Content loads
        // nothing until Comment is chosen again.
        if (selectedTab == DetailTab.Comment) commentActions.onLoad()
    }

    // The tab row keeps its natural height, and the list below takes the rest through weight(1f).
    Column(
        modifier = modifier
            .width(DETAIL_PANEL_WIDTH)
            .fillMaxHeight()
            .background(DETAIL_PANEL_BG)
            .padding(top = 16.dp, bottom = 16.dp)
    ) {
        // The event is tracked before the tab changes. Tapping the tab that is already selected
        // still sends an event, but the state value stays the same, so the load effect does not
        // rerun.
        DetailTabRow(
            selected = selectedTab,
            commentTotal = uiState.comments.total,
            onSelect = { tab ->
                Analytics.track(
                    "button_click",
                    mapOf(
                        "button_id" to tab.trackLabel(),
                        "button_label" to tab.label,
                        "page_name" to "PlayerScreen"
                    )
                )
                selectedTab = tab
            }
        )

        // Swapping the state object together with the tab lets each tab return to its own scroll
        // position.
        LazyColumn(
            modifier = Modifier.testTag("detail_list").fillMaxWidth().weight(1f),
            state = if (selectedTab == DetailTab.Content) contentListState else commentListState
        ) {
            when (selectedTab) {
                DetailTab.Content -> {
                    // Emitted even when currentVideo is null, so the header row is always present.
                    item(key = "title") { VideoTitle(currentVideo) }
                    // The meta chips row is added only when there is a current video.
                    currentVideo?.let { v -> item(key = "meta") { MetaChipsRow(v) } }
                    // A null or blank description adds no item.
                    currentVideo?.description?.takeIf { it.isNotBlank() }?.let { description ->
                        item(key = "desc") { DescriptionBlock(description) }
                    }
                    // A creator with a blank name gets no row. Tapping a row opens that creator's
                    // profile.
                    currentVideo?.creator?.takeIf { it.name.isNotBlank() }?.let { creator ->
                        item(key = "creator") { CreatorRow(creator) { CreatorProfileActivity.start(context as Activity, creator) } }
                    }
                    // The actions row and the member banner below are always added on the content
                    // tab.
                    item(key = "actions") { VideoActions(uiState, onToggleFavorite, download) }
                    item(key = "member", content = MemberPromoBannerItem(uiState, context))
                    // The playlist header and its rows appear only for a non-empty queue.
                    if (uiState.playlist.isNotEmpty()) {
                        item(key = "playlist_header", content = PlaylistCountHeaderItem(uiState))
                        // The key combines position and id, so index 2 with id "v9" gives
                        // "playlist_2_v9", and keys stay unique even if one id appears twice. The
                        // row is highlighted when its index matches currentIndex.
                        itemsIndexed(
                            uiState.playlist,
                            key = { index, item -> "playlist_${index}_${item.id}" }
                        ) { index, item ->
                            PlaylistItem(index, item, index == currentIndex, PlaylistItemClickAction(onItemClick, index))
                        }
                    }
                    // The recommendation header is added whatever state the recommendations are
                    // in.
                    item(key = "recommend_header", content = ComposableSingletons.PlayerScreenKt.lambda2)
                    // Exactly one branch goes under the header: a loading row, up to two cards, or
                    // an empty row when loading has finished and the list is empty.
                    when {
                        // Loading wins over any recommendations already present, so stale items
                        // are hidden during a reload.
                        uiState.recommendationsLoading ->
                            item(key = "recommend_loading", content = ComposableSingletons.PlayerScreenKt.lambda3)
                        // take(2) shows at most the first two recommendations, keyed by their id.
                        uiState.recommendations.isNotEmpty() ->
                            itemsIndexed(
                                uiState.recommendations.take(2),
                                key = { _, item -> item.id }
                            ) { _, item ->
                                RecommendCard(item, RecommendClickAction(onRecommendationClick, item))
                            }
                        else ->
                            item(key = "recommend_empty", content = ComposableSingletons.PlayerScreenKt.lambda4)
                    }
                }

                // onLoad is not passed here, because the effect above makes the first load of this
                // tab.
                DetailTab.Comment -> commentSection(
                    state = uiState.comments,
                    onExpandReplies = commentActions.onExpandReplies,
                    onCollapseReplies = commentActions.onCollapseReplies,
                    onLoadMore = commentActions.onLoadMore,
                    onReport = commentActions.onReport
                )

                else -> Unit
            }
        }
    }
}

/**
 * Content gives "detail_tab_content"; Kotlin's lowercase() is locale-independent.
 */
private fun DetailTab.trackLabel() = "detail_tab_${name.lowercase()}"

/** 详情页标题：无视频时留空行占位。 */
@Composable
private fun VideoTitle(video: VideoItem?) {
    // orEmpty turns a null video or title into empty text, so the padded row still takes its
    // space.
    Text(
        text = video?.title.orEmpty(),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
        color = colorResource(R.color.playlistText),
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/** 详情页操作行：收藏；下载能力开启时再加下载（锁定时点了给出原因）。 */
@Composable
private fun VideoActions(uiState: PlayerUiState, onToggleFavorite: () -> Unit, download: VideoDownloadControl?) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Icon and label both follow isFavorite. The tap only calls onToggleFavorite, and the new
        // look arrives through the next uiState.
        DetailActionChip(
            if (uiState.isFavorite) R.drawable.ic_favorite_red else R.drawable.ic_favorite_border_white,
            if (uiState.isFavorite) "已收藏" else "收藏",
            detailActionTag("favorite"),
            onToggleFavorite,
        )
        // With no download control, or one that is disabled, only the favorite chip is shown.
        if (download != null && download.enabled) {
            // If sign-in or VIP is required, the chip is locked. A locked chip calls
            // explainLockedAction and stays enabled even when canDownload is false, so the user
            // can tap it and see why. For example, requiresVip = true with canDownload = false
            // still gives an enabled chip. An unlocked chip runs requestDownload and is enabled
            // only when canDownload is true.
            val locked = download.requiresSignIn || download.requiresVip
            DetailActionChip(
                R.drawable.ic_download,
                download.label ?: "下载",
                detailActionTag("download"),
                if (locked) download.explainLockedAction else download.requestDownload,
                enabled = locked || download.canDownload,
            )
        }
    }
}

@Composable
private fun DetailActionChip(iconRes: Int, label: String, tag: String, onClick: () -> Unit, enabled: Boolean = true) {
    // Clipping comes before background and clickable, so the fill and the ripple both stay inside
    // the rounded shape. When enabled is false, taps are ignored.
    Row(
        modifier = Modifier
            .testTag(tag)
            .clip(RoundedCornerShape(24.dp))
            .background(Color(0x26FFFFFF))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Color.Unspecified applies no tint, so each drawable keeps its own colors. The label
        // beside it names the chip, so the icon has no description.
        Icon(painterResource(iconRes), contentDescription = null, modifier = Modifier.size(24.dp), tint = Color.Unspecified)
        Spacer(Modifier.width(8.dp))
        Text(label, color = colorResource(R.color.playlistText), fontSize = 20.sp)
    }
}
