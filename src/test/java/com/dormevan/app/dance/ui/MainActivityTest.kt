/*
 * Launches MainActivity under Robolectric against StandInBackend and checks the start-up tags, a
 * search deep link and the back-key sequence. launch records each ActivityController so close()
 * can pause, stop and destroy every activity after its test. waitFor idles the main looper in 20
 * ms steps for up to 15 seconds until a condition holds, then asserts it, so a timeout fails with
 * the condition still false. The view model is read through ViewModelProvider on the activity, so
 * the test sees the state held for that activity.
 */
package com.dormevan.app.dance.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import com.dormevan.app.dance.StandInBackend
import androidx.lifecycle.ViewModelProvider
import com.dormevan.app.dance.ui.main.MainOverlay
import com.dormevan.app.dance.ui.main.MainViewModel
import com.dormevan.app.dance.ui.main.TabKind
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The app's start: App, then MainActivity with its main content, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).also { controllers += it }.setup().get()

    /** The main content keeps animating (clock, rotating hints), so each activity is closed after its test. */
    @After fun close() = controllers.forEach { it.pause().stop().destroy() }

    private fun MainActivity.mainViewModel() = ViewModelProvider(this)[MainViewModel::class.java]

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    @Test
    fun startLoadsTheServerTagsIntoTheHomeStrip() {
        val viewModel = launch().mainViewModel()
        // Tags arrive from the server asynchronously, so the test waits for a TAG tab before
        // reading the list.
        waitFor { viewModel.uiState.value.tabs.any { it.kind == TabKind.TAG } }
        val tabs = viewModel.uiState.value.tabs
        assertEquals("精选", tabs.first().name)
        assertEquals(TabKind.CATEGORIES, tabs.last().kind)
    }

    @Test
    fun searchDeepLinkOpensTheSearchOverlay() {
        // The keyword arrives percent-encoded and must come out decoded in searchEntryKeyword.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("squaredance://search?keyword=%E6%B0%B4%E5%85%B5%E8%88%9E"))
        val state = launch(intent).mainViewModel().uiState.value
        assertEquals(MainOverlay.Search, state.overlay)
        assertEquals("水兵舞", state.searchEntryKeyword)
    }

    @Test
    fun backClosesTheOverlayThenAsksBeforeExiting() {
        val activity = launch()
        val viewModel = activity.mainViewModel()
        // The first launch shows this version's announcement; back dismisses it first.
        assertTrue(viewModel.hasVersionAnnouncement())
        activity.onBackPressed()
        assertFalse(viewModel.hasVersionAnnouncement())
        // onKeyDown handles F5 as a shortcut that opens the search overlay.
        activity.onKeyDown(KeyEvent.KEYCODE_F5, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5))
        assertEquals(MainOverlay.Search, viewModel.uiState.value.overlay)
        activity.onBackPressed()
        assertEquals(MainOverlay.None, viewModel.uiState.value.overlay)
        // With nothing left to close, the first back only shows a toast and keeps the activity.
        // The second back finishes it.
        activity.onBackPressed()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    companion object {
        /** The shared stand-in backend; App's client is pointed at it before the activity starts. */
        @BeforeClass @JvmStatic fun start() {
            // Touching StandInBackend.server here makes sure it exists before any activity
            // launches.
            StandInBackend.server
        }
    }
}
