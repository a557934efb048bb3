package com.dormevan.app.dance.ui.playlist.screen

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.dormevan.app.dance.StandInBackend
import com.dormevan.app.dance.UiJobs
import com.dormevan.app.dance.db.DbHelper
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.MainActivity
import com.dormevan.app.dance.ui.playlist.component.TAG_CREATE_PLAYLIST_CONFIRM
import com.dormevan.app.dance.ui.playlist.component.TAG_CREATE_PLAYLIST_NAME_INPUT
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 29–30: my playlists made and changed from 我的 → 我的舞单 and the playlist overlay. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi") // the app's 1280×720 landscape screen
class PlaylistViewModelTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = DbHelper.resetForTest()

    @Test fun playlistIsCreatedFilledRenamedAndDeleted() {
        val activity = rule.activity
        UiJobs.openMySection(rule, "my_nav_playlist")
        UiJobs.awaitNode(rule, hasText("去排一个舞单"))
        rule.onNodeWithText("去排一个舞单").performClick()
        UiJobs.awaitNode(rule, hasTestTag(TAG_CREATE_PLAYLIST_NAME_INPUT))
        rule.onNodeWithTag(TAG_CREATE_PLAYLIST_NAME_INPUT).performTextReplacement("早操")
        rule.onNodeWithTag(TAG_CREATE_PLAYLIST_CONFIRM).performClick()
        // The pane lists the new playlist without a manual 刷新.
        UiJobs.awaitNode(rule, hasText("早操"))

        // Filled as the action sheet's 加入舞单 does, through the page's own view model.
        val vm = ViewModelProvider(activity)[PlaylistViewModel::class.java]
        val created = vm.uiState.value.playlists.single()
        vm.addVideoTo(created.id, VideoInfo(id = "v01", title = "晨光水兵舞 基础32步", duration = 352))
        UiJobs.await(vm.uiState) { s -> s.playlists.single().takeIf { it.items.size == 1 } }
        vm.addVideoTo(created.id, VideoInfo(id = "v02", title = "第二支", duration = 200))
        UiJobs.await(vm.uiState) { s -> s.playlists.single().takeIf { it.items.size == 2 } }

        // A tap on the card opens the playlist overlay on its detail.
        rule.onNodeWithText("早操").performClick()
        UiJobs.awaitNode(rule, hasText("2 支舞", substring = true))
        val opened = vm.uiState.value.openedPlaylist!!
        vm.removeVideo(opened.id, opened.items.first())
        UiJobs.await(vm.uiState) { s -> s.openedPlaylist?.takeIf { it.items.map { v -> v.id } == listOf("v02") } }
        vm.undoRemove()
        val restored = UiJobs.await(vm.uiState) { s -> s.openedPlaylist?.takeIf { it.items.size == 2 && s.pendingUndo == null } }
        assertEquals(listOf("v01", "v02"), restored.items.map { it.id })
        vm.renamePlaylist(opened.id, "晚练")
        UiJobs.awaitNode(rule, hasText("晚练"))

        // Back leaves the detail, then the overlay; the pane shows the new name.
        activity.onBackPressed()
        activity.onBackPressed()
        UiJobs.awaitNode(rule, hasTestTag("my_nav_playlist"))
        UiJobs.awaitNode(rule, hasText("晚练"))

        vm.deletePlaylist(opened.id)
        UiJobs.awaitNode(rule, hasText("去排一个舞单"))
    }

    companion object {
        /** App's client is pointed at the shared stand-in before the activity starts. */
        @BeforeClass @JvmStatic fun start() {
            StandInBackend.server
        }
    }
}
