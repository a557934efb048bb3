/*
 * Draws a single-choice chip as styled Text. A selected chip is filled with the primary colour and
 * has no border; an unselected chip sits on the main background with a 1 dp divider-coloured
 * border. It is exposed to accessibility as a radio button that carries its selected state, and
 * taps go to onClick only while enabled is true.
 */
package com.dormevan.app.dance.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/** 舞种单选标签：选中时主色底，提交中不可点。 */
@Composable
fun TagChip(
    name: String,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val colors = DanceTheme.colors
    val shape = RoundedCornerShape(24.dp)
    Text(
        modifier = Modifier
            .heightIn(min = 56.dp)
            .clip(shape)
            .background(if (selected) colors.primary else colors.bgMain)
            .then(if (selected) Modifier else Modifier.border(1.dp, colors.divider, shape))
            .clickable(enabled = enabled, onClick = onClick)
            .semantics {
                role = Role.RadioButton
                // this.selected is needed because the selected parameter has the same name as the
                // semantics property.
                this.selected = selected
            }
            .padding(horizontal = 24.dp, vertical = 14.dp),
        text = name,
        color = if (selected) colors.textOnPrimary else colors.textPrimary,
        fontSize = 22.sp,
        fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
    )
}
