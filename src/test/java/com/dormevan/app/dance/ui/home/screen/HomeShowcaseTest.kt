/*
 * Renders HomeShowcase with frames built from a single video and null as the second argument, taps
 * the video's title and checks that onVideoClick received that video's id exactly once.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.promo.PromoShowcaseFrames
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeShowcaseTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun showcaseVideoFrameOpensItsVideo() {
        val opened = mutableListOf<String>()
        val frames = PromoShowcaseFrames.of(listOf(VideoInfo(id = "v26", title = "水兵舞入门")), null)
        rule.setContent { DanceTheme { HomeShowcase(frames, onVideoClick = { opened += it.id }) } }
        rule.onNodeWithText("水兵舞入门").performClick()
        // Recording into a list catches both a missing click callback and a repeated one.
        assertEquals(listOf("v26"), opened)
    }
}
