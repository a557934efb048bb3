/*
 * Holds a release's version code and name, title, item list and raw notes.
 */
package com.dormevan.app.dance.update

data class VersionAnnouncement(
    val versionCode: Int,
    val versionName: String,
    val title: String,
    val items: List<String>,
    val rawNotes: String,
)
