package com.dormevan.app.dance.ui.vip

import y1.t_2
import y1.v_2

/**
 * Body identical to RetainLayerSemanticsB and RevealButtonSemantics; edits here do not reach them.
 */
private object RetainLayerSemanticsA : (v_2) -> Unit {
    override fun invoke(semantics: v_2) {
        t_2.h(semantics, 0)
    }
}
