/*
 * Runs DeviceAnnouncementViewModel and MyViewModel against StandInBackend, which must list three
 * announcements for this device. The test lists them, checks mergeDeviceAnnouncementPage, marks
 * one read and deletes one. It then reloads until the server also reports two. Finally it checks
 * that MyViewModel lowers its total as soon as a delete starts and restores it when the server
 * refuses one.
 */
package com.dormevan.app.dance.notification

import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.StandInBackend
import com.dormevan.app.dance.UiJobs
import com.dormevan.app.dance.ui.my.screen.MyViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class DeviceAnnouncementViewModelTest {
    @Test
    fun announcementsAreListedMarkedReadAndDeleted() {
        StandInBackend.registerDevice(ApplicationProvider.getApplicationContext())
        val repo = DeviceAnnouncementRepository()
        val vm = DeviceAnnouncementViewModel(repo)
        val listed = await(vm) { it.announcements.takeIf { list -> list.size == 3 } }
        assertEquals(3, vm.uiState.value.unreadCount)
        // A later (older) page goes after the shown items.
        assertEquals(listed, mergeDeviceAnnouncementPage(listed.take(2), listed.drop(1), 3).items)

        vm.markRead(listed[0].id)
        await(vm) { it.takeIf { s -> s.unreadCount == 2 } }
        vm.deleteAnnouncement(listed[1])
        // This is read right after the call with no wait, so the item must leave the list before
        // the server answers.
        assertEquals(2, vm.uiState.value.announcements.size)

        // The server agrees after a fresh load (the delete call may still be in flight at first).
        var reloaded = emptyList<DeviceAnnouncement>()
        for (attempt in 1..20) {
            vm.refresh()
            reloaded = await(vm) { it.takeIf { s -> !s.isLoading }?.announcements }
            if (reloaded.size == 2) break
            Thread.sleep(100)
        }
        assertEquals(listOf(listed[0].id, listed[2].id).sorted(), reloaded.map { it.id }.sorted())
        assertEquals(1, vm.uiState.value.unreadCount)

        // On the 我的 page a delete lowers the total at once; one the server refuses restores it.
        val my = MyViewModel(ApplicationProvider.getApplicationContext())
        val shown = UiJobs.await(my.uiState) { it.announcements.takeIf { list -> list.size == 2 } }
        assertEquals(2, my.uiState.value.announcementTotal)
        my.deleteAnnouncement(shown[0])
        assertEquals(1, my.uiState.value.announcementTotal)
        // With shown[0] already removed, a copy with an unknown id still drops the total to 0 at
        // once. After the server refuses it, the error message appears, the total returns to 1,
        // and shown[1] is the only item left.
        my.deleteAnnouncement(shown[0].copy(id = "an_missing"))
        assertEquals(0, my.uiState.value.announcementTotal)
        assertEquals("删除公告失败，请稍后重试", UiJobs.await(my.uiState) { it.messageOperationError })
        assertEquals(1, my.uiState.value.announcementTotal)
        assertEquals(listOf(shown[1].id), my.uiState.value.announcements.map { it.id })
    }

    private fun <T> await(vm: DeviceAnnouncementViewModel, pick: (DeviceAnnouncementUiState) -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            pick(vm.uiState.value)?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out: ${vm.uiState.value}")
    }
}
