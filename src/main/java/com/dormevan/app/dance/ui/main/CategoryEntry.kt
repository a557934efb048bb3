package com.dormevan.app.dance.ui.main

// ============================================
// 分类首级（一级）
// ============================================

/**
 * 一级分类项。
 */
data class CategoryEntry(
    val tagId: String,
    val name: String,
)
