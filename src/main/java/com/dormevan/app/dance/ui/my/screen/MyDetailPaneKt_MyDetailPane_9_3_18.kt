package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceAnnouncement
import androidx.compose.foundation.lazy.grid.GridItemSpan as ItemKey
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope as LazyItemSpanScope

/**
 * The announcement is ignored; every announcement spans the whole line of the scope.
 */
internal object MyDetailPaneKt_MyDetailPane_9_3_18 : Function2<LazyItemSpanScope, DeviceAnnouncement, ItemKey> { public override operator fun invoke(item: LazyItemSpanScope, it: DeviceAnnouncement): ItemKey = ItemKey(item.maxLineSpan) }
