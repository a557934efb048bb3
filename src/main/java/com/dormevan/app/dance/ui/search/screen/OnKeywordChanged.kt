/*
 * Keyword-change callback that ignores every string it receives and returns nothing.
 */
package com.dormevan.app.dance.ui.search.screen

val onKeywordChanged: (String) -> Unit = {}
