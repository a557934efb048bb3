package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceReportReceipt
import androidx.compose.foundation.lazy.grid.GridItemSpan as ItemKey
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope as ListItemsScope

/**
 * The receipt is ignored; every receipt spans the whole line of the scope.
 */
private object ReceiptItemKey : (ListItemsScope, DeviceReportReceipt) -> ItemKey {
    override fun invoke(
        items: ListItemsScope,
        it: DeviceReportReceipt
    ): ItemKey {
        return ItemKey(items.maxLineSpan)
    }

}
