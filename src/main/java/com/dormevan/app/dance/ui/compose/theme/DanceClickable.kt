package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/**
 * Clickable that uses [PressScaleIndication] as its indication instead of the default
 * focus highlight and ripple.
 *
 * The [role] parameter is forwarded to [clickable] verbatim.
 */
@Composable
fun Modifier.danceClickable(
    enabled: Boolean = true,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier {
    // Remembered so it survives recomposition; a fresh source each pass would drop in-progress
    // press interactions that the indication observes.
    val interactionSource = remember { MutableInteractionSource() }
    return this.clickable(
        interactionSource = interactionSource,
        indication = PressScaleIndication,
        enabled = enabled,
        role = role,
        onClick = onClick,
    )
}
