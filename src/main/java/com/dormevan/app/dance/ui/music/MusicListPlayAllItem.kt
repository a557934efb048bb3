/*
 * Lays out a grid header made of a section title followed by a rounded, outlined chip whose click
 * hands the current first resource to onPick.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.kt.MusicResourceInfo
import com.dormevan.app.dance.ui.compose.component.SectionTitle
import com.dormevan.app.dance.ui.compose.theme.DanceColors

// Header row of the library grid with a chip that plays the whole library from its first track.
@Composable
internal fun LazyGridItemScope.MusicListPlayAllItem(
    colors: DanceColors,
    state: MusicUiState,
    onPick: (MusicResourceInfo) -> Unit,
) {
    // Full-width row with small vertical padding, where the title and the chip share one vertical
    // center line.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SectionTitle("全部曲库")
        // Modifier order matters here: clip comes before background so the tint gets rounded
        // corners, and clickable comes before padding so the whole padded chip responds to taps.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(24.dp))
                .background(colors.primary.copy(alpha = 0.12f))
                .border(1.dp, colors.primary, RoundedCornerShape(24.dp))
                .clickable {
                    // Reads state.resources when the chip is clicked, not when it is composed;
                    // only the first resource is passed on, and an empty list makes the click do
                    // nothing.
                    state.resources.firstOrNull()?.let(onPick)
                }
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .testTag("btn_library_play_all"),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no content description, so it is treated as decorative and the text
            // beside it carries the meaning for accessibility.
            Icon(
                painter = painterResource(R.drawable.ic_play_meta),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.primary,
            )
            // The label uses the same primary color as the chip's border and icon.
            Text(
                text = "顺序播放全部",
                color = colors.primary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
