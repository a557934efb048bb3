/*
 * Runs FeedbackRepository and ReportRepository against StandInBackend, registering the device
 * before each test so requests carry a device token. One test submits a content request and a
 * product feedback, then reads each back through the matching list call. The other checks that a
 * second report of the same video is refused with a ReportException carrying code 9702.
 */
package com.dormevan.app.dance.feedback

import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.StandInBackend
import com.dormevan.app.dance.report.ReportException
import com.dormevan.app.dance.report.ReportRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackAndReportTest {
    @Before
    fun register() = StandInBackend.registerDevice(ApplicationProvider.getApplicationContext())

    @Test
    fun contentRequestAndProductFeedbackAreSubmitted() = runBlocking {
        val repo = FeedbackRepository()
        // Uses the first dance style tag the server lists, so the content request names a tag id
        // the server knows.
        val tag = repo.loadDanceStyleTags().first()
        repo.submitContentRequest(tag.id, "恰恰", "", "search")
        repo.submitProductFeedback("other", "播放卡顿", collectDiagnosticSnapshot("home"))
        assertEquals(listOf("恰恰"), repo.listMyContentRequests().map { it.keyword })
        assertEquals(listOf("播放卡顿"), repo.listMyProductFeedback().map { it.detail })
    }

    @Test
    fun secondReportOfTheSameVideoIsRefused() = runBlocking {
        val repo = ReportRepository()
        repo.submitReport("v02", "wrong_info", "", null, null)
        val error = runCatching { repo.submitReport("v02", "misleading", "", null, null) }.exceptionOrNull()
        assertTrue(error is ReportException)
        assertEquals(9702, (error as ReportException).code)
    }
}
