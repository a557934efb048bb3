/*
 * A singleton comment callback that accepts any comment and has no effect, usable wherever a
 * (ResourceComment) -> Unit is needed.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.ResourceComment

private object CommentSectionNoOpAction : (ResourceComment) -> Unit {
    override fun invoke(comment: ResourceComment) {
        // 空动作：占位回调
    }
}
