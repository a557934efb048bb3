/*
 * Parse result: nothing to do, play a video id, or search a keyword.
 */
package com.dormevan.app.dance.intent

sealed class ExternalLaunchTarget {
    object None : ExternalLaunchTarget()
    data class Play(val videoId: String) : ExternalLaunchTarget()
    data class Search(val keyword: String) : ExternalLaunchTarget()
}
