/*
 * Maps a comment to "hot_" plus its id, so it never equals the "c_" key for that comment.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.ResourceComment

private val CommentSectionHotKey: (ResourceComment) -> Any =
    { comment: ResourceComment -> "hot_${comment.id}" }
