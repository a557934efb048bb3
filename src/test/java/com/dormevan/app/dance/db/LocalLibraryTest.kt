/*
 * Robolectric tests of the favourite, play-history and playlist repositories over the DbHelper
 * database. Each test builds its repository on a DAO over db. tearDown calls DbHelper.resetForTest
 * after every test. JUnit creates a new test object per test, so db is fetched again from
 * getInstance after each reset.
 */
package com.dormevan.app.dance.db

import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.data.FavoriteRepository
import com.dormevan.app.dance.data.PlayHistoryRepository
import com.dormevan.app.dance.data.PlaylistRepository
import com.dormevan.app.dance.model.kt.PlayRecordInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalLibraryTest {
    private val db = DbHelper.getInstance(ApplicationProvider.getApplicationContext())
    private val video = VideoInfo(id = "v01", title = "晨光水兵舞", tags = listOf("水兵舞", "入门"), duration = 352)

    @After fun tearDown() = DbHelper.resetForTest()

    @Test fun favouriteIsStoredOnceAndRemoved() = runBlocking {
        val repo = FavoriteRepository(FavoriteDao(db))
        assertTrue(repo.add(video))
        assertTrue(repo.add(video))  // a second add replaces the row
        assertEquals(1, repo.count())
        // Tags and duration must come back exactly as given, so the list and the number survive
        // being stored and read.
        val back = repo.getAll().single()
        assertEquals(listOf("水兵舞", "入门"), back.tags)
        assertEquals(352, back.duration)
        repo.remove("v01")
        assertFalse(repo.isFavorite("v01"))
    }

    @Test fun playHistoryKeepsOneRecordPerVideo() = runBlocking {
        val repo = PlayHistoryRepository(PlayHistoryDao(db))
        // Two upserts for v01 use positions 30 000 then 90 000 ms. The second must replace the
        // first, leaving one record with the later position and the video's title still readable.
        repo.upsert(PlayRecordInfo("v01", video, lastPosition = 30_000, totalDuration = 352_000, lastPlayTime = 1L))
        repo.upsert(PlayRecordInfo("v01", video, lastPosition = 90_000, totalDuration = 352_000, lastPlayTime = 2L))
        val all = repo.getAll()
        assertEquals(1, all.size)
        assertEquals(90_000L, all[0].lastPosition)
        assertEquals("晨光水兵舞", all[0].videoItem.title)
    }

    @Test fun playlistHoldsVideosAndStopsAtTwenty() = runBlocking {
        val repo = PlaylistRepository(PlaylistDao(db))
        // The name is trimmed on create, so "  早操  " is stored as 早操.
        assertEquals(PlaylistRepository.Result.Success, repo.create("  早操  "))
        val list = repo.getAll().single()
        assertEquals("早操", list.name)
        assertEquals(PlaylistRepository.Result.Success, repo.addVideo(list.id, video))
        assertEquals(listOf("v01"), repo.getById(list.id)!!.items.map { it.id })
        // One list plus 19 more makes 20. The 21st create must fail, and the count stays at 20.
        repeat(19) { repo.create("舞单$it") }
        val full = repo.create("第二十一套")
        assertTrue(full is PlaylistRepository.Result.Failure)
        assertEquals(20, repo.getAll().size)
    }
}
