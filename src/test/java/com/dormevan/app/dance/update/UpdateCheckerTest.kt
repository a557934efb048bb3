package com.dormevan.app.dance.update

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import com.dormevan.app.dance.StandInBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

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

    @Test
    fun forcedUpdateDialogStaysOpenAfterUpdateNow() {
        server.setLatestVersion(14, "2.1.8")
        // Raising the minimum to the offered code makes the update forced.
        server.setMinSupportedVersion(14)
        try {
            UpdateDialogPresenter.publish(UpdateChecker.checkSync("officialWeb"))
            UpdateDialogPresenter.show(Robolectric.buildActivity(Activity::class.java).setup().get())
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // AlertDialog handles button clicks through messages posted to the main looper, so the
            // looper is drained before isShowing is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(dialog.isShowing)
        } finally {
            // Runs even when an assertion fails, leaving the shared server at version 13 with
            // minimum 10 for later tests.
            server.setMinSupportedVersion(10)
            server.setLatestVersion(13, "2.1.7.1")
        }
    }
}
