/*
 * Runs MainActivity at a fixed 960×540 dp landscape size and plays a public playlist the way a
 * user reaches it: scroll the home rail to the card, tap it, wait for the track list, then tap a
 * track. The player start is read from Robolectric's shadow of the activity, which records the
 * intent instead of launching it. A second test opens a missing playlist on MainViewModel directly
 * and checks the error pane.
 */
package com.dormevan.app.dance.ui.playlist

import android.os.Looper
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import com.dormevan.app.dance.StandInBackend
import com.dormevan.app.dance.UiJobs
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.ui.MainActivity
import com.dormevan.app.dance.ui.main.MainViewModel
import com.dormevan.app.dance.ui.player.PlayerActivity
import com.dormevan.app.dance.ui.playlist.screen.TAG_LOAD_ERROR
import com.dormevan.app.dance.ui.playlist.screen.TAG_TRACK_LIST
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Job 11: a public playlist opened in the app's main screen, as the home rail opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi") // the app's 1280×720 landscape screen
class PublicPlaylistPlayViewModelTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun publicPlaylistOpensFromTheHomeRailAndPlaysFromTheTappedTrack() {
        rule.activity.onBackPressed() // this version's announcement shows first
        UiJobs.awaitNode(rule, hasTestTag("curated_lazy_feed"))
        rule.onNodeWithTag("curated_lazy_feed").performScrollToNode(hasText("晨练必跳 10 首"))
        rule.onNodeWithText("晨练必跳 10 首").performClick()
        UiJobs.awaitNode(rule, hasTestTag(TAG_TRACK_LIST))

        // Child index 3 is the fourth row; the intent must carry that track, v26, and all ten
        // tracks as the playlist.
        rule.onNodeWithTag(TAG_TRACK_LIST).onChildAt(3).performClick()
        // Idles the main looper on each check, since the start request is posted there; fails
        // after 15 seconds.
        rule.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(rule.activity).peekNextStartedActivity() != null
        }
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component?.className)
        assertEquals("v26", (started.getSerializableExtra(PlayerActivity.EXTRA_VIDEO) as VideoItem).id)
        assertEquals(10, (started.getSerializableExtra(PlayerActivity.EXTRA_PLAYLIST) as List<*>).size)
    }

    @Test fun anOfflinePlaylistIsReportedWithoutARetry() {
        rule.activity.onBackPressed()
        // Skips the rail: pp04 is opened on the activity's own MainViewModel, with an empty second
        // argument.
        ViewModelProvider(rule.activity)[MainViewModel::class.java].openPublicPlaylist("pp04", "")
        UiJobs.awaitNode(rule, hasTestTag(TAG_LOAD_ERROR))
        rule.onNodeWithText("该舞单已下架或不存在").assertExists()
        rule.onNodeWithText("再试一次").assertDoesNotExist()
    }

    companion object {
        /** App's client is pointed at the shared stand-in before the activity starts. */
        @BeforeClass @JvmStatic fun start() {
            StandInBackend.server
        }
    }
}
