/*
 * Shows a modal purchase-success screen: a dimmed full-screen dialog holds a certificate card with
 * the headline, an optional expiry line, a grid of unlocked benefits, an optional receipt line and
 * two action buttons, with a one-shot firework canvas painted over it. A single entry flag drives
 * the card's fade and scale-in, and the fireworks run on their own animated clock. The dialog
 * cannot be dismissed by back press or an outside tap, so it only goes away when the caller reacts
 * to one of the two button callbacks. Firework bursts come from a fixed-seed generator, so every
 * showing looks identical.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.widthIn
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.platform.testTag
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.theme.OnVipGold as onVipGold
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign as vipGoldDesign
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Full-screen celebration with fireworks and a certificate (card). It does not auto-dismiss; users
 * must choose an explicit next action.
 */
@Composable
fun VipSuccessCelebration(
    planName: String,
    amountCents: Int,
    outOrderNo: String,
    vipExpireAt: String?,
    isRenewal: Boolean,
    onStartDancing: () -> Unit,
    onBackToMemberCenter: () -> Unit,
) {
    // Starts false and is flipped by the launched effect, so the first frame composes with
    // progress 0 and the tween has something to animate from.
    var entered by remember { mutableStateOf(false) }
    val haptics = LocalHapticFeedback.current

    // Runs 0 to 1 over 400 ms once entered is set; CertificateCard maps it to alpha and to a scale
    // from 0.96 up to 1.
    val enterProgress by animateFloatAsState(
        targetValue = if (entered) 1f else 0f,
        animationSpec = tween(400),
        label = "vip-success-enter"
    )

    // Keyed on Unit, so this runs once per entry into composition: two long-press haptic pulses
    // 120 ms apart, fired as the card starts its entry animation.
    LaunchedEffect(Unit) {
        entered = true
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        delay(120)
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    // The empty dismiss callback together with the disabled back and outside dismissal leaves the
    // two buttons as the only exit, and turning off the platform width lets the overlay fill the
    // screen.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // Children of a Box stack in order, so the card is drawn first and the fireworks canvas
        // after it, on top.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.72f))
                .testTag("vip_success_root"),
            contentAlignment = Alignment.Center
        ) {
            CertificateCard(
                planName = planName,
                amountCents = amountCents,
                outOrderNo = outOrderNo,
                vipExpireAt = vipExpireAt,
                isRenewal = isRenewal,
                enterProgress = enterProgress,
                onStartDancing = onStartDancing,
                onBackToMemberCenter = onBackToMemberCenter,
            )
            // Fireworks draw OVER the card: sparks originate inside and can travel/fall across it.
            CelebrationFireworks()
        }
    }
}

/**
 * Lays out the certificate card from top to bottom; enterProgress alone controls its entry fade
 * and scale, while the text blocks appear or drop depending on the input values.
 */
@Composable
private fun CertificateCard(
    planName: String,
    amountCents: Int,
    outOrderNo: String,
    vipExpireAt: String?,
    isRenewal: Boolean,
    enterProgress: Float,
    onStartDancing: () -> Unit,
    onBackToMemberCenter: () -> Unit,
) {
    // Width is capped but not forced, so narrow screens shrink the card; clip comes before
    // background so the fill follows the rounded corners.
    Column(
        modifier = Modifier
            .widthIn(max = CERTIFICATE_CARD_MAX_WIDTH.dp)
            .alpha(enterProgress)
            .scale(0.96f + 0.04f * enterProgress)
            .clip(RoundedCornerShape(28.dp))
            .background(CertificateSurface)
            .border(1.5.dp, vipGoldDesign.copy(alpha = 0.55f), RoundedCornerShape(28.dp))
            .padding(horizontal = 44.dp, vertical = 36.dp)
            .testTag("vip_success_card"),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = SUCCESS_HEADLINE,
            modifier = Modifier.testTag("vip_success_headline"),
            color = Color.White,
            fontSize = 40.sp,
            fontWeight = FontWeight.Bold,
        )
        // expireLine returns null for renewals or unusable dates, and then the spacer and text are
        // both skipped so no empty gap is left.
        expireLine(vipExpireAt, isRenewal)?.let {
            Spacer(Modifier.height(10.dp))
            Text(
                text = it,
                modifier = Modifier.testTag("vip_success_expire"),
                color = vipGoldDesign,
                fontSize = 24.sp,
            )
        }
        Spacer(Modifier.height(26.dp))
        Text(
            text = BENEFITS_TITLE,
            modifier = Modifier.testTag("vip_success_benefits_title"),
            color = vipGoldDesign,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))
        UnlockedBenefitGrid()
        // Faux receipt: each known field is its own segment; any null/blank/zero drops cleanly
        // (no dangling separator). Line is omitted when nothing remains.
        val receipt = listOf(
            planName.takeIf { it.isNotBlank() },
            amountCents.takeIf { it > 0 }?.let { formatYuan(it) },
            outOrderNo.takeIf { it.isNotBlank() }?.let { "订单号 $it" },
        ).filterNotNull().joinToString(separator = "    ")
        // With an empty plan name, a non-positive amount and a blank order number, all three
        // segments drop, the joined string is empty, and the divider goes with it.
        if (receipt.isNotEmpty()) {
            Spacer(Modifier.height(22.dp))
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(vipGoldDesign.copy(alpha = 0.25f))
            )
            Spacer(Modifier.height(14.dp))
            Text(
                text = receipt,
                modifier = Modifier.testTag("vip_success_receipt"),
                color = CertificateReceiptText,
                fontSize = 20.sp,
            )
        }

        Spacer(Modifier.height(30.dp))

        // Top alignment keeps the two buttons level even if one grows taller than its 64 dp
        // minimum.
        Row(
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            CelebrationPrimaryButton(
                text = "现在就去跳舞",
                onClick = onStartDancing,
                modifier = Modifier.testTag("vip_success_primary")
            )
            CelebrationSecondaryButton(
                text = "返回会员中心",
                onClick = onBackToMemberCenter,
                modifier = Modifier.testTag("vip_success_secondary")
            )
        }
    }
}

/**
 * Filled gold pill button; it shrinks to 98% over 200 ms while pressed instead of showing a
 * ripple.
 */
@Composable
private fun CelebrationPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same interaction source is passed to clickable below, which is what makes pressed
    // reflect real touches on this button.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.98f else 1f,
        animationSpec = tween(200),
        label = "celebration-primary-scale"
    )
    // Scale is applied before clip and background so the whole pill, fill included, shrinks
    // together; padding comes after clickable, so the padded area also takes taps.
    Box(
        modifier = modifier
            .heightIn(min = 64.dp)
            .widthIn(min = 240.dp)
            .scale(scale)
            .clip(RoundedCornerShape(32.dp))
            .background(vipGoldDesign)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = 32.dp)
            .semantics { role = Role.Button },
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = onVipGold, fontSize = 24.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Outlined counterpart of the primary button with the same press-scale behaviour, a gold border in
 * place of a fill and a slightly smaller minimum width.
 */
@Composable
private fun CelebrationSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.98f else 1f,
        animationSpec = tween(200),
        label = "celebration-secondary-scale"
    )
    Box(
        modifier = modifier
            .heightIn(min = 64.dp)
            .widthIn(min = 220.dp)
            .scale(scale)
            .clip(RoundedCornerShape(32.dp))
            .border(1.5.dp, vipGoldDesign, RoundedCornerShape(32.dp))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = 28.dp)
            .semantics { role = Role.Button },
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = vipGoldDesign, fontSize = 24.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Splits the delivered benefits into rows of VipGuideLayout.benefitGridColumns and gives each cell
 * an equal weight, so each column has the same width.
 */
@Composable
private fun UnlockedBenefitGrid() {
    // chunked leaves the remainder in the last row; with 4 columns and 7 benefits the rows hold 4
    // and 3.
    VipBenefits.delivered.chunked(VipGuideLayout.benefitGridColumns).forEach { row ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each cell pairs an icon with a centred title; the icon has no content description
            // because the title beside it already names the benefit.
            row.forEach { benefit ->
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 6.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(vipGoldDesign.copy(alpha = 0.13f))
                        .border(
                            width = 1.dp,
                            color = vipGoldDesign.copy(alpha = 0.34f),
                            shape = RoundedCornerShape(14.dp)
                        )
                        .padding(horizontal = 6.dp, vertical = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(benefitIconRes(benefit.icon)),
                        contentDescription = null,
                        modifier = Modifier.size(46.dp)
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = benefit.title,
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }
            // Pad a short last row so its cells keep the same width as full rows.
            repeat(VipGuideLayout.benefitGridColumns - row.size) {
                // With 4 columns and a 3-item last row this adds one weighted spacer, keeping that
                // row's cells the same width as those above.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * The when is used as an expression over an enum, so it must be exhaustive: adding a new Icon
 * value will not compile until it gets a drawable here.
 */
fun benefitIconRes(icon: VipBenefits.Icon): Int = when (icon) {
    VipBenefits.Icon.PLAY -> R.drawable.ic_benefit_lesson
    VipBenefits.Icon.BADGE -> R.drawable.ic_benefit_badge
    VipBenefits.Icon.UNLIMITED -> R.drawable.ic_benefit_unlimited
    VipBenefits.Icon.QUALITY -> R.drawable.ic_benefit_quality
    VipBenefits.Icon.SLOW -> R.drawable.ic_benefit_slow
    VipBenefits.Icon.MIRROR -> R.drawable.ic_benefit_mirror
    VipBenefits.Icon.DOWNLOAD -> R.drawable.ic_benefit_download
}

/**
 * A brief ~2s one-shot firework show driven by a single animated clock; it stops once the clock
 * reaches its end instead of looping.
 */
@Composable
private fun CelebrationFireworks() {
    // remember keeps the generated bursts across recompositions, and the fixed seed makes them the
    // same on every new showing as well.
    val bursts = remember { buildFireworkBursts() }
    // Holds a normalized 0 to 1 value rather than milliseconds; the canvas multiplies it by
    // FIREWORK_TOTAL_MS to get elapsed time.
    val timeMs = remember { Animatable(0f) }

    // Runs once; after animateTo finishes the value stays at 1, every burst is past its end, and
    // the canvas draws nothing more.
    LaunchedEffect(Unit) {
        timeMs.animateTo(1f, tween(FIREWORK_TOTAL_MS))
    }

    // Reading timeMs.value inside the draw block redraws the canvas on each animation frame; the
    // canvas has no pointer handling, so taps still reach the buttons below.
    Canvas(modifier = Modifier.fillMaxSize()) {
        val t = timeMs.value * FIREWORK_TOTAL_MS
        for (burst in bursts) {
            // Per-burst progress; at t = 1000 ms the burst delayed 300 ms has p = 700 / 1250 =
            // 0.56.
            val p = (t - burst.delayMs) / FIREWORK_BURST_MS
            // Skips bursts that have not started yet or have finished; the last one starts at 620
            // ms and ends at 1870 ms, inside the 2000 ms clock.
            if (p <= 0f || p >= 1f) continue
            val cx = size.width * burst.centerXRatio
            val cy = size.height * burst.centerYRatio
            // Quadratic ease-out: sparks spread fast and then slow, for example p = 0.5 gives 0.75
            // of the final spread.
            val ease = 1f - (1f - p) * (1f - p)
            // At p = 0.8 fade is 0.2, so sparks are drawn at alpha 0.18 and at 0.68 of their base
            // radius.
            val fade = (1f - p).coerceIn(0f, 1f)
            for (spark in burst.sparks) {
                // Spread is scaled by the shorter side of the canvas so bursts stay round in both
                // orientations, reaching 15% to 28% of it at full ease.
                val radius = spark.speed * ease * size.minDimension
                val x = cx + cos(spark.angle) * radius
                // Adds a downward drop that grows with p squared; at p = 0.8 it is 0.16 × 0.64 ≈
                // 10% of the canvas height.
                val y = cy + sin(spark.angle) * radius + FIREWORK_GRAVITY * p * p * size.height
                drawCircle(
                    color = spark.color.copy(alpha = fade * 0.9f),
                    radius = spark.radius * (0.6f + 0.4f * fade),
                    center = Offset(x, y),
                )
            }
        }
    }
}

/**
 * Opaque fill behind the certificate card's contents.
 */
private val CertificateSurface: Color = Color(0xFF241E18)

/**
 * Colour for the receipt line, kept apart from the white headline.
 */
private val CertificateReceiptText: Color = Color(0xFFCFC4B4)

/**
 * Upper bound in dp for the card width, applied through widthIn.
 */
private val CERTIFICATE_CARD_MAX_WIDTH = 880f

/**
 * Returns null for renewals, for a null date, and for any date string shorter than 10 characters;
 * otherwise it passes the whole string to formatVipExpireDate and adds a label in front.
 */
fun expireLine(vipExpireAt: String?, isRenewal: Boolean): String? {
    if (isRenewal) return null
    val date = vipExpireAt?.takeIf { it.length >= 10 } ?: return null
    return "会员有效期至 ${formatVipExpireDate(date)}"
}

/**
 * The clock runs longer than the last burst's delay plus its duration, so every burst plays to the
 * end before the clock stops.
 */
private const val FIREWORK_TOTAL_MS = 2000
private const val FIREWORK_BURST_MS = 1250f
private const val FIREWORK_GRAVITY = 0.16f
/**
 * With 26 sparks the even base spacing is 2π / 26 ≈ 0.24 rad, a bit more than the 0.22 rad maximum
 * jitter, so sparks stay in angular order.
 */
private const val FIREWORK_SPARKS_PER_BURST = 26

/** Fixed-seed burst layout: three staggered bursts at fixed positions. */
private fun buildFireworkBursts(): List<FireworkBurst> {
    // Each call starts a fresh generator on the same seed, so angle jitter, speed, size and colour
    // repeat exactly from one showing to the next.
    val random = Random(FIREWORK_SEED)
    return listOf(
        Triple(0.20f, 0.24f, 0),
        Triple(0.81f, 0.19f, 300),
        Triple(0.50f, 0.11f, 620),
    ).map { (cx, cy, delay) ->
        FireworkBurst(
            centerXRatio = cx,
            centerYRatio = cy,
            delayMs = delay,
            sparks = List(FIREWORK_SPARKS_PER_BURST) { index ->
                val base = (index.toFloat() / FIREWORK_SPARKS_PER_BURST) * TWO_PI
                // Speeds fall between 0.15 and 0.28, drawn radii between 9 and 18 px, and colours
                // are picked at random from the palette.
                FireworkSpark(
                    angle = base + (random.nextFloat() * 0.22f),
                    speed = 0.15f + random.nextFloat() * 0.13f,
                    radius = 9f + random.nextFloat() * 9f,
                    color = FIREWORK_COLORS[random.nextInt(FIREWORK_COLORS.size)],
                )
            },
        )
    }
}

/**
 * Float copy of 2π, used to spread spark base angles around a full circle.
 */
private const val TWO_PI = (Math.PI * 2).toFloat()

/**
 * Palette for individual sparks; each spark takes one entry at random when the bursts are built.
 */
private val FIREWORK_COLORS = listOf(
    Color(0xFFCC9E68),
    Color(0xFFE8C07A),
    Color(0xFFD9694F),
    Color(0xFFF2E9DC),
)

/**
 * Seed for the burst generator; changing it changes the look of every showing.
 */
private const val FIREWORK_SEED = 20260901

/**
 * Headline shown at the top of the certificate card.
 */
const val SUCCESS_HEADLINE = "恭喜您，会员已开通"

/**
 * Heading shown above the benefit grid.
 */
const val BENEFITS_TITLE = "以下功能，现在都是您的了"
