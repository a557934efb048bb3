package com.dormevan.app.dance.ui.search.screen

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.ui.creator.CreatorProfileActivity

/** 首页「老师」页：全部老师，下拉刷新，点击进入老师主页。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreatorDirectoryScreen() {
    val viewModel: CreatorDirectoryViewModel = viewModel()
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val pullState = rememberPullToRefreshState()
    if (pullState.isRefreshing) {
        LaunchedEffect(Unit) { viewModel.refresh() }
    }
    LaunchedEffect(state.isRefreshing) {
        if (!state.isRefreshing && pullState.isRefreshing) pullState.endRefresh()
    }
    Box(Modifier.fillMaxSize().nestedScroll(pullState.nestedScrollConnection)) {
        CreatorResultContent(
            status = state.status,
            creators = state.creators,
            errorMessage = state.errorMessage,
            onCreatorClick = { creator -> (context as? Activity)?.let { CreatorProfileActivity.start(it, creator) } },
            onRetry = viewModel::retry,
            hasQuery = state.query.isNotBlank(),
        )
        PullToRefreshContainer(state = pullState, modifier = Modifier.align(Alignment.TopCenter))
    }
}
