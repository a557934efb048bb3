package com.dormevan.app.dance.ui.shuffle.screen

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.UiJobs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShuffleFeedViewModelTest {
    @Test fun shuffleStartsOnTheDrawnPageAndPlaysTheQuotaUrl() {
        val app: Application = ApplicationProvider.getApplicationContext()
        UiJobs.useStandIn(app)
        val vm = ShuffleFeedViewModel(app)
        vm.playerFactory = { null } // no decoder here; only the chosen URL matters
        vm.randomSource = { 1 }     // the second of two pages: 16 of the 36 videos
        vm.start()
        val playing = UiJobs.await(vm.uiState) { s -> s.playback as? ShufflePlayback.Playing }
        assertEquals(false, playing.degraded)
        assertEquals(16, vm.uiState.value.items.size)
        val first = vm.uiState.value.items[0].id
        // The URL comes from the quota answer (signed), not from the feed item itself.
        assertTrue(vm.lastStartedUrl!!.contains("/media/$first.wav?t="))
        assertTrue(vm.lastStartedUrl!!.contains("&sign="))
    }
}
