package com.dormevan.app.dance.analytics

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.StandInBackend
import com.dormevan.app.dance.identity.AnonymousIdentityRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsUploadTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = StandInBackend.server

    @Test
    fun listedEventGoesToOutboxThenInABatchAndUnlistedOneIsDropped() {
        EventRegistry.refreshSync(context, RetrofitEventsFetcher)
        assertTrue(EventRegistry.isAllowed("button_click"))
        AnonymousIdentityRepository.resetForTest()
        Analytics.resetForTest()
        Analytics.init(context)

        // No device identity yet: the upload is refused and the batch waits in analytics_outbox.
        Analytics.track("button_click", mapOf("button_name" to "search"))
        Analytics.track("no_such_event", mapOf("x" to 1))
        Analytics.flushNow()
        val storage = EventStorage(context)
        val stored = waitFor { storage.loadBacklog().map { it.eventName }.takeIf { "button_click" in it } }
        assertFalse("no_such_event" in stored)

        StandInBackend.registerDevice(context)
        Analytics.track("page_view", mapOf("page_name" to "home"))
        Analytics.flushNow()
        val uploaded = waitFor { server.analyticsEventNames().takeIf { "page_view" in it } }
        assertFalse("no_such_event" in uploaded)
        assertEquals(0, Analytics.pendingQueueSizeForTest())
    }

    private fun <T> waitFor(read: () -> T?): T {
        repeat(100) { read()?.let { return it }; Thread.sleep(50) }
        throw AssertionError("timed out")
    }
}
