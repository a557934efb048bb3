package com.dormevan.app.dance.ui.creator.screen

import y1.t_2
import y1.v_2

/**
 * Stateless and shared. It only forwards the semantics receiver to t_2.f.
 */
private object CreatorProfileLoadingSemantics : (v_2) -> Unit {
    override fun invoke(semantics: v_2) {
        t_2.f(semantics)
    }
}
