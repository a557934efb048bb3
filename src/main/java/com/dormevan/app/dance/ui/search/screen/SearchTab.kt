/*
 * Lists the three search categories, whose ordinals follow their declaration order.
 */
package com.dormevan.app.dance.ui.search.screen

enum class SearchTab {
    DANCE,
    MUSIC,
    CREATOR,
}
