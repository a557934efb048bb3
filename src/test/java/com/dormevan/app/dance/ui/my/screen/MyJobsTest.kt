/*
 * Checks the 我的 page's view model and panes under Robolectric. MyViewModel is built over the real
 * application after local play history, a favourite or a cache file has been written, and its
 * uiState is polled with UiJobs.await until the wanted fields are filled. The compose rule hosts a
 * bare ComponentActivity, so the settings pane and the profile sheet are set directly as content
 * instead of being reached through navigation. DbHelper and FontSizeManager keep state between
 * tests, so every test ends by resetting both.
 */
package com.dormevan.app.dance.ui.my.screen

import android.app.Application
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.UiJobs
import com.dormevan.app.dance.data.FavoriteRepository
import com.dormevan.app.dance.data.PlayHistoryRepository
import com.dormevan.app.dance.db.DbHelper
import com.dormevan.app.dance.model.kt.PlayRecordInfo
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.FontSizeManager
import com.dormevan.app.dance.ui.compose.theme.FontSizeScale
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyJobsTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Runs after every test, including failed ones, so stored rows and the picked font scale never
     * carry into the next test.
     */
    @After fun tearDown() {
        DbHelper.resetForTest()
        FontSizeManager.resetForTest()
    }

    @Test fun myPageShowsGuestLabelAndLocalHistoryAndFavourites() {
        UiJobs.useStandIn(app)
        runBlocking {
            // Written through the repositories before MyViewModel exists, so its first load
            // already finds one history row and one favourite.
            PlayHistoryRepository(app).upsert(PlayRecordInfo("v01", VideoInfo(id = "v01", title = "早"), lastPosition = 1_000, totalDuration = 9_000, lastPlayTime = 1L))
            FavoriteRepository(app).add(VideoInfo(id = "v07", title = "欢乐恰恰", duration = 240))
        }
        // Read after UiJobs.useStandIn; the !! fails the test at once if no anonymous id has been
        // stored by then.
        val anonId = app.getSharedPreferences("device_identity", Context.MODE_PRIVATE).getString("anonymous_user_id", null)!!
        val vm = MyViewModel(app)
        val s = UiJobs.await(vm.uiState) { it.takeIf { s -> s.history.isNotEmpty() && s.favorites.isNotEmpty() } }
        // The guest label is "D-" plus the id's last six characters, so an id ending in "9f3a2c"
        // gives "D-9f3a2c".
        assertEquals("D-" + anonId.takeLast(6), s.guestId)
        assertFalse(s.isLoggedIn)
        assertEquals(listOf("v01"), s.history.map { it.id })
        assertEquals(1, s.historyTotal)
        assertEquals(listOf("v07"), s.favorites.map { it.id })
    }

    @Test fun cacheSizeIsMeasuredAndCleared() {
        UiJobs.useStandIn(app)
        // 64 KiB, that is 65,536 bytes, under cacheDir/junk, which gives the measured size a known
        // floor.
        val junk = File(app.cacheDir, "junk/blob.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64 * 1024)) }
        val vm = MyViewModel(app)
        vm.refreshCacheSize()
        // Keeps polling while cacheBytes is null or the count is still running, and returns the
        // size once both are settled.
        val before = UiJobs.await(vm.uiState) { s -> s.cacheBytes?.takeIf { !s.isCacheCalculating } }
        assertTrue(before >= 64 * 1024)
        vm.clearCache()
        // After clearing, the file must be gone and the total must drop below the 65,536 bytes
        // that file alone took.
        val after = UiJobs.await(vm.uiState) { s -> s.cacheBytes?.takeIf { !s.isCacheClearing } }
        assertFalse(junk.exists())
        assertTrue(after < 64 * 1024)
    }

    @Test fun fontSizePickedInSettingsIsStored() {
        // Called before the pane is shown, so the pick below goes through an initialised manager.
        FontSizeManager.init(app)
        rule.setContent { DanceTheme { MySettingsPane(MyUiState(), {}, {}, {}) } }
        rule.onNodeWithTag(MY_SETTINGS_FONT_SIZE_TAG).performClick()
        rule.onNodeWithTag(MY_SETTINGS_FONT_SIZE_NODE_PREFIX + "large").performClick()
        rule.waitForIdle()
        assertEquals(FontSizeScale.LARGE, FontSizeManager.currentScale.value)
        // The scale is checked both in memory and in the font_scale_prefs store, where it is saved
        // under its enum name.
        val stored = app.getSharedPreferences("font_scale_prefs", Context.MODE_PRIVATE).getString("font_scale_level", null)
        assertEquals("LARGE", stored)
    }

    @Test fun profileSheetOffersNoLoginWhileLoginIsOff() {
        rule.setContent { DanceTheme { ProfileSheet(MyUiState(guestId = "D-abc123"), {}, {}, {}, {}) } }
        rule.onNodeWithText("本机以设备身份使用，无需登录").assertIsDisplayed()
        rule.onNodeWithText("扫码登录").assertDoesNotExist()
    }
}
