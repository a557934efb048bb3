/*
 * Seeds two play-history rows through PlayHistoryRepository, then builds RecentViewModel and polls
 * its uiState until loading has ended with both rows, checking newest-first order. DbHelper is
 * reset after the test so the rows do not leak into others.
 */
package com.dormevan.app.dance.ui.recent.screen

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.UiJobs
import com.dormevan.app.dance.data.PlayHistoryRepository
import com.dormevan.app.dance.db.DbHelper
import com.dormevan.app.dance.model.kt.PlayRecordInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecentViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @After fun tearDown() = DbHelper.resetForTest()

    @Test fun historyScreenShowsTheLatestPlayFirst() {
        UiJobs.useStandIn(app)
        val repo = PlayHistoryRepository(app)
        runBlocking {
            // lastPlayTime is 1,000 for v01 and 2,000 for v02; the larger value is the later play,
            // so v02 must come first.
            repo.upsert(PlayRecordInfo("v01", VideoInfo(id = "v01", title = "早"), lastPosition = 10_000, totalDuration = 352_000, lastPlayTime = 1_000L))
            repo.upsert(PlayRecordInfo("v02", VideoInfo(id = "v02", title = "晚"), lastPosition = 20_000, totalDuration = 200_000, lastPlayTime = 2_000L))
        }
        val vm = RecentViewModel(app)
        val records = UiJobs.await(vm.uiState) { s -> s.records.takeIf { !s.isLoading && it.size == 2 } }
        assertEquals(listOf("v02", "v01"), records.map { it.videoItem.id })
        // The first row keeps v02's own 20,000 position, not v01's.
        assertEquals(20_000L, records[0].lastPosition)
    }
}
