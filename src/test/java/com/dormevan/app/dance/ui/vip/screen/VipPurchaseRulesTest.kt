/*
 * Checks the VIP pricing helpers, the coupon reveal dialog's retain step, the per-device reveal
 * ledger and which 我的 sections show. Prices are integer cents: the month plan costs 1990 against
 * an original 3000.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.model.VipPlan
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.my.screen.MySection
import com.dormevan.app.dance.ui.vip.FatefulCouponRevealDialog
import com.dormevan.app.dance.ui.vip.FatefulCouponRevealLedger
import com.dormevan.app.dance.ui.vip.TAG_RETAIN_GIVEUP
import com.dormevan.app.dance.ui.vip.TAG_SECONDARY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipPurchaseRulesTest {
    private val month = VipPlan(id = "m", name = "月卡", durationDays = 30, price = 1990, originalPrice = 3000)

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun planPricesShowCouponAndSavings() {
        // 1990 cents shows as ¥19.90; the badge is the ratio to the original price, 1990 / 3000 ≈
        // 0.663, shown as 6.6折.
        assertEquals("¥19.90 开通月卡", planCheckoutLabel(month))
        assertEquals("6.6折", planBadgeWithCoupon(month, null))
        val coupon = VipCouponInfo(id = "c", amountCents = 500, status = "unused", countdownSeconds = 60)
        // An unused 500-cent coupon lowers 1990 to 1490; the saving against the 3000 original is
        // 1510 cents, shown as 15.10元.
        assertEquals(1490, planDisplayPriceCents(month, coupon))
        assertEquals("原价¥30 · 红包省15.10元", planCouponSubline(month, coupon))
        // An unavailable coupon leaves the plan price alone.
        assertEquals(1990, planDisplayPriceCents(month, coupon.copy(status = "used")))
    }

    @Test
    fun retainOfferCoversTheRevealedCouponCard() {
        var dismissed = 0
        rule.setContent {
            DanceTheme {
                FatefulCouponRevealDialog(
                    coupon = VipCouponInfo(id = "c", amountCents = 500, status = "unused", countdownSeconds = 60),
                    plans = listOf(month),
                    onPickPlan = {},
                    onClaim = {},
                    onDismiss = { dismissed++ },
                    skipCover = true,
                )
            }
        }
        rule.mainClock.advanceTimeBy(2_000)
        // 先收着 opens the retain offer; the card's own button lies beneath it now.
        rule.onNodeWithTag(TAG_SECONDARY).performClick()
        // A second tap on TAG_SECONDARY still leaves dismissed at 0; only the retain offer's
        // give-up button calls onDismiss.
        rule.onNodeWithTag(TAG_SECONDARY).performClick()
        assertEquals(0, dismissed)
        rule.onNodeWithTag(TAG_RETAIN_GIVEUP).performClick()
        assertEquals(1, dismissed)
    }

    @Test
    fun revealedCouponIsRememberedPerDevice() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Reveal marks are kept per coupon id: marking c1 leaves c2 unrevealed.
        assertFalse(FatefulCouponRevealLedger.hasRevealed(context, "c1"))
        FatefulCouponRevealLedger.markRevealed(context, "c1")
        assertTrue(FatefulCouponRevealLedger.hasRevealed(context, "c1"))
        assertFalse(FatefulCouponRevealLedger.hasRevealed(context, "c2"))
    }

    @Test
    fun myPageHidesDownloadsWhenTheChannelDisablesThem() {
        // With downloads off, five sections stay, in this order.
        assertEquals(
            listOf(MySection.HISTORY, MySection.FAVORITES, MySection.PLAYLIST, MySection.ANNOUNCEMENT, MySection.SETTINGS),
            MySection.visibleSections(enableDownload = false),
        )
        // A guest sees locked-favourites copy whose title begins with 登录后.
        assertTrue(MySection.FAVORITES.emptyCopy(guestLocked = true).title.startsWith("登录后"))
    }
}
