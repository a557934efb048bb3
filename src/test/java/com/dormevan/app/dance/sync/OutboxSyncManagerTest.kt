/*
 * Checks how OutboxSyncManager decides, for each queued entry, whether to send it, keep it or drop
 * it, by the server's answer. Each test starts a fresh StubBackend on a free port and points
 * RetrofitClient at it through a system property. It then resets the shared client so the next
 * getInstance uses that URL. Teardown resets the client again before stopping the server, so no
 * later test reaches a dead port.
 */
package com.dormevan.app.dance.sync

import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.model.DeviceModels
import com.dormevan.app.dance.network.RemoteDataSourceHttpTest
import com.dormevan.app.dance.network.RetrofitClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class OutboxSyncManagerTest {
    private lateinit var backend: StubBackend

    @Before fun start() {
        backend = StubBackend.start(0)
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, backend.baseUrl())
        RemoteDataSourceHttpTest.resetClient()
    }

    @After fun stop() {
        RemoteDataSourceHttpTest.resetClient()
        backend.stop()
    }

    @Test fun entriesAreKeptOrDroppedByTheCodesTheServerAnswers() {
        val api = RetrofitClient.getInstance().apiService
        // Registering a device yields the token that the flush and the favourites query below send
        // as a Bearer header.
        val token = api.registerDevice(DeviceModels.DeviceRegisterReq().apply { androidId = "a1" })
            .execute().body()!!.data.deviceToken
        val bearer = "Bearer $token"
        val outbox = OutboxSyncManager(ApplicationProvider.getApplicationContext(), api)

        outbox.enqueueFavoriteAdd("me", "v01")                // 200: sent and removed
        outbox.enqueueFavoriteAdd("me", "no_such_video")      // 2001: permanent, dropped
        outbox.enqueueFavoriteRemove("me", "v02")             // not favourited: dropped unsent
        outbox.enqueueHistoryReport("me", "no_such_video", 0.5f, 10, 20) // 2001 on history: retried
        outbox.enqueueFavoriteAdd("someone_else", "v03")      // another owner: kept, not sent
        // Of the five entries only "v01" is sent and answered 200, so the count is 1. The history
        // retry and the other owner's entry remain, which leaves 2 pending.
        assertEquals(1, outbox.flushQueueFor("me", bearer))
        assertEquals(2, outbox.pendingCount())
        // The favourite sent is listed back by the server.
        assertEquals(listOf("v01"), api.getFavorites(bearer, 1, 20).execute().body()!!.data.list.map { it.videoId })

        outbox.enqueueFavoriteAdd("me", "v01")                // 6002 already favourited: dropped
        // Nothing is sent and the pending count stays at 2, because the duplicate was dropped
        // rather than kept.
        assertEquals(0, outbox.flushQueueFor("me", bearer))
        assertEquals(2, outbox.pendingCount())
    }
}
