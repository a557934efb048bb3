/*
 * Builds the member center screen from three observed states: the center view model, the service
 * view model and the logged-in session user. It picks a side-by-side or a stacked layout from the
 * screen width, and it routes the sidebar and detail callbacks to the view models, the login
 * screen or the player. Order cancellation runs in two steps. A cancel tap stores the order in
 * local state, which opens a confirmation dialog. Confirming calls cancelOrder, and any failure
 * text that then appears in cancelError shows a second dialog until clearCancelError runs.
 */
package com.dormevan.app.dance.ui.vip.screen

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.network.UserSession
import com.dormevan.app.dance.quota.ViewQuotaManager
import com.dormevan.app.dance.ui.compose.component.DanceHeaderClock
import com.dormevan.app.dance.ui.compose.component.DanceTopBar
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.login.LoginActivity
import com.dormevan.app.dance.ui.player.PlayerActivity

/** 窗宽达到此值（dp）时使用双栏布局。 */
const val MEMBER_PANE_BREAKPOINT_DP = 840

/** 双栏布局下左侧栏宽度（dp）。 */
val MEMBER_SIDEBAR_WIDTH = 400f

/**
 * 会员中心：侧栏 + 详情区。
 *
 * 窗宽 ≥ [MEMBER_PANE_BREAKPOINT_DP] 双栏（左侧栏固定宽度，右侧详情区占满剩余宽度）；
 * 窄宽单栏上下堆叠，整体可滚动。
 */
@Composable
fun MemberCenterScreen(
  onBack: () -> Unit,
  onOpenVipPurchase: () -> Unit,
  embedded: Boolean = false,
  viewModel: MemberCenterViewModel = viewModel(),
  serviceViewModel: MemberServiceViewModel = viewModel(factory = MemberServiceViewModel.Factory()),
) {
  val colors = DanceTheme.colors
  // Each of these collectAsState calls recomposes the screen whenever its flow emits a new value.
  val uiState by viewModel.uiState.collectAsState()
  val serviceState by serviceViewModel.uiState.collectAsState()
  // The session user is collected so the LaunchedEffect keyed on it below restarts each time the
  // user changes, including on login and logout.
  val sessionUser by UserSession.user.collectAsState()
  val context = LocalContext.current

  // 登录用户变化时同步会员状态并刷新观看额度
  LaunchedEffect(sessionUser) {
    // A null user (logged out) gives false through the `== true` comparison, so it counts as
    // non-VIP.
    viewModel.onMembershipChanged(sessionUser?.isVip() == true)
    ViewQuotaManager.refresh(context)
  }
  // 进入会员中心时通知一次
  LaunchedEffect(Unit) { serviceViewModel.onEnter() }

  // Holds the order waiting for confirmation, and a non-null value opens the dialog. It uses plain
  // remember, not rememberSaveable, so the pending value is not restored if the activity is
  // recreated.
  var pendingCancel by remember { mutableStateOf<MemberCenterViewModel.OrderItem?>(null) }

  // 宽屏双栏，窄屏单栏
  val wide = LocalConfiguration.current.screenWidthDp >= MEMBER_PANE_BREAKPOINT_DP

  Box(
    modifier = Modifier.fillMaxSize(),
  ) {
    Column(
      modifier = Modifier
        .fillMaxSize()
        .background(colors.bgMain),
    ) {
      // When embedded, the back arrow is hidden and the clock is shown. When standalone, the
      // reverse holds.
      DanceTopBar(
        title = "会员中心",
        onBack = onBack,
        showBack = !embedded,
        actions = {
          if (embedded) {
            // 嵌入模式下顶栏右侧显示时钟
            DanceHeaderClock()
          }
        },
      )
      // For example, a 900dp-wide window is at least 840, so it gets two panes, while a 411dp
      // phone gets the stacked layout.
      if (wide) {
        Row(
          modifier = Modifier.fillMaxSize(),
        ) {
          // The sidebar is fixed at 400dp. The detail pane's weight(1f) takes what is left, so at
          // 900dp it gets 900 − 400 − 1 (divider) = 499dp.
          MemberSidebar(
            isVip = uiState.isVip,
            nickname = uiState.nickname,
            avatarUrl = uiState.avatarUrl,
            vipExpireAt = uiState.vipExpireAt,
            vipExpiringSoon = uiState.vipExpiringSoon,
            onRenewClick = onOpenVipPurchase,
            selectedSection = uiState.selectedSection,
            onSectionClick = viewModel::selectSection,
            modifier = Modifier.width(MEMBER_SIDEBAR_WIDTH.dp),
          )
          // This is the 1dp vertical divider between the panes. fillMaxHeight makes it span the
          // Row.
          Box(
            modifier = Modifier
              .fillMaxHeight()
              .width(1.dp)
              .background(colors.divider)
          )
          // This wires the same callbacks as the stacked branch below, so any change here must be
          // repeated there.
          MemberDetailPane(
            section = uiState.selectedSection,
            centerState = uiState,
            serviceState = serviceState,
            onRetryOrdersClick = viewModel::retryOrders,
            onLoginClick = { LoginActivity.start(context) },
            onPlayVideo = { video, playlist -> navigateToPlayer(context, video, playlist) },
            onRetryFhd = serviceViewModel::retryFhd,
            onRetryVipExclusive = serviceViewModel::retryVipExclusive,
            onCancelOrderClick = { pendingCancel = it },
            modifier = Modifier.weight(1f),
          )
        }
      } else {
        // This Column scrolls the whole stack, so both children below are passed scrollable =
        // false instead of scrolling on their own.
        Column(
          modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        ) {
          MemberSidebar(
            isVip = uiState.isVip,
            nickname = uiState.nickname,
            avatarUrl = uiState.avatarUrl,
            vipExpireAt = uiState.vipExpireAt,
            vipExpiringSoon = uiState.vipExpiringSoon,
            onRenewClick = onOpenVipPurchase,
            selectedSection = uiState.selectedSection,
            onSectionClick = viewModel::selectSection,
            scrollable = false,
          )
          // In the stacked layout the divider turns horizontal: full width and 1dp tall.
          Box(
            modifier = Modifier
              .fillMaxWidth()
              .height(1.dp)
              .background(colors.divider)
          )
          // This takes no weight modifier, so its height comes from its content inside the
          // scrolling Column.
          MemberDetailPane(
            section = uiState.selectedSection,
            centerState = uiState,
            serviceState = serviceState,
            onRetryOrdersClick = viewModel::retryOrders,
            onLoginClick = { LoginActivity.start(context) },
            onPlayVideo = { video, playlist -> navigateToPlayer(context, video, playlist) },
            onRetryFhd = serviceViewModel::retryFhd,
            onRetryVipExclusive = serviceViewModel::retryVipExclusive,
            onCancelOrderClick = { pendingCancel = it },
            scrollable = false,
          )
        }
      }
    }
  }

  // 取消订单二次确认
  pendingCancel?.let { order ->
    AlertDialog(
      onDismissRequest = { pendingCancel = null },
      title = {
        Text(
          text = "取消这笔订单",
          color = colors.textPrimary,
          fontWeight = FontWeight.SemiBold,
          style = MaterialTheme.typography.titleSmall,
        )
      },
      text = {
        Text(
          text = "${order.planName} ${order.amountYuan} 元，这笔还没有付款。"
              + "取消后它会标记为「已取消」，你随时可以重新开通。",
          color = colors.textSecondary,
          style = MaterialTheme.typography.bodyMedium,
        )
      },
      confirmButton = {
        TextButton(onClick = {
          viewModel.cancelOrder(order.id)
          pendingCancel = null
        }) {
          // The confirm click calls cancelOrder and clears pendingCancel in the same handler, so
          // the dialog closes without waiting for the result. A failure only shows up later
          // through uiState.cancelError.
          Text(text = "取消订单", color = colors.primary, style = MaterialTheme.typography.bodyMedium)
        }
      },
      dismissButton = {
        TextButton(onClick = { pendingCancel = null }) {
          // Both this button and an outside dismissal only clear pendingCancel, and the order is
          // left untouched.
          Text(text = "先留着", color = colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
        }
      },
    )
  }

  // The error dialog shows while cancelError is non-null. Its dismissal and its button both call
  // clearCancelError, so it stays open until the view model clears that field.
  uiState.cancelError?.let { message ->
    AlertDialog(
      onDismissRequest = viewModel::clearCancelError,
      title = {
        Text(
          text = "没能取消",
          color = colors.textPrimary,
          fontWeight = FontWeight.SemiBold,
          style = MaterialTheme.typography.titleSmall,
        )
      },
      text = { Text(text = message, color = colors.textSecondary, style = MaterialTheme.typography.bodyMedium) },
      confirmButton = {
        TextButton(onClick = viewModel::clearCancelError) {
          Text(text = "知道了", color = colors.primary, style = MaterialTheme.typography.bodyMedium)
        }
      },
    )
  }
}

/** 打开播放器，并带上当前列表作为播放列表。 */
private fun navigateToPlayer(context: Context, video: VideoInfo, list: List<VideoInfo>) {
  // A context that is not itself an Activity, such as a wrapper, makes this return with no
  // navigation and no error.
  val activity = context as? Activity ?: return
  // This passes the tapped video plus the whole list, each item converted with toJava, into a new
  // ArrayList used as the player's playlist.
  PlayerActivity.start(
    activity,
    video.toJava(),
    ArrayList(list.map { it.toJava() }),
  )
}
