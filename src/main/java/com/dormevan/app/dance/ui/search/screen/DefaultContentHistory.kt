/*
 * Builds the two parts of the phone history section. A title row has a clear label that calls
 * onClear, and a wrapping row of HistoryItem chips passes each keyword to the click or delete
 * callback.
 */
package com.dormevan.app.dance.ui.search.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.ui.compose.component.SectionTitle
import com.dormevan.app.dance.ui.compose.theme.DanceColors

/** History title row of the phone layout, with the clear action at the far end (as in WideDefaultContent). */
@Composable
internal fun DefaultContentHistoryHeader(colors: DanceColors, onClear: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title all the width the clear label leaves, which pushes the label
        // to the end.
        SectionTitle(text = "搜索历史", modifier = Modifier.weight(1f))
        // The 64dp minimum width is set outside clickable and the 16dp padding inside it, so the
        // whole padded label, at least 64dp wide, takes the tap.
        Text(
            text = "清空",
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.defaultMinSize(minWidth = 64.dp).clickable(onClick = onClear).padding(16.dp),
        )
    }
}

/** The first ten history keywords as chips; a tap searches, a long press deletes. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun DefaultContentHistoryItems(
    history: List<String>,
    onClick: (String) -> Unit,
    onDelete: (String) -> Unit,
) {
    // Chips wrap onto a new line when the width runs out, with 12dp between chips on the same
    // line.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // At most ten chips are shown whatever the list length; for example, fifteen entries show
        // only the first ten.
        history.take(10).forEach { item ->
            HistoryItem(
                keyword = item,
                onClick = { onClick(item) },
                onDelete = { onDelete(item) },
            )
        }
    }
}
