package com.dormevan.app.dance.ui.vip

import y1.t_2
import y1.v_2

/**
 * Identical to RetainLayerSemanticsA, but a separate object.
 */
private object RetainLayerSemanticsB : (v_2) -> Unit {
    override fun invoke(semantics: v_2) {
        t_2.h(semantics, 0)
    }
}
