/*
 * Drives MusicViewModel against StandInBackend, with RetrofitClient pointed there and the playback
 * service's bind answered with no binder, so state can be checked without playing audio. await
 * idles the main looper and polls every 25 ms, up to 200 times, until pick returns non-null.
 * Otherwise it fails, naming what it waited for. The tests cover loading the library and queueing
 * it on a tap, keeping only music-only items from a playlist, refusing a limited track, and
 * matching a dance title to a song.
 */
package com.dormevan.app.dance.ui.music

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.StandInBackend
import com.dormevan.app.dance.data.lrc.LrcTimeline
import com.dormevan.app.dance.model.kt.MusicResourceInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.network.RemoteDataSourceHttpTest
import com.dormevan.app.dance.network.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MusicViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before fun pointAtStandIn() {
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, StandInBackend.server.baseUrl())
        RemoteDataSourceHttpTest.resetClient()
        // The session service is not run here: the controller finds no session and no audio is decoded.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicPlaybackService::class.java), null)
    }

    private fun <T> await(what: String, pick: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            pick()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test fun libraryLoadsAndATapQueuesTheLibrarySnapshot() {
        val vm = MusicViewModel(app)
        vm.ensureLoaded()
        // The library counts as loaded once loading has ended with all 10 resources present.
        val library = await("library") { vm.uiState.value.takeIf { !it.isLoading && it.resources.size == 10 }?.resources }

        // A track with lyrics is chosen so hasLyrics can be checked.
        val pick = library.last { !it.lyricsLrc.isNullOrEmpty() }
        vm.play(pick)
        val state = vm.uiState.value
        assertTrue(state.playerExpanded)
        // The queue is the whole library in its listed order, and the index points at the tapped
        // track.
        assertEquals(library.map { it.id }, state.playbackQueue.map { it.id })
        assertEquals(library.indexOf(pick), state.currentQueueIndex)
        assertTrue(state.hasLyrics)
        // A positive offset tag shows the lines earlier.
        assertEquals(500L, LrcTimeline.parse("[offset:500]\n[00:01.00]起势").lines[0].timeMs)
    }

    @Test fun playlistKeepsOnlyMusicAndUnplayableTrackShowsAnError() {
        val vm = MusicViewModel(app)
        fun item(id: String, edition: String) = VideoInfo(id = id, title = id, videoUrl = "http://127.0.0.1/$id", editionType = edition)
        val items = listOf(item("v1", "standard"), item("m1", "music_only"), item("m2", "music_only"))

        // Index 0 is a standard edition, so nothing plays. Index 2 plays m2, which sits at index 1
        // in the music-only queue.
        vm.playFromPlaylist(items, 0)
        assertNull(vm.uiState.value.playing)
        vm.playFromPlaylist(items, 2)
        assertEquals(listOf("m1", "m2"), vm.uiState.value.playbackQueue.map { it.id })
        assertEquals(1, vm.uiState.value.currentQueueIndex)

        // playLimited marks the track as unplayable, so play sets an error and does not start
        // playback.
        vm.play(MusicResourceInfo(id = "locked", title = "locked", audioUrl = "http://127.0.0.1/x", playLimited = true))
        assertEquals("这首暂时无法播放", vm.uiState.value.playbackError)
        assertFalse(vm.uiState.value.isPlaying)
    }

    @Test fun danceTitleFindsItsSongOrReportsNoMatch() {
        val vm = MusicViewModel(app)
        vm.playMatchingTitle("【教学】星河晚风 32步 广场舞")
        assertEquals("星河晚风", await("match") { vm.uiState.value.playing }.title)

        var missed = false
        // The callback runs when nothing matches, and the song already playing stays.
        vm.playMatchingTitle("小苹果 教学") { missed = true }
        await("no match") { missed.takeIf { it } }
        assertEquals("星河晚风", vm.uiState.value.playing?.title)
    }
}
