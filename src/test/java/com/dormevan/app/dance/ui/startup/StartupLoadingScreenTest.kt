/*
 * Checks the startup screen's phase rule and its failure view. resolveStartupPhase takes whether
 * the first load finished, whether loading is running, the error message and whether the screen
 * was dismissed.
 */
package com.dormevan.app.dance.ui.startup

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupLoadingScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun failedLoadOffersRetryAndContinue() {
        val taps = mutableListOf<String>()
        // First load done, not loading, an error and not dismissed: the phase that shows the
        // message with retry and continue.
        val phase = resolveStartupPhase(hasCompletedInitialLoad = true, isLoading = false, errorMessage = "网络错误", dismissed = false)
        rule.setContent {
            DanceTheme { StartupLoadingScreen(phase, message = "网络错误", onRetry = { taps += "retry" }, onContinue = { taps += "continue" }) }
        }
        rule.onNodeWithText("网络错误").assertExists()
        rule.onNodeWithText("重试").performClick()
        rule.onNodeWithText("继续使用").performClick()
        // Both callbacks fired, in tap order.
        assertEquals(listOf("retry", "continue"), taps)
    }

    @Test
    fun phaseRules() {
        // Loading wins over a stale error; before any load has finished the phase is also Loading;
        // dismissing gives Ready even while loading; a finished load with no error is Ready.
        assertEquals(StartupPhase.Loading, resolveStartupPhase(true, true, "old error", false))
        assertEquals(StartupPhase.Loading, resolveStartupPhase(false, false, null, false))
        assertEquals(StartupPhase.Ready, resolveStartupPhase(false, true, null, true))
        assertEquals(StartupPhase.Ready, resolveStartupPhase(true, false, null, false))
    }
}
