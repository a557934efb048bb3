/*
 * Maps a tag to its id, serving as a stable list-item key.
 */
package com.dormevan.app.dance.feedback

internal object TagIdSelector : (DanceStyleTag) -> String {
    override operator fun invoke(tag: DanceStyleTag): String = tag.id
}
