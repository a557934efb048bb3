package com.dormevan.app.dance.ui.home.screen

/**
 * 渲染宫格所需的最小分类子集。
 */
data class CategoryEntryItem(
    val id: String,
    val name: String,
)
