/*
 * Indication that draws content unchanged, so clickable elements show no press or focus feedback;
 * it returns one shared Instance for every interaction source, since that Instance holds no state.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.foundation.Indication
import androidx.compose.foundation.IndicationInstance
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

object NoIndication : Indication {

    object Instance : IndicationInstance {
        override fun ContentDrawScope.drawIndication() {
            drawContent()
        }
    }

    @Composable
    override fun rememberUpdatedInstance(interactionSource: InteractionSource): IndicationInstance = Instance
}
