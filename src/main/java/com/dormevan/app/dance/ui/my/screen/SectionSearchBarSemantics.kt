package com.dormevan.app.dance.ui.my.screen

import y1.t_2
import y1.v_2

/**
 * SectionSearchBar 的语义：设置「取消搜索」内容描述。
 */
internal object SectionSearchBarSemantics : (v_2) -> Unit {
    override fun invoke(semantics: v_2) {
        // Screen readers announce this text. It is the only semantics property set here.
        t_2.e(semantics, "取消搜索")
    }
}
