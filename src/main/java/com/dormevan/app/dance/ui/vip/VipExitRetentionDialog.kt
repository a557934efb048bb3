/*
 * Shows a modal retention dialog that tries to keep the user from abandoning a VIP coupon offer.
 * The composable first derives two things from the plans: the largest saving across all plans,
 * which feeds the headline and the stay button, and a short list of coupon-applicable plans to
 * show in a price panel along with a countdown from rememberCouponRemaining. It then renders a
 * dimmed, non-outside-dismissable Dialog with a scrollable card. The card holds an animated stay
 * button that calls onStay and a plain give-up link that calls onGiveUp. A back press calls
 * onDismissRequest, which defaults to onGiveUp. Test tags mark the backdrop and both buttons.
 */
package com.dormevan.app.dance.ui.vip

import android.view.WindowManager
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.model.VipPlan
import com.dormevan.app.dance.model.isApplicableTo
import com.dormevan.app.dance.model.payableCentsFor
import com.dormevan.app.dance.ui.vip.screen.formatYuanCompact

/**
 * Test tags for the full-size backdrop, the stay button and the give-up button, set with
 * Modifier.testTag below so UI tests can locate each node.
 */
const val TAG_EXIT_RETAIN = "tag_exit_retain"
const val TAG_EXIT_RETAIN_STAY = "tag_exit_retain_stay"
const val TAG_EXIT_RETAIN_GIVE_UP = "tag_exit_retain_give_up"

/**
 * Because onDismissRequest defaults to onGiveUp, a back press counts as giving up unless the
 * caller passes a different handler; the dialog itself never closes, so callers must stop
 * composing it in their callbacks.
 */
@Composable
fun VipExitRetentionDialog(
    coupon: VipCouponInfo,
    plans: List<VipPlan>,
    onStay: () -> Unit,
    onGiveUp: () -> Unit,
    onDismissRequest: () -> Unit = onGiveUp,
) {
    // The value comes from a delegated state, so a change in the countdown recomposes the dialog;
    // only its expired flag and text are read, in the price panel.
    val remaining by rememberCouponRemaining(coupon)
    // Runs over every plan, not just the listed ones, computing the list price (originalPrice, or
    // price when that is null) minus the coupon's payable amount. For example, originalPrice 3000
    // and payable 1800 give 1200. An empty list yields 0, and a negative maximum is kept but fails
    // the later > 0 checks.
    val maxSavedCents = plans.maxOfOrNull {
        val payable = coupon.payableCentsFor(it)
        val original = it.originalPrice ?: it.price
        original - payable
    } ?: 0

    // Keyed on plans and coupon, so the selection is redone only when either changes, not on every
    // countdown tick.
    val applicableDiscountedPlans = remember(plans, coupon) {
        val allApplicable = plans.filter { coupon.isApplicableTo(it) }
        // A coupon targeting a duration lists only plans of exactly that many days, falling back
        // to every applicable plan when none match.
        if (coupon.targetDurationDays > 0) {
            allApplicable.filter { it.durationDays == coupon.targetDurationDays }.ifEmpty { allApplicable }
        } else {
            // Without a target, the panel shows the first 30-day plan and a yearly pick: the first
            // 365-day plan, otherwise the longest applicable one. For example, durations 30, 90
            // and 365 give [30, 365], and durations 90 and 180 give [180]. distinctBy collapses
            // the case where both picks are the same plan, such as a single 30-day plan.
            val monthly = allApplicable.firstOrNull { it.durationDays == 30 }
            val yearly = allApplicable.firstOrNull { it.durationDays == 365 } ?: allApplicable.maxByOrNull { it.durationDays }
            val picks = listOfNotNull(monthly, yearly).distinctBy { it.id }
            picks.ifEmpty { allApplicable.take(2) }
        }
    }

    // Back press dismisses through onDismissRequest, while taps outside the card are ignored, so
    // leaving needs an explicit choice or the back key.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = false),
    ) {
        // Inside Dialog content, LocalView is the dialog's own view, and its parent exposes the
        // dialog window through DialogWindowProvider. The safe cast leaves the window untouched if
        // the parent is something else. Keying on the view applies the dim flag and the 0.75
        // amount once per window.
        val dialogView = LocalView.current
        LaunchedEffect(dialogView) {
            (dialogView.parent as? DialogWindowProvider)?.window?.let { window ->
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.setDimAmount(0.75f)
            }
        }

        // The backdrop carries TAG_EXIT_RETAIN, so tests treat this whole surface as the dialog's
        // presence marker, and it centres the card in the window.
        Box(
            modifier = Modifier
                .fillMaxSize()
                // Consumes taps on the backdrop without any ripple
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) {}
                .testTag(TAG_EXIT_RETAIN),
            contentAlignment = Alignment.Center,
        ) {
            // Padding follows widthIn in the chain and the Surface paints its shape inside the
            // passed modifier, so the visible card is at most 452dp wide with 24dp clear on each
            // side.
            Surface(
                modifier = Modifier
                    .widthIn(max = 500.dp)
                    .padding(horizontal = 24.dp),
                shape = RoundedCornerShape(20.dp),
                color = Color(0xFFFFFDF9),
                shadowElevation = 16.dp,
                border = BorderStroke(2.dp, Color(0xFFDC3324)),
            ) {
                // Vertical scrolling keeps both buttons reachable when large text or a short
                // screen makes the card taller than the window.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 24.dp, vertical = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The headline quotes the amount only when maxSavedCents is positive;
                    // otherwise it uses a generic line with no figure.
                    Text(
                        text = if (maxSavedCents > 0) "真的要放弃立省 ¥${formatYuanCompact(maxSavedCents)} 的特惠吗？"
                        else "真的要放弃今日专享特惠吗？",
                        color = Color(0xFF3A2A1E),
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = 34.sp,
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // The countdown lives inside this panel, so when no plan qualifies, the
                    // remaining time is not shown at all.
                    if (applicableDiscountedPlans.isNotEmpty()) {
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            color = Color(0xFFFFF3EE),
                            border = BorderStroke(1.dp, Color(0xFFFFCCBC)),
                        ) {
                            Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
                                // Savings are computed per plan the same way as maxSavedCents. The
                                // headline figure therefore matches a row here only when the plan
                                // with the largest saving is among the listed ones.
                                applicableDiscountedPlans.forEachIndexed { index, plan ->
                                    if (index > 0) Spacer(modifier = Modifier.height(8.dp))
                                    val payable = coupon.payableCentsFor(plan)
                                    val original = plan.originalPrice ?: plan.price
                                    val saved = original - payable
                                    // Durations of 30, 365 and 90 days get fixed labels; any other
                                    // duration builds its label from the plan's own name plus a
                                    // suffix.
                                    val planName = when (plan.durationDays) {
                                        30 -> "月度会员低至"
                                        365 -> "年度会员特惠"
                                        90 -> "季度会员特惠"
                                        else -> "${plan.name}特惠"
                                    }
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Text(
                                            text = planName,
                                            color = Color(0xFF4E342E),
                                            fontSize = 17.sp,
                                            fontWeight = FontWeight.Bold,
                                        )
                                        Row(verticalAlignment = Alignment.Bottom) {
                                            Text(
                                                text = "¥" + formatYuanCompact(payable),
                                                color = Color(0xFFDC3324),
                                                fontSize = 21.sp,
                                                fontWeight = FontWeight.Bold,
                                            )
                                            // The saving note appears only for a positive
                                            // difference, so a plan with no discount shows just
                                            // its payable price.
                                            if (saved > 0) {
                                                Spacer(modifier = Modifier.width(6.dp))
                                                Text(
                                                    text = "（立省 ¥${formatYuanCompact(saved)}）",
                                                    color = Color(0xFF8D6E63),
                                                    fontSize = 15.sp,
                                                    fontWeight = FontWeight.Medium,
                                                )
                                            }
                                        }
                                    }
                                }

                                Spacer(modifier = Modifier.height(8.dp))

                                // Once the countdown reports expired, a fixed notice replaces the
                                // remaining-time text.
                                val remainingText = if (remaining.expired) "特权倒计时已结束，即将恢复原价" else "特惠倒计时仅剩 " + remaining.text
                                Text(
                                    text = remainingText,
                                    color = Color(0xFFD32F2F),
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    val stayText = if (maxSavedCents > 0) {
                        "留下享受特权（立省 ¥${formatYuanCompact(maxSavedCents)}）"
                    } else {
                        "留下开通会员"
                    }

                    // A single infinite transition drives the button pulse, the shimmer sweep and
                    // the crown tilt, so all three stop together when the dialog leaves
                    // composition.
                    val transition = rememberInfiniteTransition(label = "exitRetentionTransition")

                    // Grows the stay button by 5.5% over 850ms and shrinks it back, repeating
                    // forever.
                    val pulseScale by transition.animateFloat(
                        initialValue = 1f,
                        targetValue = 1.055f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(durationMillis = 850, easing = FastOutSlowInEasing),
                            repeatMode = RepeatMode.Reverse,
                        ),
                        label = "exitRetentionPulseScale",
                    )

                    // Progress from -0.6 to 1.6 for smooth start/end across sweep
                    val shimmerProgress by transition.animateFloat(
                        initialValue = -0.6f,
                        targetValue = 1.6f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(durationMillis = 2200, delayMillis = 300, easing = LinearEasing),
                            repeatMode = RepeatMode.Restart,
                        ),
                        label = "exitRetentionShimmer",
                    )

                    // Icon tilt angle
                    val iconAngle by transition.animateFloat(
                        initialValue = -8f,
                        targetValue = 8f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(durationMillis = 500, easing = FastOutSlowInEasing),
                            repeatMode = RepeatMode.Reverse,
                        ),
                        label = "exitRetentionIconAngle",
                    )

                    // This source is also passed to the stay button's clickable, so the press
                    // state here reflects touches on that button.
                    val interactionSource = remember { MutableInteractionSource() }
                    val isPressed by interactionSource.collectIsPressedAsState()
                    // While pressed, the fixed 0.95 shrink overrides the pulse, giving press
                    // feedback in place of the suppressed ripple.
                    val buttonScale = if (isPressed) 0.95f else pulseScale

                    // scale comes before clip, background, border and the shimmer draw, so the
                    // whole button, including its gold border and highlight, pulses and shrinks as
                    // one unit.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 54.dp)
                            .scale(buttonScale)
                            .clip(RoundedCornerShape(27.dp))
                            .background(
                                Brush.horizontalGradient(
                                    listOf(Color(0xFFFF3D00), Color(0xFFD50000), Color(0xFFB71C1C)),
                                ),
                            )
                            .border(
                                width = 1.5.dp,
                                brush = Brush.horizontalGradient(
                                    listOf(Color(0xFFFFF9C4), Color(0xFFFFD54F), Color(0xFFFFB300)),
                                ),
                                shape = RoundedCornerShape(27.dp),
                            )
                            .drawWithContent {
                                // The content is drawn first so the translucent band lands on top
                                // of both the gradient and the label.
                                drawContent()
                                // Skipping values beyond -0.5..1.5 keeps the band from being drawn
                                // when it is mostly off the button at either end of the sweep.
                                if (shimmerProgress in -0.5f..1.5f) {
                                    val width = size.width
                                    val height = size.height
                                    // The band centre tracks progress across the width. For
                                    // example, progress 0.5 on a 300px button puts it at 150px.
                                    // The gradient runs from half a band left at the top to half a
                                    // band right at the bottom, which slants the streak, and the
                                    // rect fills the clipped button area.
                                    val centerX = shimmerProgress * width
                                    val halfBand = 56.dp.toPx()
                                    drawRect(
                                        brush = Brush.linearGradient(
                                            colors = listOf(
                                                Color.White.copy(alpha = 0f),
                                                Color.White.copy(alpha = 0.45f),
                                                Color.White.copy(alpha = 0f),
                                            ),
                                            start = Offset(centerX - halfBand, 0f),
                                            end = Offset(centerX + halfBand, height),
                                        ),
                                    )
                                }
                            }
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = onStay,
                            )
                            .semantics { role = Role.Button }
                            .testTag(TAG_EXIT_RETAIN_STAY),
                        contentAlignment = Alignment.Center,
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The crown is decorative, since the text labels the button. Rotation
                            // is read inside the graphicsLayer block, so the tilt updates in the
                            // drawing layer without recomposing the row.
                            Image(
                                painter = painterResource(id = R.drawable.ic_vip_crown),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(22.dp)
                                    .graphicsLayer { rotationZ = iconAngle },
                                colorFilter = ColorFilter.tint(Color(0xFFFFD54F)),
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = stayText,
                                color = Color.White,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(14.dp))

                    // Unlike the stay button, this target keeps the default ripple and calls
                    // onGiveUp directly rather than onDismissRequest, so a custom dismiss handler
                    // does not change what this tap does.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .clickable(onClick = onGiveUp)
                            .semantics { role = Role.Button }
                            .testTag(TAG_EXIT_RETAIN_GIVE_UP),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "放弃优惠，残忍退出",
                            color = Color(0xFF9E9E9E),
                            fontSize = 17.sp,
                            textDecoration = TextDecoration.Underline,
                        )
                    }
                }
            }
        }
    }
}
