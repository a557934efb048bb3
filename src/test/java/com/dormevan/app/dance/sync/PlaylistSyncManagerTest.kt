/*
 * Reproduces a race in PlaylistSyncManager: a playlist is marked dirty, then deleted while its
 * upload still waits for the server's answer. A local HttpServer on a free port calls markDeleted
 * inside its handler before replying 200, and RetrofitClient is pointed at it. After flush, the
 * delete mark for "p1" must still be recorded for that owner.
 */
package com.dormevan.app.dance.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.StandInBackend
import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.db.DbHelper
import com.dormevan.app.dance.db.PlaylistDao
import com.dormevan.app.dance.identity.DataOwner
import com.dormevan.app.dance.network.RemoteDataSourceHttpTest
import com.dormevan.app.dance.network.RetrofitClient
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PlaylistSyncManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun aDeleteMadeWhileTheSameIdUploadsIsKeptForTheNextFlush() {
        // The same owner goes to the DAO insert and to every PlaylistSyncManager call below, so
        // the marks and the row match.
        StandInBackend.registerDevice(context)
        val owner = DataOwner.forWrite(context)
        PlaylistDao(DbHelper.getInstance(context)).insert(owner, DancePlaylist("p1", "早操"))
        PlaylistSyncManager.markDirty(context, owner, "p1")
        // The upload is answered only after the user has deleted the playlist meanwhile.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            PlaylistSyncManager.markDeleted(context, owner, "p1")
            val body = """{"code":200,"msg":"ok"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The trailing slash lets relative request paths resolve under the server root, and
        // resetClient drops the cached client so this URL is used.
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}/")
        RemoteDataSourceHttpTest.resetClient()
        try {
            PlaylistSyncManager.flush(context)
        } finally {
            // Stopping in finally frees the port even when flush throws.
            server.stop(0)
        }
        assertEquals(setOf("p1"), PlaylistSyncManager.deletedIds(context, owner))
    }
}
