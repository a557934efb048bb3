/*
 * Holds one playlist's id and name; as a data class it compares by both.
 */
package com.dormevan.app.dance.ui.main

data class PublicPlaylistEntry(
    val playlistId: String,
    val name: String,
)
