/*
 * Builds the 我的 page: a fixed-width sidebar with an identity card, the visible sections and an
 * optional login QR code, next to a pane for the selected section. Screen state comes from
 * `MyViewModel.uiState`, and playlist changes from `PlaylistViewModel` trigger a reload of the
 * page data. Destructive actions first set remembered local state, which shows a confirm dialog,
 * and only that dialog's confirm calls the view model. One-shot values from the view model, such
 * as a receipt navigation target or an error message, are acted on once and then handed back
 * through the matching consume call.
 */
package com.dormevan.app.dance.ui.my.screen

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.download.rememberDownloadQualityFlow
import com.dormevan.app.dance.ui.MainActivity
import com.dormevan.app.dance.ui.compose.component.DanceConfirmDialog
import com.dormevan.app.dance.ui.compose.component.LocalVideoActions
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.playlist.component.CreatePlaylistDialog
import com.dormevan.app.dance.ui.playlist.screen.PlaylistViewModel

/** Height of one sidebar row; the member center uses the compact one. */
val NAV_ITEM_HEIGHT: Dp = 64.dp
/**
 * The smaller height is passed through `MyNavItem`'s `height` parameter.
 */
val NAV_ITEM_HEIGHT_COMPACT: Dp = 52.dp
/**
 * The sidebar keeps this width, and the pane takes all remaining width through its weight.
 */
private val SIDEBAR_WIDTH = 260.dp

/** One sidebar row: icon (drawable or vector) and title, highlighted while [selected]. */
@Composable
fun MyNavItem(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    iconRes: Int? = null,
    iconVector: ImageVector? = null,
    testTag: String = "",
    height: Dp = NAV_ITEM_HEIGHT,
) {
    val colors = DanceTheme.colors
    // The outer padding comes before `clip`, so each row leaves a 4dp gap above and below. The
    // rounded highlight and click area therefore measure height - 8dp, which is 56dp for the
    // default 64dp. The inner padding comes after `clickable`, so it indents the content without
    // shrinking the tap area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(DanceTheme.dimens.radiusMedium))
            .background(if (selected) colors.divider else colors.bgMain)
            .clickable(role = Role.Button, onClick = onClick)
            .testTag(testTag)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val tint = if (selected) colors.primary else colors.textSecondary
        // When both an `iconRes` and an `iconVector` are given, the drawable wins and the vector
        // is ignored.
        when {
            iconRes != null -> Icon(painterResource(iconRes), null, Modifier.size(26.dp), tint = tint)
            iconVector != null -> Icon(iconVector, null, Modifier.size(26.dp), tint = tint)
        }
        // The spacer appears only when an icon was drawn, so text-only rows start flush with the
        // padding.
        if (iconRes != null || iconVector != null) Spacer(Modifier.width(14.dp))
        Text(
            text = title,
            color = if (selected) colors.textPrimary else colors.textSecondary,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}

/** The 我的 page: sidebar of sections on the left, the selected section's pane on the right. */
@Composable
fun MyScreen(isActive: Boolean = true, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Both view models come from `viewModel()`, so they are kept by the current ViewModel store
    // owner rather than recreated on recomposition.
    val viewModel: MyViewModel = viewModel()
    val playlistViewModel: PlaylistViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    val colors = DanceTheme.colors
    val scope = rememberCoroutineScope()
    val downloadFlow = rememberDownloadQualityFlow(scope)
    val videoActions = LocalVideoActions.current
    // These three flags drive the dialogs at the bottom of the screen. They are plain `remember`
    // state, so they survive recomposition but not leaving composition.
    val pendingClearCache = remember { mutableStateOf(false) }
    val pendingMessageDelete = remember { mutableStateOf<PendingMessageDelete?>(null) }
    val creatingPlaylist = remember { mutableStateOf(false) }

    // Keyed on `isActive`, so the cache size is recomputed each time the page becomes active; a
    // change to false does nothing.
    LaunchedEffect(isActive) { if (isActive) viewModel.refreshCacheSize() }
    // A playlist created here or changed in the playlist overlay (this page leaves composition
    // under it) reloads the 我的舞单 pane.
    val playlists = playlistViewModel.uiState.collectAsState().value.playlists
    // Runs on first composition and again whenever the playlist list compares unequal to the
    // previous one. A playlist created through the dialog below reloads the page this way.
    LaunchedEffect(playlists) { viewModel.loadMyPageData() }
    // Navigation runs before the consume call. The effect reruns only when the target changes, and
    // a null target falls through the `let` with no action.
    LaunchedEffect(uiState.receiptNavigationTarget) {
        uiState.receiptNavigationTarget?.let {
            context.navigateToPlayer(it)
            viewModel.consumeReceiptNavigation()
        }
    }
    // Both errors share one effect, so a change to either reruns it. If both are set at that
    // moment, two toasts are shown, each followed by its own consume call.
    LaunchedEffect(uiState.receiptNavigationError, uiState.messageOperationError) {
        uiState.receiptNavigationError?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeReceiptNavigationError()
        }
        uiState.messageOperationError?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeMessageOperationError()
        }
    }

    Row(modifier = modifier.fillMaxSize().background(colors.bgMain)) {
        // The scroll state lives in the view model, so the sidebar's scroll position outlasts this
        // composable.
        Column(
            modifier = Modifier
                .width(SIDEBAR_WIDTH)
                .fillMaxHeight()
                .verticalScroll(viewModel.sidebarScrollState)
                .padding(vertical = 16.dp),
        ) {
            // Identity card: the nickname once signed in, else the device's guest label.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(role = Role.Button) { (context as? MainActivity)?.openProfileSheet() }
                    .semantics(properties = SidebarIdentitySemantics)
                    .padding(horizontal = 28.dp, vertical = 16.dp),
            ) {
                // When the nickname is blank, the guest id is shown instead.
                Text(
                    text = uiState.nickname.ifBlank { uiState.guestId },
                    color = colors.textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = if (uiState.isLoggedIn) "已登录" else "本机以设备身份使用",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Which sections appear depends on the download flag in `ChannelConfig`. Each row's
            // test tag is "my_nav_" plus the lowercase enum name, for example "my_nav_history".
            MySection.visibleSections(ChannelConfig.enableDownload).forEach { section ->
                MyNavItem(
                    title = section.title,
                    selected = section == uiState.selectedSection,
                    onClick = MySidebarSectionClickFirst(viewModel::selectSection, section),
                    iconRes = section.iconRes,
                    testTag = "my_nav_" + section.name.lowercase(),
                )
            }
            // The QR code appears only when login is enabled in this channel and the user is
            // signed out. A successful login reloads the page data.
            if (ChannelConfig.enableLogin && !uiState.isLoggedIn) {
                Spacer(Modifier.height(16.dp))
                SidebarLoginQrcode(isActive = isActive, onLoginSuccess = { viewModel.loadMyPageData() })
            }
        }
        // `weight(1f)` gives the pane everything the 260dp sidebar leaves.
        val paneModifier = Modifier.weight(1f).fillMaxHeight()
        // The settings section has its own pane; every other section shares `MyDetailPane`, which
        // receives the section as a parameter.
        if (uiState.selectedSection == MySection.SETTINGS) {
            MySettingsPane(
                uiState = uiState,
                onRequestClearCache = ClearCacheAction(pendingClearCache),
                onRetryCacheSize = RefreshCacheSizeAction(viewModel),
                onOpenVersionAnnouncement = OpenVersionAnnouncementAction(context),
                modifier = paneModifier,
            )
        } else {
            // `markRead` is built once per composition and reused by the lambda, which passes only
            // the announcement's id.
            val markRead = MarkAnnouncementReadAction(viewModel)
            MyDetailPane(
                section = uiState.selectedSection,
                uiState = uiState,
                onVideoClick = NavigateToPlayerAction(context),
                onVideoMoreClick = ShowVideoActionsAction(videoActions, viewModel),
                onDownloadEntryClick = DownloadEntryAction(downloadFlow, context, scope, viewModel),
                onPlaylistClick = PlaylistOpenHandler(playlistViewModel, context),
                onCreatePlaylist = ShowCreatePlaylist(creatingPlaylist),
                onRetryAnnouncements = RefreshAction(viewModel, context),
                onAnnouncementClick = { markRead(it.id) },
                onReportReceiptClick = OpenReportReceiptAction(viewModel),
                onPersonalMessageClick = OpenPersonalMessageAction(viewModel),
                onDeletePersonalMessage = SetPendingPersonalDeleteAction(pendingMessageDelete),
                onDeleteReportReceipt = SetPendingReceiptDeleteAction(pendingMessageDelete),
                onDeleteAnnouncement = SetPendingAnnouncementDeleteAction(pendingMessageDelete),
                onSeeAllClick = OpenSectionAction(context),
                onRefresh = RefreshAction(viewModel, context),
                onSearchOpen = OpenSectionSearchAction(viewModel),
                onQueryChange = UpdateSectionQueryAction(viewModel),
                onSearchClose = CloseSectionSearchAction(viewModel),
                modifier = paneModifier,
            )
        }
    }

    // Confirm hides the dialog first and then clears the cache; dismiss only hides it.
    if (pendingClearCache.value) {
        DanceConfirmDialog(
            title = "清除缓存",
            message = "清除后看过的封面和视频要重新加载，收藏和舞单不受影响",
            confirmText = "清除",
            dismissText = "取消",
            onConfirm = { pendingClearCache.value = false; viewModel.clearCache() },
            onDismiss = { pendingClearCache.value = false },
        )
    }
    // The pending value's subtype picks which delete runs: `Personal`, `Announcement` or
    // `Receipt`. The value is set to null before the delete, so the dialog closes even if the
    // delete is slow.
    pendingMessageDelete.value?.let { pending ->
        DanceConfirmDialog(
            title = "删除消息",
            message = "删除后就看不到这条了",
            confirmText = "删除",
            dismissText = "取消",
            onConfirm = {
                pendingMessageDelete.value = null
                when (pending) {
                    is PendingMessageDelete.Personal -> viewModel.deletePersonalMessage(pending.item)
                    is PendingMessageDelete.Announcement -> viewModel.deleteAnnouncement(pending.item)
                    is PendingMessageDelete.Receipt -> viewModel.deleteReportReceipt(pending.item)
                }
            },
            onDismiss = { pendingMessageDelete.value = null },
        )
    }
    // Creating a playlist goes through `PlaylistViewModel`. The resulting change to its list
    // reruns the `loadMyPageData` effect above.
    if (creatingPlaylist.value) {
        CreatePlaylistDialog(
            onConfirm = { name, description ->
                creatingPlaylist.value = false
                playlistViewModel.createPlaylist(name, description)
            },
            onDismiss = { creatingPlaylist.value = false },
        )
    }
    // Dismissing the dialog and tapping "知道了" both call `closePersonalMessage`, so the dialog
    // closes whichever way the user leaves it.
    uiState.openedPersonalMessage?.let { message ->
        AlertDialog(
            onDismissRequest = viewModel::closePersonalMessage,
            title = { Text(message.title) },
            text = { Text(message.content) },
            confirmButton = { TextButton(onClick = viewModel::closePersonalMessage) { Text("知道了") } },
        )
    }
    // Visibility follows `uiState.showLogoutDialog`. An outside tap and the cancel button share
    // `DismissLogoutDialogAction`, and only the confirm button runs `LogoutConfirmAction`.
    if (uiState.showLogoutDialog) {
        AlertDialog(
            onDismissRequest = DismissLogoutDialogAction(viewModel),
            title = ComposableSingletonsMyScreen.lambda3,
            text = ComposableSingletonsMyScreen.lambda4,
            confirmButton = {
                TextButton(onClick = LogoutConfirmAction(viewModel), content = ComposableSingletonsMyScreen.lambda1)
            },
            dismissButton = {
                TextButton(onClick = DismissLogoutDialogAction(viewModel), content = ComposableSingletonsMyScreen.lambda2)
            },
        )
    }
}
