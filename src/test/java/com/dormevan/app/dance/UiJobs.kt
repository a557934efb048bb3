package com.dormevan.app.dance

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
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
}
