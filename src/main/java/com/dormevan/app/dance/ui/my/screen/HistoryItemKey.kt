package com.dormevan.app.dance.ui.my.screen

import codec.KeyCodec
import list.ItemKey
import list.ItemKeyDefaults
import list.ListItemsScope

private object HistoryItemKey : (ListItemsScope) -> ItemKey {
    /**
     * Ignores the scope; every call yields a key encoded from ItemKeyDefaults.Empty.
     */
    override fun invoke(it: ListItemsScope): ItemKey {
        return ItemKey(KeyCodec.encode(ItemKeyDefaults.Empty))
    }
}
