/*
 * Checks that LicenseAuthCoordinator refuses entry when the Robolectric app context has no licence
 * file. The snapshot must block entry, show 设备未获得授权, offer OPEN_HOST_TO_PURCHASE and report
 * EMPTY_VALUE as the local reason.
 */
package com.dormevan.app.dance.channel

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenseAuthCoordinatorTest {
    @Test
    fun gateRefusesWithoutLicenceFile() {
        val reader = AndroidExternalFilesLicenseReader(ApplicationProvider.getApplicationContext())
        // The licence server is never asked: the local check fails first.
        val api = OkHttpLeishiKtvApiClient("http://127.0.0.1:9/", "", "", "")
        val snapshot = LicenseAuthCoordinator(reader, { "" }, api, localRetryTimes = 1).verify()
        assertFalse(snapshot.allowEntry)
        assertEquals("设备未获得授权", snapshot.title)
        assertEquals(LicenseGatePrimaryAction.OPEN_HOST_TO_PURCHASE, snapshot.primaryAction)
        assertEquals(LicenseLocalFailReason.EMPTY_VALUE, snapshot.local.reason)
    }
}
