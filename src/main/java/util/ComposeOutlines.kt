@file:JvmName("ComposeOutlines")

package util

import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Modifier.height(Dp) for Java callers (Helpers): Dp is an inline class, so Java cannot name the library function. */
fun height(modifier: Modifier, height: Float): Modifier = modifier.height(height.dp)
