/*
 * A playlist-info callback that ignores the playlist passed to it.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.PublicPlaylistInfo

internal object NoopPlaylistInfoCallback1 : (PublicPlaylistInfo) -> Unit {
    override fun invoke(it: PublicPlaylistInfo) {
    }
}
