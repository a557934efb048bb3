/*
 * Builds the right side of the top bar: a license badge, then an HH:mm clock, with a details
 * dialog that opens when the badge is tapped. The license snapshot is read once from
 * ChannelServiceLocator and kept for the whole composition. The badge, the visibility check and
 * the dialog all use that one snapshot. The badge's tap sets showAuthDetail, and the dialog's
 * dismiss clears it.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.channel.ChannelServiceLocator
import com.dormevan.app.dance.channel.LicenseAuthSnapshot
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 顶栏右侧摘要：License 校验通过后显示授权角标，点击查看授权详情；
 * [hideTime] 为真时不显示时间。
 */
@Composable
fun DanceHeaderClock(hideTime: Boolean = false) {
    val colors = DanceTheme.colors
    val format = remember { SimpleDateFormat("HH:mm", Locale.CHINA) }
    // Starts with the epoch time formatted as a placeholder, which the first run of the effect
    // below replaces right away.
    var t by remember { mutableStateOf(format.format(Date(0L))) }
    // Because this is remembered, later changes in the locator do not reach this composable until
    // it leaves and re-enters composition.
    val snapshot = remember { ChannelServiceLocator.lastLicenseAuthSnapshot() }
    // A snapshot decides on its own, so one with allowEntry false hides the badge even if local
    // verification succeeded. The local check is used only when there is no snapshot.
    val licenseOk = snapshot?.allowEntry == true ||
        (snapshot == null && ChannelServiceLocator.isLicenseVerified())
    var showAuthDetail by remember { mutableStateOf(false) }

    // 每分钟刷新一次时间
    LaunchedEffect(Unit) {
        // The loop runs until the composable leaves composition, which cancels the effect at
        // delay. Each tick waits 60 s from the last update, not from a minute boundary, so a new
        // minute can appear up to a minute late.
        while (true) {
            t = format.format(Date())
            delay(60_000)
        }
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        if (licenseOk) {
            LicenseVerifiedBadge(
                status = snapshot?.status,
                onClick = { showAuthDetail = true },
            )
            Spacer(Modifier.width(8.dp))
        }
        if (!hideTime) {
            Text(
                text = t,
                color = colors.textTertiary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }

    // The dialog sits outside the Row, and AlertDialog draws in its own window, so it does not
    // change the header layout.
    if (showAuthDetail) {
        LicenseAuthDetailDialog(
            snapshot = snapshot,
            onDismiss = { showAuthDetail = false },
        )
    }
}

@Composable
private fun LicenseAuthDetailDialog(
    snapshot: LicenseAuthSnapshot?,
    onDismiss: () -> Unit,
) {
    val colors = DanceTheme.colors
    val title = snapshot?.title ?: "授权信息"
    val body = buildString {
        // A null snapshot means the badge appeared only through local verification, so there are
        // no online details to show.
        if (snapshot == null) {
            append("暂无联网校验详情（仅本地检测到 License）。")
        } else {
            append(snapshot.message)
            append("\n\n状态：")
            append(snapshot.statusLabel())
            val expireTime = snapshot.expireTime
            // A null or blank expiry time leaves out the whole expiry line, label included.
            if (expireTime != null && !expireTime.isBlank()) {
                append("\n到期时间：")
                append(snapshot.expireTime)
            }
            if (snapshot.detailLines.isNotEmpty()) {
                append("\n\n")
                // Each detail line ends with a newline, and body.trim() below removes the last one
                // along with any leading whitespace.
                snapshot.detailLines.forEach { line ->
                    append("· ")
                    append(line)
                    append('\n')
                }
            }
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("知道了", color = colors.primary, fontSize = 20.sp)
            }
        },
        title = {
            Text(
                title,
                color = colors.textPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
            )
        },
        text = {
            Text(
                body.trim(),
                color = colors.textSecondary,
                fontSize = 20.sp,
            )
        },
    )
}

/** 授权角标：[status] 为 -2 时显示「已过期」，为空或 2 时显示「已验证」，其余显示「已校验」。 */
@Composable
private fun LicenseVerifiedBadge(
    status: Int?,
    onClick: () -> Unit,
) {
    val colors = DanceTheme.colors
    // The status comes from the snapshot. In the local-only case it is null, so the badge reads
    // 已验证.
    val text = when (status) {
        -2 -> "已过期"
        null, 2 -> "已验证"
        else -> "已校验"
    }
    // clip comes before clickable so the press ripple stays inside the rounded shape. padding
    // comes after clickable so the padding is part of the tap area, which is at least 36 dp tall.
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .border(1.dp, colors.primary, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 2.dp)
            .sizeIn(minHeight = 36.dp),
        color = colors.primary,
        fontSize = 20.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
