@file:JvmName("SearchViewModelKt")

package com.dormevan.app.dance.ui.search.screen

/** 是否处于结果态（搜索关键字非空白） */
val SearchUiState.inResultMode: Boolean get() = searchKeyword.isNotBlank()
