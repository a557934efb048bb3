/*
 * Renders three shared Compose components in a ComponentActivity and drives them through their
 * semantics nodes. Each test records callback calls in a local list or counter and asserts the
 * exact sequence, so an extra or missing call fails. QualitySheet must send a locked tier to
 * onLockedPick and an open tier to onPick. DanceSlider must report to whichever callback the
 * latest composition passed and expose an inverted range as given. EmptyState must show its icon
 * and texts and run its action on a tap.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertRangeInfoEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.VideoQualityVariant
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComponentRenderTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun lockedTierGoesToTheVipPathAndOpenTierIsPicked() {
        val picked = mutableListOf<String>()
        rule.setContent {
            DanceTheme {
                QualitySheet(
                    tiers = listOf(
                        VideoQualityVariant(tier = "sd", label = "标清"),
                        VideoQualityVariant(tier = "fhd", label = "超清", locked = true),
                    ),
                    currentTier = "sd",
                    onPick = { picked += "pick:$it" },
                    onLockedPick = { picked += "locked:$it" },
                    onDismiss = { picked += "dismiss" },
                )
            }
        }
        rule.onNodeWithText("超清").assertIsDisplayed()
        // The VIP badge is looked up in the unmerged tree, where child nodes keep their own test
        // tags.
        rule.onNodeWithTag("drawer_card_q_fhd_vip_tag", useUnmergedTree = true).assertIsDisplayed()
        rule.onNodeWithTag("drawer_card_q_fhd").performClick()
        rule.onNodeWithTag("drawer_card_q_sd").performClick()
        // The locked tap comes first and neither tap calls onDismiss, so the list holds exactly
        // these two entries.
        assertEquals(listOf("locked:fhd", "pick:sd"), picked)
    }

    @Test
    fun sliderReportsToTheLatestCallbackAndPinsAnInvertedRange() {
        val seen = mutableListOf<String>()
        // Both values are Compose state read inside setContent, so changing either recomposes the
        // slider with a new callback or range.
        var target by mutableStateOf("first")
        var range by mutableStateOf(0f..100f)
        rule.setContent {
            // name is captured on each composition, so every onValueChange lambda keeps the target
            // that was current when it was created.
            val name = target
            DanceSlider(value = 50f, onValueChange = { seen += name }, valueRange = range, modifier = Modifier.width(300.dp).testTag("slider"))
        }
        // A tap reports on down and on up; after a recomposition the next tap goes to the new callback.
        rule.onNodeWithTag("slider").performClick()
        target = "second"
        rule.waitForIdle()
        rule.onNodeWithTag("slider").performClick()
        assertEquals(listOf("first", "first", "second", "second"), seen)
        range = 100f..0f
        // With the range set to 100..0, the reported value is 100, the range's start, rather than
        // the 50 passed in.
        rule.onNodeWithTag("slider").assertRangeInfoEquals(ProgressBarRangeInfo(100f, 100f..0f))
    }

    @Test
    fun emptyStateShowsIconTextsAndRunsItsAction() {
        var acted = 0
        rule.setContent {
            DanceTheme(darkTheme = false) {
                EmptyState(
                    "还没有收藏的舞曲",
                    subtitle = "去发现页逛逛",
                    icon = painterResource(R.drawable.ic_nav_explore),
                    actionText = "去发现",
                    onAction = { acted++ },
                )
            }
        }
        rule.onNodeWithTag("empty_state_icon").assertIsDisplayed()
        rule.onNodeWithText("去发现页逛逛").assertIsDisplayed()
        rule.onNodeWithText("去发现").performClick()
        assertEquals(1, acted)
    }
}
