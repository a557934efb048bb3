package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.DeviceAnnouncement
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * The announcement is ignored; every announcement spans the whole line of the scope.
 */
internal object MyDetailPaneKt_MyDetailPane_9_3_18 : Function2<LazyGridItemSpanScope, DeviceAnnouncement, GridItemSpan> { public override operator fun invoke(item: LazyGridItemSpanScope, it: DeviceAnnouncement): GridItemSpan = GridItemSpan(item.maxLineSpan) }
