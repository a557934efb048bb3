/*
 * Loads the category list with an empty tag, after UiJobs.useStandIn, and checks paging. The first
 * page holds 20 videos with more to come. loadMore then appends the remaining 16 after the first
 * 20, leaving those unchanged. The whole list must stay ordered by play count, highest first, and
 * hasMore must end false.
 */
package com.dormevan.app.dance.ui.category.screen

import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.UiJobs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryViewModelTest {
    @Test fun nextPageIsAppendedBelowTheFirst() {
        UiJobs.useStandIn(ApplicationProvider.getApplicationContext())
        val vm = CategoryViewModel("") // no tag filter: the 36 catalogue videos
        // The picker returns null while loading, so await keeps waiting until the first page is
        // in.
        val first = UiJobs.await(vm.uiState) { it.takeIf { s -> !s.isLoading }?.videos }
        assertEquals(20, first.size)
        assertTrue(vm.uiState.value.hasMore)

        vm.loadMore()
        val all = UiJobs.await(vm.uiState) { it.takeIf { s -> s.page == 2 && !s.isLoadingMore }?.videos }
        assertEquals(36, all.size)
        assertEquals(first, all.take(20))
        assertEquals(all.sortedByDescending { it.playCount }.map { it.playCount }, all.map { it.playCount })
        assertFalse(vm.uiState.value.hasMore)
    }
}
