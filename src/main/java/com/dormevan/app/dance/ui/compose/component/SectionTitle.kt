/*
 * Draws a section heading as a single row: an optional 28dp icon tinted textPrimary and a 10dp
 * gap, then the text in bold titleMedium, also in textPrimary. The caller's modifier goes on the
 * row, so any spacing it adds moves the icon and the text together.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * 区块标题（Compose）：主文字色 + Bold，可在文字前放一个区块图标。
 *
 * 图标用 [ColorFilter.tint] 着 textPrimary。
 *
 * @param text 标题文字
 * @param modifier Modifier（调距）
 * @param icon 可选区块图标（左）；null = 不显示图标位
 */
@Composable
fun SectionTitle(
    text: String,
    modifier: Modifier = Modifier,
    icon: Painter? = null,
) {
    val c = DanceTheme.colors
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // With a null icon, neither the image nor its gap is drawn, so the text starts at the
        // row's leading edge.
        if (icon != null) {
            // The icon has no content description, so accessibility services read only the title
            // text.
            Image(
                painter = icon,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                colorFilter = ColorFilter.tint(c.textPrimary),
            )
            Spacer(modifier = Modifier.width(10.dp))
        }
        Text(
            text = text,
            color = c.textPrimary,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * The preview shows the version with no icon, wrapped in DanceTheme, which supplies
 * DanceTheme.colors.
 */
@Preview(showBackground = true, backgroundColor = 0xFF2D241D)
@Composable
private fun SectionTitlePreview() = DanceTheme {
    SectionTitle(
        text = "最近播放",
    )
}
