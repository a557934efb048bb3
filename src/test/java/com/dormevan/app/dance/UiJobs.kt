package com.dormevan.app.dance

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.dormevan.app.dance.ui.MainActivity
import com.dormevan.app.dance.ui.main.PrimaryTab
import com.dormevan.app.dance.ui.main.primaryNavTestTag
import java.time.Duration
import kotlinx.coroutines.flow.StateFlow
import org.robolectric.Shadows.shadowOf

/** Shared steps of the screen-level job tests: the stand-in backend and waiting on a view model. */
object UiJobs {
    /** Points the app at the stand-in backend (see StandInBackend) and registers this device. */
    fun useStandIn(context: Context) = StandInBackend.registerDevice(context)

    /** Runs the main looper (moving its clock, so delays fire) until [pick] finds a value. */
    fun <S, T> await(state: StateFlow<S>, pick: (S) -> T?): T {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            pick(state.value)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out: ${state.value}")
    }

    /** Runs the main looper until a node matching [matcher] is composed in [rule]'s activity. */
    fun awaitNode(rule: ComposeTestRule, matcher: SemanticsMatcher) = rule.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    /** From the app's start: dismisses this version's announcement, then opens 我的 → [sectionTag]. */
    fun openMySection(rule: AndroidComposeTestRule<*, MainActivity>, sectionTag: String) {
        rule.activity.onBackPressed()
        for (tag in listOf(primaryNavTestTag(PrimaryTab.MY), sectionTag)) {
            awaitNode(rule, hasTestTag(tag))
            rule.onNodeWithTag(tag).performClick()
        }
    }
}
