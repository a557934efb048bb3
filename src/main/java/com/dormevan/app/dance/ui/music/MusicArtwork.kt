/*
 * Artwork is either the default or a remote image given by URL.
 */
package com.dormevan.app.dance.ui.music

sealed interface MusicArtwork {
    data object Default : MusicArtwork
    data class Remote(val url: String) : MusicArtwork
}
