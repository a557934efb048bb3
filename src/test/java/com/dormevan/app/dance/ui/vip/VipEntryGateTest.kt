/*
 * Checks that the VIP entry points stay closed: both activities finish during setup, and
 * VipGuideViewModel refuses purchase and redeem with channel messages.
 */
package com.dormevan.app.dance.ui.vip

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.UiJobs
import com.dormevan.app.dance.ui.membercenter.MemberCenterActivity
import com.dormevan.app.dance.ui.vip.screen.VipGuideViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VipEntryGateTest {
    @Test fun vipPageToastsAndClosesWhileVipIsOff() {
        // setup() runs the lifecycle through resume; by then the activity has asked to finish and
        // its toast has been recorded.
        val activity = Robolectric.buildActivity(VipGuideActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals("该功能未启用", ShadowToast.getTextOfLatestToast())
    }

    @Test fun memberCenterForwardsToTheVipPageAndCloses() {
        val activity = Robolectric.buildActivity(MemberCenterActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        // The forward is read from the shadow's recorded intents; nothing is actually launched.
        assertEquals(VipGuideActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test fun purchaseAndRedeemAreRefusedInThisChannel() {
        val app: Application = ApplicationProvider.getApplicationContext()
        UiJobs.useStandIn(app)
        val vm = VipGuideViewModel(app)
        vm.selectPlan("m")
        vm.confirmPurchase()
        // The purchase refusal is in state right after confirmPurchase, with no payment made; the
        // redeem refusal arrives later, so it is awaited.
        assertEquals("当前渠道暂时无法支付", vm.uiState.value.error)
        assertNull(vm.uiState.value.payment)
        vm.submitRedeemCode("ABCD1234")
        assertEquals("当前渠道未开放兑换码功能", UiJobs.await(vm.uiState) { it.redeemError })
    }
}
