package com.dormevan.app.dance.ui.playlist.screen

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.UiJobs
import com.dormevan.app.dance.db.DbHelper
import com.dormevan.app.dance.model.kt.VideoInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaylistViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @After fun tearDown() = DbHelper.resetForTest()

    @Test fun playlistIsCreatedFilledRenamedAndDeleted() {
        UiJobs.useStandIn(app)
        val vm = PlaylistViewModel(app)
        vm.createPlaylist("早操")
        val created = UiJobs.await(vm.uiState) { s -> s.playlists.singleOrNull()?.takeIf { !s.isLoading } }
        assertEquals("早操", created.name)
        assertEquals("已建好「早操」", vm.uiState.value.toast)

        val a = VideoInfo(id = "v01", title = "晨光水兵舞 基础32步", duration = 352)
        val b = VideoInfo(id = "v02", title = "第二支", duration = 200)
        vm.addVideoTo(created.id, a)
        UiJobs.await(vm.uiState) { s -> s.playlists.single().takeIf { it.items.size == 1 } }
        vm.addVideoTo(created.id, b)
        UiJobs.await(vm.uiState) { s -> s.playlists.single().takeIf { it.items.size == 2 } }

        vm.openPlaylist(created)
        vm.removeVideo(created.id, a)
        UiJobs.await(vm.uiState) { s -> s.openedPlaylist?.takeIf { it.items.map { v -> v.id } == listOf("v02") } }
        vm.undoRemove()
        val restored = UiJobs.await(vm.uiState) { s -> s.openedPlaylist?.takeIf { it.items.size == 2 && s.pendingUndo == null } }
        assertEquals(listOf("v01", "v02"), restored.items.map { it.id })

        vm.renamePlaylist(created.id, "晚练")
        assertEquals("晚练", UiJobs.await(vm.uiState) { s -> s.openedPlaylist?.name?.takeIf { it != "早操" } })

        vm.deletePlaylist(created.id)
        UiJobs.await(vm.uiState) { s -> s.takeIf { it.playlists.isEmpty() && !it.isLoading && it.openedPlaylist == null } }
        assertEquals("已删掉这套舞单", vm.uiState.value.toast)
    }
}
