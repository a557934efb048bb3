/*
 * Runs RemoteDataSource over HTTP against a StubBackend started once for the class. start sets
 * RetrofitClient.BASE_URL_PROPERTY to the backend's address and clears the client singleton so the
 * next client reads it. stop clears the singleton again before stopping the backend. await turns
 * the callback API into a value pair by idling the main looper, where Retrofit delivers results.
 */
package com.dormevan.app.dance.network

import android.os.Looper
import com.dormevan.app.dance.model.TagItem
import com.dormevan.app.dance.model.VipOrderResult
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class RemoteDataSourceHttpTest {

    /** Runs [call] and idles the main looper (Retrofit's callback thread) until it answers. */
    private fun <T> await(call: (RemoteDataSource.DataCallback<T>) -> Unit): Pair<T?, Pair<String, Int>?> {
        // Holds success as (data, null) and failure as (null, (msg, code)). It stays null until a
        // callback runs.
        var result: Pair<T?, Pair<String, Int>?>? = null
        call(object : RemoteDataSource.DataCallback<T> {
            override fun onSuccess(data: T) { result = data to null }
            override fun onError(msg: String, code: Int) { result = null to (msg to code) }
            override fun onError(msg: String) = onError(msg, 0)
        })
        // Waits up to 10 seconds, idling the looper every 10 ms. If no callback arrives, result!!
        // throws.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!
    }

    @Test fun tagsAreParsedFromTheEnvelope() {
        val (tags, error) = await<List<TagItem>> { RemoteDataSource().getTags(it) }
        assertEquals(null, error)
        assertEquals("水兵舞", tags!!.first { it.id == "t01" }.name)
    }

    @Test fun businessErrorReachesTheCallerWithItsCode() {
        // An unknown plan must make the backend's business error reach onError with code 8001 and
        // a non-blank message.
        val (order, error) = await<VipOrderResult> { RemoteDataSource().createVipOrder(null, "no_such_plan", it) }
        assertEquals(null, order)
        assertEquals(8001, error!!.second)
        assertTrue(error.first.isNotBlank())
    }

    companion object {
        private lateinit var backend: StubBackend

        @BeforeClass @JvmStatic fun start() {
            backend = StubBackend.start(0)
            System.setProperty(RetrofitClient.BASE_URL_PROPERTY, backend.baseUrl())
            resetClient()
        }

        @AfterClass @JvmStatic fun stop() {
            resetClient()
            backend.stop()
        }

        /** The client is a process singleton; drop it so the next one reads the property. */
        fun resetClient() = RetrofitClient::class.java.getDeclaredField("sInstance").run {
            isAccessible = true
            set(null, null)
        }
    }
}
