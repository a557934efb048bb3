/*
 * Maps a comment to "c_" plus its id; the "hot_" prefix used elsewhere keeps the two key sets
 * apart.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.ResourceComment

private val CommentSectionKey: (ResourceComment) -> Any =
    { comment: ResourceComment -> "c_${comment.id}" }
