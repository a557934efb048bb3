/*
 * Maps a nickname for display; empty or whitespace-only input yields ANONYMOUS_MEMBER_NAME.
 */
package com.dormevan.app.dance.ui.compose.util

/**
 * 成员展示名：仅当 nickname 为空白时显示「舞友」。
 */
const val ANONYMOUS_MEMBER_NAME = "舞友"

fun displayNickname(nickname: String): String =
    nickname.ifBlank { ANONYMOUS_MEMBER_NAME }
