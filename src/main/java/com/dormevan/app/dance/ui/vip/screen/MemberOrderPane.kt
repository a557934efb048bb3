/*
 * Renders the orders pane of the member screen. It shows a header, then one body state picked in
 * fixed priority: loading, session expired, error, empty, or the order list. The list is handed to
 * MemberCollapsibleRows with ORDERS_COLLAPSED_COUNT, and each order gets a MemberOrderRow. The
 * caller owns cancellation state through cancellingOrderId, which decides for every row whether
 * its cancel button is enabled and whether it shows the in-progress label. The constants give
 * tests fixed tags for finding the header, empty, retry, session-expired and relogin elements.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text

import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.VipAccent as vipAccent

/**
 * 会员页 - 订单面板。
 *
 * 依次处理加载中、登录过期、加载失败、无订单和订单列表几种状态。
 */
@Composable
fun MemberOrderPane(
    orders: List<MemberCenterViewModel.OrderItem>,
    isLoading: Boolean,
    error: String?,
    cancellingOrderId: String?,
    onCancelClick: (MemberCenterViewModel.OrderItem) -> Unit,
    onRetryClick: () -> Unit,
    onLoginClick: () -> Unit = {},
    sessionExpired: Boolean = false,
    modifier: Modifier = Modifier,
    scrollable: Boolean = true,
) {
    // The same section value goes to both the header and the collapsible rows, so both treat this
    // pane as ORDERS.
    val section = MemberSection.ORDERS
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier)
            .padding(horizontal = com.dormevan.app.dance.ui.vip.screen.MEMBER_PANE_PADDING_H, vertical = com.dormevan.app.dance.ui.vip.screen.MEMBER_PANE_PADDING_V),
    ) {
        // The count shows whenever the pane is neither loading nor holding an error. It still
        // shows in the session-expired state, where it reflects orders.size.
        MemberPaneHeader(section = section, count = orders.size, showCount = !isLoading && error == null, tagOverride = MEMBER_ORDER_HEADER_TAG)
        Spacer(Modifier.height(12.dp))
        // The first matching branch wins. Loading hides every other state. sessionExpired is
        // checked before error, so an expired session that also has an error message shows the
        // relogin prompt, not retry. The empty state is reached only when there is no error.
        when {
            isLoading -> MemberPaneLoading("正在查你的订单")
            sessionExpired -> OrderPaneSessionExpired(onLoginClick = onLoginClick)
            error != null -> OrderPaneError(message = error, onRetryClick = onRetryClick)
            orders.isEmpty() -> OrderPaneEmpty()
            else -> MemberCollapsibleRows(
                section = section,
                items = orders,
                collapsedCount = ORDERS_COLLAPSED_COUNT,
                unitWord = "笔",
            ) { item ->
                MemberOrderRow(
                    item = item,
                    isCancelling = cancellingOrderId == item.id,
                    cancelEnabled = cancellingOrderId == null,
                    onCancelClick = { onCancelClick(item) },
                )
            }
        }
    }
}

/**
 * Tag values that UI tests match on; renaming one breaks any test that looks it up.
 */
const val MEMBER_ORDER_HEADER_TAG = "member_order_header"
const val MEMBER_ORDER_EMPTY_TAG = "member_order_empty"
const val MEMBER_ORDER_RETRY_TAG = "member_order_retry"
const val MEMBER_ORDER_SESSION_EXPIRED_TAG = "member_order_session_expired"
const val MEMBER_ORDER_RELOGIN_TAG = "member_order_relogin"

/**
 * Passed as collapsedCount to MemberCollapsibleRows for the order list.
 */
const val ORDERS_COLLAPSED_COUNT = 5

/**
 * The text column has weight 1f, so it takes whatever width is left after the cancel button and
 * amount, which keep their natural widths. A long plan name is cut to one line with an ellipsis.
 */
@Composable
private fun MemberOrderRow(
    item: MemberCenterViewModel.OrderItem,
    isCancelling: Boolean,
    cancelEnabled: Boolean,
    onCancelClick: () -> Unit,
) {
    val c = DanceTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 88.dp)
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.planName,
                style = MaterialTheme.typography.bodyLarge,
                color = c.textPrimary,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            // Empty timeText becomes null and is dropped along with a null status, so no stray
            // separator appears. For example, status "已支付" with time "" gives "已支付", and both
            // present give "已支付 · <time>".
            val meta = listOfNotNull(item.statusText, item.timeText.takeIf { it.isNotEmpty() })
                .joinToString(separator = " · ")
            Text(
                text = meta,
                style = MaterialTheme.typography.bodyMedium,
                color = if (item.isRefunded) vipAccent else c.textSecondary,
            )
        }
        // canCancel 为 true 时才显示取消入口。
        if (item.canCancel) {
            // With cancellingOrderId = "A", row A shows "正在取消" and row B has cancelEnabled false,
            // so every button is disabled until the caller clears the id. With null, all
            // cancellable rows are enabled. The content description adds plan name and amount so
            // screen readers can tell the buttons apart.
            MemberOutlinedAction(
                label = if (isCancelling) "正在取消" else "取消订单",
                tag = "member_order_cancel_${item.id}",
                onClick = onCancelClick,
                enabled = cancelEnabled && !isCancelling,
                contentDescription = "取消订单 ${item.planName} ${item.amountYuan} 元",
            )
            // This gap is added only when the button is shown, which keeps the amount flush right
            // otherwise.
            Spacer(Modifier.width(20.dp))
        }
        Text(
            text = "¥${item.amountYuan}",
            style = MaterialTheme.typography.bodyLarge,
            color = c.textPrimary,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * The empty-list state, tagged with MEMBER_ORDER_EMPTY_TAG for tests.
 */
@Composable
private fun OrderPaneEmpty() {
    val c = DanceTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp)
            .testTag(MEMBER_ORDER_EMPTY_TAG),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 无订单时的插画，按主文字色着色。
        val colorFilter = androidx.compose.ui.graphics.BlendModeColorFilter(c.textPrimary, androidx.compose.ui.graphics.BlendMode.SrcIn)
        // SrcIn replaces the drawable's colors with the primary text color while keeping its
        // shape. Alpha 0.75 then softens it, so it follows the theme's text color.
        androidx.compose.foundation.Image(
            painter = androidx.compose.ui.res.painterResource(id = com.dormevan.app.dance.R.drawable.art_empty_orders),
            contentDescription = null,
            modifier = Modifier.size(180.dp),
            contentScale = androidx.compose.ui.layout.ContentScale.Fit,
            alpha = 0.75f,
            colorFilter = colorFilter,
        )
        Spacer(Modifier.height(24.dp))
        Text(text = "还没有订单", style = MaterialTheme.typography.titleSmall, color = c.textPrimary, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        Text(
            text = "开通会员之后，你的每一笔都会记在这里。",
            style = MaterialTheme.typography.bodyMedium,
            color = c.textSecondary,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Delegates to the shared MemberPaneError, overriding the retry tag so tests can find the orders
 * retry button by MEMBER_ORDER_RETRY_TAG.
 */
@Composable
private fun OrderPaneError(
    message: String,
    onRetryClick: () -> Unit,
) {
    MemberPaneError(
        section = MemberSection.ORDERS,
        title = "订单没能加载出来",
        message = message,
        reassurance = "你的订单还在，只是这次没取到，可以再试一次。",
        onRetryClick = onRetryClick,
        retryTagOverride = MEMBER_ORDER_RETRY_TAG,
    )
}

/**
 * Offers no retry, only a relogin button wired to onLoginClick. The caller must also clear
 * sessionExpired, because that flag is checked before error and orders.
 */
@Composable
private fun OrderPaneSessionExpired(onLoginClick: () -> Unit) {
    val c = DanceTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp)
            .testTag(MEMBER_ORDER_SESSION_EXPIRED_TAG),
    ) {
        Text(text = "请重新登录后查看订单", style = MaterialTheme.typography.bodyLarge, color = c.textPrimary, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(
            text = "你的会员没有变化，只是这台设备上的登录时间太久了。重新登录一次，订单就回来了。",
            style = MaterialTheme.typography.bodyMedium,
            color = c.textSecondary,
        )
        Spacer(Modifier.height(16.dp))
        MemberOutlinedAction(label = "重新登录", tag = MEMBER_ORDER_RELOGIN_TAG, onClick = onLoginClick)
    }
}
