package com.dormevan.app.dance.ui.main

import l0.g1_2
import l0.r3_2
import p6.o_2

/**
 * An object rather than a class: one shared instance that holds no state.
 */
private object SearchEntryHintInitializer : () -> g1_2 {
    override fun invoke(): g1_2 = o_2.z("", r3_2.a)
}
