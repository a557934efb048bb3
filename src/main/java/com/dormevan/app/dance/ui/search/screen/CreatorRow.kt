/*
 * Draws one creator as a full-width clickable row: a round avatar, then the name, an optional
 * description and a works count, with a 1 dp divider underneath. A remembered semantics block
 * merges the row into one accessible node, and its description joins the same three texts.
 */
package com.dormevan.app.dance.ui.search.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.util.creatorWorksLabel

@Composable
internal fun CreatorRow(item: CreatorItem, onClick: () -> Unit) {
    val colors = DanceTheme.colors
    // Both the loaded image and the fallback box use this size, so either avatar path fills the
    // same 72 dp circle.
    val avatarSize = 72.dp
    // 整行合并为一条无障碍描述：名称，简介，作品数
    val rowSemantics: SemanticsPropertyReceiver.() -> Unit = remember(item) {
        {
            // The description is rebuilt only when item changes. For example, name A and
            // description B give "A，B，" followed by creatorWorksLabel's text. A blank description
            // is skipped, giving "A，" and the label. The separators are full-width commas.
            contentDescription = buildString {
                append(item.name)
                if (item.description.isNotBlank()) append("，").append(item.description)
                append("，").append(creatorWorksLabel(item.resourceCount))
            }
        }
    }
    // Semantics and clickable sit on the same column, and mergeDescendants folds the child texts
    // into it, so the whole row is one focus and click target.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true, properties = rowSemantics)
            .clickable(onClick = onClick)
    ) {
        // heightIn comes before padding, so the 112 dp minimum includes the 12 dp padding on each
        // side. A 72 dp avatar plus 24 dp of padding is only 96 dp, so short rows are still raised
        // to 112 dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 112.dp)
                .padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A blank URL skips loading and shows a 40 dp tinted icon centred in the circle.
            // Otherwise the same drawable serves as both placeholder and error image, but there it
            // fills the whole circle untinted.
            if (item.avatarUrl.isNotBlank()) {
                AsyncImage(
                    model = item.avatarUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .size(avatarSize)
                        .clip(CircleShape)
                        .background(colors.bgCard),
                    placeholder = painterResource(R.drawable.ic_avatar_person),
                    error = painterResource(R.drawable.ic_avatar_person)
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(avatarSize)
                        .clip(CircleShape)
                        .background(colors.bgCard),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_avatar_person),
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = colors.textSecondary
                    )
                }
            }
            Spacer(modifier = Modifier.width(16.dp))
            // 右侧：名称 → 简介 → 作品数
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = item.name,
                    color = colors.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
                )
                // The spacer sits inside this check, so a missing description leaves no extra gap
                // above the works count.
                if (item.description.isNotBlank()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = item.description,
                        color = colors.textSecondary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
                // This line is shown whatever resourceCount is; its wording comes from
                // creatorWorksLabel.
                Text(
                    text = creatorWorksLabel(item.resourceCount),
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        // The divider sits outside the padded Row, so it spans the full width. It sits inside the
        // clickable column, so taps on it still count as row clicks.
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(colors.divider))
    }
}
