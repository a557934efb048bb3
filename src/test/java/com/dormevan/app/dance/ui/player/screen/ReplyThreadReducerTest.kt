/*
 * Checks ReplyThreadReducer's pure steps on a 12-reply thread: a first page of two asks for page 2
 * next, page 2 is appended after the replies already loaded, and collapsing keeps them so
 * reopening shows them without a fetch.
 */
package com.dormevan.app.dance.ui.player.screen

import com.dormevan.app.dance.model.ResourceComment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReplyThreadReducerTest {
    private fun reply(id: String) = ResourceComment(id = id)

    @Test
    fun laterPagesAppendAfterLoadedRepliesAndCollapseKeepsCache() {
        val first = ReplyThreadReducer.onFetchSuccess(null, 1, listOf(reply("r1"), reply("r2")), 12)
        assertEquals(ExpandDecision.Fetch(2), ReplyThreadReducer.decideExpand(first))
        val second = ReplyThreadReducer.onFetchSuccess(first, 2, listOf(reply("r3")), 12)
        assertEquals(listOf("r1", "r2", "r3"), second.loaded.map { it.id })
        val collapsed = ReplyThreadReducer.onCollapse(second)!!
        assertEquals(ExpandDecision.ShowLoaded, ReplyThreadReducer.decideExpand(collapsed))
    }
}
