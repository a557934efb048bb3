package com.dormevan.app.dance.ui.vip.screen

import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.model.VipPlan
import com.dormevan.app.dance.ui.my.screen.MySection
import com.dormevan.app.dance.ui.vip.FatefulCouponRevealLedger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipPurchaseRulesTest {
    private val month = VipPlan(id = "m", name = "月卡", durationDays = 30, price = 1990, originalPrice = 3000)

    @Test
    fun planPricesShowCouponAndSavings() {
        assertEquals("¥19.90 开通月卡", planCheckoutLabel(month))
        assertEquals("6.6折", planBadgeWithCoupon(month, null))
        val coupon = VipCouponInfo(id = "c", amountCents = 500, status = "unused", countdownSeconds = 60)
        assertEquals(1490, planDisplayPriceCents(month, coupon))
        assertEquals("原价¥30 · 红包省15.10元", planCouponSubline(month, coupon))
        // An unavailable coupon leaves the plan price alone.
        assertEquals(1990, planDisplayPriceCents(month, coupon.copy(status = "used")))
    }

    @Test
    fun revealedCouponIsRememberedPerDevice() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertFalse(FatefulCouponRevealLedger.hasRevealed(context, "c1"))
        FatefulCouponRevealLedger.markRevealed(context, "c1")
        assertTrue(FatefulCouponRevealLedger.hasRevealed(context, "c1"))
        assertFalse(FatefulCouponRevealLedger.hasRevealed(context, "c2"))
    }

    @Test
    fun myPageHidesDownloadsWhenTheChannelDisablesThem() {
        assertEquals(
            listOf(MySection.HISTORY, MySection.FAVORITES, MySection.PLAYLIST, MySection.ANNOUNCEMENT, MySection.SETTINGS),
            MySection.visibleSections(enableDownload = false),
        )
        assertTrue(MySection.FAVORITES.emptyCopy(guestLocked = true).title.startsWith("登录后"))
    }
}
