/*
 * Graphics layer block that assigns a fixed alpha to each layer it configures.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.ui.graphics.GraphicsLayerScope

internal object SidebarVipCardGraphicsLayer : (GraphicsLayerScope) -> Unit {
    override fun invoke(layerScope: GraphicsLayerScope) {
        layerScope.alpha = -1f
    }
}
