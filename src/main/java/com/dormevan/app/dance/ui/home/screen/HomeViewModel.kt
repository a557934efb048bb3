/*
 * Holds the home screen state. loadHome fetches from HomeRepository on viewModelScope and marks
 * loading, then either splits the returned videos into the hero, picks, hot and allVideos fields
 * or records an error message. A successful split also sends an impression event. refresh repeats
 * the load, and consumeError clears a shown message.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.data.HomeRepository
import com.dormevan.app.dance.model.kt.VideoInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 首页 ViewModel —— 拿一份首页视频数据，
 * 前端切分成 hero / spotlight / mosaic / rhythmPasser / rhythmPool。
 *
 * 刷新：refresh() 重新拉取首页。
 */
class HomeViewModel(
    private val repository: HomeRepository = HomeRepository()
) : ViewModel() {

    /**
     * Every change goes through update with copy, so any field a step does not name keeps its
     * previous value.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Loading starts as soon as the ViewModel is created, without waiting for a refresh call.
     */
    init {
        loadHome()
    }

    private fun buildUiState(all: List<VideoInfo>) {
        // 边界：全空 → 结束 loading + 空字段，error 保持不变
        if (all.isEmpty()) {
            _uiState.update {
                it.copy(
                    isLoading = false,
                    heroLeft = null,
                    heroRight = null,
                    picks = emptyList(),
                    hot = emptyList(),
                    allVideos = emptyList()
                )
            }
            return
        }

        // Only a copy is shuffled, so hero and spotlight are random on each load while picks and
        // hot keep the repository order.
        val shuffled = all.toMutableList().also { it.shuffle() }

        val hero = shuffled[0]
        // Null when only one video exists.
        val spotlight = shuffled.getOrNull(1)

        // mosaic = 前 8 条；rhythmPasser = 第 8 条之后的部分（不足 9 条时为全量）
        val mosaicEnd = minOf(8, all.size)
        val mosaic = all.subList(0, mosaicEnd)
        // With 12 videos, picks holds indexes 0 to 7 and hot holds 8 to 11; with exactly 8, hot
        // repeats all 8.
        val rhythmPasser = if (all.size > 8) all.subList(8, all.size) else all
        val rhythmPool = all

        _uiState.update {
            it.copy(
                isLoading = false,
                heroLeft = hero,
                heroRight = spotlight,
                picks = mosaic,
                hot = rhythmPasser,
                allVideos = rhythmPool
            )
        }

        /*
         * 推荐流曝光埋点 video_recommend_impression：
         * - video_ids：全部视频 id
         * - position_count：视频总数
         * - algorithm_version：固定 "v1"
         * - source：固定 "home_page"
         */
        Analytics.track(
            "video_recommend_impression",
            mapOf(
                "video_ids" to all.map { it.id },
                "position_count" to all.size,
                "algorithm_version" to "v1",
                "source" to "home_page"
            )
        )
    }

    /** 重新拉取首页。 */
    fun refresh() {
        loadHome()
    }

    /** 标记错误已消费，清空 error。 */
    fun consumeError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun loadHome() {
        viewModelScope.launch {
            // Clearing the error here hides the previous message while a retry runs.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }

            repository.getHome().fold(
                onSuccess = { buildUiState(it.videos) },
                onFailure = { err ->
                    _uiState.update { current ->
                        current.copy(
                            isLoading = false,
                            errorMessage = err.message ?: "首页数据加载失败"
                        )
                    }
                }
            )
        }
    }
}
