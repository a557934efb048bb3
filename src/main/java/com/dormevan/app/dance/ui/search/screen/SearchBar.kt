/*
 * Draws a one-row search header: a back button, a rounded input pill with a search icon, a hint
 * shown while empty and a clear button, then a tappable submit label. All text state is hoisted,
 * so the caller owns searchText and must feed each edit from onTextChange back in. The only thing
 * kept here is the remembered back lambda, which routes to one of two callbacks by inResultMode. A
 * search can start from the keyboard's search key or from the submit box, and both routes call the
 * same onSearch.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.component.DanceBackButton
import com.dormevan.app.dance.ui.compose.component.DanceBackButtonDefaults
import com.dormevan.app.dance.ui.compose.theme.DanceColors
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.search.hint.RotatingSearchHint

/**
 * accessibleName falls back to placeholder, so screen readers announce the hint text unless the
 * caller passes something else. onFocusChanged defaults to a no-op, so callers that ignore focus
 * can leave it out.
 */
@Suppress("SpellCheckingInspection")
@Composable
fun SearchBar(
    searchText: String,
    onTextChange: (String) -> Unit,
    onSearch: () -> Unit,
    onBack: () -> Unit,
    onClear: () -> Unit,
    inResultMode: Boolean,
    onCancelFromResults: () -> Unit,
    placeholder: String,
    accessibleName: String = placeholder,
    onFocusChanged: (Boolean) -> Unit = {}
) {
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = DanceBackButtonDefaults.containerHorizontalPadding, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The lambda is keyed on all three inputs so it is rebuilt whenever the mode or either
            // callback changes. If inResultMode were missing from the keys, the lambda would keep
            // the old mode after a switch. For example, with inResultMode true a tap calls
            // onCancelFromResults and never onBack.
            val backAction = remember(inResultMode, onCancelFromResults, onBack) {
                {
                    if (inResultMode) {
                        onCancelFromResults()
                    } else {
                        onBack()
                    }
                }
            }
            DanceBackButton(onClick = backAction)

            Spacer(modifier = Modifier.width(DanceBackButtonDefaults.gapAfterBack))

            // weight(1f) gives the pill all the width left after the back button, the gaps and the
            // submit box. A 32dp corner radius on a 64dp height is half the height, which makes
            // both ends fully round.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(64.dp)
                    .background(DanceTheme.colors.bgCard, RoundedCornerShape(32.dp)),
                contentAlignment = Alignment.CenterStart
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_search),
                        contentDescription = null,
                        tint = DanceTheme.colors.textSecondary,
                        modifier = Modifier.size(24.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Box(modifier = Modifier.weight(1f)) {
                        // The hint is composed before the text field in the same Box, so the field
                        // draws over it. It appears only while searchText is empty and disappears
                        // as soon as one character is present.
                        if (searchText.isEmpty()) {
                            RotatingSearchHint(hint = placeholder) { hintText ->
                                Text(
                                    text = hintText,
                                    color = DanceTheme.colors.textSecondary,
                                    style = MaterialTheme.typography.bodyLarge
                                )
                            }
                        }
                        // The field displays searchText only. If the caller does not write the new
                        // value back, typing has no visible effect. The semantics description
                        // supplies an accessible name because the hint is a separate sibling, not
                        // part of the field.
                        BasicTextField(
                            value = searchText,
                            onValueChange = onTextChange,
                            modifier = Modifier
                                .fillMaxWidth()
                                .onFocusChanged { onFocusChanged(it.isFocused) }
                                .semantics { contentDescription = accessibleName },
                            textStyle = MaterialTheme.typography.bodyLarge.copy(color = DanceTheme.colors.textPrimary),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                            singleLine = true,
                            cursorBrush = SolidColor(DanceTheme.colors.primary)
                        )
                    }
                    // The clear control exists only while there is text. Its 64dp clickable box
                    // gives a large touch target around a 20dp icon. Clearing itself is left to
                    // onClear, since this composable never changes the text.
                    if (searchText.isNotEmpty()) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Box(
                            modifier = Modifier
                                .size(64.dp)
                                .clickable { onClear() },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_close),
                                contentDescription = "清除",
                                tint = DanceTheme.colors.textSecondary,
                                modifier = Modifier.size(20.dp)
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.width(4.dp))

            // The minimum size of 76 by 64dp keeps the submit target level with the 64dp pill.
            // clip comes before clickable so the press ripple stays inside the rounded shape.
            // padding comes after clickable, so the padded area also responds to taps.
            Box(
                modifier = Modifier
                    .testTag("search_submit")
                    .sizeIn(minWidth = 76.dp, minHeight = 64.dp)
                    .clip(RoundedCornerShape(DanceTheme.dimens.radiusSmall))
                    .clickable { onSearch() }
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                // The label is a fixed literal written as escapes rather than a string resource,
                // so it does not follow the app's localisation.
                Text(
                    text = "\u641c\u7d22",
                    color = DanceTheme.colors.textPrimary,
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium)
                )
            }
        }
    }
}
