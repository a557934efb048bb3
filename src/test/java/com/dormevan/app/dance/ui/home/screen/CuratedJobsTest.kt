package com.dormevan.app.dance.ui.home.screen

import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.UiJobs
import com.dormevan.app.dance.ui.startup.StartupPhase
import com.dormevan.app.dance.ui.startup.resolveStartupPhase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CuratedJobsTest {
    @Before fun setUp() = UiJobs.useStandIn(ApplicationProvider.getApplicationContext())

    @Test fun curatedHomeLoadsAndEndsTheStartupScreen() {
        val vm = CuratedViewModel()
        val s = UiJobs.await(vm.uiState) { it.takeIf { s -> s.hasCompletedInitialLoad } }
        assertNull(s.errorMessage)
        assertEquals(StartupPhase.Ready, resolveStartupPhase(s.hasCompletedInitialLoad, s.isLoading, s.errorMessage, false))
        // Server order is kept; the continue row is never shown.
        assertEquals(
            listOf("editor_picks_android", "today_hot", "rank_play", "courses", "new_release", "playlists", "genre_t01", "genre_t04"),
            s.sections.map { it.key },
        )
        assertEquals(listOf("v26", "v07", "v19", "v10"), s.sections[0].videos.map { it.id })
        assertEquals(3, s.sections.first { it.key == "courses" }.courses!!.size)

        vm.loadCategoryEntries()
        val tiles = UiJobs.await(vm.uiState) { it.categories.takeIf { c -> c.isNotEmpty() } }
        assertEquals(8, tiles.size)
        assertEquals("水兵舞", tiles.first { it.id == "t01" }.name)
    }

    @Test fun endlessFeedReachesTheEndWithoutRepeats() {
        val vm = CuratedViewModel()
        UiJobs.await(vm.uiState) { it.takeIf { s -> s.hasCompletedInitialLoad } }
        // Each round ends early once feedHasMore is false. Otherwise it waits until feedNextPage
        // passes the page the round started from.
        repeat(4) {
            val s = vm.uiState.value
            if (!s.feedHasMore) return@repeat
            vm.loadMoreFeed()
            UiJobs.await(vm.uiState) { it.takeIf { n -> !n.isFeedLoading && n.feedNextPage > s.feedNextPage } }
            assertNull(vm.uiState.value.feedErrorMessage)
        }
        val s = vm.uiState.value
        val inSections = s.sections.flatMap { it.videos.map { v -> v.id } }.toSet()
        val feed = s.feedItems.map { it.id }
        assertEquals(3, s.feedNextPage) // 36 videos at 20 a page
        assertEquals(feed.size, feed.toSet().size)
        // A feed item that also sits in a section would be shown twice, so none is allowed.
        assertTrue(feed.none { it in inSections })
        assertEquals(36, (feed + inSections).toSet().size)
    }
}
