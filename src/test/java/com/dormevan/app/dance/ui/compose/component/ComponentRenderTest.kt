package com.dormevan.app.dance.ui.compose.component

import androidx.activity.ComponentActivity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
        rule.onNodeWithTag("drawer_card_q_fhd_vip_tag", useUnmergedTree = true).assertIsDisplayed()
        rule.onNodeWithTag("drawer_card_q_fhd").performClick()
        rule.onNodeWithTag("drawer_card_q_sd").performClick()
        assertEquals(listOf("locked:fhd", "pick:sd"), picked)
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
