/*
 * Closed set of three outcomes: two fixed cases, or a fetch carrying a page number.
 */
package com.dormevan.app.dance.ui.player.screen

internal sealed interface ExpandDecision {
    data object Ignore : ExpandDecision
    data object ShowLoaded : ExpandDecision
    data class Fetch(val page: Int) : ExpandDecision
}
