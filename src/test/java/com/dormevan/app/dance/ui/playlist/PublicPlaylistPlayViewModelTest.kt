package com.dormevan.app.dance.ui.playlist

import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.UiJobs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PublicPlaylistPlayViewModelTest {
    @Test fun publicPlaylistOpensAndPlaysFromTheTappedTrack() {
        UiJobs.useStandIn(ApplicationProvider.getApplicationContext())
        val vm = PublicPlaylistPlayViewModel()
        vm.open("pp01", "")
        val detail = UiJobs.await(vm.uiState) { it.detail }
        assertEquals("晨练必跳 10 首", detail.name)
        assertEquals(10, vm.uiState.value.playableCount)

        vm.playFrom(3)
        val request = vm.uiState.value.playRequest!!
        assertEquals(10, request.items.size)
        assertEquals("v26", request.items[request.startIndex].id)
        vm.consumePlayRequest()
        vm.playAll()
        assertEquals(0, vm.uiState.value.playRequest!!.startIndex)

        // An offline playlist is reported and not offered for retry.
        val gone = PublicPlaylistPlayViewModel()
        gone.open("pp04", "")
        assertEquals("该舞单已下架或不存在", UiJobs.await(gone.uiState) { it.loadError })
        assertFalse(gone.uiState.value.canRetry)
    }
}
