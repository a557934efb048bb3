/*
 * Shows a WeChat login QR code inside the sidebar by driving a LoginViewModel taken from the
 * current ViewModelStoreOwner. ObserveLoginQrCode handles fetching and polling, and the composable
 * reads uiState and decodes the base64 image once per new code. It derives an expired flag that
 * switches the white square between the code, a spinner and a tap-to-refresh message. When the
 * state becomes Confirmed and the view model also reports a confirmed login, polling stops and
 * onLoginSuccess runs. sidebarQrcodeHint picks the caption below from the same state and expired
 * flag.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.Image
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.login.screen.LoginViewModel
import com.dormevan.app.dance.ui.login.screen.ObserveLoginQrCode
import com.dormevan.app.dance.ui.login.screen.QrcodeLoginState
import com.dormevan.app.dance.ui.login.screen.decodeQrcodeBase64
import com.dormevan.app.dance.ui.vip.screen.SIDEBAR_PADDING_H

/**
 * Applied to the outer Column, so tests can find the whole QR block by this tag.
 */
internal const val TAG_SIDEBAR_LOGIN_QRCODE = "sidebar_login_qrcode"

private val QR_SIZE = 200.dp
/**
 * Inset inside the 200dp white box, so the code image gets a 176dp square (200 minus 12 on each
 * side).
 */
private val QR_QUIET_ZONE = 12.dp // 二维码外围留白

/**
 * 侧边栏内嵌的微信登录二维码。复用 [LoginViewModel] 的取码 / 轮询 / 过期重取逻辑，
 * 扫码确认成功走 [onLoginSuccess]。
 *
 * [isActive] 为 false 时整个组件不进入组合。
 */
@Composable
fun SidebarLoginQrcode(
    isActive: Boolean,
    onLoginSuccess: () -> Unit,
    modifier: Modifier = Modifier,
) {
    if (!isActive) return

    // Composition throws here if no owner is provided; the view model is scoped to this owner, not
    // to the composable.
    val viewModelStoreOwner = LocalViewModelStoreOwner.current
        ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    // Uses the owner's default creation extras when it offers them, otherwise empty extras, so the
    // factory sees what a plain viewModel() call would.
    val creationExtras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    val viewModel: LoginViewModel = viewModel(
        modelClass = LoginViewModel::class.java,
        viewModelStoreOwner = viewModelStoreOwner,
        extras = creationExtras,
    )
    val uiState by viewModel.uiState.collectAsState()
    val colors = DanceTheme.colors
    ObserveLoginQrCode(viewModel = viewModel, enabled = isActive)

    // 扫码确认后停止轮询并通知父级登录成功
    LaunchedEffect(uiState.state) {
        // The effect is keyed on the state, so this check reruns only when the state changes, and
        // both the Confirmed state and loginIsConfirmed() must hold before polling stops and the
        // parent is told.
        if (uiState.state == com.dormevan.app.dance.ui.login.screen.QrcodeLoginState.Confirmed &&
            viewModel.loginIsConfirmed()
        ) {
            viewModel.stopPolling()
            onLoginSuccess()
        }
    }

    // 以 qrcodeBase64 为 key 缓存解码结果，每次重取后重新解码
    val qrcodeBase64 = uiState.qrcodeBase64
    val qrcodeBitmap = remember(qrcodeBase64) { decodeQrcodeBase64(qrcodeBase64) }
    // An error counts as expired only while nothing is loading. Example: errorMessage set and
    // isLoading false gives true, so the square becomes tappable; while isLoading is true, the
    // error alone does not.
    val isExpired = uiState.state == com.dormevan.app.dance.ui.login.screen.QrcodeLoginState.Expired ||
        (uiState.errorMessage != null && !uiState.isLoading)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = SIDEBAR_PADDING_H)
            .testTag(TAG_SIDEBAR_LOGIN_QRCODE),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // The image, spinner and message below are stacked and centred in this one square, so
        // several can show at once.
        Box(
            modifier = Modifier
                .size(QR_SIZE)
                .clip(RoundedCornerShape(DanceTheme.dimens.radiusMedium))
                .background(Color.White)
                .then(
                    if (isExpired) {
                        // Only an expired square is clickable; a tap asks the view model for a
                        // fresh code, and the error semantics announce the expired state to
                        // accessibility services.
                        Modifier
                            .clickable(role = Role.Button) { viewModel.refreshQrcode() }
                            .semantics { error("二维码已过期，点击重新获取") }
                    } else {
                        Modifier
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The image is hidden once expired, even if an old bitmap is still cached, so a dead
            // code is never offered for scanning.
            if (qrcodeBitmap != null && !isExpired) {
                Image(
                    bitmap = qrcodeBitmap,
                    contentDescription = "微信登录二维码",
                    // 白色 padding 让二维码外层有一圈 quiet zone，便于扫码识别
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(QR_QUIET_ZONE),
                    contentScale = ContentScale.Fit,
                )
            }
            // The spinner is drawn over whatever else is in the square while loading.
            if (uiState.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = colors.primary,
                )
            }
            // Drawn on the blank white square, since the image is hidden in this case.
            if (isExpired) {
                Text(
                    text = "二维码已过期\n点这里重新获取",
                    modifier = Modifier.padding(16.dp),
                    color = colors.textPrimary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))
        // A minimum height of 56dp keeps the layout from jumping when the caption changes between
        // one and two lines.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The colour depends only on the Scanned state, while the text checks expired
                // first, so a Scanned state with an error shows the refresh hint in the primary
                // colour.
                Text(
                    text = sidebarQrcodeHint(uiState.state, isExpired),
                    color = if (uiState.state ==
                        com.dormevan.app.dance.ui.login.screen.QrcodeLoginState.Scanned
                    ) {
                        colors.primary
                    } else {
                        colors.textSecondary
                    },
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Expired takes precedence over Scanned; any other state, including Confirmed, falls through to
 * the scan prompt.
 */
private fun sidebarQrcodeHint(state: QrcodeLoginState, expired: Boolean): String = when {
    expired -> "点上面的方块重新获取"
    state == QrcodeLoginState.Scanned -> "已扫到，请在手机上点确认"
    else -> "打开手机微信扫一扫"
}
