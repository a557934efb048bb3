/*
 * Builds the profile dialog: a full-screen scrim with a centered card, where a tap on the scrim,
 * or the header's close action, calls onDismiss. The card stacks a header, a scrollable two-column
 * body and an action area that sits outside the scroll. The left column shows the avatar, the name
 * and an optional VIP line; the right column shows either the stats grid or the guest guide. Every
 * composable reads only from the MyUiState passed down and from ChannelConfig flags, and user
 * actions go back out through the callbacks. Plain internal helpers decide the displayed name and
 * whether a login button may appear.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.dormevan.app.dance.R
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.ui.compose.component.DancePrimaryButton
import com.dormevan.app.dance.ui.compose.component.DanceSheetHeader
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.VipAccent as vipAccent
import com.dormevan.app.dance.ui.compose.util.displayNickname

/**
 * 个人资料弹框：全屏遮罩上居中显示卡片，点击遮罩调用 [onDismiss] 关闭。
 */
@Composable
fun ProfileSheet(
    state: MyUiState,
    onDismiss: () -> Unit,
    onLogin: () -> Unit,
    onLogout: () -> Unit,
    onVip: () -> Unit,
) {
    val colors = DanceTheme.colors
    // The configuration is read for screenHeightDp, which caps the card height; for example, an
    // 800dp-tall screen limits the card to 736dp.
    val configuration = LocalConfiguration.current
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The scrim is placed first so the card, composed after it in the same Box, draws on top
        // of it. The interaction source is remembered across recompositions, and indication = null
        // removes any ripple on the dim backdrop.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(colors.scrimBg)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onDismiss,
                    ),
        )
        val cardBg = colors.bgCard
        // The scroll state is remembered so the body keeps its scroll position when the state
        // changes and the sheet recomposes.
        val scrollState = rememberScrollState()
        // 卡片高度跟随内容，最多占屏高 92%；卡片内的点击被拦下，不会穿透到遮罩
        Column(
            modifier =
                Modifier
                    .testTag(TAG_PROFILE_SHEET_CARD)
                    .fillMaxWidth(0.68f)
                    .heightIn(max = (configuration.screenHeightDp * 0.92f).dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(cardBg)
                    .pointerInput(Unit) {
                        // The empty tap handler consumes taps on the card, padding included;
                        // without it such taps would fall through to the scrim's clickable and
                        // close the sheet.
                        detectTapGestures(onTap = {})
                    }
                    .padding(horizontal = 32.dp, vertical = 26.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The header's close action is a second dismiss path, alongside tapping the scrim.
            DanceSheetHeader(
                title = "个人资料",
                onClose = onDismiss,
            )
            // weight(1f, fill = false) lets this region shrink to its content but never grow past
            // the height left after the header, spacer and actions. When the content is tall, only
            // this part scrolls and the action buttons stay visible inside the 92% cap.
            Box(
                modifier =
                    Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(scrollState),
            ) {
                // 左右两栏，与标题的距离用顶部内边距（不用额外 Spacer）
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 18.dp),
                    horizontalArrangement = Arrangement.spacedBy(28.dp),
                ) {
                    // The two columns have equal weights, so each gets half of the row width left
                    // after the 28dp gap.
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // 头像 + VIP 描边
                        ProfileAvatar(avatarUrl = state.avatarUrl, isVip = state.isVip)
                        Spacer(modifier = Modifier.height(16.dp))
                        // 名字居中显示在头像下方
                        Text(
                            resolveProfileDisplayName(
                                isLoggedIn = state.isLoggedIn,
                                nickname = state.nickname,
                            ),
                            style = MaterialTheme.typography.titleLarge,
                            color = colors.textPrimary,
                        )
                        // When the channel turns VIP off, the name is the last item in the left
                        // column and onVip is never reachable from this sheet.
                        if (ChannelConfig.enableVip) {
                            Spacer(modifier = Modifier.height(10.dp))
                            VipLine(state = state, onVip = onVip)
                        }
                    }
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // guestLocked alone picks the guide over the stats; isLoggedIn is not
                        // consulted here, so the two flags are independent in this code.
                        if (state.guestLocked) {
                            ProfileGuestGuide(state = state)
                        } else {
                            ProfileStats(state = state)
                        }
                    }
                }
            }
            // The actions are outside the scrolling Box, so they are always laid out below it
            // rather than scrolled away.
            Spacer(modifier = Modifier.height(22.dp))
            ProfileActions(
                state = state,
                onLogin = onLogin,
                onLogout = onLogout,
            )
        }
    }
}

/**
 * The test tag is applied to the card Column, so UI tests can locate the card separately from the
 * scrim.
 */
internal const val TAG_PROFILE_SHEET_CARD = "profile_sheet_card"

/**
 * Returns true only when the channel enables login and is not the isLeishiChannel channel;
 * ProfileActions uses it to choose between the login button and the device-identity note.
 */
internal fun shouldRenderProfileLoginAction(): Boolean {
    return com.dormevan.app.dance.channel.ChannelConfig.enableLogin &&
        !com.dormevan.app.dance.channel.ChannelConfig.isLeishiChannel
}

/**
 * Shows exactly one of three things, with the when order deciding which one.
 */
@androidx.compose.runtime.Composable
private fun ProfileActions(
    state: MyUiState,
    onLogin: () -> Unit,
    onLogout: () -> Unit,
) {
    val dimens = DanceTheme.dimens
    val colors = DanceTheme.colors
    // fillMaxWidth：按钮独占一行宽（以弹框内 padding 为边距）
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        when {
            // This branch is checked first, so a logged-in user always gets the logout button,
            // even if the channel flags would hide login.
            state.isLoggedIn -> {
                DancePrimaryButton(
                    text = "退出登录",
                    onClick = onLogout,
                    modifier = Modifier.fillMaxWidth().sizeIn(minHeight = dimens.minClickHeight),
                )
            }
            // The note is shown only to users who are not logged in and whose channel does not
            // allow the login action.
            !shouldRenderProfileLoginAction() -> {
                Text(
                    "本机以设备身份使用，无需登录",
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.textSecondary,
                    textAlign = TextAlign.Center,
                )
            }
            else -> {
                DancePrimaryButton(
                    text = "扫码登录",
                    onClick = onLogin,
                    modifier = Modifier.fillMaxWidth().sizeIn(minHeight = dimens.minClickHeight),
                )
            }
        }
    }
}

@androidx.compose.runtime.Composable
private fun ProfileStats(state: MyUiState) {
    // The labels keep a fixed order: playlists, favorites, history, then downloads when enabled.
    // That gives three or four entries. History uses historyTotal, while the others use list
    // sizes.
    val stats = buildList {
        add("舞单" to state.playlists.size)
        add("收藏" to state.favorites.size)
        add("看过" to state.historyTotal)
        if (com.dormevan.app.dance.channel.ChannelConfig.enableDownload) add("下载" to state.downloads.size)
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        // 每行两格；数量为单数时末行补一个等宽空位
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // The list is split into rows of two. Four entries give two full rows; three give [舞单, 收藏]
        // and then [看过] alone.
        stats.chunked(2).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                row.forEach { (label, count) ->
                    StatCell(
                        count = count,
                        label = label,
                        modifier = Modifier.weight(1f),
                    )
                }
                // A lone cell in the last row is paired with an equal-weight spacer, so it keeps
                // half the width and lines up under the first column instead of stretching across.
                if (row.size == 1) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@androidx.compose.runtime.Composable
private fun StatCell(
    count: Int,
    label: String,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    Column(
        modifier =
            modifier.semantics(mergeDescendants = false) {
                // Screen readers hear the label and the count together; for example, label 收藏 with
                // count 5 is read as "收藏 5 支".
                contentDescription = "$label $count 支"
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "$count",
            style = MaterialTheme.typography.titleLarge,
            color = colors.primary,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            label,
            style = MaterialTheme.typography.bodyMedium,
            color = colors.textSecondary,
        )
    }
}

@androidx.compose.runtime.Composable
private fun VipLine(
    state: MyUiState,
    onVip: () -> Unit,
) {
    val dimens = DanceTheme.dimens
    val colors = DanceTheme.colors
    // A VIP user gets a static badge plus an optional status text. A non-VIP user instead gets a
    // single clickable text that calls onVip.
    if (state.isVip) {
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "VIP",
                style = MaterialTheme.typography.labelMedium,
                modifier =
                    Modifier
                        .background(colors.vipGold, RoundedCornerShape(6.dp))
                        .padding(horizontal = 14.dp, vertical = 5.dp),
                color = colors.textOnPrimary,
                fontWeight = FontWeight.Bold,
            )
            // When the resolver returns null, only the badge is shown and the 10dp spacer is
            // skipped. An emphasized status switches to vipAccent and bold instead of gold.
            val vipStatus = resolveActiveVipStatusText(state.vipExpireAt, state.vipExpiringSoon)
            if (vipStatus != null) {
                Spacer(Modifier.width(10.dp))
                Text(
                    text = vipStatus.text,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (vipStatus.emphasized) vipAccent else colors.vipGold,
                    fontWeight = if (vipStatus.emphasized) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    } else {
        // The inactive resolver's result is used without a null check, so this branch always
        // renders some text.
        val expiredStatus = resolveInactiveVipStatusText(state.vipExpireAt)
        val color = if (expiredStatus.emphasized) vipAccent else colors.textSecondary
        val fontWeight = if (expiredStatus.emphasized) FontWeight.Bold else FontWeight.Normal
        // The whole text acts as the button, with Role.Button for accessibility and a minimum
        // height of minClickHeight so the touch target stays usable.
        Text(
            text = expiredStatus.text,
            style = MaterialTheme.typography.bodyMedium,
            color = color,
            fontWeight = fontWeight,
            textAlign = TextAlign.Center,
            modifier =
                Modifier
                    .sizeIn(minHeight = dimens.minClickHeight)
                    .clip(RoundedCornerShape(dimens.radiusSmall))
                    .clickable(role = Role.Button, onClick = onVip)
                    .padding(horizontal = 16.dp, vertical = 14.dp),
        )
    }
}

/**
 * 头像：外框固定 120dp，VIP 时加 4dp 金色圆形描边、内圈缩到 112dp；
 * 内圈裁成圆形并铺占位底色，没有头像地址时显示默认人像图标。
 */
@androidx.compose.runtime.Composable
private fun ProfileAvatar(
    avatarUrl: String?,
    isVip: Boolean,
) {
    val colors = DanceTheme.colors
    val vipGold = colors.vipGold
    // With VIP on, the inner circle is 120 minus 4dp on each side, which is 112dp. The photo then
    // sits inside the gold ring instead of under it.
    val size = if (isVip) 112.dp else 120.dp
    Box(
        contentAlignment = Alignment.Center,
        modifier =
            Modifier
                .size(120.dp)
                .then(
                    if (isVip) {
                        Modifier.border(4.dp, vipGold, CircleShape)
                    } else {
                        Modifier
                    },
                ),
    ) {
        Box(
            modifier =
                Modifier
                    .size(size)
                    .clip(CircleShape)
                    .background(avatarPlaceholderSurface(), RectangleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Only a null URL selects the default icon; any non-null value is handed to AsyncImage
            // and cropped to fill the circle.
            if (avatarUrl != null) {
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Icon(
                    painter = painterResource(R.drawable.ic_avatar_person),
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    tint = colors.textSecondary,
                )
            }
        }
    }
}

/**
 * A logged-in user sees displayNickname applied to the stored nickname; anyone else sees the fixed
 * guest label "游客", whatever the nickname holds.
 */
internal fun resolveProfileDisplayName(
    isLoggedIn: Boolean,
    nickname: String,
): String = if (isLoggedIn) displayNickname(nickname) else "游客"

@androidx.compose.runtime.Composable
private fun ProfileGuestGuide(state: MyUiState) {
    // The right column shown instead of the stats when guestLocked is set.
    val colors = com.dormevan.app.dance.ui.compose.theme.DanceTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.art_guest_signin),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().height(112.dp),
            // 按 Fit 放入固定高度，整体着成主文字色并半透明
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(colors.textPrimary),
            alpha = 0.75f,
        )
        Spacer(Modifier.height(16.dp))
        Text(
            com.dormevan.app.dance.ui.my.screen.GUEST_GUIDE_TITLE,
            style = MaterialTheme.typography.titleSmall,
            color = colors.textPrimary,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            com.dormevan.app.dance.ui.my.screen.GUEST_GUIDE_HINT,
            style = MaterialTheme.typography.bodyMedium,
            color = colors.textSecondary,
            textAlign = TextAlign.Center,
        )
        // Downloads are counted only when the channel enables downloads, so a disabled channel
        // never shows the offline line even if the downloads list is non-empty.
        val cached = if (ChannelConfig.enableDownload) state.downloads.size else 0
        // The extra line appears only for a positive count, which tells a guest that downloaded
        // dances work without logging in.
        if (cached > 0) {
            Spacer(Modifier.height(12.dp))
            Text(
                "另有 $cached 支已下载在这台机器上，登不登录都能跳",
                style = MaterialTheme.typography.bodyMedium,
                color = colors.textSecondary,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * The guide's title and hint are internal module-level constants, so other code in the module,
 * such as tests, can refer to the same text.
 */
internal const val GUEST_GUIDE_TITLE = "登录后才看得到你攒下的"

internal const val GUEST_GUIDE_HINT = "收藏、舞单和跳过的舞一直替你记着，登录就能看见，换台机器也还在"
