package com.dormevan.app.dance.ui.my.screen

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dormevan.app.dance.StandInBackend
import com.dormevan.app.dance.UiJobs
import com.dormevan.app.dance.ui.MainActivity
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 41: 我的 → 设置 → 关于, each row reachable above the bottom bar, and the privacy policy. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi") // the app's 1280×720 landscape screen
class AboutSettingsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun aboutScrollsToThePrivacyPolicyWhichOpens() {
        UiJobs.openMySection(rule, "my_nav_settings")
        rule.onNodeWithTag(MY_SETTINGS_ABOUT_TAG).performClick()
        rule.onNodeWithText("隐私政策").performScrollTo().performClick()
        UiJobs.awaitNode(rule, hasText("一、我们收集的信息"))
    }

    companion object {
        /** App's client is pointed at the shared stand-in before the activity starts. */
        @BeforeClass @JvmStatic fun start() {
            StandInBackend.server
        }
    }
}
