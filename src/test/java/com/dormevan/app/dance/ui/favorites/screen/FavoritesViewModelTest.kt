/*
 * Stores one favourite through FavoriteRepository, then builds FavoritesViewModel and waits until
 * its state lists it with loading done, checking the id and title. DbHelper.resetForTest runs
 * after the test so the stored row is gone for the next one.
 */
package com.dormevan.app.dance.ui.favorites.screen

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.UiJobs
import com.dormevan.app.dance.data.FavoriteRepository
import com.dormevan.app.dance.db.DbHelper
import com.dormevan.app.dance.model.kt.VideoInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @After fun tearDown() = DbHelper.resetForTest()

    @Test fun favouritesScreenListsTheStoredFavourites() {
        UiJobs.useStandIn(app)
        runBlocking { FavoriteRepository(app).add(VideoInfo(id = "v07", title = "欢乐恰恰", duration = 240)) }
        val vm = FavoritesViewModel(app)
        // Requiring a non-empty list as well as loading done stops an early empty state from
        // ending the wait.
        val listed = UiJobs.await(vm.uiState) { s -> s.favorites.takeIf { !s.isLoading && it.isNotEmpty() } }
        assertEquals(listOf("v07"), listed.map { it.id })
        assertEquals("欢乐恰恰", listed[0].title)
    }
}
