/*
 * Builds the music screen's sections in Compose: a looping playlist carousel, horizontal rails of
 * song cards for each ranking board, a wide spotlight card for one track, and the rank number used
 * on ranked cards. Data comes in as PublicPlaylistInfo, RankingBoardData and plain strings, and
 * leaves only through callbacks such as onPick, onPlay and onShowActions. The carousel uses
 * playlistHeroPageCount and playlistHeroInitialPage to imitate endless paging, and
 * PlaylistHeroCard dims each page by how far it sits from the centre. MusicBoardRail pairs every
 * video with its ranking item and passes both to MusicBoardCard, which picks a catalog-style card
 * or a ranked card from board.hasMetric.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.image.QiniuThumbnail
import com.dormevan.app.dance.model.kt.PublicPlaylistInfo
import com.dormevan.app.dance.model.kt.RankingBoard
import com.dormevan.app.dance.model.kt.RankingBoardData
import com.dormevan.app.dance.model.kt.RankingItem
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.MetaPill
import com.dormevan.app.dance.ui.compose.component.MoreActionButton
import com.dormevan.app.dance.ui.compose.component.SectionTitle
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.VipAccent
import com.dormevan.app.dance.ui.ranking.RankingLayout
import kotlinx.coroutines.delay
import kotlin.math.absoluteValue
import kotlin.math.round

/**
 * Fixed width of every card in a board rail, in both branches of MusicBoardCard, so the cards in
 * one LazyRow line up whatever they contain.
 */
private val MUSIC_BOARD_CARD_WIDTH = 300.dp

/**
 * Horizontal space between neighbouring cards in MusicBoardRail's LazyRow.
 */
private val MUSIC_BOARD_CARD_GAP = 16.dp

/**
 * Shows public playlists as centred 16:9 cards in a HorizontalPager. One playlist gets a single
 * static page; more than one get a long run of repeated pages that advance on their own. A card
 * tap calls onOpenPlaylistDetail and its play button calls onPlayPlaylist, each with the playlist
 * that page maps to. horizontalBleed widens the pager past the parent on both sides without
 * changing the width the parent sees.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MusicPlaylistHeroCarousel(
    playlists: List<PublicPlaylistInfo>,
    onPlayPlaylist: (PublicPlaylistInfo) -> Unit,
    onOpenPlaylistDetail: (PublicPlaylistInfo) -> Unit,
    modifier: Modifier = Modifier,
    horizontalBleed: Dp = 0.dp,
) {
    // An empty list composes nothing, which also keeps the page % playlists.size lookup below from
    // dividing by zero.
    if (playlists.isEmpty()) return
    // Only more than one playlist loops and auto-scrolls; a single playlist gets a page count of 1
    // and no timer.
    val looping = playlists.size > 1
    // Worked: 3 playlists give 3000 pages starting at page 1500. Because 1500 % 3 is 0, the first
    // playlist shows first, with about 1500 pages of room in each direction.
    val pagerState = rememberPagerState(
        initialPage = playlistHeroInitialPage(playlists.size),
        pageCount = { playlistHeroPageCount(playlists.size) },
    )
    // Tracks whether the user is dragging the pager, so the timer below can stand down while a
    // drag is in progress.
    val isDragged by pagerState.interactionSource.collectIsDraggedAsState()
    // 停留时自动推进，拖动时暂停
    LaunchedEffect(looping, isDragged, pagerState.settledPage) {
        if (!looping || isDragged) return@LaunchedEffect
        // The effect is keyed on settledPage and isDragged, so each settle or drag change cancels
        // the pending delay and starts a new one. The 6 s wait therefore counts from the last time
        // the pager came to rest.
        delay(PLAYLIST_HERO_AUTO_SCROLL_MS)
        // When this animation settles, settledPage changes, which relaunches the effect and
        // schedules the next step. This keeps the cycle running.
        pagerState.animateScrollToPage(pagerState.currentPage + 1)
    }

    // BoxWithConstraints gets its constraints after bleedHorizontally has widened them, so the
    // card width and side peek below come from the widened width.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .bleedHorizontally(horizontalBleed)
            .testTag("music_playlist_hero_carousel"),
    ) {
        val density = LocalDensity.current
        // Worked: on a 1000 px wide box the card is round(1000 × 0.528) = 528 px, and the side
        // padding is (1000 − 528) / 2 = 236 px on each side. Integer division drops any odd
        // leftover pixel.
        val cardWidthPx = round(constraints.maxWidth * PLAYLIST_HERO_CARD_WIDTH_FRACTION).toInt()
        // 两侧留白使当前卡片居中，并露出相邻卡片
        val sidePeek = with(density) { ((constraints.maxWidth - cardWidthPx) / 2).toDp() }

        // The side padding centres the current page and leaves neighbours peeking in. A
        // beyondViewportPageCount of 1 keeps one page past each visible edge composed, so a
        // neighbour is ready when swiped in.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = sidePeek),
            beyondViewportPageCount = 1,
            pageSpacing = PLAYLIST_HERO_CARD_GAP,
        ) { page ->
            val playlist = playlists[page % playlists.size]
            // The distance is passed as a lambda, so the pager's scroll position is read only when
            // the card calls it from its Canvas. For example, with page = currentPage + 1 and an
            // offset fraction of 0.4, the value is |−1 + 0.4| = 0.6.
            PlaylistHeroCard(
                playlist = playlist,
                distanceFromCenter = {
                    ((pagerState.currentPage - page) + pagerState.currentPageOffsetFraction).absoluteValue
                },
                onOpen = { onOpenPlaylistDetail(playlist) },
                onPlay = { onPlayPlaylist(playlist) },
            )
        }
    }
}

/**
 * Renders one song in a board rail at MUSIC_BOARD_CARD_WIDTH. A board without a metric reuses
 * MusicCatalogCard. A board with a metric gets a 16:9 cover, a rank badge, the title and a metric
 * line, plus tap, long-press and a press-scale animation.
 */
@Composable
internal fun MusicBoardCard(
    board: RankingBoard,
    item: RankingItem,
    video: VideoInfo,
    onClick: () -> Unit,
    onShowActions: () -> Unit,
) {
    // A board without a metric has no rank or metric to show, so its songs render as plain catalog
    // cards.
    if (!board.hasMetric) {
        // The catalog branch sets artist to the creator's name, or to an empty string when the
        // creator or its name is null.
        val infoEnriched = video.toMusicResource().copy(
            artist = video.creator?.name.orEmpty(),
        )
        // The wrapper uses the same width and test tag as the ranked card, so rails look and test
        // alike in both branches.
        Box(
            modifier = Modifier
                .width(MUSIC_BOARD_CARD_WIDTH)
                .testTag("music_board_item_${video.id}"),
        ) {
            MusicCatalogCard(
                infoEnriched,
                onClick,
                onShowActions,
            )
        }
        // Returning here skips all the state and gesture setup below, so none of it exists for
        // catalog-style cards.
        return
    }

    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    val haptics = LocalHapticFeedback.current
    // This pressed flag belongs to this card only. Only the onPress handler below sets it, and it
    // drives the scale animation.
    var cardPressed by remember { mutableStateOf(false) }
    // A press shrinks the card to 96% over 90 ms, and release grows it back the same way. For
    // example, a 300 dp card is drawn at 288 dp while held, and layout does not change.
    val cardScale by animateFloatAsState(
        targetValue = if (cardPressed) 0.96f else 1f,
        animationSpec = tween(durationMillis = 90),
        label = "musicBoardCardPress",
    )
    // This may be null. The semantics text and the card's second line both include it only when it
    // is not null.
    val metaText = RankingLayout.metricTextOf(board, item)
    // The spoken label joins the rank, the title and the metric text in that order, so a screen
    // reader hears the card as one description.
    val semanticsText = buildString {
        if (board.hasMetric) {
            append("第 ${item.rank} 名，")
        }
        append(video.title)
        if (metaText != null) {
            append("，$metaText")
        }
    }
    // Remembering the lambda against semanticsText keeps the same instance across recompositions
    // until the text changes, instead of building a new lambda each time.
    val cardSemantics = remember(semanticsText) {
        { semanticsScope: SemanticsPropertyReceiver -> semanticsScope.contentDescription = semanticsText }
    }

    Column(
        modifier = Modifier
            .width(MUSIC_BOARD_CARD_WIDTH)
            .testTag("music_board_item_${video.id}")
            .semantics(mergeDescendants = false, properties = cardSemantics)
            .scale(cardScale)
            .pointerInput(video.id) {
                // pointerInput is keyed on video.id, so this detector restarts when the card shows
                // another video. A long press opens actions with a long-press haptic, and a short
                // tap calls onClick with a lighter haptic. onPress runs for both and clears
                // cardPressed once tryAwaitRelease returns, which happens on release or on cancel.
                detectTapGestures(
                    onLongPress = {
                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        onShowActions()
                    },
                    onPress = {
                        cardPressed = true
                        tryAwaitRelease()
                        cardPressed = false
                    },
                    onTap = {
                        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onClick()
                    },
                )
            },
    ) {
        // The cover area is fixed at 16:9 of the card width and clipped to the theme corner, so
        // the cover and its overlays share the same rounded edges.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(dimens.cardCorner)),
        ) {
            // The cover URL passes through QiniuThumbnail.coverThumb and then resolveMusicArtwork
            // before MusicCoverArt draws it centred with MusicCoverCenterZoomScale.
            MusicCoverArt(
                resolveMusicArtwork(QiniuThumbnail.coverThumb(video.coverUrl)),
                Modifier.fillMaxSize(),
                32.dp,
                RoundedCornerShape(dimens.cardCorner),
                alignment = Alignment.Center,
                contentScale = MusicCoverCenterZoomScale,
            )
            // A zero or negative duration hides the pill instead of showing a formatted zero.
            if (video.duration > 0) {
                MetaPill(
                    video.formatDuration(),
                    colors,
                    dimens,
                    Modifier
                        .align(Alignment.BottomEnd)
                        .padding(dimens.cardMetaMargin),
                )
            }
            // The more button calls the same onShowActions as the long press, so actions are
            // reachable with a single tap.
            MoreActionButton(
                onShowActions,
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(dimens.cardMetaMargin),
                true,
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row {
            if (board.hasMetric) {
                MusicRankBadge(rank = item.rank)
                Spacer(modifier = Modifier.width(8.dp))
            }
            // Fills the width left after the 40 dp badge and its 8 dp spacer, so both text lines
            // ellipsize at the card edge.
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = video.title,
                    style = MaterialTheme.typography.titleSmall,
                    color = colors.textPrimary,
                    maxLines = 1,
                    minLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The 4 dp gap comes only with the metric line, so a card without one has no
                // trailing space under the title.
                if (metaText != null) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = metaText,
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.textTertiary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Lays out one ranking board: optional header art, a title row with the caption and a play-all
 * pill, then a LazyRow of MusicBoardCard. Play-all and a card tap both call onPick with the same
 * filtered video list and differ only in the start index. onShowActions receives the tapped video.
 */
@Composable
fun MusicBoardRail(
    data: RankingBoardData,
    onPick: (list: List<VideoInfo>, index: Int) -> Unit,
    onShowActions: (item: VideoInfo) -> Unit,
    modifier: Modifier = Modifier,
    headerArt: Int? = null,
) {
    // A missing board, or a null or empty item list, composes nothing. The rail needs the board
    // for its title, keys and test tags.
    val board = data.board
    val rawItems = data.items ?: emptyList()
    if (board == null || rawItems.isEmpty()) return
    val colors = DanceTheme.colors
    // Items without a video are dropped. Each remaining video takes its creator name as artist
    // when it becomes a music resource (VideoInfo.toMusicResource).
    val videos = rawItems
        .mapNotNull { item -> item.video }
    // videoItems applies the same filter as videos and keeps the same order, so index i in one
    // matches index i in the other. For example, items [A(video), B(no video), C(video)] give
    // videos [a, c] and videoItems [A, C].
    val videoItems = rawItems.filter { item -> item.video != null }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag("music_board_${board.id}"),
    ) {
        // Header art appears only when the caller passes a drawable, for example one from
        // musicBoardHeaderArt, and the 12 dp spacer comes with it.
        if (headerArt != null) {
            Image(
                painterResource(headerArt),
                null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .clip(RoundedCornerShape(DanceTheme.dimens.cardCorner)),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.height(12.dp))
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // Only a board whose id maps to an icon in musicBoardIcon gets one. A null title
                // shows as an empty string.
                val titleIcon = musicBoardIcon(board.id)?.let { painterResource(it) }
                SectionTitle(board.title.orEmpty(), icon = titleIcon)
                // The caption appears only on boards with a metric, and only when it has visible
                // text. A null, empty or blank caption adds nothing.
                board.caption
                    ?.takeIf { board.hasMetric && it.isNotBlank() }
                    ?.let { caption ->
                        Text(
                            text = caption,
                            style = MaterialTheme.typography.bodyMedium,
                            color = colors.textSecondary,
                            modifier = Modifier.padding(top = 4.dp),
                        )
                    }
            }
            // Play-all starts the filtered list at index 0. That is the first item that has a
            // video, which may not be the first ranking item.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(24.dp))
                    .background(colors.primary.copy(alpha = 0.12f), RectangleShape)
                    .border(1.dp, colors.primary, RoundedCornerShape(24.dp))
                    .clickable { onPick(videos, 0) }
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .testTag("btn_board_play_all_${board.id}"),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_play_meta),
                    null,
                    modifier = Modifier.size(16.dp),
                    tint = colors.primary,
                )
                Text(
                    "全部顺播",
                    style = MaterialTheme.typography.labelMedium,
                    color = colors.primary,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        // Zero content padding puts the first card flush with the section's left edge, in line
        // with the title above.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(0.dp),
            horizontalArrangement = Arrangement.spacedBy(MUSIC_BOARD_CARD_GAP),
        ) {
            // LazyRow needs unique keys. Combining board id, position and video id keeps keys
            // distinct even when one video appears twice in a board.
            itemsIndexed(
                videos,
                key = { index, video -> "${board.id}_${index}_${video.id}" },
            ) { index, video ->
                MusicBoardCard(
                    board = board,
                    item = videoItems[index],
                    video = video,
                    onClick = { onPick(videos, index) },
                    onShowActions = { onShowActions(video) },
                )
            }
        }
    }
}

/**
 * A wide spotlight card for one track: a 340 dp 16:9 cover on the left and a details column with
 * two pill buttons on the right. Everything shown comes from the parameters, and onPlay and
 * onShowActions are its only outputs.
 */
@Composable
fun MusicHeroSpotlight(
    title: String,
    coverUrl: String,
    durationText: String,
    artist: String?,
    playCountText: String?,
    recommendReason: String = "领舞推荐：节奏稳健清晰，动作规整，适宜队内大合练与日常排演。",
    eyebrow: String = "全网热播 TOP 1",
    onPlay: () -> Unit,
    onShowActions: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.cardCorner))
            .background(colors.bgCard, RectangleShape)
            .border(
                1.dp,
                colors.divider,
                RoundedCornerShape(dimens.cardCorner),
            )
            .testTag("music_hero_spotlight"),
    ) {
        // Only the left corners are rounded here. The outer Row's clip rounds the whole card,
        // while the cover's right edge stays straight against the details column.
        Box(
            modifier = Modifier
                .width(340.dp)
                .aspectRatio(16f / 9f)
                .clip(
                    RoundedCornerShape(
                        topStart = dimens.cardCorner,
                        bottomStart = dimens.cardCorner,
                    ),
                ),
        ) {
            MusicCoverArt(
                resolveMusicArtwork(QiniuThumbnail.coverThumb(coverUrl)),
                Modifier.fillMaxSize(),
                48.dp,
                RectangleShape,
                alignment = Alignment.Center,
                contentScale = MusicCoverCenterZoomScale,
            )
            // A gradient scrim over the lower 45% of the cover runs from transparent at its top to
            // the solid colour at the bottom. It sits under the white duration text.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(0.45f)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                Color(0xCC000000),
                            ),
                        ),
                    ),
            )
            // The outer padding offsets the badge from the cover edge, and the inner padding sizes
            // the pill around its text.
            Box(
                modifier = Modifier
                    .padding(10.dp)
                    .align(Alignment.TopStart)
                    .clip(RoundedCornerShape(6.dp))
                    .background(VipAccent, RectangleShape)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            ) {
                Text(
                    text = "今日力推",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // A blank duration string hides the badge entirely.
            if (durationText.isNotBlank()) {
                Box(
                    modifier = Modifier
                        .padding(10.dp)
                        .align(Alignment.BottomEnd)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0xCC000000))
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                ) {
                    Text(
                        text = durationText,
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
        // SpaceBetween pushes the info block to the top of the column and the button row to the
        // bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(20.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Column {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = eyebrow,
                        color = VipAccent,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(colors.primary.copy(alpha = 0.15f))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    ) {
                        Text(
                            text = "原唱高清",
                            color = colors.primary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                Spacer(modifier = Modifier.height(6.dp))
                // Surrounding whitespace is trimmed. A title that is empty after trimming shows
                // the default label instead.
                Text(
                    text = title.trim().ifBlank { "经典舞曲" },
                    style = MaterialTheme.typography.headlineSmall,
                    color = colors.textPrimary,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The artist and play count are each dropped when null or blank. When both are
                    // dropped, the row is empty but the spacers around it still take their height.
                    if (artist != null && artist.isNotBlank()) {
                        Text(
                            text = "演唱：$artist",
                            color = colors.textSecondary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                        )
                    }
                    if (playCountText != null && playCountText.isNotBlank()) {
                        Text(
                            text = "热度：$playCountText",
                            color = colors.rankFirst,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(colors.bgMain)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    Text(
                        text = recommendReason,
                        color = colors.textSecondary,
                        fontSize = 15.sp,
                        lineHeight = 22.sp,
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 27 dp corner radius is half the 54 dp minimum height, so at that height the
                // button is a full pill.
                Row(
                    modifier = Modifier
                        .testTag("btn_hero_play")
                        .heightIn(min = 54.dp)
                        .clip(RoundedCornerShape(27.dp))
                        .background(VipAccent)
                        .clickable(role = Role.Button, onClick = onPlay)
                        .padding(horizontal = 28.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_play_white),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = Color.White,
                    )
                    Text(
                        text = "立即起播",
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Same pill size as the play button but with a bordered, muted style; taps go to
                // onShowActions.
                Row(
                    modifier = Modifier
                        .testTag("btn_hero_more")
                        .heightIn(min = 54.dp)
                        .clip(RoundedCornerShape(27.dp))
                        .background(colors.bgMain)
                        .border(1.dp, colors.divider, RoundedCornerShape(27.dp))
                        .clickable(role = Role.Button, onClick = onShowActions)
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_playlist),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = colors.textPrimary,
                    )
                    Text(
                        text = "加入舞单",
                        color = colors.textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}

/**
 * One carousel page: a full-width 16:9 cover with a scrim, a top-left label, an item-count badge,
 * the name, a preview line, a play button and a dimming layer. Taps on the card body call onOpen,
 * and taps on the play button call onPlay.
 */
@Composable
internal fun PlaylistHeroCard(
    playlist: PublicPlaylistInfo,
    distanceFromCenter: () -> Float,
    onOpen: () -> Unit,
    onPlay: () -> Unit,
) {
    val dimens = DanceTheme.dimens
    val colors = DanceTheme.colors
    // A null or blank name shows the default label. The same value is used as the card's content
    // description.
    val name = playlist.name.orEmpty().ifBlank { "精选歌单" }

    // The clip comes before clickable, so the ripple stays inside the rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(dimens.cardCorner))
            .clickable(role = Role.Button, onClick = onOpen)
            .semantics {
                contentDescription = name
            }
            .testTag("playlist_hero_card_${playlist.id}"),
    ) {
        MusicCoverArt(
            resolveMusicArtwork(QiniuThumbnail.coverThumb(playlist.coverUrl)),
            Modifier.fillMaxSize(),
            48.dp,
            RectangleShape,
            alignment = Alignment.Center,
            contentScale = MusicCoverCenterZoomScale,
        )
        // The scrim covers the lower 72% of the card, with a middle stop at 35% of that height.
        // The name, preview and play button sit on this darkened part.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight(0.72f)
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.35f to Color(0x99000000),
                        1f to Color(0xF0000000),
                    ),
                ),
        )
        Box(
            modifier = Modifier
                .padding(14.dp)
                .align(Alignment.TopStart)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xCC000000), RectangleShape)
                .border(1.dp, colors.primary, RoundedCornerShape(8.dp))
                .padding(horizontal = 14.dp, vertical = 6.dp),
        ) {
            Text(
                text = "官方精选",
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // The count badge appears only for a positive item count; zero hides it.
        if (playlist.itemCount > 0) {
            Box(
                modifier = Modifier
                    .padding(14.dp)
                    .align(Alignment.TopEnd)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0x99000000), RectangleShape)
                    .padding(horizontal = 14.dp, vertical = 6.dp),
            ) {
                Text(
                    text = "${playlist.itemCount} 首",
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            Text(
                text = name,
                color = Color.White,
                fontSize = 44.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The preview text comes from featuredSongsPreviewFor, chosen by playlist id rather
            // than from the playlist's own contents.
            Text(
                text = featuredSongsPreviewFor(playlist),
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 26.sp,
                fontWeight = FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The play button has its own clickable, so it handles taps on itself and calls onPlay
            // instead of the card's onOpen. Its 32 dp radius is half its 64 dp minimum height.
            Row(
                modifier = Modifier
                    .testTag("btn_playlist_play_${playlist.id}")
                    .heightIn(min = 64.dp)
                    .clip(RoundedCornerShape(32.dp))
                    .background(Color(0xE6000000), RectangleShape)
                    .border(1.5.dp, colors.primary, RoundedCornerShape(32.dp))
                    .clickable(role = Role.Button, onClick = onPlay)
                    .padding(horizontal = 26.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_play_white),
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = Color.White,
                )
                Text(
                    text = "整单起播",
                    color = Color.White,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // 离中心越远的卡片压暗越多
        Canvas(modifier = Modifier.fillMaxSize()) {
            // distanceFromCenter is read inside the draw block, so pager scrolling affects this
            // drawing. The clamp caps dimming at 0.35 alpha. Worked: a distance of 0 draws
            // nothing, 0.5 draws black at 0.175 alpha, and 1 or more draws black at 0.35 alpha.
            val strength = (distanceFromCenter().coerceIn(0f, 1f)) * 0.35f
            if (strength > 0f) {
                drawRect(Color.Black.copy(alpha = strength))
            }
        }
    }
}

/** 宽度有界时向左右两侧各外扩 [bleed]。 */
private fun Modifier.bleedHorizontally(bleed: Dp): Modifier =
    if (bleed == 0.dp) {
        // Zero bleed returns the modifier unchanged and adds no layout step.
        this
    } else {
        layout { measurable, constraints ->
            if (!constraints.hasBoundedWidth) {
                // With unbounded width there is no edge to extend, so the child is measured and
                // placed as given.
                val placeable = measurable.measure(constraints)
                layout(placeable.width, placeable.height) { placeable.place(0, 0) }
            } else {
                // bleedPx already covers both sides. For example, 16 dp at density 2 is 32 px per
                // side and 64 px in total, so under a 1000 px parent the child is measured at
                // exactly 1064 px.
                val bleedPx = bleed.roundToPx() * 2
                val bleedWidth = constraints.maxWidth + bleedPx
                val bleedConstraints = constraints.copy(
                    minWidth = bleedWidth,
                    maxWidth = bleedWidth,
                )
                val placeable = measurable.measure(bleedConstraints)
                // The reported width stays at the parent's maxWidth, so siblings lay out as if
                // nothing bled. Placing at −bleedPx / 2 (−32 px in the example) centres the wider
                // child over that width.
                layout(constraints.maxWidth, placeable.height) {
                    placeable.place(-bleedPx / 2, 0)
                }
            }
        }
    }

/**
 * Returns fixed preview text for the listed playlist ids, and one generic line for every other id.
 */
private fun featuredSongsPreviewFor(playlist: PublicPlaylistInfo): String = when (playlist.id) {
    "14" -> "包含名曲：《小苹果》《最炫民族风》《荷塘月色》《大花轿》"
    "15" -> "包含名曲：《花桥流水》《酒醉的蝴蝶》《月朦胧鸟朦胧》"
    "16" -> "包含名曲：《天边》《卓玛》《套马杆》《我从草原来》"
    "17" -> "包含名曲：《祝你平安》《映山红》《老鼠爱大米》《大声唱》"
    "18" -> "包含名曲：《走天涯》《火火的姑娘》《自由飞翔》《伤不起》"
    "19" -> "包含名曲：《早安隆回》《越来越好》《站在草原望北京》"
    else -> "包含广场舞高分热门原唱舞曲完整合辑"
}

/**
 * Public so callers can look up a board's header art and pass it to MusicBoardRail's headerArt.
 * Only the one listed id has art; any other id, or null, gives null.
 */
fun musicBoardHeaderArt(boardId: String?): Int? = when (boardId) {
    "music_hot" -> R.drawable.art_music_hot_header
    else -> null
}

/**
 * Gives the icon shown beside a board title. Only the first listed id maps to a drawable; the
 * explicit null branch and else both give no icon.
 */
private fun musicBoardIcon(boardId: String?): Int? = when (boardId) {
    "music_hot" -> R.drawable.ic_section_hot
    "music_fresh" -> null
    else -> null
}

/**
 * The share of the pager's width that one carousel card takes. The rest is split into the two side
 * peeks.
 */
const val PLAYLIST_HERO_CARD_WIDTH_FRACTION = 0.528f

/**
 * Gap between adjacent carousel pages, passed to the pager as pageSpacing.
 */
val PLAYLIST_HERO_CARD_GAP = 12.dp

// 从循环页数的中间起步，便于左右双向滑动
fun playlistHeroInitialPage(size: Int): Int =
    if (size <= 1) 0 else size * (PLAYLIST_HERO_LOOP_ROUNDS / 2)

// 多于一张时放大总页数，模拟无限循环轮播
fun playlistHeroPageCount(size: Int): Int =
    if (size <= 1) size else size * PLAYLIST_HERO_LOOP_ROUNDS

/**
 * How long a settled carousel page stays before it advances on its own.
 */
private const val PLAYLIST_HERO_AUTO_SCROLL_MS = 6_000L

/**
 * Number of times the playlist list repeats in a looping pager. Worked: 5 playlists give 5000
 * pages starting at 2500, leaving 2499 forward steps, about four hours of auto-advance at 6 s
 * each.
 */
private const val PLAYLIST_HERO_LOOP_ROUNDS = 1000

/**
 * Draws a rank number centred in a 40 dp wide slot, so one- and two-digit ranks line up. Ranks 1
 * to 3 get a larger style and a heavier weight.
 */
@Composable
private fun MusicRankBadge(
    rank: Int,
) {
    val colors = DanceTheme.colors
    val topRank = rank in 1..3
    // Rank 1 and ranks 2–3 each use their own theme colour. Every other value, including zero or a
    // negative rank, uses the tertiary text colour.
    val numberColor = when (rank) {
        1 -> colors.rankFirst
        2, 3 -> colors.rankRunnerUp
        else -> colors.textTertiary
    }
    Text(
        text = "$rank",
        style = if (topRank) {
            MaterialTheme.typography.titleLarge
        } else {
            MaterialTheme.typography.titleMedium
        },
        fontWeight = if (topRank) FontWeight.Black else FontWeight.ExtraBold,
        color = numberColor,
        maxLines = 1,
        modifier = Modifier
            .width(40.dp)
            .heightIn(min = 40.dp),
        textAlign = TextAlign.Center,
    )
}
