package com.dormevan.app.dance.ui.search.screen

import y1.t_2
import y1.v_2

/**
 * Hands the semantics receiver straight to t_2.f and does nothing else.
 */
val semanticsAction: (v_2) -> Unit = { semantics ->
    t_2.f(semantics)
}
