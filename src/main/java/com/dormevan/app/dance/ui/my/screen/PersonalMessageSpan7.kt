package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.dormevan.app.dance.notification.PersonalMessage

// Each personal message takes a whole row of the grid.
private object PersonalMessageSpan7 : (LazyGridItemSpanScope, PersonalMessage) -> GridItemSpan {
    /**
     * maxLineSpan is the column count of the current line, so the span follows column changes.
     */
    override fun invoke(scope: LazyGridItemSpanScope, message: PersonalMessage): GridItemSpan = GridItemSpan(scope.maxLineSpan)
}
