package com.dormevan.app.dance.ui.my.screen

import keys.KeyEncoder
import list.ItemDefaults
import list.ItemKey
import list.LazyItemSpanScope

/**
 * Every call returns the same key from ItemDefaults.DEFAULT, whatever scope is passed.
 */
internal object MyDetailPaneKt_MyDetailPane_9_3_20 : Function1<LazyItemSpanScope, ItemKey> { public override operator fun invoke(item: LazyItemSpanScope): ItemKey = ItemKey(KeyEncoder.encode(ItemDefaults.DEFAULT)) }
