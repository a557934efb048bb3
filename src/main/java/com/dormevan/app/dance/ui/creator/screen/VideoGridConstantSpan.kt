package com.dormevan.app.dance.ui.creator.screen

import p6.o_2
import app.list.d_2
import app.list.j0_2
import app.list.t_2

/**
 * Ignores the item, so every entry gets the same span.
 */
private object VideoGridConstantSpan : (t_2) -> d_2 {
    override fun invoke(item: t_2) = d_2(o_2.a(j0_2.b))
}
