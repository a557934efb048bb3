/*
 * Exercises OkHttpPromoManifestClient against one StubBackend shared by the whole class, started
 * on a free port before any test and stopped after all of them. One test builds a manifest URL
 * with PromoManifestUrl.build and checks that the fetch parses into a Success with the expected
 * scene and image. The other checks that a 404 maps to HttpError(404) and a non-JSON body maps to
 * ParseFailed.
 */
package com.dormevan.app.dance.promo

import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class PromoManifestFetchTest {
    private val client = OkHttpPromoManifestClient(OkHttpClient())

    @Test
    fun manifestIsFetchedAndParsed() {
        // The !! fails the test at once if build returns null for these arguments.
        val url = PromoManifestUrl.build(server.baseUrl() + "promo/manifest.json?slot=home_showcase", null, "abc", 1L)!!
        // The "abc" argument must show up in the query as device_id with a D- prefix.
        assertTrue(url.contains("device_id=D-abc"))
        val result = client.fetch(url) as ManifestFetchResult.Success
        assertEquals("home_showcase", result.manifest.scene)
        assertTrue(result.manifest.imageUrl.endsWith("img/promo/home_showcase.png"))
    }

    @Test
    fun missingManifestAndNonJsonBodyFail() {
        assertEquals(ManifestFetchResult.HttpError(404), client.fetch(server.baseUrl() + "promo/none.json"))
        // The legal page is HTML, so the parser refuses it.
        assertEquals(ManifestFetchResult.ParseFailed, client.fetch(server.baseUrl() + "legal/terms.html"))
    }

    companion object {
        private lateinit var server: StubBackend

        /**
         * Port 0 lets the system pick a free port, and baseUrl() then gives the address both tests
         * build on.
         */
        @JvmStatic @BeforeClass fun start() { server = StubBackend.start(0) }

        @JvmStatic @AfterClass fun stop() = server.stop()
    }
}
