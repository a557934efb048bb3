/*
 * The screen states a search passes through; the view model sets every one except IDLE.
 */
package com.dormevan.app.dance.ui.search.screen

enum class SearchContentStatus { IDLE, LOADING, CONTENT, EMPTY, ERROR }
