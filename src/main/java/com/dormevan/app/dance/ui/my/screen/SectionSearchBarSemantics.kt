/*
 * A semantics block held as one shared object. It sets a fixed literal, not a string resource, as
 * the element's accessibility description.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * SectionSearchBar 的语义：设置「取消搜索」内容描述。
 */
internal object SectionSearchBarSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "取消搜索"
    }
}
