package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceReportReceipt
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * The receipt is ignored; every receipt spans the whole line of the scope.
 */
private object ReceiptItemKey : (LazyGridItemSpanScope, DeviceReportReceipt) -> GridItemSpan {
    override fun invoke(
        items: LazyGridItemSpanScope,
        it: DeviceReportReceipt
    ): GridItemSpan {
        return GridItemSpan(items.maxLineSpan)
    }

}
