/*
 * Renders the music tab: a pull-to-refresh screen with a three-column grid of music cards, led by
 * a playlist carousel or a featured hero, then board rails, and a mini player bar over the bottom.
 * MusicScreen collects two view-model states, starts their first load, and turns user intents into
 * view-model calls. It hands those calls as callbacks to MusicScreenContent, which owns the
 * pull-to-refresh state. MusicScreenContent passes the data to MusicList, which picks a loading,
 * error, empty or grid layout. Each library entry in the grid is drawn by MusicCard, which handles
 * press, tap and long-press on its own.
 */
package com.dormevan.app.dance.ui.music

import android.app.Activity
import android.content.Intent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.dormevan.app.dance.R
import com.dormevan.app.dance.feedback.rememberContentRequestAction
import com.dormevan.app.dance.image.QiniuThumbnail
import com.dormevan.app.dance.model.kt.MusicResourceInfo
import com.dormevan.app.dance.model.kt.PublicPlaylistInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.ContentBadge
import com.dormevan.app.dance.ui.compose.component.LocalVideoActions
import com.dormevan.app.dance.ui.compose.component.MetaPill
import com.dormevan.app.dance.ui.compose.component.MoreActionButton
import com.dormevan.app.dance.ui.compose.theme.CardScrimBottom
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.util.formatPlayCount
import com.dormevan.app.dance.ui.creator.CreatorProfileActivity
import com.dormevan.app.dance.ui.playlist.PublicPlaylistRepository
import com.dormevan.app.dance.ui.ranking.RankingLayout
import kotlinx.coroutines.launch

/**
 * Draws one library entry as a 16:9 cover with meta pills and a badge, above a title line and a
 * creator or artist row. A tap plays the item, a long press or the more button opens actions, and
 * a tap on a valid creator row opens the creator's profile.
 */
@Composable
internal fun MusicCard(
    info: MusicResourceInfo,
    onClick: () -> Unit,
    onShowActions: () -> Unit,
) {
    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    val haptics = LocalHapticFeedback.current
    val context = LocalContext.current
    // True only while a finger is down on the card; it drives the 0.96 press scale animated over
    // 90 ms.
    var pressed by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(
        if (pressed) 0.96f else 1f,
        animationSpec = tween(durationMillis = 90),
        label = "musicCardPress",
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                // Screen readers hear "title，artist" when an artist is shown, else just the title.
                contentDescription = info.getDisplayArtist()?.let { "${info.title}，$it" } ?: info.title
            }
            .scale(scale)
            .pointerInput(info.id) {
                // Long press and tap each give a different haptic before their callback; onPress
                // runs first for any touch.
                detectTapGestures(
                    onLongPress = {
                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        onShowActions()
                    },
                    onPress = {
                        pressed = true
                        tryAwaitRelease()
                        pressed = false
                    },
                    onTap = {
                        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onClick()
                    },
                )
            }
    ) {
        // Null when playCount is zero or negative, which hides the play-count pill; for example, 0
        // plays shows no pill.
        val playCountText = info.playCount.takeIf { it > 0 }?.let { formatPlayCount(it) }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(topStart = dimens.cardCorner, topEnd = dimens.cardCorner))
        ) {
            // The cover goes through a thumbnail URL first, then resolveMusicArtwork, and is shown
            // centred with MusicCoverCenterZoomScale.
            val coverArt = resolveMusicArtwork(QiniuThumbnail.coverThumb(info.coverUrl))
            MusicCoverArt(
                coverArt,
                Modifier.fillMaxSize(),
                32.dp,
                RectangleShape,
                alignment = Alignment.Center,
                contentScale = MusicCoverCenterZoomScale,
            )
            // Bottom scrim keeps the meta pills readable over the cover.
            if (playCountText != null || info.durationSec > 0) {
                // The scrim uses the same conditions as the two pills below, so it is drawn only
                // when at least one pill sits on the cover.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .fillMaxHeight(dimens.cardScrimHeightRatio)
                        .background(Brush.verticalGradient(listOf(Color.Transparent, CardScrimBottom)))
                )
            }
            // Play count sits bottom-left with the hot icon.
            if (playCountText != null) {
                MetaPill(
                    playCountText,
                    colors,
                    dimens,
                    Modifier.align(Alignment.BottomStart).padding(dimens.cardMetaMargin),
                    R.drawable.ic_filter_hot,
                    false,
                )
            }
            // Duration sits bottom-right with no icon; a duration of 0 or less hides it.
            if (info.durationSec > 0) {
                MetaPill(
                    info.formatDuration(),
                    colors,
                    dimens,
                    Modifier.align(Alignment.BottomEnd).padding(dimens.cardMetaMargin),
                    null,
                    false,
                )
            }
            ContentBadge(
                info.playLimited,
                info.contentType,
                Modifier.align(Alignment.TopEnd),
                true,
                true,
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("music_card_details")
                .padding(top = 4.dp, bottom = dimens.cardMetaMargin)
        ) {
            Text(
                text = info.title.trim().ifBlank { "未命名" },
                style = MaterialTheme.typography.bodyLarge.copy(
                    lineHeight = 28.sp,
                    lineHeightStyle = LineHeightStyle(
                        alignment = LineHeightStyle.Alignment.Center,
                        trim = LineHeightStyle.Trim.LastLineBottom,
                    ),
                ),
                color = colors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth().testTag("music_card_title")
            )

            Spacer(Modifier.height(6.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 keeps the more button pinned to the right, even when neither branch
                // below draws anything.
                Box(modifier = Modifier.weight(1f)) {
                    // A creator counts only when both its id and its name are non-blank; otherwise
                    // the row falls back to the display artist, and with neither the box stays
                    // empty.
                    val creator = info.creator?.takeIf { it.id.isNotBlank() && it.name.isNotBlank() }
                    val displayArtist = info.getDisplayArtist()
                    when {
                        creator != null -> {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = dimens.minClickHeight)
                                    .testTag("music_card_creator")
                                    .clickable(onClickLabel = "查看创作者主页", role = Role.Button) {
                                        val intent = Intent(context, CreatorProfileActivity::class.java)
                                            .putExtra("creator", creator)
                                        // Starting an activity from a context that is not an
                                        // Activity needs FLAG_ACTIVITY_NEW_TASK, or Android
                                        // throws.
                                        if (context !is Activity) {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        }
                                        context.startActivity(intent)
                                    },
                                horizontalArrangement = Arrangement.spacedBy(dimens.cardMetaPaddingH),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // A blank avatar URL skips the image, and the name then starts at
                                // the row's left edge.
                                if (creator.avatarUrl.isNotBlank()) {
                                    AsyncImage(
                                        model = QiniuThumbnail.avatarThumb(creator.avatarUrl),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(32.dp)
                                            .clip(CircleShape),
                                        contentScale = ContentScale.Crop,
                                    )
                                }
                                Text(
                                    text = creator.name.trim(),
                                    modifier = Modifier.weight(1f),
                                    color = colors.textSecondary,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                        // The artist row has no click handler; a generic person icon stands in for
                        // the avatar.
                        displayArtist != null -> {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = dimens.minClickHeight),
                                horizontalArrangement = Arrangement.spacedBy(dimens.cardMetaPaddingH),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_avatar_person),
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp),
                                    tint = colors.textSecondary
                                )
                                Text(
                                    text = displayArtist,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = colors.textSecondary,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }
                }

                MoreActionButton(
                    onShowActions,
                    Modifier.size(dimens.minClickHeight),
                    false,
                    true,
                )
            }
        }
    }
}

/**
 * Public entry point that draws the same MusicCard, which is internal.
 */
@Composable
fun MusicCatalogCard(
    item: MusicResourceInfo,
    onClick: () -> Unit,
    onShowActions: () -> Unit,
) {
    MusicCard(item, onClick, onShowActions)
}

/**
 * Picks one layout from the state in this order: spinner, retry, empty message, then the full
 * grid. The two first cases apply only while no resources are loaded, so a reload or an error with
 * cached resources keeps showing the grid.
 */
@Composable
fun MusicList(
    state: MusicUiState,
    boards: MusicBoardsUiState,
    onPick: (MusicResourceInfo) -> Unit,
    onPickBoardItem: (List<VideoInfo>, Int) -> Unit,
    onPlayPlaylist: (PublicPlaylistInfo) -> Unit,
    onOpenPlaylistDetail: (PublicPlaylistInfo) -> Unit,
    onRetry: () -> Unit,
    onShowActions: (MusicResourceInfo) -> Unit,
    onShowBoardActions: (VideoInfo) -> Unit,
    bottomInset: Dp,
    modifier: Modifier = Modifier,
) {
    val c = DanceTheme.colors
    val contentRequestAction = rememberContentRequestAction()
    when {
        state.isLoading && state.resources.isEmpty() -> {
            Box(
                modifier = modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = c.primary)
            }
        }
        state.errorMessage != null && state.resources.isEmpty() -> {
            // The retry item sits in a LazyColumn, so the parent's nestedScroll connection still
            // gets scroll events and pull-to-refresh works in this state.
            LazyColumn(modifier = modifier.fillMaxSize()) {
                item {
                    MusicListRetryItem(state = state, colors = c, onRetry = onRetry)
                }
            }
        }
        state.isEmpty -> {
            LazyColumn(modifier = modifier.fillMaxSize()) {
                item {
                    musicEmptyStateItem()
                }
            }
        }
        else -> {
            val gridState = rememberLazyGridState()
            // Latches true on the first drag and is never reset while this branch stays composed.
            var userHasDragged by remember { mutableStateOf(false) }
            val isDragged by gridState.interactionSource.collectIsDraggedAsState()
            LaunchedEffect(isDragged) {
                if (isDragged) userHasDragged = true
            }
            // Default to the top banner positions when the page appears, but do not fight the
            // user if they have started browsing by the time async boards/playlists arrive.
            LaunchedEffect(boards.playlists.size, boards.boards.size) {
                // For example, when playlists go from 0 to 5 the key changes and the grid jumps to
                // item 0, unless the user has already dragged.
                if (!userHasDragged) gridState.scrollToItem(0)
            }
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                state = gridState,
                modifier = modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 16.dp + bottomInset),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The carousel and the fallback hero are exclusive: any playlist means no
                // spotlight.
                if (boards.playlists.isNotEmpty()) {
                    item(key = "music_playlist_hero_carousel", span = { GridItemSpan(maxLineSpan) }) {
                        MusicListHeroCarousel(boards, onPlayPlaylist, onOpenPlaylistDetail)
                    }
                } else {
                    // When the playlist carousel is absent, fall back to a hero spotlight built
                    // from the first item of the first non-empty board, if it carries a video.
                    val heroEntry = boards.boards.firstOrNull { it.items?.isNotEmpty() == true }
                    val heroItem = heroEntry?.items?.firstOrNull()
                    if (heroEntry != null && heroItem?.video != null) {
                        // video was checked non-null on the line above.
                        val heroVideo = heroItem.video!!
                        // Metric text is built only for boards flagged hasMetric; otherwise the
                        // hero gets null.
                        val metric = if (heroEntry.board?.hasMetric == true) {
                            RankingLayout.metricTextOf(heroEntry.board!!, heroItem)
                        } else null
                        // The board id "music_hot" gets the top-hit label, and every other board
                        // gets the new-release label.
                        val heroLabel = if (heroEntry.board?.id == "music_hot") "全网热播 TOP 1" else "新曲力推"
                        item(key = "music_hero_spotlight", span = { GridItemSpan(maxLineSpan) }) {
                            MusicListFeaturedHero(heroVideo, metric, heroLabel, heroEntry, onPickBoardItem, onShowBoardActions)
                        }
                    }
                }
                // One full-width rail per board, in list order, keyed by board id, with an empty
                // string when the board is null.
                boards.boards.forEach { boardData ->
                    val boardKey = boardData.board?.id ?: ""
                    item(key = "music_board_$boardKey", span = { GridItemSpan(maxLineSpan) }) {
                        MusicListBoardRail(boardData, onPickBoardItem, onShowBoardActions)
                    }
                }
                // The play-all header appears only when rails sit above the library; with no
                // boards the cards follow the top section directly.
                if (boards.boards.isNotEmpty() && state.resources.isNotEmpty()) {
                    item(key = "music_library_header", span = { GridItemSpan(maxLineSpan) }) {
                        MusicListPlayAllItem(c, state, onPick)
                    }
                }
                // Cards are keyed by resource id, and the lazy grid needs keys that are unique
                // across all its items.
                items(
                    items = state.resources,
                    key = { it.id },
                ) { item ->
                    MusicCatalogCard(
                        item = item,
                        onClick = { onPick(item) },
                        onShowActions = { onShowActions(item) },
                    )
                }
                // The footer is always the last grid item once the grid layout is chosen.
                item(key = "music_list_end_footer", span = { GridItemSpan(maxLineSpan) }) {
                    MusicListFooterItem(contentRequestAction)
                }
            }
        }
    }
}

/**
 * Connects the view models and the shared video actions to the stateless MusicScreenContent.
 * Playback, retry and player controls go to MusicViewModel, while refresh reaches both view
 * models.
 */
@Composable
fun MusicScreen(
    modifier: Modifier = Modifier,
    viewModel: MusicViewModel = viewModel(),
    boardsViewModel: MusicBoardsViewModel = viewModel(),
    onOpenPlaylist: (String, String) -> Unit = { _, _ -> },
) {
    val uiState by viewModel.uiState.collectAsState()
    val boardsUiState by boardsViewModel.uiState.collectAsState()
    val videoActions = LocalVideoActions.current
    val scope = rememberCoroutineScope()
    // Kept for the life of this composition, so every playlist play uses the same repository.
    val repository = remember { PublicPlaylistRepository() }

    // Keyed on Unit, so it runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.ensureLoaded()
        boardsViewModel.ensureLoaded()
    }

    MusicScreenContent(
        state = uiState,
        boards = boardsUiState,
        modifier = modifier,
        onRefresh = {
            viewModel.refresh()
            boardsViewModel.refresh()
        },
        onPick = { viewModel.play(it) },
        onPickBoardItem = { videos, index -> viewModel.playFromPlaylist(videos, index) },
        onPlayPlaylist = { info ->
            info.id?.takeIf { it.isNotBlank() }?.let { id ->
                scope.launch { playPublicPlaylist(repository, id, viewModel) }
            }
        },
        onOpenPlaylistDetail = { info ->
            onOpenPlaylist(info.id ?: "", info.name ?: "")
        },
        onRetry = { viewModel.loadResources() },
        onExpandPlayer = { viewModel.expandPlayer() },
        onTogglePlay = { viewModel.togglePlayPause() },
        onClosePlayer = { viewModel.closePlayer() },
        onShowActions = { videoActions.show(it.toPlaylistItem()) },
        onShowBoardActions = { videoActions.show(it) },
    )
}

/**
 * Stateless screen body that owns the pull-to-refresh state and puts the list, the refresh
 * indicator and the mini bar in one box. The list fills the box, and the other two are aligned to
 * its top and bottom.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MusicScreenContent(
    state: MusicUiState,
    boards: MusicBoardsUiState,
    modifier: Modifier = Modifier,
    onRefresh: () -> Unit,
    onPick: (MusicResourceInfo) -> Unit,
    onPickBoardItem: (List<VideoInfo>, Int) -> Unit,
    onPlayPlaylist: (PublicPlaylistInfo) -> Unit = {},
    onOpenPlaylistDetail: (PublicPlaylistInfo) -> Unit = {},
    onRetry: () -> Unit,
    onExpandPlayer: () -> Unit,
    onTogglePlay: () -> Unit,
    onClosePlayer: () -> Unit,
    onShowActions: (MusicResourceInfo) -> Unit,
    onShowBoardActions: (VideoInfo) -> Unit,
) {
    val pullState = rememberPullToRefreshState()

    // The effect exists only while refreshing, so each new pull composes it again and calls
    // onRefresh exactly once.
    if (pullState.isRefreshing) {
        LaunchedEffect(Unit) { onRefresh() }
    }
    // Only the music state's isLoading ends the indicator. For example, a pull starts a refresh,
    // the load sets isLoading true and then false, this effect re-runs, and endRefresh hides the
    // spinner.
    LaunchedEffect(state.isLoading) {
        if (!state.isLoading && pullState.isRefreshing) {
            pullState.endRefresh()
        }
    }

    // The grid's bottom padding grows by the mini bar's height while something plays, so the last
    // row is not hidden under the bar.
    val bottomInset = if (state.playing != null) MUSIC_MINI_BAR_HEIGHT else 0.dp

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(DanceTheme.colors.bgMain)
            .nestedScroll(pullState.nestedScrollConnection)
    ) {
        MusicList(
            state = state,
            boards = boards,
            onPick = onPick,
            onPickBoardItem = onPickBoardItem,
            onPlayPlaylist = onPlayPlaylist,
            onOpenPlaylistDetail = onOpenPlaylistDetail,
            onRetry = onRetry,
            onShowActions = onShowActions,
            onShowBoardActions = onShowBoardActions,
            bottomInset = bottomInset,
            modifier = Modifier.fillMaxSize(),
        )

        // The indicator is composed only while the user is pulling or a refresh is running.
        if (pullState.progress > 0f || pullState.isRefreshing) {
            PullToRefreshContainer(
                state = pullState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }

        // The mini bar is drawn after the list, so it sits on top of it at the bottom edge.
        if (state.playing != null) {
            MusicMiniBar(
                state,
                onExpandPlayer,
                onTogglePlay,
                onClosePlayer,
                Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}
