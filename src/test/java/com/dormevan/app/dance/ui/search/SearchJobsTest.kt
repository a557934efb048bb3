/*
 * Tests the search page's view models against StandInBackend's server: keyword search and tab
 * switching, stored history, the creator directory and profile, hot-word hints and ranking boards.
 * Each test builds its view model over the real application and polls its state with the local
 * await, which idles the main looper so network callbacks posted there can land. One test also
 * renders DefaultContent with the loaded boards to check that a board reaches the screen.
 */
package com.dormevan.app.dance.ui.search

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.StandInBackend
import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.network.RetrofitClient
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.ranking.RankingLayout
import com.dormevan.app.dance.ui.creator.screen.CreatorProfileViewModel
import com.dormevan.app.dance.ui.ranking.RankingViewModel
import com.dormevan.app.dance.ui.search.hint.SearchHintViewModel
import com.dormevan.app.dance.ui.search.screen.CreatorDataSource
import com.dormevan.app.dance.ui.search.screen.CreatorDirectoryViewModel
import com.dormevan.app.dance.ui.search.screen.DefaultContent
import com.dormevan.app.dance.ui.search.screen.RemoteSearchDataSource
import com.dormevan.app.dance.ui.search.screen.SearchCallback
import com.dormevan.app.dance.ui.search.screen.SearchContentStatus
import com.dormevan.app.dance.ui.search.screen.SearchTab
import com.dormevan.app.dance.ui.search.screen.SearchViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun pointAtStandIn() {
        // Sets the base URL property, then clears RetrofitClient's private sInstance field by
        // reflection, so the next use builds a client aimed at that URL.
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, StandInBackend.server.baseUrl())
        RetrofitClient::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun keywordSearchFindsMatchesOrNone() {
        val vm = SearchViewModel(app)
        vm.search("扇子舞")
        // Switching tabs before the reply lands asks again rather than waiting on a dropped reply.
        vm.selectTab(SearchTab.MUSIC)
        vm.selectTab(SearchTab.DANCE)
        // Waits for status CONTENT; every title must contain the keyword, and the second search
        // below must end EMPTY.
        val found = await { vm.uiState.value.takeIf { it.danceStatus == SearchContentStatus.CONTENT } }
        assertTrue(found.searchResults.isNotEmpty() && found.searchResults.all { "扇子舞" in it.title })
        vm.search("没有这支舞")
        val none = await { vm.uiState.value.takeIf { it.danceStatus == SearchContentStatus.EMPTY } }
        assertTrue(none.searchResults.isEmpty())
    }

    @Test
    fun historyIsKeptNewestFirstAndCleared() {
        val vm = SearchViewModel(app)
        vm.search("恰恰")
        vm.search("水兵舞")
        vm.search("恰恰")
        // Repeating 恰恰 moves it to the front instead of adding a copy, so three searches leave two
        // entries; a fresh view model reads the same list, so history is stored outside the
        // instance.
        assertEquals(listOf("恰恰", "水兵舞"), SearchViewModel(app).uiState.value.history)
        vm.removeHistoryItem("水兵舞")
        assertEquals(listOf("恰恰"), vm.uiState.value.history)
        vm.clearHistory()
        // Checked again through a new instance, so the clear reached storage as well.
        assertEquals(emptyList<String>(), SearchViewModel(app).uiState.value.history)
    }

    @Test
    fun creatorDirectoryKeepsOnlyCreatorsWithResources() {
        val remote = RemoteSearchDataSource()
        // The stand-in's creators all have videos; one without is added to the real reply.
        val source = object : CreatorDataSource by remote {
            override fun searchCreators(keyword: String, callback: SearchCallback<List<CreatorItem>>) =
                remote.searchCreators(keyword, object : SearchCallback<List<CreatorItem>> {
                    override fun onSuccess(data: List<CreatorItem>) = callback.onSuccess(data + CreatorItem("cr99", "新老师"))
                    override fun onError(message: String) = callback.onError(message)
                })
        }
        val vm = CreatorDirectoryViewModel(app, source)
        val state = await { vm.uiState.value.takeIf { it.status == SearchContentStatus.CONTENT } }
        // cr99 is dropped and the five creators from the server remain; sorting makes the check
        // independent of order.
        assertEquals(listOf("cr01", "cr02", "cr03", "cr04", "cr05"), state.creators.map { it.id }.sorted())
    }

    @Test
    fun creatorProfileListsTheCreatorsVideos() {
        val vm = CreatorProfileViewModel(app, CreatorItem("cr01", "林秋月老师"))
        val state = await { vm.uiState.value.takeIf { it.status == SearchContentStatus.CONTENT } }
        assertTrue(state.videos.isNotEmpty() && state.videos.all { it.creator?.id == "cr01" })
    }

    @Test
    fun hotWordHintsComeFromTheSearchBoard() {
        val vm = SearchHintViewModel(app)
        vm.load()
        val hints = await { vm.hints.value.takeIf { it.isNotEmpty() } }
        assertEquals("水兵舞", hints.first())
    }

    @Test
    fun rankingBoardsLoadForTheSearchPage() {
        val vm = RankingViewModel(app)
        vm.load(2)
        // Stops waiting on failure as well as success, so a failed load fails the assertions below
        // instead of timing out.
        val state = await { vm.uiState.value.takeIf { !it.isLoading && (it.boards.isNotEmpty() || it.failed) } }
        assertTrue(state.boards.any { it.board?.kind == "keyword" })
        val videoBoard = state.boards.first { it.board?.kind == "video" }
        // The video board must hold 1 to 8 items, each with a video attached.
        assertTrue(videoBoard.items.orEmpty().size in 1..8 && videoBoard.items!!.all { it.video != null })
        // A narrow screen with no search history shows the boards on the default page.
        rule.setContent {
            // columnsFor(320) gives the column layout for a narrow 320 width; the empty list is
            // the search history.
            DanceTheme { DefaultContent(state.boards, RankingLayout.columnsFor(320), {}, {}, emptyList(), {}, {}, {}) }
        }
        rule.onNodeWithTag("ranking_board_${videoBoard.board!!.id}").assertExists()
    }

    /**
     * Polls up to 200 times, 25 ms apart, so roughly five seconds, then fails.
     */
    private fun <T> await(pick: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            pick()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }
}
