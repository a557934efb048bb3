package com.dormevan.app.dance.ui.search.screen

import p6.o_2
import app.list.d_2
import app.list.j0_2
import app.list.t_2

/**
 * Ignores the t_2 receiver; each call builds a new d_2 from the same inputs.
 */
val fullLineSpan: t_2.() -> d_2 =
    { d_2(o_2.a(j0_2.b)) }
