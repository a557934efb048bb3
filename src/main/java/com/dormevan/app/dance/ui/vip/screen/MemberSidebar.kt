/*
 * Renders the member-center left column from top to bottom. It shows a card with a cropped
 * background image, a fading gradient, the avatar, the nickname, an optional VIP badge and a
 * status line. Below that come an optional viewing-quota line, a gold primary button, and the
 * navigation list. All member data arrives as parameters, except the quota, which MemberSidebar
 * reads from the two StateFlows of ViewQuotaManager. Section selection is hoisted: the caller
 * passes selectedSection in and receives clicks through onSectionClick. The pure helpers at the
 * end turn member state into the status text and build the per-section test tags.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.dormevan.app.dance.R
import com.dormevan.app.dance.quota.ViewQuotaManager
import com.dormevan.app.dance.quota.viewQuotaLine
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.danceClickable
import com.dormevan.app.dance.ui.compose.theme.OnVipGold as onVipGold
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign as vipGoldDesign
import com.dormevan.app.dance.ui.compose.theme.VipGoldForeground as vipGoldForeground
import com.dormevan.app.dance.ui.compose.util.displayNickname
import com.dormevan.app.dance.ui.my.screen.MyNavItem
import com.dormevan.app.dance.ui.my.screen.NAV_ITEM_HEIGHT_COMPACT

// MemberSidebar — 会员页左侧栏（头像卡 + 主操作 + 导航）
//
// 结构：
//   - 会员卡：背景图 + 渐变遮罩 + 头像（VIP 金环）+ 昵称 + VIP 角标 + 到期行
//   - 观看额度行（有数据时）
//   - 主操作按钮（新用户"开通会员"/VIP"续费会员"）
//   - 导航列表
//
// test tag：
//   - MEMBER_PRIMARY_ACTION_TAG 主操作
//   - member_nav_{section}     导航项

internal const val MEMBER_PRIMARY_ACTION_TAG = "member_primary_action"

internal val SIDEBAR_PADDING_H = 20.dp

/**
 * The card has a fixed height, so the gradient stops below are fractions of 200dp: fully opaque
 * card colour from 0.58, about 116dp down, and 60% opacity at 0.32, about 64dp down.
 */
private val MEMBER_CARD_HEIGHT = 200.dp

/**
 * Draws an 84dp circular avatar. For VIP the border is drawn inside the 84dp bounds, so the inner
 * circle shrinks to 78dp (84 − 2×3) to sit just inside the 3dp gold ring; non-VIP avatars fill the
 * full 84dp.
 */
@Composable
private fun MemberAvatar(avatarUrl: String?, isVip: Boolean) {
    val colors = DanceTheme.colors
    Box(
        modifier =
            Modifier
                .size(84.dp)
                .then(
                    if (isVip) {
                        Modifier.border(3.dp, vipGoldForeground, CircleShape)
                    } else {
                        // The empty Modifier leaves the chain unchanged, so non-VIP avatars get no
                        // ring.
                        Modifier
                    },
                ),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier =
                Modifier
                    .size(if (isVip) 78.dp else 84.dp)
                    .clip(CircleShape)
                    .background(colors.bgMain, RectangleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Only a null URL falls back to the bundled 44dp person icon; any non-null string,
            // empty or not, is handed to AsyncImage.
            if (avatarUrl != null) {
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.ic_avatar_person),
                    contentDescription = null,
                    modifier = Modifier.size(44.dp),
                )
            }
        }
    }
}

@Composable
private fun MemberCard(
    isVip: Boolean,
    nickname: String,
    avatarUrl: String?,
    vipExpireAt: String?,
    vipExpiringSoon: Boolean,
) {
    val colors = DanceTheme.colors
    // Box stacks children in declaration order: the background image is drawn first, the gradient
    // over it, and the avatar row last, on top.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(MEMBER_CARD_HEIGHT)
                .clip(RoundedCornerShape(16.dp))
                .background(colors.bgCard, RectangleShape),
        contentAlignment = Alignment.TopStart,
    ) {
        // Crop fills the card and may cut the image; TopCenter alignment keeps the top edge of the
        // picture visible when it does.
        Image(
            painter = painterResource(R.drawable.member_card_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            alignment = Alignment.TopCenter,
            contentScale = ContentScale.Crop,
        )
        // 背景图自上而下渐隐到卡片底色
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colorStops =
                                arrayOf(
                                    0f to Color.Transparent,
                                    0.32f to colors.bgCard.copy(alpha = 0.6f),
                                    0.58f to colors.bgCard,
                                    1f to colors.bgCard,
                                ),
                        ),
                    ),
        )
        Row(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 18.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            MemberAvatar(avatarUrl = avatarUrl, isVip = isVip)
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column whatever width remains after the 84dp avatar and
            // 14dp spacer, which is what lets a long nickname ellipsize on one line.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Bottom,
            ) {
                Text(
                    text = displayNickname(nickname),
                    color = colors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(8.dp))
                // The badge and its trailing spacer exist only for VIP, so for non-members the
                // status line sits 8dp under the nickname.
                if (isVip) {
                    VipBadge()
                    Spacer(Modifier.height(8.dp))
                }
                // 状态行最多两行，完整显示到期提示
                Text(
                    text = memberStatusText(isVip, vipExpireAt, vipExpiringSoon),
                    color = colors.textSecondary,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

// 导航项复用 my 包的 MyNavItem；无图标资源的项使用矢量兜底图标。
@Composable
private fun MemberNavGroup(
    sections: List<MemberSection>,
    selectedSection: MemberSection,
    onSectionClick: (MemberSection) -> Unit,
) {
    // One MyNavItem is emitted per section in list order. Selection is by equality, so at most one
    // item is highlighted, and none if selectedSection is not among the visible sections. The
    // vector fallback is consulted only when iconRes is null.
    sections.forEach { section ->
        MyNavItem(
            title = section.title,
            selected = section == selectedSection,
            onClick = { onSectionClick(section) },
            iconRes = section.iconRes,
            iconVector = if (section.iconRes == null) memberSectionFallbackIcon(section) else null,
            testTag = memberNavItemTestTag(section),
            height = NAV_ITEM_HEIGHT_COMPACT,
        )
    }
}

@Composable
private fun MemberNavList(
    selectedSection: MemberSection,
    onSectionClick: (MemberSection) -> Unit,
) {
    // visibleSections() alone decides which sections appear and in what order; this column adds no
    // filtering of its own.
    val sections = MemberSection.visibleSections()
    MemberNavGroup(
        sections = sections,
        selectedSection = selectedSection,
        onSectionClick = onSectionClick,
    )
}

@Composable
private fun MemberPrimaryAction(
    isVip: Boolean,
    onClick: () -> Unit,
) {
    // The same label serves as the visible text and the accessibility description, so screen
    // readers announce exactly what is shown.
    val label = if (isVip) "续费会员" else "开通会员"
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = DanceTheme.dimens.minClickHeight)
                .danceClickable(onClick = onClick)
                // 32dp 圆角金色按钮
                .clip(RoundedCornerShape(32.dp))
                .background(vipGoldDesign, RectangleShape)
                .testTag(MEMBER_PRIMARY_ACTION_TAG)
                .semantics {
                    role = Role.Button
                    contentDescription = label
                },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(vertical = 14.dp),
            color = onVipGold,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * 会员中心左侧栏（头像卡 + 主操作 + 导航）。
 *
 * [selectedSection] 与调用方 hoist state，由 [onSectionClick] 通知变更；
 * 主操作行为：非会员 → [onRenewClick]（开通）；VIP → [onRenewClick]（续费）。
 */
@Composable
fun MemberSidebar(
    isVip: Boolean,
    nickname: String,
    avatarUrl: String?,
    vipExpireAt: String?,
    vipExpiringSoon: Boolean,
    onRenewClick: () -> Unit,
    selectedSection: MemberSection,
    onSectionClick: (MemberSection) -> Unit,
    modifier: Modifier = Modifier,
    scrollable: Boolean = true,
) {
    val colors = DanceTheme.colors
    // The padding comes after verticalScroll, so it lies inside the scrolling content and scrolls
    // with it. When scrollable is false, no scroll state is created and the column takes its
    // measured height.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier)
                .padding(horizontal = SIDEBAR_PADDING_H, vertical = 14.dp),
    ) {
        MemberCard(
            isVip = isVip,
            nickname = nickname,
            avatarUrl = avatarUrl,
            vipExpireAt = vipExpireAt,
            vipExpiringSoon = vipExpiringSoon,
        )
        // 订阅 ViewQuotaManager 的额度与加载状态；quotaLine 为 null 时不显示该行。
        val viewQuotaState = ViewQuotaManager.quota.collectAsState()
        val viewQuotaLoadedState = ViewQuotaManager.loaded.collectAsState()
        // viewQuotaLine combines the quota value with the loaded flag. Either flow emitting causes
        // recomposition and re-evaluation of the line.
        val quotaLine = viewQuotaLine(viewQuotaState.value, viewQuotaLoadedState.value)
        if (quotaLine != null) {
            // The 10dp spacer appears only together with the quota text. Without quota, the gap
            // from card to button is just the 14dp spacer that follows.
            Spacer(Modifier.height(10.dp))
            Text(
                text = quotaLine,
                color = colors.primary,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Spacer(Modifier.height(14.dp))
        MemberPrimaryAction(isVip = isVip, onClick = onRenewClick)
        Spacer(Modifier.height(12.dp))
        MemberNavList(selectedSection = selectedSection, onSectionClick = onSectionClick)
    }
}

/**
 * Padding is applied after the background, so the 12dp by 4dp inset is painted gold and the badge
 * reads as a rounded pill around its text.
 */
@Composable
private fun VipBadge() {
    Box(
        modifier =
            Modifier
                .clip(RoundedCornerShape(6.dp))
                .background(vipGoldDesign, RectangleShape)
                .padding(horizontal = 12.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            "VIP 会员",
            color = onVipGold,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * The tag uses the enum constant's name, so ORDERS yields "member_nav_ORDERS". Renaming a constant
 * changes its tag.
 */
internal fun memberNavItemTestTag(section: MemberSection): String = "member_nav_${section.name}"

/**
 * The when is an expression over all four constants, so adding a MemberSection value will not
 * compile until it is handled here. A section with neither iconRes nor a fallback gets both icon
 * arguments as null.
 */
private fun memberSectionFallbackIcon(section: MemberSection): ImageVector? =
    when (section) {
        MemberSection.ORDERS -> Icons.Filled.ShoppingCart
        MemberSection.BENEFITS,
        MemberSection.VIP_EXCLUSIVE,
        MemberSection.FHD,
        -> null
    }

/** 根据会员状态与到期日（取 vipExpireAt 前 10 位，不足 10 位视为无到期日）生成状态行。 */
internal fun memberStatusText(
    isVip: Boolean,
    vipExpireAt: String?,
    vipExpiringSoon: Boolean,
): String {
    // Only the first ten characters are kept, unparsed. A longer timestamp is cut to its first ten
    // characters, a string shorter than ten gives null, and a null input gives null. A null date
    // routes to the no-date branches below.
    val expireDate = vipExpireAt?.takeIf { it.length >= 10 }?.substring(0, 10)
    // Branch order matters. Expiring-soon is tested before the plain date line, and
    // vipExpiringSoon is ignored both for a VIP without a date and for any non-VIP. A non-VIP with
    // a date is shown as expired, and only a non-VIP without a date gets the sign-up prompt.
    return when {
        isVip && expireDate != null && vipExpiringSoon -> "有效期至 $expireDate，快到期了，续费不断档"
        isVip && expireDate != null -> "有效期至 $expireDate"
        isVip -> "会员已开通"
        expireDate != null -> "会员已于 $expireDate 到期"
        else -> "还不是会员，开通后会员视频不限次数看"
    }
}
