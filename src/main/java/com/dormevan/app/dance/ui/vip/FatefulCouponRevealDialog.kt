/*
 * Builds the full-screen red-packet coupon dialogs: a cover that drops in and swings until tapped,
 * a reward stage that rolls the discount digits and then lists up to three plans, a retain overlay
 * shown on the first decline, and a guest notice. Every dialog goes through RedPacketDialogFrame,
 * which centers its content in a Dialog that back can close but an outside tap can't. In the
 * reward stage a single elapsed counter, advanced in FRAME_MS steps, drives everything:
 * revealedDigits turns it into a count of settled digits, revealText builds the rolling string
 * from it, and the plan rows, claim button and settle haptic wait until every digit has settled. A
 * tap anywhere on the stage jumps elapsed to TOTAL_MS. Prices are kept as integer cents and turned
 * into yuan text only for display.
 */
package com.dormevan.app.dance.ui.vip

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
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
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.model.VipPlan
import com.dormevan.app.dance.model.bestSavingPlan
import com.dormevan.app.dance.model.payableCentsFor
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Strings passed to Modifier.testTag on the matching nodes; a test that looks up a node has to use
 * the same string.
 */
const val TAG_COVER = "redpacket_cover"
const val TAG_GRAB = "redpacket_grab"
const val TAG_REWARD_HEADLINE = "redpacket_reward_headline"
const val TAG_AMOUNT = "fateful_reveal_amount"
const val TAG_CARD = "fateful_reveal_card"
const val TAG_PRIMARY = "fateful_reveal_primary"
const val TAG_SECONDARY = "fateful_reveal_secondary"
const val TAG_HEADLINE = "fateful_reveal_headline"
const val TAG_COUNTDOWN = "fateful_reveal_countdown"
/**
 * Joined with plan.id in CouponPlanRow, so each plan row gets its own tag.
 */
const val TAG_PLAN_ROW_PREFIX = "fateful_reveal_plan_"
// 留住弹窗
const val TAG_RETAIN = "redpacket_retain"
const val TAG_RETAIN_PRIMARY = "redpacket_retain_primary"
const val TAG_RETAIN_GIVEUP = "redpacket_retain_giveup"

const val FATEFUL_GUEST_LOGIN_HINT = "扫码登录后开红包"
const val TAG_GUEST_LOGIN_HINT = "redpacket_guest_login_hint"
const val TAG_GUEST_NOTICE = "redpacket_guest_notice"
const val TAG_GUEST_NOTICE_OK = "redpacket_guest_notice_ok"

/**
 * elapsed grows by FRAME_MS per tick while it is below TOTAL_MS; since 1700 is not a multiple of
 * 70, the loop stops after 25 ticks at 1750, unless a skip sets it to exactly 1700.
 */
const val FRAME_MS = 70L
const val TOTAL_MS = 1700L
// 揭晓时间轴：ROLL_START_MS 开始逐位定格，SEAL_AT_MS 时全部定格。
const val ROLL_START_MS = 380L
/**
 * ROLL_START_MS + ROLL_DURATION_MS equals SEAL_AT_MS (380 + 900 = 1280), so the per-digit split in
 * revealedDigits ends exactly where the seal check takes over; change them together.
 */
const val ROLL_DURATION_MS = 900L
const val SEAL_AT_MS = 1280L
/**
 * A Float, so elapsed / BURST_DURATION_MS is float division; the burst progress reaches 1 at 1400
 * ms, before the tick loop stops.
 */
const val BURST_DURATION_MS = 1400f

// 红包配色：红底 / 米纸卡 / 米纸行 / 金色。
private val RedPacketRed = Color(0xFFDC3324)
private val PacketPaper = Color(0xFFFDF8F2)
private val PacketRow = Color(0xFFF6EDE3)
private val GoldStroke = Color(0xFFB8863B)
private val GoldTextStrong = Color(0xFFFFD98A)
private val GoldTextSoft = Color(0xFFE8C58A)

/** 红包弹窗：先显示封面，点开后进入揭晓页；skipCover 为 true 时直接进入揭晓页。 */
@Composable
fun FatefulCouponRevealDialog(
    coupon: VipCouponInfo,
    plans: List<VipPlan>,
    onPickPlan: (String) -> Unit,
    onClaim: () -> Unit,
    onDismiss: () -> Unit,
    skipCover: Boolean = false,
) {
    // Keyed on coupon.id: a different coupon resets the stage to skipCover, while recompositions
    // with the same coupon keep an opened cover open. A change of skipCover alone does not reset
    // it.
    var opened by remember(coupon.id) { mutableStateOf(skipCover) }
    // Remembered once here and handed to whichever stage is showing, so the cover's drop sound and
    // the reward stage's settle sound use the same RedPacketSfx.
    val sfx = rememberRedPacketSfx()
    RedPacketDialogFrame(onDismiss = onDismiss) {
        if (!opened) {
            // onGrab only flips local state, so the host is not told about the tap; the reward
            // stage replaces the cover inside the same dialog.
            RedPacketCoverStage(sfx = sfx, onGrab = { opened = true })
        } else {
            RedPacketRewardStage(
                sfx = sfx,
                info = coupon,
                list = plans,
                onPickPlan = onPickPlan,
                onClaim = onClaim,
                onDismiss = onDismiss,
            )
        }
    }
}

/**
 * 游客红包封面：只显示封面和登录提示，不展示价格；点击即调用 onGrab。
 * canDraw 决定显示哪条登录提示。
 */
@Composable
fun FatefulGuestCoverDialog(
    canDraw: Boolean = true,
    onGrab: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Unlike FatefulCouponRevealDialog, this cover never moves on to a reward stage by itself: the
    // tap goes straight to the caller's onGrab.
    val sfx = rememberRedPacketSfx()
    RedPacketDialogFrame(onDismiss = onDismiss) {
        // The string from fatefulGuestLoginHint(canDraw) becomes loginHint and, when not null, is
        // shown beside the daily-limit text.
        RedPacketCoverStage(
            sfx = sfx,
            onGrab = onGrab,
            loginHint = fatefulGuestLoginHint(canDraw),
        )
    }
}

/** 游客提示弹窗：居中短文 +「知道了」关闭。 */
@Composable
fun FatefulGuestNoticeDialog(
    message: String,
    onDismiss: () -> Unit,
) {
    // Reuses the shared frame, so besides the OK button only back closes it; taps outside are
    // ignored.
    RedPacketDialogFrame(onDismiss = onDismiss) {
        Column(
            modifier = Modifier.padding(horizontal = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = message,
                modifier = Modifier.testTag(TAG_GUEST_NOTICE),
                color = GoldTextStrong,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(32.dp))
            Box(
                modifier = Modifier
                    .widthIn(min = 240.dp)
                    .heightIn(min = 72.dp)
                    .clip(RoundedCornerShape(36.dp))
                    .background(RedPacketRed)
                    .clickable(onClick = onDismiss)
                    .testTag(TAG_GUEST_NOTICE_OK),
                contentAlignment = Alignment.Center,
            ) { Text("知道了", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold) }
        }
    }
}

/** 红包封面页（标题画 + 摆动的红包 + 今日限领提示），不显示价格；登录/游客共用。 */
@Composable
private fun RedPacketCoverStage(
    sfx: RedPacketSfx,
    onGrab: () -> Unit,
    loginHint: String? = null,
) {
    // Starts false and is set true in the first effect pass, so every animateFloatAsState below
    // sees its target change after the first frame and animates from its start value (drop from
    // -220, alpha from 0, swing factor from 2.6) instead of snapping.
    var landed by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        landed = true
        // Keyed on Unit, so the drop sound plays once each time the cover enters composition.
        sfx.playDrop()
    }
    val dropY by animateFloatAsState(
        targetValue = if (landed) 0f else -220f,
        animationSpec = spring(dampingRatio = 0.75f, stiffness = 200f),
        label = "packet-drop",
    )
    // This one alpha is shared by the title image, the packet, the hotspot and the hint row, so
    // they all fade in together over 320 ms.
    val alpha by animateFloatAsState(
        targetValue = if (landed) 1f else 0f,
        animationSpec = tween(320),
        label = "packet-alpha",
    )
    // 摆动 ±3.6°，落下时幅度放大 2.6 倍再衰减到 1。
    val swingInfinite = rememberInfiniteTransition(label = "packet-swing")
    // Loops forever with RepeatMode.Reverse, going from -3.6 to 3.6 and back every 2500 ms.
    val swing by swingInfinite.animateFloat(
        initialValue = -3.6f,
        targetValue = 3.6f,
        animationSpec = infiniteRepeatable(
            animation = tween(1250, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "packet-swing-deg",
    )
    // Multiplier on the swing angle, easing from 2.6 to 1 over 1500 ms; at the start the peak tilt
    // is 3.6 × 2.6 = 9.36°.
    val settleDamp by animateFloatAsState(
        targetValue = if (landed) 1f else 2.6f,
        animationSpec = tween(1500, easing = FastOutSlowInEasing),
        label = "packet-settle-damp",
    )
    // 微呼吸：1.0 → 1.015 缓慢缩放。
    val breathInfinite = rememberInfiniteTransition(label = "packet-breath")
    // Applied to both the cover image and the hotspot, so the tap area grows and shrinks with the
    // art.
    val breath by breathInfinite.animateFloat(
        initialValue = 1.0f,
        targetValue = 1.015f,
        animationSpec = infiniteRepeatable(
            animation = tween(2500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "packet-breath-scale",
    )
    // The tag on the whole column lets tests check whether the cover stage is showing.
    Column(
        modifier = Modifier.testTag(TAG_COVER),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 「你被红包砸中了」标题画。
        Image(
            painter = painterResource(id = R.drawable.bg_title_art),
            contentDescription = "你被红包砸中了",
            modifier = Modifier
                .width(460.dp)
                .height(148.dp)
                .alpha(alpha)
                .testTag(TAG_HEADLINE),
            contentScale = ContentScale.Fit,
        )
        Spacer(Modifier.height(8.dp))
        Box(contentAlignment = Alignment.Center) {
            // 封面与点击热区按相同角度摆动、相同比例呼吸，只是转动中心不同。
            Image(
                painter = painterResource(id = R.drawable.bg_redpacket_cover),
                contentDescription = null,
                modifier = Modifier
                    .size(width = 300.dp, height = 450.dp)
                    .offset(y = dropY.dp)
                    .graphicsLayer {
                        // The tilt is the product of the two animations; e.g. with settleDamp at
                        // 2.0 and swing at its 3.6 peak the packet leans 7.2°.
                        rotationZ = settleDamp * swing
                        scaleX = breath
                        scaleY = breath
                        // Pivot 6% down from the top edge, so the packet rotates around a point
                        // near its top instead of its center.
                        transformOrigin = TransformOrigin(0.5f, 0.06f)
                    }
                    .alpha(alpha),
                contentScale = ContentScale.Fit,
            )
            // 封面图上按钮位置的圆形点击热区。
            Box(
                modifier = Modifier
                    .offset(y = (dropY - 22f).dp)
                    .graphicsLayer {
                        // TransformOrigin is a fraction of each layer's own bounds, so this
                        // fraction is measured on the 132 dp circle, not on the 300×450 cover;
                        // changing either size, offset or origin moves the hotspot relative to the
                        // art.
                        rotationZ = settleDamp * swing
                        scaleX = breath
                        scaleY = breath
                        transformOrigin = TransformOrigin(0.5f, 0.2637037f)
                    }
                    .alpha(alpha)
                    .size(132.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onGrab)
                    .semantics { role = Role.Button }
                    .testTag(TAG_GRAB),
            )
        }
        Spacer(Modifier.height(18.dp))
        Row(
            modifier = Modifier.alpha(alpha),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shown on every cover, logged-in or guest; only the hint next to it depends on
            // loginHint.
            Text(text = "今日限领一次", color = GoldTextSoft, fontSize = 20.sp)
            // 游客登录提示。
            if (loginHint != null) {
                Spacer(Modifier.width(16.dp))
                Text(
                    text = loginHint,
                    modifier = Modifier.testTag(TAG_GUEST_LOGIN_HINT),
                    color = GoldTextStrong,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/** 全屏弹窗：点外不关，系统返回关闭。 */
@Composable
private fun RedPacketDialogFrame(
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
        ),
    ) {
        // The dialog content has its own window; the view's parent is checked for
        // DialogWindowProvider to reach that window.
        val view = LocalView.current
        // 隐藏弹窗窗口的系统栏。
        LaunchedEffect(view) {
            // If the parent is not a DialogWindowProvider the effect returns and the system bars
            // stay as they were.
            val window = (view.parent as? DialogWindowProvider)?.window ?: return@LaunchedEffect
            WindowCompat.getInsetsController(window, view).hide(WindowInsetsCompat.Type.systemBars())
        }
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // The box only centers the content and adds no padding or background; each stage sizes
            // and places itself.
            content()
        }
    }
}

/** 揭晓页：折扣数字逐位定格；点任意处跳过揭晓动画。 */
@Composable
private fun RedPacketRewardStage(
    sfx: RedPacketSfx,
    info: VipCouponInfo,
    list: List<VipPlan>,
    onPickPlan: (String) -> Unit,
    onClaim: () -> Unit,
    onDismiss: () -> Unit,
) {
    val haptic = LocalHapticFeedback.current
    // Whitespace-only text becomes empty, which gives digitCount 0 and makes allRevealed true from
    // the first frame, so the plans or claim button show without a reveal.
    val s = info.discountText.ifBlank { "" }
    val digitCount = s.count { it.isDigit() }
    // Keyed on info.id: a new coupon restarts the timeline at 0 and resets the skip, haptic and
    // retain flags.
    var elapsed by remember(info.id) { mutableStateOf(0L) }
    var skipped by remember(info.id) { mutableStateOf(false) }
    // 全部定格时的触觉只触发一次。
    var lockHapticFired by remember(info.id) { mutableStateOf(false) }
    // 留住弹窗每轮只弹一次，第二次放弃直接关闭。
    var retainUsed by remember(info.id) { mutableStateOf(false) }
    // True while the retain overlay is on screen; cleared by either of its buttons.
    var retaining by remember(info.id) { mutableStateOf(false) }
    // Relaunches when skipped flips: the running tick loop is cancelled and elapsed jumps to
    // TOTAL_MS. Without a skip the loop continues from the current elapsed and stops at 1750 ms.
    LaunchedEffect(info.id, skipped) {
        if (skipped) {
            elapsed = TOTAL_MS
        } else {
            while (elapsed < TOTAL_MS) {
                delay(FRAME_MS)
                elapsed += FRAME_MS
            }
        }
    }
    // Recomputed on each recomposition from elapsed; e.g. "8.5折" has 2 digits, each gets 450 ms,
    // and at elapsed 420 one digit is settled.
    val revealedDigits = revealedDigits(elapsed, digitCount)
    val allRevealed = digitCount == 0 || revealedDigits >= digitCount
    // 全部定格时触觉反馈 + 落定音效。
    LaunchedEffect(allRevealed) {
        if (allRevealed && !lockHapticFired) {
            lockHapticFired = true
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            sfx.playSettle()
        }
    }

    // e.g. elapsed 700 gives 0.5; from 1400 on it stays clamped at 1.
    val revealProgress = (elapsed / BURST_DURATION_MS).coerceIn(0f, 1f)
    // The backdrop tap shows no ripple; taps consumed by clickable children such as plan rows and
    // buttons don't reach it, so only taps elsewhere skip the reveal.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { skipped = true },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Receives the clamped progress and info.id.hashCode(); it is composed before the card, so
        // the card draws above it.
        GoldenBurstParticles(revealProgress, info.id.hashCode())

        RewardCard(
            info = info,
            discountText = s,
            elapsed = elapsed,
            revealed = revealedDigits,
            allRevealed = allRevealed,
            plans = list,
            onPickPlan = onPickPlan,
            onClaim = onClaim,
            onSecondary = {
                if (retainUsed) {
                    // Second decline for this coupon: the overlay has already been shown once, so
                    // the dialog closes directly.
                    onDismiss()
                } else {
                    // First decline: mark the retain used and show the overlay instead of closing.
                    retainUsed = true
                    retaining = true
                }
            },
            onDismiss = onDismiss,
        )

        // Drawn after the card, so the retain layer covers it and takes the taps.
        if (retaining) {
            // Both exits clear retaining first; taking a plan forwards its id to onPickPlan
            // without closing, while giving up calls onDismiss.
            RetainLayer(
                info = info,
                list = list,
                onTakeIt = {
                    retaining = false
                    onPickPlan(it)
                },
                onGiveUp = {
                    retaining = false
                    onDismiss()
                },
            )
        }
    }
}

/** 留住弹窗：全屏遮罩，推荐最省的档位，或确定放弃。 */
@Composable
private fun RetainLayer(
    info: VipCouponInfo,
    list: List<VipPlan>,
    onTakeIt: (planId: String) -> Unit,
    onGiveUp: () -> Unit,
) {
    // Uses the same first-three slice that RewardCard passes to bestSavingPlan, so the offered
    // plan is one of the rows the card lists.
    val plan = bestSavingPlan(list.take(3), info)
    val remaining by rememberCouponRemaining(info)
    // With no plan both payable and save are 0, which hides the savings line and the primary
    // button below.
    val payable = plan?.let { info.payableCentsFor(it) } ?: 0
    // Savings are measured from originalPrice when present, else from price; e.g. originalPrice
    // 19800 and payable 9900 cents give 9900, shown as 99.00. A result of 0 or less hides the
    // line.
    val save = plan?.let { (it.originalPrice ?: it.price) - payable } ?: 0
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xB3000000))
            // 吞掉遮罩上的点击，不让其落到下层。
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { },
            )
            .testTag(TAG_RETAIN),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 520.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(PacketPaper)
                .padding(horizontal = 32.dp, vertical = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(verticalAlignment = Alignment.Bottom) {
                Text(text = "您这份 ", color = Color(0xFF3A2A1E), fontSize = 24.sp)
                Text(
                    text = info.discountText.ifBlank { "折扣" },
                    color = RedPacketRed,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(text = " 红包还没用", color = Color(0xFF3A2A1E), fontSize = 24.sp)
            }
            Spacer(Modifier.height(10.dp))
            if (save > 0) {
                Text(
                    text = "放弃就少省 ${yuan(save)} 元",
                    color = Color(0xFF3A2A1E),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(6.dp))
            }
            // remaining comes from this overlay's own rememberCouponRemaining call, separate from
            // the one inside RewardCard.
            Text(
                text = if (remaining.expired) "红包已经收回了" else "仅剩 ${remaining.text}，过时收回",
                color = RedPacketRed,
                fontSize = 19.sp,
            )
            Spacer(Modifier.height(22.dp))
            if (plan != null) {
                // 主按钮：以券后价开通最省的档位。
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .sizeIn(minHeight = 76.dp)
                        .clip(RoundedCornerShape(38.dp))
                        .background(RedPacketRed)
                        .clickable { onTakeIt(plan.id) }
                        .semantics { role = Role.Button }
                        .testTag(TAG_RETAIN_PRIMARY),
                    contentAlignment = Alignment.Center,
                ) {
                    // Shows the payable amount after the coupon, not the list price.
                    Text(
                        text = "¥${yuan(payable)} 开通${plan.name}",
                        color = Color.White,
                        fontSize = 25.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(Modifier.height(12.dp))
            }
            // The give-up button is always present, so the overlay can be left even when no plan
            // was found.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .sizeIn(minHeight = 64.dp)
                    .clip(RoundedCornerShape(32.dp))
                    .clickable(onClick = onGiveUp)
                    .semantics { role = Role.Button }
                    .testTag(TAG_RETAIN_GIVEUP),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = "确定放弃", color = Color(0xFF7A6653), fontSize = 21.sp)
            }
        }
    }
}

/**
 * Shared card button: primary gives the taller red style, otherwise the beige one. alpha and
 * enabled are independent, so a button can be dimmed and still clickable, or, like the claim
 * button during the reveal, dimmed and disabled.
 */
@Composable
private fun RevealButton(
    text: String,
    primary: Boolean,
    alpha: Float,
    enabled: Boolean,
    tag: String,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .sizeIn(minHeight = if (primary) 72.dp else 64.dp)
            .alpha(alpha)
            .clip(RoundedCornerShape(36.dp))
            .background(if (primary) RedPacketRed else PacketRow)
            .clickable(enabled = enabled, onClick = onClick)
            .semantics { role = Role.Button }
            .testTag(tag),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (primary) Color.White else Color(0xFF8A4B2A),
            fontSize = if (primary) 26.sp else 21.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** 档位行：名称 + 原价/省多少 + 现价（有券时从原价滚到券后价）+ 立即开通。 */
@Composable
private fun CouponPlanRow(
    plan: VipPlan,
    coupon: VipCouponInfo,
    recommended: Boolean,
    onClick: () -> Unit,
) {
    // All amounts are cents; a row counts as discounted only when the coupon lowers the charge
    // below plan.price.
    val payCents = coupon.payableCentsFor(plan)
    val discounted = payCents < plan.price
    // The list price is originalPrice when present, otherwise price.
    val listPrice = plan.originalPrice ?: plan.price
    // Uses the list price when it is above the charge, else plan.price; e.g. price 3000,
    // originalPrice 5000, payable 2500 gives 2500, while price 3000, no originalPrice and payable
    // 3000 gives 0.
    val saveCents = (listPrice.takeIf { it > payCents } ?: plan.price) - payCents
    // Starts at the list price when discounted, so the first frame already shows the higher figure
    // and the roll goes down from it.
    val priceAnim = remember(plan.id, coupon.id) {
        Animatable(if (discounted) listPrice.toFloat() else payCents.toFloat())
    }
    // Also keyed on payCents, so a changed payable amount replays the roll: snap to the list
    // price, then tween 650 ms to the payable price. Without a discount it just snaps to payCents.
    LaunchedEffect(plan.id, coupon.id, payCents) {
        if (discounted) {
            priceAnim.snapTo(listPrice.toFloat())
            priceAnim.animateTo(payCents.toFloat(), tween(650, easing = FastOutSlowInEasing))
        } else {
            priceAnim.snapTo(payCents.toFloat())
        }
    }
    // toInt truncates, so a mid-roll value such as 2599.7 shows as 25.99; the end value is exact
    // because payCents converts to Float without loss at these sizes.
    val shownCents = priceAnim.value.toInt()
    val pulseInfinite = rememberInfiniteTransition(label = "row-pulse")
    val pulse by pulseInfinite.animateFloat(
        initialValue = 0.94f,
        targetValue = 1.06f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "row-pulse-scale",
    )
    // The whole row is the click target and the accessibility button; the 立即开通 box inside has no
    // click handler of its own.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .sizeIn(minHeight = 76.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(if (recommended) Color(0xFFFFE9D6) else PacketRow)
            .clickable(onClick = onClick)
            .semantics {
                role = Role.Button
                // The spoken label uses the final payable price, not the animated figure on
                // screen.
                contentDescription = if (discounted) {
                    "${plan.name}，券后 ${yuan(payCents)} 元，立即开通"
                } else {
                    "${plan.name}，${yuan(payCents)} 元，立即开通"
                }
            }
            .padding(horizontal = 18.dp, vertical = 10.dp)
            .testTag(TAG_PLAN_ROW_PREFIX + plan.id),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = plan.name,
                    color = Color(0xFF3A2A1E),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                if (recommended) {
                    Spacer(Modifier.width(8.dp))
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(RedPacketRed)
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                    ) {
                        Text(text = "省最多", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            // The struck-through list price appears only when the coupon discounts the plan and
            // the list price is actually higher.
            if (discounted && listPrice > payCents) {
                Spacer(Modifier.height(2.dp))
                Text(
                    text = "原价 ${yuan(listPrice)} 元",
                    color = Color(0xFF9A8571),
                    fontSize = 18.sp,
                    textDecoration = TextDecoration.LineThrough,
                )
            }
            // Can show without a discount: with originalPrice 5000, price 3000 and payable 3000
            // the row shows a 20.00 saving but no struck-through price.
            if (saveCents > 0) {
                Spacer(Modifier.height(2.dp))
                Text(
                    text = "省 ${yuan(saveCents)} 元",
                    color = RedPacketRed,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(horizontalAlignment = Alignment.End) {
            // Shows the animated value, so during the roll it counts down from the list price to
            // the payable price.
            Text(
                text = "¥" + yuan(shownCents),
                color = RedPacketRed,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
            )
            // The label follows discounted, not the animation, so 红包价 is shown from the first
            // frame of the roll.
            Text(
                text = if (discounted) "红包价" else "现价",
                color = Color(0xFF9A8571),
                fontSize = 16.sp,
            )
        }
        Spacer(Modifier.width(14.dp))
        // 推荐行的开通按钮带脉动缩放。
        Box(
            modifier = Modifier
                .sizeIn(minWidth = 120.dp, minHeight = 56.dp)
                .scale(if (recommended) pulse else 1f)
                .clip(RoundedCornerShape(28.dp))
                .background(RedPacketRed)
                .padding(horizontal = 18.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = "立即开通", color = Color.White, fontSize = 21.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * 揭晓卡片：标题 + 逐位定格的折扣 + 倒计时；
 * 揭晓完成且有档位时列出档位，否则显示「收下红包」（揭晓完成前不可点）与「稍后再说」。
 */
@Composable
private fun RewardCard(
    info: VipCouponInfo,
    discountText: String,
    elapsed: Long,
    revealed: Int,
    allRevealed: Boolean,
    plans: List<VipPlan>,
    onPickPlan: (String) -> Unit,
    onClaim: () -> Unit,
    onSecondary: () -> Unit,
    onDismiss: () -> Unit,
) {
    // 卡片从 0.74 弹到 1。
    val cardScale by animateFloatAsState(
        targetValue = if (elapsed > 0L) 1f else 0.74f,
        animationSpec = spring(dampingRatio = 0.75f, stiffness = 400f),
        label = "reward-card-scale",
    )
    // This alpha pulse, 0.86 to 1 every 2000 ms, is used only by the claim button once every digit
    // has settled.
    val breathInfinite = rememberInfiniteTransition(label = "reward-breath")
    val breath by breathInfinite.animateFloat(
        initialValue = 0.86f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "reward-breath-alpha",
    )
    // scale comes before clip and background, so the whole card, headline and paper included,
    // grows; growth starts when elapsed first leaves 0, at the first 70 ms tick or on a skip.
    Column(
        modifier = Modifier
            .widthIn(max = 600.dp)
            .scale(cardScale)
            .clip(RoundedCornerShape(26.dp))
            .background(RedPacketRed)
            .testTag(TAG_CARD),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only 30, 90 and 365 days get a named term; any other targetDurationDays uses the generic
        // headline.
        Text(
            text = when (info.targetDurationDays) {
                30 -> "恭喜您 抢到月度会员专属红包"
                90 -> "恭喜您 抢到季度会员专属红包"
                365 -> "恭喜您 抢到年度会员专属红包"
                else -> "恭喜您 抢到会员专属折扣红包"
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 22.dp, bottom = 16.dp)
                .testTag(TAG_REWARD_HEADLINE),
            color = Color.White,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        // 米纸卡片。
        Column(
            modifier = Modifier
                .padding(horizontal = 14.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(PacketPaper)
                .padding(horizontal = 22.dp, vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Bottom,
            ) {
                Text(
                    text = "已到手",
                    modifier = Modifier.padding(bottom = 10.dp),
                    color = Color(0xFF8A4B2A),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The accessibility label on the amount below always carries the full
                // discountText, so screen readers get the final value rather than the rolling
                // digits.
                Spacer(Modifier.width(10.dp))
                // 未定格的数字逐帧滚动，已定格的显示真实值。
                Text(
                    text = revealText(discountText, revealed, elapsed),
                    modifier = Modifier
                        .semantics { contentDescription = "今日折扣红包 $discountText" }
                        .testTag(TAG_AMOUNT),
                    color = RedPacketRed,
                    fontSize = 62.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.height(12.dp))
            // The expired flag of the returned state switches the countdown to the withdrawn
            // message.
            val remaining by rememberCouponRemaining(info)
            Text(
                text = if (remaining.expired) {
                    "这个红包已经收回了"
                } else {
                    "仅剩 ${remaining.text}，过时收回"
                },
                modifier = Modifier.testTag(TAG_COUNTDOWN),
                color = RedPacketRed,
                fontSize = 19.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))

            // Plans stay hidden until every digit has settled, or show at once when there are no
            // digits; before that, or with an empty list, the claim and later buttons render
            // instead.
            if (allRevealed && plans.isNotEmpty()) {
                // 最多三个档位；把最省的档位移到列表末尾，并标为推荐。
                var rows = plans.take(3)
                val bestId = bestSavingPlan(rows, info)?.id
                if (bestId != null) {
                    val best = rows.firstOrNull { it.id == bestId }
                    if (best != null) {
                        // e.g. [A, B, C] with B best becomes [A, C, B]; if no best is found, the
                        // order stays as given and no row is marked.
                        rows = rows.filter { it.id != bestId } + listOf(best)
                    }
                }
                for (plan in rows) {
                    CouponPlanRow(
                        plan = plan,
                        coupon = info,
                        recommended = plan.id == bestId,
                        onClick = { onPickPlan(plan.id) },
                    )
                    Spacer(Modifier.height(10.dp))
                }
                Spacer(Modifier.height(4.dp))
                // Here the secondary button goes through onSecondary, which shows the retain
                // overlay once before closing; the 稍后再说 button in the other branch calls onDismiss
                // directly.
                RevealButton(
                    text = "先收着，稍后再开通",
                    primary = false, alpha = 1f, enabled = true, tag = TAG_SECONDARY,
                    onClick = onSecondary,
                )
            } else {
                // While plans exist but are still hidden, this column keeps at least 326 dp of
                // height; with no plans it is only as tall as its two buttons.
                Column(
                    modifier = if (plans.isNotEmpty()) Modifier.heightIn(min = 326.dp) else Modifier,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Disabled at 0.55 alpha until every digit settles, then it pulses with
                    // breath. When plans exist this branch shows only before the reveal ends, so
                    // the claim can be tapped only when the plan list is empty.
                    RevealButton(
                        text = "收下红包",
                        primary = true, alpha = if (allRevealed) breath else 0.55f, enabled = allRevealed,
                        tag = TAG_PRIMARY, onClick = onClaim,
                    )
                    Spacer(Modifier.height(12.dp))
                    RevealButton(text = "稍后再说", primary = false, alpha = 1f, enabled = true, tag = TAG_SECONDARY, onClick = onDismiss)
                }
            }
        }
    }
}

/** 分 → 元（两位小数）。 */
private fun yuan(cents: Int): String = "%.2f".format(Locale.US, cents / 100.0)

/**
 * 揭晓中的折扣文字：前 revealed 位数字显示真实值，其余数字位按位置和帧号滚动；
 * 非数字字符原样保留。
 */
fun revealText(target: String, revealed: Int, elapsed: Long): String {
    // One rolling step per FRAME_MS of elapsed; e.g. elapsed 140 gives step 2.
    val step = (elapsed / FRAME_MS).toInt()
    // Capacity hint only; the result always has the same length as target.
    return buildString(target.length) {
        var position = 0
        for (ch in target) {
            if (!ch.isDigit()) {
                append(ch)
                continue
            }
            // position counts digits only, so digits settle left to right and non-digit characters
            // never shift the count.
            if (position < revealed) {
                append(ch)
            } else {
                // e.g. at step 2 an unsettled first digit shows (0·13 + 14) % 10 = 4 and the
                // second (13 + 14) % 10 = 7; each step adds 7, so every unsettled digit changes on
                // every frame.
                append('0' + ((position * 13 + step * 7) % 10))
            }
            position++
        }
    }
}

/**
 * 已定格的数字位数：ROLL_START_MS 之前为 0，SEAL_AT_MS 起全部定格，
 * 其间按 ROLL_DURATION_MS 平均分给每一位。
 */
fun revealedDigits(elapsed: Long, digitCount: Int): Int {
    // No digits means nothing to settle; the caller treats digitCount 0 as already revealed.
    if (digitCount <= 0) return 0
    if (elapsed < ROLL_START_MS) return 0
    if (elapsed >= SEAL_AT_MS) return digitCount
    // Integer split of 900 ms; e.g. 3 digits get 300 ms each, so one digit is settled at 500 ms,
    // two at 680 and three at 980.
    val perDigit = ROLL_DURATION_MS / digitCount
    // Reached only with more than 900 digits, where the split rounds down to 0; everything settles
    // at once instead of dividing by zero.
    if (perDigit <= 0L) return digitCount
    // The +1 settles the first digit right at ROLL_START_MS. The cap matters when the split rounds
    // down: with 7 digits perDigit is 128, and at 1279 ms the sum is 899 / 128 + 1 = 8, capped to
    // 7.
    return (((elapsed - ROLL_START_MS) / perDigit).toInt() + 1).coerceAtMost(digitCount)
}
