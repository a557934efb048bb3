/*
 * Draws a full-frame membership gate over the player, with a coupon offer for signed-in users and
 * a plain membership pitch for others. FatefulVipGateOverlay collects the session user, works out
 * login state, and while logged in starts a fetch through the injectable couponFetcher. The result
 * goes into local coupon state and, when present, is passed to onCouponLoaded. The default
 * fetcher, fetchLatestVipCoupon, wraps the remote coupon call and reports any error as null. The
 * card's texts, countdown and primary label switch on login state, while the buttons only forward
 * to the caller's callbacks.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.identity.AnonymousIdentityRepository
import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.network.RemoteDataSource
import com.dormevan.app.dance.network.UserManager
import com.dormevan.app.dance.network.UserSession
import com.dormevan.app.dance.ui.compose.component.DanceOverlayBackRow
import com.dormevan.app.dance.ui.compose.component.VideoCoverImage
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.vip.screen.fetchFatefulCouponRemotely
import com.dormevan.app.dance.ui.compose.theme.OnVipGold as onVipGold
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign as vipGoldDesign
import com.dormevan.app.dance.ui.compose.theme.VipGoldForeground as vipGoldForeground

/**
 * Only the bottom-start corner is rounded and the other three are square; size, padding and corner
 * radius come from the theme dimensions.
 */
@Composable
private fun DetailVipCornerTag(modifier: Modifier = Modifier) {
    val d = DanceTheme.dimens
    Text(
        text = "VIP",
        color = onVipGold,
        modifier = modifier
            .clip(
                RoundedCornerShape(
                    topStart = 0.dp,
                    topEnd = 0.dp,
                    bottomEnd = 0.dp,
                    bottomStart = d.contentBadgeHugCorner
                )
            )
            .background(vipGoldDesign)
            .padding(
                horizontal = d.contentBadgeHugPaddingH,
                vertical = d.contentBadgeHugPaddingV
            ),
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    )
}

// 不可见、不参与无障碍的占位角标，仅用于占住角标的尺寸
@Composable
private fun DetailVipTagPlaceholder() {
    // Calls the real tag so the placeholder measures exactly the same size; alpha 0 hides it, and
    // the empty semantics block removes its "VIP" text from accessibility.
    DetailVipCornerTag(
        modifier = Modifier
            .alpha(0f)
            .clearAndSetSemantics { }
    )
}

/**
 * The two stops of the vertical scrim gradient drawn over the cover, top first.
 */
private val PlayerOverlayScrimTop = Color(0xB3000000)   // 上缘较亮
private val PlayerOverlayScrimBottom = Color(0xE6000000) // 底部更暗

/**
 * 缘分福利页遮罩：
 * 底层为视频封面与渐变遮罩，上方浅黄卡片承载标题、优惠券文案与倒计时（已登录）或开通会员文案（未登录），
 * 卡片底部为主次按钮：主-去用红包开通（已登录）或去开通会员（未登录） / 次-返回挑选其他舞曲。
 */
@Composable
fun FatefulVipGateOverlay(
    coverUrl: String?,
    onUnlock: () -> Unit,
    onBack: () -> Unit,
    onCouponLoaded: (VipCouponInfo) -> Unit = {},
    couponFetcher: (String, (VipCouponInfo?) -> Unit) -> Unit = { id, cb -> fetchLatestVipCoupon(id, cb) }
) {
    // The context is needed to obtain the anonymous identity repository inside the effect below.
    val ctx = LocalContext.current
    // Null means not loaded yet, not available, or cleared after logout; kept in remember, so it
    // survives recomposition but starts over when the overlay leaves composition.
    var coupon by remember { mutableStateOf<VipCouponInfo?>(null) }
    // Latest UserInfo from the session source.
    val user by UserSession.user.collectAsState()
    // Both a session user and the manager's login flag are required; only the user flow is
    // collected, so a change to that flow triggers recomposition.
    val loggedIn = user != null && UserManager.getInstance().isLoggedIn

    // Keyed on loggedIn, so each flip restarts the effect: logging in triggers a fresh fetch and
    // logging out clears the coupon.
    LaunchedEffect(loggedIn) {
        if (!loggedIn) {
            // Cleared when not logged in so a previous coupon is not shown.
            coupon = null
            return@LaunchedEffect
        }
        // Any exception while reading the anonymous id gives an empty id instead of aborting, so
        // the fetcher is still called.
        val anonId = try {
            AnonymousIdentityRepository.getInstance(ctx).anonymousUserId()
        } catch (_: Exception) {
            ""
        }
        // The callback may arrive later; a null result also overwrites coupon, while
        // onCouponLoaded fires only for a real coupon.
        couponFetcher(anonId) { info ->
            coupon = info
            if (info != null) onCouponLoaded(info)
        }
    }
    // 覆盖整个视频框
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Drawn first so that, in Box order, the scrim and then the card stack above it.
        VideoCoverImage(coverUrl, null, Modifier.fillMaxSize(), ContentScale.Crop)

        // 渐变遮罩
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(PlayerOverlayScrimTop, PlayerOverlayScrimBottom)
                    )
                )
        )
        // 中央卡片：浅黄填充 + 2dp 金色描边，内含文案与按钮
        Column(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xFFFFF8E7))
                .border(
                    width = 2.dp,
                    color = vipGoldForeground,
                    shape = RoundedCornerShape(20.dp)
                )
                .padding(horizontal = 36.dp, vertical = 32.dp)
                .testTag("player_fateful_vip_card"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "今日练舞专属福礼",
                color = Color(0xFF8A5A00),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(12.dp))
            // Logged-in users get the badge, the coupon line and a countdown; everyone else sees
            // one membership line.
            if (loggedIn) {
                Box(
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(vipGoldForeground)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text("今日专属折扣红包", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(14.dp))
                Text(
                    when (val c = coupon) {
                        // Traced: no coupon shows the pending text; a discount coupon appends
                        // discountText; any other coupon shows its amountYuan, e.g. 5 becomes
                        // "今日专属立减 ¥5".
                        null -> "今日折扣红包（即将揭晓）"
                        else -> if (c.isDiscountCoupon) "今日折扣红包 ${c.discountText}"
                        else "今日专属立减 ¥${c.amountYuan}"
                    },
                    color = Color(0xFF8A5A00),
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(8.dp))
                // Receives the same coupon value, including null before the fetch completes.
                CouponCountdownText(coupon)
            } else {
                Text("开通会员，会员视频不限次数看", color = Color(0xFF8A5A00), fontSize = 26.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(20.dp))
            // Both login states call the same onUnlock; only the label differs.
            OverlayPrimaryButton(
                text = if (loggedIn) "去用红包开通" else "去开通会员",
                onClick = onUnlock,
                tag = "player_fateful_vip_primary_button"
            )
            Spacer(Modifier.height(14.dp))
            // Does the same thing as the top-left back row: both forward to onBack.
            OverlaySecondaryButton(
                text = "返回挑选其他舞曲",
                onClick = onBack,
                tag = "player_fateful_vip_secondary_button"
            )
        }
        // 返回按钮
        DanceOverlayBackRow(onBack, Color.White, Modifier.align(Alignment.TopStart))
    }
}

/** 按设备身份取天降红包；拿不到（无券、失败、身份未就绪）时回调 null。 */
private fun fetchLatestVipCoupon(id: String, cb: (VipCouponInfo?) -> Unit) {
    // Adapts the remote two-method callback to a single nullable callback, so callers only need to
    // check for null.
    fetchFatefulCouponRemotely(id, object : RemoteDataSource.DataCallback<VipCouponInfo> {
        override fun onSuccess(data: VipCouponInfo) = cb(data)
        // The error message is dropped; the caller cannot tell a failure from having no coupon.
        override fun onError(message: String) = cb(null)
    })
}
