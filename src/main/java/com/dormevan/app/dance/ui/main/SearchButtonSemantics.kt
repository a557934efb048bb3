package com.dormevan.app.dance.ui.main

import y1.t_2
import y1.v_2

private object SearchButtonSemantics : (v_2) -> Unit {
    override fun invoke(semantics: v_2) {
        // The label is a hard-coded literal, so it does not follow the device locale.
        t_2.e(semantics, "搜索")
        t_2.h(semantics, 0)
    }
}
