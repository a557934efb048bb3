package com.dormevan.app.dance.ui.my.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver as v_2
import androidx.compose.ui.semantics.contentDescription

/**
 * SectionSearchBar 的语义：设置「取消搜索」内容描述。
 */
internal object SectionSearchBarSemantics : (v_2) -> Unit {
    override fun invoke(semantics: v_2) {
        // Screen readers announce this text. It is the only semantics property set here.
        semantics.contentDescription = "取消搜索"
    }
}
