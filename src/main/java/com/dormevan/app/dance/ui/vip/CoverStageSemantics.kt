package com.dormevan.app.dance.ui.vip

import y1.t_2
import y1.v_2

/**
 * Only this block passes a text, "抢红包"; the others pass just 0.
 */
private object CoverStageSemantics : (v_2) -> Unit {
    override fun invoke(semantics: v_2) {
        t_2.h(semantics, 0)
        t_2.e(semantics, "抢红包")
    }
}
