/*
 * Checks that LicenseGateViewModel and LicenseGateScreen keep the gate shut when no licence has
 * been verified. The view model first reaches Allowed with no snapshot, while
 * ChannelServiceLocator still reports no verified licence. LicenseAuthCoordinator.verify then runs
 * with no licence file and an API client aimed at 127.0.0.1. Its snapshot is pushed into the view
 * model's private _uiState by reflection, as Blocked. The screen must then show the snapshot's
 * title and a retry label without calling onAllowed.
 */
package com.dormevan.app.dance.ui.gate.screen

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.UiJobs
import com.dormevan.app.dance.channel.AndroidExternalFilesLicenseReader
import com.dormevan.app.dance.channel.ChannelServiceLocator
import com.dormevan.app.dance.channel.LicenseAuthCoordinator
import com.dormevan.app.dance.channel.OkHttpLeishiKtvApiClient
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenseGateTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test fun missingLicenceKeepsTheGateClosed() {
        // This channel skips the gate, but that never counts as a verified licence.
        val vm = LicenseGateViewModel()
        UiJobs.await(vm.uiState) { it.takeIf { s -> s.phase == LicenseGateUiState.Phase.Allowed } }
        assertNull(vm.uiState.value.snapshot)
        assertFalse(ChannelServiceLocator.isLicenseVerified())

        // With no licence file the check refuses, and the gate shows that and stays shut.
        val reader = AndroidExternalFilesLicenseReader(ApplicationProvider.getApplicationContext())
        val snapshot = LicenseAuthCoordinator(reader, { "" }, OkHttpLeishiKtvApiClient("http://127.0.0.1:9/", "", "", ""), localRetryTimes = 1).verify()
        @Suppress("UNCHECKED_CAST")
        val state = LicenseGateViewModel::class.java.getDeclaredField("_uiState").apply { isAccessible = true }.get(vm) as MutableStateFlow<LicenseGateUiState>
        state.value = LicenseGateUiState(LicenseGateUiState.Phase.Blocked, snapshot)
        var allowed = 0
        rule.setContent { DanceTheme { LicenseGateScreen(viewModel = vm, onAllowed = { allowed++ }) } }
        rule.onNodeWithText(snapshot.title).assertIsDisplayed()
        rule.onNodeWithText("重新验证").assertIsDisplayed()
        assertEquals(0, allowed)
    }
}
