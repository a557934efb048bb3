/*
 * Emits an up-arrow, a 6dp gap and a label without wrapping them in a Row, so the caller's layout
 * scope lines up the three children.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 「回到顶部」按钮内容：向上箭头与文字（颜色取按钮的 contentColor）。 */
@Composable
fun BackToTopIcon() {
    // The icon has no content description because the text next to it names the action.
    Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null)
    Spacer(Modifier.width(6.dp))
    Text("回到顶部", style = MaterialTheme.typography.labelLarge)
}
