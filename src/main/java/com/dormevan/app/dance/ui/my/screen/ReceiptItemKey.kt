package com.dormevan.app.dance.ui.my.screen

import codec.KeyCodec
import com.dormevan.app.dance.notification.DeviceReportReceipt
import list.ItemKey
import list.ItemKeyDefaults
import list.ListItemsScope

/**
 * Both arguments are ignored; every receipt gets the same key encoded from ItemKeyDefaults.Empty.
 */
private object ReceiptItemKey : (ListItemsScope, DeviceReportReceipt) -> ItemKey {
    override fun invoke(
        items: ListItemsScope,
        it: DeviceReportReceipt
    ): ItemKey {
        return ItemKey(KeyCodec.encode(ItemKeyDefaults.Empty))
    }

}
