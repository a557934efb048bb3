/*
 * List item shown when loading music fails: an EmptyState with the error text and a music note
 * icon, then a pill-shaped reload button that calls onRetry. Only errorMessage is read from the
 * state, and the colors give the button's fill and label colour. Both children are centred
 * horizontally and stacked from the top.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.theme.DanceColors

// Error item of the music list: the error message and a retry button.
@Composable
internal fun LazyItemScope.MusicListRetryItem(
    state: MusicUiState,
    colors: DanceColors,
    onRetry: () -> Unit,
) {
    // Column node holding the error message and the retry button
    Column(
        modifier = Modifier.fillParentMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null errorMessage shows as an empty title instead of failing; the subtitle points the
        // user to pull down or to tap the button below.
        EmptyState(
            state.errorMessage.orEmpty(),
            subtitle = "下拉页面，或点下方按钮重新加载",
            icon = painterResource(R.drawable.ic_music_note),
        )

        // Modifier order matters: clip precedes background so the fill is rounded, clickable wraps
        // sizeIn and padding so the whole 200x64dp minimum box is the touch target, and padding
        // sits inside that minimum.
        Text(
            "重新加载",
            Modifier
                .clip(RoundedCornerShape(32.dp))
                .background(colors.primary)
                .clickable(onClick = onRetry)
                .sizeIn(minWidth = 200.dp, minHeight = 64.dp)
                .padding(horizontal = 32.dp, vertical = 16.dp),
            color = colors.textOnPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
    }
}
