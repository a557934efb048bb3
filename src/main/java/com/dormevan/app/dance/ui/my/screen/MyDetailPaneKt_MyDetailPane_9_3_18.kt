package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceAnnouncement
import keys.KeyEncoder
import list.ItemDefaults
import list.ItemKey
import list.LazyItemSpanScope

/**
 * Both arguments are ignored, so every announcement gets the same key built from
 * ItemDefaults.DEFAULT.
 */
internal object MyDetailPaneKt_MyDetailPane_9_3_18 : Function2<LazyItemSpanScope, DeviceAnnouncement, ItemKey> { public override operator fun invoke(item: LazyItemSpanScope, it: DeviceAnnouncement): ItemKey = ItemKey(KeyEncoder.encode(ItemDefaults.DEFAULT)) }
