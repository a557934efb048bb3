/*
 * Drives PlayerViewModel against StandInBackend's server over real HTTP. Each test first loads a
 * video through RemoteDataSource, passes it to setPlayData, then polls uiState until the play gate
 * has been checked. No media player is built: the playerFactory hook only counts requests, and the
 * consumeQuota hook can be swapped to count quota spends. Callbacks and view-model updates are
 * posted to the main looper, so the local await idles that looper between polls.
 */
package com.dormevan.app.dance.ui.player.screen

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.StandInBackend
import com.dormevan.app.dance.data.PlayHistoryRepository
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.network.RemoteDataSource
import com.dormevan.app.dance.network.RemoteDataSourceHttpTest
import com.dormevan.app.dance.network.RetrofitClient
import com.dormevan.app.dance.quota.ViewQuotaManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private var playersMade = 0

    /**
     * Runs before each test: sets the base URL property, resets the shared client so it is rebuilt
     * with that URL, then registers this device with the server.
     */
    @Before fun pointAtStandIn() {
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, StandInBackend.server.baseUrl())
        RemoteDataSourceHttpTest.resetClient()
        StandInBackend.registerDevice(app)
    }

    /** No media is decoded: the factory only counts that playback was asked for. */
    private fun viewModel() = PlayerViewModel(app).apply { playerFactory = { playersMade++; null } }

    /**
     * Polls up to 200 times, 25 ms apart, so roughly five seconds before failing; idling the main
     * looper each round lets posted callbacks and state updates run.
     */
    private fun <T> await(what: String, pick: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            pick()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun videoFromBackend(id: String): VideoItem {
        var video: VideoItem? = null
        // The success callback sets the local video, which await then polls until it is non-null.
        RemoteDataSource().getVideoDetail(id, null, object : RemoteDataSource.DataCallback<VideoItem> {
            override fun onSuccess(data: VideoItem) { video = data }
            override fun onError(msg: String) { throw AssertionError(msg) }
        })
        return await("detail of $id") { video }
    }

    @Test fun playedVideoIsGatedThroughAndItsProgressLandsInPlayHistory() {
        val video = videoFromBackend("v01")
        val vm = viewModel()
        // 42_000 is the start position in milliseconds; saveProgress below records it as the
        // history row's lastPosition.
        vm.setPlayData(video, arrayListOf(video), 42_000L)
        await("gate") { vm.uiState.value.takeIf { it.gateChecked } }
        // Exactly one player request means the gate let playback through.
        assertEquals(1, playersMade)
        assertEquals(false, vm.uiState.value.vipBlocked)

        vm.saveProgress()
        val repo = PlayHistoryRepository(app)
        val record = await("history row") { runBlocking { repo.getLast() }?.takeIf { it.id == "v01" } }
        assertEquals(42_000L, record.lastPosition)
        // The record keeps the item's duration multiplied by 1000, the same unit as lastPosition.
        assertEquals(video.duration * 1000L, record.totalDuration)
        assertEquals(false, record.isCompleted)
    }

    @Test fun lockedVideoWithVipOffShowsANoticeAndSpendsNoQuota() {
        val vm = viewModel()
        var consumed = 0
        // Counts every quota request; the count stays 0 when the VIP gate stops playback first.
        vm.consumeQuota = { _, _ -> consumed++; ViewQuotaManager.Outcome.Unknown }
        vm.setPlayData(videoFromBackend("v12"), null, 0L)
        val state = await("gate") { vm.uiState.value.takeIf { it.gateChecked } }
        assertTrue(state.vipBlocked)
        assertEquals(0, consumed)
        assertEquals(0, playersMade)
    }

    @Test fun quotaConsumeRefusesOnceTheDailyQuotaIsUsedUp() = runBlocking {
        val vm = viewModel()
        try {
            // A daily quota of 0 refuses the request; raising it to 50 lets a second request with
            // a new key through, with a signed play URL.
            StandInBackend.server.setDailyViewQuota(0)
            assertTrue(vm.consumeQuota("v12", "play-v12-1") is ViewQuotaManager.Outcome.Exhausted)
            StandInBackend.server.setDailyViewQuota(50)
            val allowed = vm.consumeQuota("v12", "play-v12-2") as ViewQuotaManager.Outcome.Allowed
            assertTrue(allowed.playUrl.contains("sign="))
        } finally {
            // The server is shared by all tests, so the quota goes back to 5 even when an
            // assertion above fails.
            StandInBackend.server.setDailyViewQuota(5)
        }
    }

    @Test fun commentsAndRepliesAreLoadedForTheCurrentVideo() {
        val vm = viewModel()
        vm.setPlayData(videoFromBackend("v01"), null, 0L)
        vm.loadCommentsIfNeeded()
        // Waits until loading has ended with at least one comment; three are expected for v01.
        val comments = await("comments") { vm.uiState.value.comments.takeIf { !it.loading && it.items.isNotEmpty() } }
        assertEquals(3, comments.total)
        assertEquals(null, comments.error)

        vm.expandReplies("cm01")
        val thread = await("replies") { vm.uiState.value.comments.replyThreads["cm01"]?.takeIf { !it.loading } }
        assertTrue(thread.expanded)
        // Expanding cm01 loads its whole reply thread, so the loaded count equals the reported
        // total.
        assertEquals(thread.total, thread.loaded.size)
        assertTrue(thread.loaded.isNotEmpty())
    }
}
