/*
 * Renders VIP plans as selectable price cards, laid out either as a row of equal-width cards or as
 * a horizontal scrolling strip. Each card gets its badge, subline and display price from the plan
 * and an optional coupon. When a coupon lowers the price, the shown number rolls down from the
 * original price and the badge springs in. Selection drives animated border and background colors,
 * raised elevation and gold price text, and screen readers get a single radio-button node.
 * VipPlanRow keeps no selection state: it passes plan ids to onSelect and marks the card whose id
 * equals selectedPlanId.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.model.VipPlan
import com.dormevan.app.dance.ui.compose.theme.DanceBubble
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.VipGoldForeground
import com.dormevan.app.dance.ui.vip.rememberCouponRemaining

/**
 * Holds no state except its animations. Selection comes in through isSelected and taps go out
 * through onClick. Passing useFixedCardWidth = false lets the caller size the card, as the
 * equal-width row does with weight.
 */
@Composable
fun VipPlanCard(
    plan: VipPlan,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    coupon: VipCouponInfo? = null,
    useFixedCardWidth: Boolean = true,
) {
    val colors = DanceTheme.colors
    // Both colors tween over 180 ms. cardBorder is null when the card is unselected, so only the
    // change toward the gold border is ever drawn.
    val borderColor by animateColorAsState(
        targetValue = if (isSelected) VipGoldForeground else Color.Transparent,
        animationSpec = tween(durationMillis = 180),
        label = "plan-card-border",
    )
    val bgColor by animateColorAsState(
        targetValue = if (isSelected) Color(0xFFFFF9EE).compositeOver(colors.bgCard) else colors.bgCard,
        animationSpec = tween(durationMillis = 180),
        label = "plan-card-bg",
    )

    val badge = planBadgeWithCoupon(plan, coupon)
    val subline = planCouponSubline(plan, coupon)
    val priceCents = planDisplayPriceCents(plan, coupon)
    // Falls back to plan.price when there is no originalPrice, so any discount is then judged only
    // against plan.price.
    val originalCents = plan.originalPrice ?: plan.price
    // The coupon must be available and must push the price strictly below plan.price. For example,
    // plan.price 3000 with priceCents 2000 gives true, while priceCents 3000 gives false.
    val hasCoupon = coupon?.isAvailable == true && priceCents < plan.price
    // This can also be true without hasCoupon. With originalPrice 4000, price 3000 and priceCents
    // 3000, the roll from 4000 to 3000 plays, but the coupon countdown and the "抽中" prefix do not
    // appear.
    val hasDiscount = hasCoupon || (coupon?.isAvailable == true && priceCents < originalCents)

    // 动画：价格从原价滚动到折后价 + 标记缩放弹入
    val priceAnim = remember(plan.id, coupon?.id) {
        Animatable(if (hasDiscount) originalCents.toFloat() else priceCents.toFloat())
    }
    val badgeScale = remember(plan.id, coupon?.id) { Animatable(if (hasDiscount) 0.6f else 1f) }

    // Also keyed on priceCents, so a price change restarts from a snap to the original. Because
    // animateTo suspends, the badge spring starts only after the 600 ms price roll finishes.
    LaunchedEffect(plan.id, coupon?.id, priceCents) {
        if (hasDiscount) {
            priceAnim.snapTo(originalCents.toFloat())
            badgeScale.snapTo(0.6f)
            priceAnim.animateTo(priceCents.toFloat(), tween(600, easing = LinearEasing))
            badgeScale.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 200f))
        } else {
            priceAnim.snapTo(priceCents.toFloat())
            badgeScale.snapTo(1f)
        }
    }

    // Reading value here recomposes the card on every animation frame. toInt truncates, so 2999.7
    // shows as 2999, and the last frame lands exactly on priceCents.
    val animatedPriceCents = priceAnim.value.toInt()

    val cardShape = androidx.compose.foundation.shape.RoundedCornerShape(VipPlanCardLayout.cornerRadius)
    val elevation = if (isSelected) DanceBubble.selectedElevation else DanceBubble.elevation
    // The border stroke exists only while the card is selected.
    val cardBorder = if (isSelected) {
        BorderStroke(DanceBubble.selectedBorder, borderColor)
    } else null

    // The caller's modifier is applied first. Fixed width is added only when requested, and the
    // minimum height keeps short cards from shrinking below the layout size.
    Surface(
        modifier = modifier
            .then(if (useFixedCardWidth) Modifier.width(VipPlanCardLayout.cardWidth) else Modifier)
            .heightIn(min = VipPlanCardLayout.cardMinHeight)
            .selectable(
                selected = isSelected,
                onClick = onClick,
                role = Role.RadioButton,
            )
            .clearAndSetSemantics {
                role = Role.RadioButton
                selected = isSelected
                // Uses the final priceCents and the raw badge, so the spoken price never follows
                // the rolling animation or the displayed "抽中" prefix.
                contentDescription = buildString {
                    append(planDisplayName(plan))
                    append("，${formatYuanCompact(priceCents)} 元")
                    if (badge != null) append("，$badge")
                }
                // Returning true reports the accessibility action as handled.
                onClick(label = "选择这个套餐") {
                    onClick()
                    true
                }
            },
        shape = cardShape,
        color = bgColor,
        shadowElevation = elevation,
        border = cardBorder,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // 优惠标记
            if (badge != null) {
                // Adds the "抽中" prefix only for real coupon discounts, and only when the badge
                // does not already contain "抽中" or "首单".
                val displayBadge = if (hasCoupon && !badge.contains("抽中") && !badge.contains("首单")) {
                    "抽中 $badge"
                } else {
                    badge
                }
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .clip(RoundedCornerShape(topStart = VipPlanCardLayout.cornerRadius, bottomEnd = 10.dp))
                        .background(
                            when {
                                hasCoupon -> Color(0xFFDC3324)
                                isSelected -> Color(0xFFE84A36)
                                else -> Color(0xFFB88252)
                            },
                        )
                        .padding(horizontal = 10.dp, vertical = 3.dp),
                ) {
                    Text(
                        text = displayBadge,
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        start = VipPlanCardLayout.contentPadding,
                        top = if (badge != null) 16.dp else 12.dp,
                        end = VipPlanCardLayout.contentPadding,
                        bottom = 12.dp,
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = planDisplayName(plan),
                    color = colors.textPrimary,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(4.dp))

                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Bottom,
                ) {
                    Text(
                        text = "¥",
                        color = if (isSelected) VipGoldForeground else colors.textPrimary,
                        fontSize = 19.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(bottom = 5.dp),
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    Text(
                        text = formatYuanCompact(animatedPriceCents),
                        color = if (isSelected) VipGoldForeground else colors.textPrimary,
                        fontSize = 38.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }

                Spacer(modifier = Modifier.height(4.dp))
                // The minimum height reserves the subline slot even when it is null, so cards with
                // and without a subline keep their prices aligned.
                Box(modifier = Modifier.heightIn(min = 22.dp)) {
                    if (subline != null) {
                        Text(
                            text = subline,
                            color = colors.textSecondary,
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                        )
                    }
                }

                // 红包优惠倒计时（有有效红包时显示）
                if (hasCoupon && coupon != null) {
                    val countdown by rememberCouponRemaining(coupon)
                    if (!countdown.expired) {
                        Spacer(modifier = Modifier.height(6.dp))
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .background(Color(0xFFE84A36))
                                .padding(horizontal = 8.dp, vertical = 2.dp),
                        ) {
                            Text(
                                text = "红包特惠 ${countdown.text}",
                                color = Color.White,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun VipPlanRow(
    plans: List<VipPlan>,
    selectedPlanId: String?,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    coupon: VipCouponInfo? = null,
) {
    // Up to three plans share the width equally through weight(1f). IntrinsicSize.Min combined
    // with fillMaxHeight stretches every card to the height of the tallest one.
    if (plans.size <= 3) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(VipPlanCardLayout.cardGap),
        ) {
            plans.forEach { plan ->
                VipPlanCard(
                    plan = plan,
                    isSelected = plan.id == selectedPlanId,
                    onClick = { onSelect(plan.id) },
                    coupon = coupon,
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    useFixedCardWidth = false,
                )
            }
        }
    } else {
        // A horizontally scrolling container measures its content with unbounded width, so weight
        // cannot apply here. Each card therefore uses its fixed width instead.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
        ) {
            // The inner row gives IntrinsicSize.Min a finite set of fixed-width cards to measure,
            // so fillMaxHeight can equalise their heights inside the scroll.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(VipPlanCardLayout.cardGap),
            ) {
                plans.forEach { plan ->
                    VipPlanCard(
                        plan = plan,
                        isSelected = plan.id == selectedPlanId,
                        onClick = { onSelect(plan.id) },
                        coupon = coupon,
                        modifier = Modifier.fillMaxHeight(),
                        useFixedCardWidth = true,
                    )
                }
            }
        }
    }
}
