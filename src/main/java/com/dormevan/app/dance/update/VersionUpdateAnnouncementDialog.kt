/*
 * Shows one version's update notes in a modal dialog with a title, a bulleted list and a
 * right-aligned 知道了 button. The same onDismiss callback is wired to the dialog's dismiss request
 * and to the button's click, so both ways of closing lead to the same caller code. Apart from the
 * list's scroll position, the dialog keeps no state of its own.
 */
package com.dormevan.app.dance.update

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/** 版本更新公告弹窗：标题 + 逐条说明 + 「知道了」；返回键或点外部同样走 [onDismiss]。 */
@Composable
fun VersionUpdateAnnouncementDialog(
    announcement: VersionAnnouncement,
    onDismiss: () -> Unit,
) {
    val colors = DanceTheme.colors
    Dialog(onDismissRequest = onDismiss) {
        // The card is a fixed 560dp wide. clip comes before background, so the card colour is
        // painted inside the 16dp rounded corners. padding comes last, so it insets the content
        // but not the background.
        Column(
            modifier = Modifier
                .width(560.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(colors.bgCard)
                .padding(24.dp)
        ) {
            Text(
                text = announcement.title,
                fontSize = 26.sp,
                fontWeight = FontWeight.Medium,
                color = colors.textPrimary
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The notes area is capped at 360dp and scrolls beyond that, so a long list cannot
            // push the button off the card. A short list takes only the height it needs.
            Column(
                modifier = Modifier
                    .heightIn(max = 360.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // Each parsed note gets one row. An empty list leaves this area with no height,
                // and the button still shows.
                announcement.items.forEach { item ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                        Text(text = "•  ", fontSize = 22.sp, color = colors.primary)
                        Text(text = item, fontSize = 22.sp, lineHeight = 32.sp, color = colors.textSecondary)
                    }
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            // The button is a styled Text, not a Button. clickable makes it take taps, and
            // Role.Button lets accessibility services announce it as a button. sizeIn keeps it at
            // least 160 by 64dp. Because padding comes after clickable, the whole padded area
            // responds to taps.
            Text(
                modifier = Modifier
                    .align(Alignment.End)
                    .sizeIn(minWidth = 160.dp, minHeight = 64.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(colors.primary)
                    .clickable(onClick = onDismiss)
                    .semantics { role = Role.Button }
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                text = "知道了",
                color = colors.textOnPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
