package com.dormevan.app.dance.ui.my.screen

import keys.KeyEncoder
import list.ItemDefaults
import list.ItemKey
import list.LazyItemSpanScope

/**
 * Returns the same key built from ItemDefaults.DEFAULT on every call; the span scope argument is
 * not read.
 */
internal object MyDetailPaneKt_MyDetailPane_9_3_13 : Function1<LazyItemSpanScope, ItemKey> { public override operator fun invoke(item: LazyItemSpanScope): ItemKey = ItemKey(KeyEncoder.encode(ItemDefaults.DEFAULT)) }
