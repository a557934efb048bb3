/*
 * Robolectric tests of the analytics pipeline. The first test tracks an allowed event and an
 * unknown one while the API client points at an address that refuses connections. Only the allowed
 * event may reach the on-disk backlog. It then switches to StandInBackend with a registered
 * device, and a new flush must reach the server with nothing left queued. The second test checks
 * that the last event queued while MainActivity runs through to destroy carries
 * Analytics.sessionId.
 */
package com.dormevan.app.dance.analytics

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.StandInBackend
import com.dormevan.app.dance.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsUploadTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun listedEventGoesToOutboxThenInABatchAndUnlistedOneIsDropped() {
        // App built the API client on the closed local port (surefire's dance.api.baseUrl), so this
        // upload is refused and the batch waits in analytics_outbox.
        assertTrue(EventRegistry.isAllowed("button_click"))
        Analytics.resetForTest()
        Analytics.init(context)
        Analytics.track("button_click", mapOf("button_name" to "search"))
        Analytics.track("no_such_event", mapOf("x" to 1))
        Analytics.flushNow()
        val storage = EventStorage(context)
        // Polls until button_click shows up in the backlog. no_such_event must not appear, since
        // the test treats it as unlisted.
        val stored = waitFor { storage.loadBacklog().map { it.eventName }.takeIf { "button_click" in it } }
        assertFalse("no_such_event" in stored)

        // Pointed at the stand-in with a registered device, the next flush goes up in a batch.
        val server = StandInBackend.server
        StandInBackend.registerDevice(context)
        Analytics.resetForTest()
        Analytics.init(context)
        Analytics.track("page_view", mapOf("page_name" to "home"))
        Analytics.flushNow()
        val uploaded = waitFor { server.analyticsEventNames().takeIf { "page_view" in it } }
        assertFalse("no_such_event" in uploaded)
        // Once the server has the batch, nothing may remain in the pending queue.
        assertEquals(0, Analytics.pendingQueueSizeForTest())
    }

    @Test
    fun sessionEndAtMainActivityDestroyCarriesTheRunningSessionsId() {
        Analytics.resetForTest()
        Analytics.init(context)
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        assertEquals(Analytics.sessionId, Analytics.lastQueuedParamsForTest()?.get("session_id"))
    }

    /**
     * Calls read up to 100 times, 50 ms apart (about 5 s), and returns the first non-null value.
     * Unlike UiJobs.await, it does not run the main looper.
     */
    private fun <T> waitFor(read: () -> T?): T {
        repeat(100) { read()?.let { return it }; Thread.sleep(50) }
        throw AssertionError("timed out")
    }
}
