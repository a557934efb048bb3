package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.VideoInfo

private class MusicBoardRailContentType(
    private val items: List<VideoInfo>
) : (Int) -> Any? {
    // Rail items use no content type.
    override fun invoke(index: Int): Any? {
        // The unused read still throws when index is out of range.
        items[index]
        return null
    }
}
