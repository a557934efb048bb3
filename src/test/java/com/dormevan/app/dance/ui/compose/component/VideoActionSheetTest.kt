/*
 * Opens the long-press action sheet for one video, taps its favourite action and checks the result
 * in three places. The change callback must get true once, FavoriteRepository must report the
 * video as favourited, and the sheet must be gone. rememberVideoActions and VideoActionHost are
 * composed together so the test can call show on the captured state, and each wait is capped at 5
 * seconds. DbHelper.resetForTest runs after the test so the stored favourite does not carry over.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dormevan.app.dance.UiJobs
import com.dormevan.app.dance.data.FavoriteRepository
import com.dormevan.app.dance.db.DbHelper
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class VideoActionSheetTest {
    @get:Rule
    // A dispatching test dispatcher, so the sheet's coroutine resumes on the main thread after the
    // write, as the app's UI dispatcher does (its toast needs the main looper).
    val rule = createAndroidComposeRule<ComponentActivity>(StandardTestDispatcher())

    @After fun tearDown() = DbHelper.resetForTest()

    @Test
    fun longPressSheetFavouritesTheVideoAndCloses() {
        UiJobs.useStandIn(rule.activity) // the favourite goes on to the outbox
        val changes = mutableListOf<Boolean>()
        // This is assigned during composition, so it is read only inside runOnIdle after
        // setContent has run.
        lateinit var actions: VideoActionsState
        rule.setContent {
            DanceTheme {
                actions = rememberVideoActions()
                VideoActionHost(actions)
            }
        }
        rule.runOnIdle { actions.show(VideoInfo(id = "v07", title = "欢乐恰恰")) { _, now -> changes += now } }
        // The sheet appears only after show, so the test waits for its label before clicking.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("收藏").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("收藏").performClick()
        rule.waitUntil(5_000) { changes.isNotEmpty() }
        assertEquals(listOf(true), changes)
        assertTrue(runBlocking { FavoriteRepository(rule.activity).isFavorite("v07") })
        rule.onNodeWithText("欢乐恰恰").assertDoesNotExist()
    }
}
