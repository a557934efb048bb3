package com.dormevan.app.dance.update

import com.dormevan.app.dance.StandInBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    private val server = StandInBackend.server

    @Test
    fun newerVersionIsOfferedAndSameVersionIsNot() {
        server.setLatestVersion(14, "2.1.8")
        val newer = UpdateChecker.checkSync("officialWeb")!!
        assertTrue(newer.updatable)
        assertEquals(14, newer.latestCode)
        assertEquals("2.1.8", newer.latestVersion)
        assertTrue(newer.downloadUrl.endsWith("app-14.apk"))

        server.setLatestVersion(13, "2.1.7.1")
        assertFalse(UpdateChecker.checkSync("officialWeb")!!.updatable)
    }
}
