/*
 * Renders the full-screen payment overlay for a VIP purchase. PaymentScanSheet derives a stage
 * from the session and switches the card's title, body and buttons on it. PaymentPreparingOverlay
 * covers the screen while a session is being created. Both wrap their content in a dimmed
 * full-screen box with a centered card. The scan stage renders the session's code URL into a QR
 * bitmap and shows waiting text, while every other stage shows a single statement. Retry and
 * dismiss go back to the caller through onRetry and onDismiss, so this code holds no payment state
 * of its own.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.OnVipGold
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign

/** 二维码展示边长。 */
private val QR_SIZE = 260.dp

/** 按钮的最小触控尺寸。 */
private val MIN_TOUCH = 64.dp

/**
 * Stateless: every value comes from session and vipExpireDate, and the stage is recomputed on each
 * recomposition, so the caller moves the sheet between stages by passing a new session.
 */
@Composable
fun PaymentScanSheet(
    session: PaymentSession,
    vipExpireDate: String? = null,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
) {
    val colors = DanceTheme.colors
    // 阶段由 session 派生。
    val stage = resolvePaymentStage(session)
    PaymentOverlayCard(onDismiss = onDismiss) {
        Text(
            text = stageTitle(stage),
            color = colors.textPrimary,
            style = MaterialTheme.typography.titleLarge,
        )
        // Amount and plan name are each shown only when present; a session with amountCents of 0
        // and an empty planName shows neither, leaving just the title above the stage body.
        if (session.planName.isNotEmpty() || session.amountCents > 0) {
            if (session.amountCents > 0) {
                Text(
                    text = formatYuan(session.amountCents),
                    color = colors.textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            if (session.planName.isNotEmpty()) {
                Text(
                    text = session.planName,
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }

        // Each stage gets exactly one body, and only AWAITING_SCAN renders the QR code, so after
        // expiry, failure or closing the old code is no longer on screen.
        when (stage) {
            PaymentStage.AWAITING_SCAN -> AwaitingScanContent(session)

            PaymentStage.PAID -> {
                StatementText(
                    "支付成功，会员已开通",
                    color = colors.textPrimary,
                )
                // The expiry line is optional: a null or empty vipExpireDate hides it and the
                // success statement stands alone.
                if (!vipExpireDate.isNullOrEmpty()) {
                    StatementText("有效期至 $vipExpireDate", color = colors.textSecondary)
                }
            }

            // Expiry is worded as a request for a new code rather than an error, because a payment
            // already made may still be confirmed later.
            PaymentStage.EXPIRED -> StatementText(
                "这张付款码放得有点久，请换一张。如果您已经付过款，会员会稍后自动开通。",
                color = colors.textPrimary,
            )

            PaymentStage.FAILED -> StatementText(
                "暂时无法生成支付二维码，请稍后再试",
                color = colors.textPrimary,
            )

            PaymentStage.CLOSED -> StatementText(
                "这笔订单已经结束，不能继续使用原付款码",
                color = colors.textPrimary,
            )
        }

        // Shown in every stage, including after payment, whenever the session carries a non-empty
        // order number.
        if (session.outOrderNo.isNotEmpty()) {
            Text(
                text = "订单号 ${session.outOrderNo}",
                modifier = Modifier.fillMaxWidth(),
                color = colors.textSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Retry appears only for EXPIRED and FAILED; AWAITING_SCAN and CLOSED offer just the
            // dismiss button, and PAID turns that button into the gold primary action labelled as
            // finished.
            if (stage == PaymentStage.EXPIRED || stage == PaymentStage.FAILED) {
                SheetButton("重新获取二维码", primary = true, onClick = onRetry)
            }
            SheetButton(
                text = if (stage == PaymentStage.PAID) "完成" else "关闭",
                primary = stage == PaymentStage.PAID,
                onClick = onDismiss,
            )
        }
    }
}

/** 全屏覆盖卡片外壳：半透明遮罩 + 居中卡片，右上角带关闭按钮；点遮罩也会关闭。 */
@Composable
private fun PaymentOverlayCard(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    val colors = DanceTheme.colors
    // Tapping the dimmed backdrop calls onDismiss, the same callback used by the top-right close
    // target and the bottom dismiss button.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.bgMain.copy(alpha = 0.92f))
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        // The padding sits inside the fixed width before the card surface is drawn, so the visible
        // card is 460 − 2 × 24 = 412dp wide and at most 640 − 48 = 592dp tall.
        Card(
            modifier = Modifier
                .width(460.dp)
                .heightIn(max = 640.dp)
                .padding(24.dp)
                .clickable(enabled = false) {},
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = colors.bgCard),
        ) {
            Box(modifier = Modifier.fillMaxWidth()) {
                // The column scrolls, so content taller than the card's capped height, such as the
                // QR code plus several lines of text, stays reachable instead of being cut off.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(32.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    content()
                }
                // Declared after the column in the same Box, the close target is drawn over the
                // content's top-right corner and stays fixed while the content scrolls.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .sizeIn(minWidth = 64.dp, minHeight = 64.dp)
                        .clickable(onClick = onDismiss)
                        .semantics {
                            contentDescription = "关闭付款窗口"
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon has a null description because the surrounding Box already supplies
                    // the close label, so screen readers announce it once.
                    Icon(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = colors.textSecondary,
                    )
                }
            }
        }
    }
}

/** 创建付款会话期间显示的等待遮罩。 */
@Composable
fun PaymentPreparingOverlay() {
    val colors = DanceTheme.colors
    // Unlike the scan sheet, this backdrop has no dismiss action and the function takes no
    // callbacks, so the overlay stays until the caller stops composing it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.bgMain.copy(alpha = 0.92f))
            .clickable(enabled = false) {},
        contentAlignment = Alignment.Center,
    ) {
        // As in the scan card, the padding sits inside the 420dp width, which leaves a visible
        // card 372dp wide.
        Card(
            modifier = Modifier
                .width(420.dp)
                .padding(24.dp),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = colors.bgCard),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(36.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = colors.textPrimary,
                    strokeWidth = 4.dp,
                )
                Text(
                    "正在准备支付，请稍候",
                    color = colors.textPrimary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    "马上会出现付款二维码",
                    color = colors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}

/** 等待扫码阶段的内容：二维码 + 操作说明 + 等待提示。 */
@Composable
private fun AwaitingScanContent(session: PaymentSession) {
    val colors = DanceTheme.colors
    val density = LocalDensity.current
    // The pixel size is derived from QR_SIZE at the current density, so 260dp at density 2.0 gives
    // 520px. It is recomputed only when the density changes.
    val qrPx = remember(density) { with(density) { QR_SIZE.roundToPx() } }
    // codeUrl 变化时重新生成二维码。
    val qrBitmap = remember(session.codeUrl, qrPx) {
        QrCodeRenderer.render(session.codeUrl, qrPx)?.asImageBitmap()
    }
    // When render returns null, neither the image nor its white frame is drawn, but the scan
    // instructions and the waiting row below still appear.
    if (qrBitmap != null) {
        // The white padded backdrop gives the code a light margin whatever the theme's card color
        // is.
        Box(
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(12.dp),
        ) {
            Image(
                bitmap = qrBitmap,
                contentDescription = "微信支付二维码，请用手机微信扫描",
                modifier = Modifier.size(QR_SIZE),
            )
        }
    }
    StatementText(
        "请打开手机微信，扫描上面的二维码付款",
        color = colors.textPrimary,
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = colors.textSecondary,
            strokeWidth = 3.dp,
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            "正在等待付款结果，付好后会自动开通",
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/** 居中、占满宽度的陈述性文案。 */
@Composable
private fun StatementText(
    text: String,
    color: Color,
) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = color,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.titleSmall,
    )
}

/** 弹窗按钮：主操作金底，次操作无底色。 */
@Composable
private fun SheetButton(
    text: String,
    primary: Boolean,
    onClick: () -> Unit,
) {
    val colors = DanceTheme.colors
    // Minimum size is 180dp by 64dp, and the corner radius is half of MIN_TOUCH (32dp), so a
    // button at minimum height has fully rounded ends.
    Box(
        modifier = Modifier
            .sizeIn(minWidth = 180.dp, minHeight = MIN_TOUCH)
            .clip(RoundedCornerShape(MIN_TOUCH / 2))
            .background(
                if (primary) {
                    VipGoldDesign
                } else {
                    // Secondary buttons get no fill, so only their text shows against the card
                    // background.
                    Color.Unspecified
                },
            )
            .clickable(onClick = onClick)
            .semantics { contentDescription = text }
            .padding(horizontal = 28.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (primary) OnVipGold else colors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * An expression when with no else, so the compiler demands a title for every stage; a new stage
 * also needs its own body branch in PaymentScanSheet.
 */
private fun stageTitle(stage: PaymentStage): String = when (stage) {
    PaymentStage.AWAITING_SCAN -> "微信扫码付款"
    PaymentStage.PAID -> "开通成功"
    PaymentStage.EXPIRED -> "请换一张付款码"
    PaymentStage.FAILED -> "暂时无法付款"
    PaymentStage.CLOSED -> "订单已结束"
}

/** 分→元展示：19800 → "198 元"，19999 → "199.99 元"。 */
fun formatYuan(cents: Int): String {
    // Integer division and remainder split the cents. The %02d pads a single-digit fen, so 1905
    // becomes "19.05 元", and whole amounts drop the decimal part.
    val yuan = cents / 100
    val fen = cents % 100
    return if (fen == 0) "$yuan 元" else "%d.%02d 元".format(yuan, fen)
}
