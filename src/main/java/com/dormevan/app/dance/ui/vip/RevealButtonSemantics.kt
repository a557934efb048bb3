package com.dormevan.app.dance.ui.vip

import y1.t_2
import y1.v_2

/**
 * Unlike CoverStageSemantics, no text is passed here.
 */
private object RevealButtonSemantics : (v_2) -> Unit {
    override fun invoke(semantics: v_2) {
        t_2.h(semantics, 0)
    }
}
