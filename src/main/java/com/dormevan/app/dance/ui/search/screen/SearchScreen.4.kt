package com.dormevan.app.dance.ui.search.screen

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

private val SearchDecorativeAmberGlow = Color(0xBFFFB03A)

@Composable
fun SearchScreen(
    modifier: Modifier = Modifier,
    initialQuery: String = "",
    onVideoClick: (String) -> Unit,
    onVideoLongClick: (String) -> Unit,
    onSubmitSearchAction: (String) -> Unit,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    // Hosting outside an Activity throws IllegalArgumentException during composition. The
    // appearance view model is obtained through the Activity, so this screen cannot run without
    // one.
    val activity = requireNotNull(LocalActivity.current) {
        "Search video flow feature requires an Activity host"
    }
    // Keyed on the activity so the appearance flow is obtained once per host rather than on every
    // recomposition. Lifecycle-aware collection stops while the host is below STARTED.
    val searchAppearance = remember(activity) {
        activity.obtainDanceAppearanceViewModel().appearance
    }.collectAsStateWithLifecycle().value

    val searchActivity = activity as? ComponentActivity
    // Keyed on the cast result, so a new host disposes the previous registration first. Hosts that
    // are not a ComponentActivity get a no-op disposal.
    DisposableEffect(searchActivity) {
        if (searchActivity == null) {
            onDispose { }
        } else {
            val searchStatusDisposable = SearchScreenPh9{ next ->
                searchActivity.createFpmDispatcher()
            }

            onDispose {
                searchStatusDisposable.dispose()
            }
        }
    }

    val searchDimens = searchAppearance.searchThemeRecipe.screenDimensions
    // Runs again whenever initialQuery changes or the composition is recreated. An empty
    // initialQuery is still dispatched on first composition.
    LaunchedEffect(initialQuery) {
        viewModel.dispatch(SearchUiAction.SearchQuerySubmitted(initialQuery))
    }

    val searchScrollState = viewModel.uiState.collectAsStateWithLifecycle()

    // This family hands the whole screen to SearchScreenAl with the same view model, so state is
    // shared. The return skips every layout below.
    if (searchAppearance.searchThemeRecipe.transparentBackgroundFamily == TransparentBackgroundFamily.AuroraAllSides) {
        SearchScreenAl(
            modifier = modifier,
            viewModel = viewModel,
            onVideoClick = onVideoClick,
            onVideoLongClick = onVideoLongClick,
            onSubmitSearchAction = onSubmitSearchAction,
        )
        return
    }

    // Only the two capsule families use the pill shape; every other family falls back to the card
    // shape.
    val searchHeaderClip = when (searchAppearance.searchThemeRecipe.headerFamily) {
        DanceAppearanceSearchHeaderFamily.SolidShellSearchCapsule,
        DanceAppearanceSearchHeaderFamily.AmbientHaloSearchCapsule -> searchDimens.pillShape
        else -> searchDimens.cardShape
    }

    Box(modifier = modifier.fillMaxSize()) {
        // Box is inline, so this return exits SearchScreen itself, leaving only an empty full-size
        // box.
        if (!searchAppearance.isSearchHistoryEnabled) {
            Box(modifier = Modifier.fillMaxSize())
            return
        }

        // smallestScreenWidthDp does not change with rotation, so a device keeps the same phone
        // classification in both orientations.
        val searchPhoneWidth = LocalConfiguration.current.smallestScreenWidthDp < SearchScreenPhDp

        val searchSheetColumn = Column(
            modifier = Modifier
                .then(if (searchPhoneWidth) Modifier.widthIn(max = PhoneLayoutRecipe.contentMaxWidth) else Modifier),
        ) {
            if (searchAppearance.searchThemeRecipe.hasNeonEdgeControlRail) {
                // The rail height has a floor of 72dp. With 16dp padding it is 16 + 104 = 120dp,
                // so the floor only applies when padding is below -32dp.
                Spacer(modifier = Modifier.height(maxOf(72.dp, searchDimens.screenHorizontalPadding + 104.dp)))
            } else {
                Spacer(modifier = Modifier.height(16.dp))
            }

            // isSearching is true only while the status is LOADING.
            SearchBar(
                value = searchScrollState.value.query,
                onValueChange = { newQuery ->
                    viewModel.dispatch(SearchUiAction.QueryChanged(newQuery))
                },
                onSearch = {
                    viewModel.dispatch(SearchUiAction.SearchSubmitted)
                },
                onSearchExecuted = { query ->
                    onSubmitSearchAction(query)
                },
                isSearching = searchScrollState.value.status == SearchContentStatus.LOADING,
                activeCollectionName = searchScrollState.value.activeCollectionName,
                features = searchScrollState.value.features,
                modifier = Modifier.padding(horizontal = searchDimens.screenHorizontalPadding),
            )

            Spacer(modifier = Modifier.height(16.dp))

            SearchResultContent(
                status = searchScrollState.value.status,
                results = searchScrollState.value.results,
                errorMessage = searchScrollState.value.errorMessage,
                onVideoClick = onVideoClick,
                onVideoLongClick = onVideoLongClick,
                onRequestContent = {
                    viewModel.dispatch(SearchUiAction.RequestContentSubmitted)
                },
                onRetry = { viewModel.dispatch(SearchUiAction.RetrySearch) },
                modifier = Modifier.weight(1f),
            )
        }

        // Header families not listed here add no shell or decoration in this block.
        when (searchAppearance.searchThemeRecipe.headerFamily) {
            DanceAppearanceSearchHeaderFamily.SolidShellSearchCapsule,
            DanceAppearanceSearchHeaderFamily.AmbientHaloSearchCapsule,
            -> {
                Box(modifier = Modifier
                    .fillMaxSize()
                    .searchHeaderShell(searchAppearance, searchDimens, searchHeaderClip)) {
                    searchSheetColumn
                }
            }

            DanceAppearanceSearchHeaderFamily.ComicCornerSearchTape -> {
                Box(modifier = Modifier.fillMaxSize()) {
                    searchSheetColumn
                    // Drawn after the column, so these decorations sit above it in the Box. The
                    // fixed seed keeps the pattern identical across recompositions.
                    PosterSearchDecorations(
                        colors = searchAppearance.colors,
                        noiseLevel = searchAppearance.searchThemeRecipe.screenEffects.noiseLevel,
                        seed = 0x5A17C0B123456789UL.toLong(),
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag(SEARCH_SCREEN_COMIC_HEADER_DECOR_TAG),
                    )
                }
            }

            DanceAppearanceSearchHeaderFamily.CinematicFullBleedSearchSheet -> {
                Box(modifier = Modifier
                    .fillMaxSize()
                    .searchHeaderShell(searchAppearance, searchDimens, searchDimens.cardShape)) {
                    // Drawn before the column, so the poster field stays underneath the search
                    // content. Its seed literal is the same Long value as the comic seed because
                    // the high bit is clear.
                    CineSearchPosterField(
                        colors = searchAppearance.colors,
                        posterUrl = searchAppearance.userCustomBackgrounds.backgroundImageUrl,
                        seed = 0x5A17C0B123456789L,
                        noiseLevel = searchAppearance.searchThemeRecipe.screenEffects.noiseLevel,
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag(SEARCH_SCREEN_CINE_HEADER_DECOR_TAG),
                    )
                    searchSheetColumn
                }
            }
        }
    }
}

@Composable
fun SearchResultContent(
    status: SearchContentStatus,
    results: List<VideoInfo>,
    errorMessage: String?,
    onVideoClick: (String) -> Unit,
    onVideoLongClick: (String) -> Unit,
    onRequestContent: () -> Unit = {},
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val danceColors = DanceTheme.colors
    val danceDimens = DanceTheme.dimens
    val config = LocalConfiguration.current
    // screenWidthDp follows the current orientation, so the column count can change on rotation.
    // The breakpoints are checked largest first.
    val screenWidth = config.screenWidthDp.dp
    val gridColumns = when {
        screenWidth >= danceDimens.searchGridBreakpointLarge -> danceDimens.searchGridColumnsLarge
        screenWidth >= danceDimens.searchGridBreakpointMedium -> danceDimens.searchGridColumnsMedium
        else -> danceDimens.searchGridColumnsSmall
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .semantics {
                // A polite live region lets accessibility services announce status changes without
                // interrupting current speech.
                liveRegion = LiveRegionMode.Polite
            },
    ) {
        // Any status not listed leaves this column empty.
        when (status) {
            SearchContentStatus.LOADING -> {
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier.fillMaxSize(),
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(
                            color = danceColors.primary,
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = "正在搜索舞蹈",
                            color = danceColors.textPrimary,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }

            SearchContentStatus.ERROR -> {
                EmptyState(
                    title = "加载失败",
                    subtitle = errorMessage ?: "请检查网络后重新加载",
                    icon = painterResource(R.drawable.ic_nav_explore),
                    actionText = "重新加载",
                    onAction = onRetry,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            SearchContentStatus.EMPTY -> {
                EmptyState(
                    title = "没找到这首",
                    subtitle = "告诉我们您想跳哪首，我们去找",
                    icon = painterResource(R.drawable.ic_nav_explore),
                    actionText = "告诉我们",
                    onAction = onRequestContent,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            SearchContentStatus.CONTENT -> {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(gridColumns),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Keys must be unique within results, because LazyVerticalGrid throws on
                    // duplicate keys. Stable keys keep item state and scroll position attached to
                    // the same video when results change.
                    items(results, key = { it.id }) { video ->
                        VideoCard(
                            thumbnailUrl = video.thumbnailUrl,
                            title = video.title,
                            onClick = { onVideoClick(video.id) },
                            onLongClick = { onVideoLongClick(video.id) },
                        )
                    }
                    // Spans the full row so the request prompt always sits on its own line after
                    // the last card. It still shows when CONTENT arrives with an empty results
                    // list.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 16.dp),
                        ) {
                            Text(
                                text = "没找到这首？",
                                color = danceColors.textPrimary,
                                style = DanceTheme.typography.body,
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            SecondaryButton(
                                text = "告诉我们",
                                icon = Icons.Outlined.FavoriteBorder,
                                onClick = onRequestContent,
                                modifier = Modifier.testTag(SearchTagConstants.REQUEST_CONTENT_BUTTON),
                            )
                        }
                    }
                }
            }

            else -> {}
        }
    }
}
