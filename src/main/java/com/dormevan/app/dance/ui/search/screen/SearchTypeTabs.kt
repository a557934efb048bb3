/*
 * Draws a 64 dp row of three selectable tabs for SearchTab.DANCE, MUSIC and CREATOR, each with its
 * own label and test tag. SearchTypeTabs keeps no state: the caller passes the current tab, each
 * tab compares itself to it to pick its style, and a click only reports that tab through
 * onTabSelected, so the highlight moves only once the caller passes a new selectedTab.
 */
package com.dormevan.app.dance.ui.search.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.ThemeFocus as themeFocus
import com.dormevan.app.dance.ui.compose.theme.ThemePrimaryDark as themePrimaryDark

@Composable
private fun SearchTypeTab(text: String, testTag: String, selected: Boolean, onClick: () -> Unit) {
    val colors = DanceTheme.colors
    // The highlight colour follows the theme: themePrimaryDark on a light theme, themeFocus
    // otherwise.
    val selectedColor = if (colors.isLight) themePrimaryDark else themeFocus
    // Clipping comes before selectable so the press ripple keeps the rounded corners, and padding
    // comes after it so the padded area is still clickable.
    Box(
        modifier = Modifier
            .sizeIn(minWidth = 76.dp, minHeight = 64.dp)
            .fillMaxHeight()
            .testTag(testTag)
            .clip(RoundedCornerShape(DanceTheme.dimens.radiusSmall))
            .selectable(selected = selected, role = Role.Tab, onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        // An unselected tab uses the secondary text colour at normal weight, so only one tab
        // stands out.
        Text(
            text = text,
            color = if (selected) selectedColor else colors.textSecondary,
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
        )
    }
}

@Composable
fun SearchTypeTabs(selectedTab: SearchTab, onTabSelected: (SearchTab) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .padding(start = 8.dp, end = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each lambda passes its own constant, and clicking the already selected tab still calls
        // onTabSelected with that same value.
        SearchTypeTab("舞蹈", "search_tab_dance", selectedTab == SearchTab.DANCE) { onTabSelected(SearchTab.DANCE) }
        SearchTypeTab("舞曲", "search_tab_music", selectedTab == SearchTab.MUSIC) { onTabSelected(SearchTab.MUSIC) }
        SearchTypeTab("老师", "search_tab_creator", selectedTab == SearchTab.CREATOR) { onTabSelected(SearchTab.CREATOR) }
    }
}
