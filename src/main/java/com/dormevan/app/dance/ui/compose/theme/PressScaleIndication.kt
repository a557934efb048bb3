/*
 * Indication that shrinks content slightly while pressed. rememberUpdatedInstance watches the
 * pressed state of the interaction source and animates a scale between 1 and 0.96 over 90 ms. It
 * hands that State to an Instance, which reads the value while drawing.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.dormevan.app.dance.ui.compose.theme

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Indication
import androidx.compose.foundation.IndicationInstance
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.scale

object PressScaleIndication : Indication {

    class Instance(private val scale: State<Float>) : IndicationInstance {
        override fun ContentDrawScope.drawIndication() {
            val s = scale.value
            // At or near full size the content is drawn directly, without a scale transform.
            if (s >= 0.999f) {
                drawContent()
                return
            }
            // 以中心为轴心缩放内容
            scale(s, s) {
                this@drawIndication.drawContent()
            }
        }
    }

    @Composable
    override fun rememberUpdatedInstance(interactionSource: InteractionSource): IndicationInstance {
        val isPressed by interactionSource.collectIsPressedAsState()
        val scale = animateFloatAsState(
            targetValue = if (isPressed) 0.96f else 1f,
            animationSpec = tween(durationMillis = 90),
            label = "pressScale"
        )
        // Keyed on the State object, so the same Instance is kept across recompositions while the
        // animated value changes inside it.
        return remember(scale) { Instance(scale) }
    }
}
