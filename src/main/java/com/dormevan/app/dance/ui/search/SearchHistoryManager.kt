/*
 * Stores recent search keywords as one newline-joined SharedPreferences string; every read splits
 * it again and drops empty pieces, and every change rewrites the whole string.
 */
package com.dormevan.app.dance.ui.search

import android.content.Context

/**
 * 本地搜索历史：最近的关键字在前，去重，最多保留 [MAX_SIZE] 条（SharedPreferences 保存）。
 */
class SearchHistoryManager(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getHistory(): List<String> =
        prefs.getString(KEY_HISTORY, null)?.split(SEPARATOR)?.filter { it.isNotEmpty() } ?: emptyList()

    fun addHistory(keyword: String) {
        val trimmed = keyword.trim()
        if (trimmed.isEmpty()) return
        // Example: with [a, b, c] stored, adding " b " trims it to b, removes the old b and saves
        // [b, a, c], cut to at most ten entries.
        save((listOf(trimmed) + getHistory().filter { it != trimmed }).take(MAX_SIZE))
    }

    fun removeHistory(keyword: String) {
        // The keyword is not trimmed here, so only an exact match of the stored text is removed.
        save(getHistory().filter { it != keyword })
    }

    fun clearHistory() {
        prefs.edit().remove(KEY_HISTORY).apply()
    }

    private fun save(history: List<String>) {
        prefs.edit().putString(KEY_HISTORY, history.joinToString(SEPARATOR)).apply()
    }

    private companion object {
        const val PREFS_NAME = "search_history"
        const val KEY_HISTORY = "keywords"
        const val SEPARATOR = "\n"
        const val MAX_SIZE = 10
    }
}
