package com.dormevan.app.dance.ui.creator.screen

import y1.t_2
import y1.v_2

/**
 * Same forwarding as CreatorProfileLoadingSemantics, so both calls hand the receiver to t_2.f.
 */
private object CreatorProfileVideoGridSemantics : (v_2) -> Unit {
    override fun invoke(semantics: v_2) {
        t_2.f(semantics)
    }
}
