package com.dormevan.app.dance.ui.search.screen

import com.dormevan.app.dance.model.CreatorItem

/** 老师目录页状态：[status] 为加载 / 内容 / 空 / 错误，刷新时保留列表并置 [isRefreshing]。 */
data class CreatorDirectoryUiState(
    val status: SearchContentStatus = SearchContentStatus.LOADING,
    val query: String = "",
    val creators: List<CreatorItem> = emptyList(),
    val errorMessage: String? = null,
    val isRefreshing: Boolean = false,
)
