package com.dormevan.app.dance.update

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.model.TagItem
import com.dormevan.app.dance.network.RemoteDataSource
import com.dormevan.app.dance.ui.main.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VersionAnnouncementTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Tag source for MainViewModel that answers every call at once with an empty list, ignoring
     * the Int argument.
     */
    private val noTags: (Int, RemoteDataSource.DataCallback<List<TagItem>>) -> Unit =
        { _, callback -> callback.onSuccess(emptyList()) }

    @Test
    fun whatsNewShowsOnceAndStaysReachableFromSettings() {
        val first = MainViewModel(app, noTags)
        val shown = first.uiState.value
        assertTrue(shown.versionAnnouncementVisible)
        assertEquals("2.1.7.1", shown.versionAnnouncement!!.versionName)
        assertTrue(shown.versionAnnouncement!!.items.isNotEmpty())

        first.dismissVersionAnnouncement()
        assertFalse(first.hasVersionAnnouncement())

        // Next launch: acknowledged, so not shown; 设置→关于 still opens it.
        val second = MainViewModel(app, noTags)
        assertFalse(second.hasVersionAnnouncement())
        second.openVersionAnnouncement()
        assertTrue(second.hasVersionAnnouncement())
        assertEquals(13, second.uiState.value.versionAnnouncement!!.versionCode)
    }
}
