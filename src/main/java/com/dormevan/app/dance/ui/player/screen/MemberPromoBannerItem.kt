package com.dormevan.app.dance.ui.player.screen

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.dormevan.app.dance.quota.ViewQuotaManager
import com.dormevan.app.dance.quota.viewQuotaLine
import com.dormevan.app.dance.ui.vip.VipGuideActivity

/**
 * 详情面板中的会员推广条，附带当前的观看额度文案。
 */
internal fun MemberPromoBannerItem(
    uiState: PlayerUiState,
    context: Context,
): @Composable LazyItemScope.() -> Unit = {
    val manager = ViewQuotaManager
    val quota by manager.quota.collectAsState()
    val loaded by manager.loaded.collectAsState()
    MemberPromoBanner(
        uiState.isVipUser,
        viewQuotaLine(quota, loaded),
        MemberPromoBannerAction(context),
    )
}

/** 会员推广条的点击：打开会员引导页（需要 Activity 上下文）。 */
internal fun MemberPromoBannerAction(context: Context): () -> Unit = {
    (context as? Activity)?.let { VipGuideActivity.start(it) }
}
