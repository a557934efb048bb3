/*
 * Renders the member detail panel by choosing one section's content from the given MemberSection
 * and placing it inside a single rounded card. Data comes in from the center and service UI
 * states, and each user action is passed upward through the supplied callbacks. Apart from an
 * optional scroll position, the pane holds no state of its own.
 */
package com.dormevan.app.dance.ui.vip.screen

import com.dormevan.app.dance.model.kt.VideoInfo
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/** 根据服务状态与点击回调渲染用户详情主面板。 */
@Composable
fun MemberDetailPane(
    section: MemberSection,
    centerState: MemberCenterUiState,
    serviceState: MemberServiceUiState,
    onCancelOrderClick: (MemberCenterViewModel.OrderItem) -> Unit,
    onRetryOrdersClick: () -> Unit,
    onLoginClick: () -> Unit,
    onPlayVideo: (VideoInfo, List<VideoInfo>) -> Unit,
    onRetryFhd: () -> Unit,
    onRetryVipExclusive: () -> Unit,
    modifier: Modifier = Modifier,
    scrollable: Boolean = true
) {
    // The outer Column scrolls only when scrollable is true. When it is false, no scroll modifier
    // is added, so a parent that already scrolls can host the pane without nesting two vertical
    // scrolls.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier)
            .padding(horizontal = MEMBER_PANE_PADDING_H, vertical = MEMBER_PANE_PADDING_V)
    ) {
        MemberSectionBlock {
            // Every child pane gets scrollable = false because this Column already decides
            // scrolling, and each takes isVip from centerState. Sections without a branch fall to
            // the else case and leave the card empty.
            when (section) {
                MemberSection.BENEFITS -> MemberBenefitPane(
                    isVip = centerState.isVip,
                    scrollable = false
                )

                // VIP_EXCLUSIVE and FHD share serviceState and onPlayVideo, and they differ only
                // in which retry callback is wired.
                MemberSection.VIP_EXCLUSIVE -> MemberVipExclusivePane(
                    state = serviceState,
                    isVip = centerState.isVip,
                    onVideoClick = onPlayVideo,
                    onRetryClick = onRetryVipExclusive,
                    scrollable = false
                )

                MemberSection.FHD -> MemberFhdPane(
                    state = serviceState,
                    isVip = centerState.isVip,
                    onVideoClick = onPlayVideo,
                    onRetryClick = onRetryFhd,
                    scrollable = false
                )

                // The orders branch reads only centerState, including sessionExpired and
                // cancellingOrderId, and it is the only branch given onLoginClick.
                MemberSection.ORDERS -> MemberOrderPane(
                    orders = centerState.orders,
                    isLoading = centerState.isOrdersLoading,
                    error = centerState.ordersError,
                    cancellingOrderId = centerState.cancellingOrderId,
                    onCancelClick = onCancelOrderClick,
                    onRetryClick = onRetryOrdersClick,
                    onLoginClick = onLoginClick,
                    sessionExpired = centerState.sessionExpired,
                    scrollable = false
                )

                else -> {}
            }
        }
    }
}

/**
 * Wraps content in a full-width card with the theme corner radius. The clip comes before
 * background so the fill follows the rounded shape.
 */
@Composable
private fun MemberSectionBlock(
    content: @Composable () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DanceTheme.dimens.cardCorner))
            .background(DanceTheme.colors.bgCard)
    ) {
        content()
    }
}
