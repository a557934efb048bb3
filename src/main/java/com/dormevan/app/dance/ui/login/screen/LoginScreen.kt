/*
 * Shows a login dialog over a dimmed scrim where the user signs in either by scanning a QR code or
 * with a mobile number and SMS code. LoginScreen collects LoginViewModel's uiState and reacts to
 * QR state changes. On Confirmed it checks loginIsConfirmed before calling onLoginSuccess, and on
 * Expired it moves focus to the refresh button. LoginScreenContent works out the QR and card sizes
 * from the space available and passes them to LoginDialogCard. That card puts a guide column
 * beside either the QR panel or the SMS panel, with a status footer below. The composables hold no
 * login state of their own: every user action goes back through onRefreshClick or the
 * SmsLoginActions callbacks, and every shown value comes from LoginUiState.
 */
package com.dormevan.app.dance.ui.login.screen

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.White

/**
 * 扫码登录：页面级入口负责触发二维码加载，Composable 内容只消费 [LoginViewModel]/[LoginUiState]。
 */
@Composable
fun LoginScreen(
    onBack: () -> Unit = {},
    onLoginSuccess: () -> Unit = {},
    viewModel: LoginViewModel = viewModel(),
    /** 非空白时替换左栏大标题。 */
    reason: String? = null,
) {
    // Collection pauses while the lifecycle is below STARTED, so state emitted in the background
    // only shows up once the screen is visible again.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The second argument is true only while the mode is Qrcode, so ObserveLoginQrCode is told
    // whenever the user switches between QR and SMS.
    ObserveLoginQrCode(viewModel, uiState.mode == LoginMode.Qrcode)
    // Remembered so the same requester survives recomposition. It is passed down and attached to
    // the refresh button inside QrRefreshOverlay.
    val refreshFocusRequester = remember { FocusRequester() }

    // Keyed on the QR state only, so countdown ticks and other field changes do not restart it;
    // the effect runs once for each change of state.
    LaunchedEffect(uiState.state) {
        when (uiState.state) {
            // Reaching Confirmed is not enough: onLoginSuccess runs only when loginIsConfirmed
            // also returns true.
            QrcodeLoginState.Confirmed -> if (viewModel.loginIsConfirmed()) onLoginSuccess()
            // Once the code expires, focus jumps to the refresh button so a single key press can
            // request a new code.
            QrcodeLoginState.Expired -> refreshFocusRequester.requestFocus()
            else -> Unit
        }
    }

    LoginScreenContent(
        uiState = uiState,
        onBack = onBack,
        onRefreshClick = viewModel::refreshQrcode,
        refreshFocusRequester = refreshFocusRequester,
        sms = SmsLoginActions(
            onSwitchToSms = viewModel::switchToSms,
            onSwitchToQrcode = viewModel::switchToQrcode,
            onMobileChange = viewModel::onSmsMobileChange,
            onCodeChange = viewModel::onSmsCodeChange,
            onSendCode = viewModel::sendSmsCode,
            onSubmit = viewModel::smsLogin,
        ),
        reason = reason,
    )
}

/** 不依赖 ViewModel 的登录界面内容。 */
@Composable
fun LoginScreenContent(
    uiState: LoginUiState,
    onBack: () -> Unit,
    onRefreshClick: () -> Unit,
    modifier: Modifier = Modifier,
    refreshFocusRequester: FocusRequester? = null,
    sms: SmsLoginActions = SmsLoginActions(),
    reason: String? = null,
) {
    // If the caller passes no requester, a remembered local one is used instead, so
    // QrRefreshOverlay always has one to attach.
    val requester = refreshFocusRequester ?: remember { FocusRequester() }
    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // Constraints are read as plain dp floats so the layout formulas below can mix them with
        // the float constants at the end of the file.
        val maxHeight = this.maxHeight.value
        val maxWidth = this.maxWidth.value
        // Worked example: at maxHeight 720, availableHeight is 700. qrSize is then 700−56−32−28−42
        // = 542, which is capped at 368. At maxHeight 480 it is 460−158 = 302, and at 300 it would
        // be 122, raised to the 160 floor.
        val availableHeight = maxHeight - OverlayPadding * 2
        // 二维码尺寸随可用高度收缩，限定在 160dp 到 QrMaxSize 之间。
        val qrSize = (availableHeight - FooterMinHeight - CardPaddingTop - CardPaddingBottom - QrColumnOverhead)
            .coerceIn(160f, QrMaxSize)
        // With qrSize 368 the desired width is 56+28+256+368 = 708. On a 600dp-wide container it
        // is capped at 600−20 = 580, and the guide column absorbs the shortfall because it takes
        // only the width left over.
        val cardWidth = minOf(
            // horizontal padding + column gap + left + qr
            CardPaddingH * 2 + (ColumnGap + GuideMinWidth + qrSize),
            maxWidth - OverlayPadding * 2,
        )
        // Tapping the scrim anywhere outside the card calls onBack.
        val closeOnTap: suspend PointerInputScope.() -> Unit = remember(onBack) {
            { detectTapGestures(onTap = { onBack() }) }
        }
        // The scrim is composed before the card so the card draws on top. Taps on the card are
        // consumed by the card's own handler and never reach this layer.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ScrimColor)
                .pointerInput(Unit, closeOnTap),
        )
        // The card receives availableHeight, not the raw container height, so the overlay padding
        // stays visible above and below it.
        LoginDialogCard(
            uiState = uiState,
            cardWidth = cardWidth,
            maxHeight = availableHeight,
            qrSize = qrSize,
            onClose = onBack,
            onRefreshClick = onRefreshClick,
            refreshFocusRequester = requester,
            sms = sms,
            reason = reason,
        )
    }
}

// region Layout Components

/**
 * 居中对话框主体：宽度由二维码尺寸决定；高度由页面容器约束。
 */
@Composable
private fun LoginDialogCard(
    uiState: LoginUiState,
    cardWidth: Float,
    maxHeight: Float,
    qrSize: Float,
    onClose: () -> Unit,
    onRefreshClick: () -> Unit,
    refreshFocusRequester: FocusRequester,
    sms: SmsLoginActions = SmsLoginActions(),
    reason: String? = null,
) {
    // Only the corner radius comes from the theme dimens here; all other sizes come from the
    // file's constants.
    val dimens = DanceTheme.dimens

    val colors = DanceTheme.colors
    val shape = RoundedCornerShape(dimens.radiusMedium)
    // heightIn caps the card at the available height. When the content is taller, the inner
    // weighted Box shrinks and scrolls instead of pushing the footer off-screen.
    Box(
        modifier = Modifier
            .width(cardWidth.dp)
            .heightIn(max = maxHeight.dp)
            .shadow(12.dp, shape)
            .background(colors.bgCard, shape)
            .clip(shape)
            // 拦截卡片上的点击，不传给外层遮罩
            .pointerInput(Unit) { detectTapGestures(onTap = {}) },
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // weight(1f, fill = false) lets this area take at most the height left after the
            // footer without being stretched to fill it, so short content keeps the card compact.
            Box(modifier = Modifier.fillMaxWidth().weight(1f, fill = false)) {
                // Padding comes after verticalScroll, so the padding scrolls together with the
                // content rather than staying fixed around it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(
                            start = CardPaddingH.dp,
                            top = CardPaddingTop.dp,
                            end = CardPaddingH.dp,
                            bottom = CardPaddingBottom.dp,
                        ),
                    horizontalArrangement = Arrangement.spacedBy(ColumnGap.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The guide panel's weight gives it whatever width remains after the
                    // fixed-width right column and the column gap.
                    LoginGuidePanel(mode = uiState.mode,
                        onSwitchToSms = sms.onSwitchToSms, onSwitchToQrcode = sms.onSwitchToQrcode, reason = reason, modifier = Modifier.weight(1f))
                    // The SMS panel reuses qrSize as its width, so switching modes does not change
                    // the card width.
                    if (uiState.mode == LoginMode.Sms) {
                        LoginSmsPanel(uiState = uiState, actions = sms, modifier = Modifier.width(qrSize.dp))
                    } else {
                        LoginQrcodePanel(
                            uiState = uiState,
                            qrSize = qrSize,
                            onRefreshClick = onRefreshClick,
                            refreshFocusRequester = refreshFocusRequester,
                            modifier = Modifier.width(qrSize.dp)
                        )
                    }
                }
                // Declared after the scrolling Row, so it draws on top in the top-end corner and
                // stays in place while the content scrolls.
                LoginCloseButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd).padding(4.dp))
            }

            // 底部登录状态条：过期/错误与其他状态使用不同主题色。
            LoginFooterBar(uiState)
        }
    }
}

/**
 * Text and colour come from loginFooterText and loginFooterColor. The minimum height uses
 * FooterMinHeight, the same value subtracted in the qrSize formula.
 */
@Composable
private fun LoginFooterBar(uiState: LoginUiState) {
    val colors = DanceTheme.colors
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(loginFooterColor(uiState))
            .sizeIn(minHeight = FooterMinHeight.dp)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = loginFooterText(uiState),
            color = colors.textOnPrimary,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

// endregion

// region Left Column

@Composable
private fun LoginGuidePanel(
    mode: LoginMode = LoginMode.Qrcode,
    onSwitchToSms: () -> Unit = {},
    onSwitchToQrcode: () -> Unit = {},
    reason: String? = null,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    val isSms = mode == LoginMode.Sms
    Column(modifier = modifier) {
        // A reason that is null, empty or only whitespace is ignored, and the title falls back to
        // the mode-specific default.
        Text(
            text = reason.takeUnless(String?::isNullOrBlank)
                ?: if (isSms) "手机号登录，同步观看记录和收藏" else "扫码登录，同步观看记录和收藏",
            color = colors.textPrimary,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 44.sp
        )

        Spacer(Modifier.height(32.dp))

        // Each mode shows the same three-step layout, with 16dp spacing between numbered steps.
        if (isSms) {
            LoginStep(number = "1", text = "输入手机号")
            Spacer(Modifier.height(16.dp))
            LoginStep(number = "2", text = "点「获取验证码」，看短信")
            Spacer(Modifier.height(16.dp))
            LoginStep(number = "3", text = "输入验证码，点登录")
        } else {
            LoginStep(number = "1", text = "打开微信扫一扫")
            Spacer(Modifier.height(16.dp))
            LoginStep(number = "2", text = "扫描右侧二维码")
            Spacer(Modifier.height(16.dp))
            LoginStep(number = "3", text = "在手机上点确认")
        }
    }
}

// endregion

// region Right Column

@Composable
private fun LoginQrcodePanel(
    uiState: LoginUiState,
    qrSize: Float,
    onRefreshClick: () -> Unit,
    refreshFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    // Decoding is keyed on the Base64 string, so it only runs again when a new code arrives. A
    // null result simply leaves the QR box blank.
    val qrBitmap = remember(uiState.qrcodeBase64) { decodeQrcodeBase64(uiState.qrcodeBase64) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Children stack in declaration order: image, spinner, scanned overlay, refresh overlay. A
        // later layer covers the earlier ones.
        Box(
            modifier = Modifier
                .size(qrSize.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(White),
            contentAlignment = Alignment.Center
        ) {
            qrBitmap?.let { bitmap ->
                Image(
                    bitmap = bitmap,
                    contentDescription = "登录二维码",
                    modifier = Modifier.fillMaxSize().padding(12.dp),
                    contentScale = ContentScale.Fit
                )
            }
            // The spinner is drawn over any previous image, so an old code can show beneath it
            // while a new one loads.
            if (uiState.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = colors.primary
                )
            }
            // The scanned overlay is semi-transparent, at 0.9 alpha of the primary colour.
            if (uiState.state == QrcodeLoginState.Scanned) {
                QrStateOverlay(
                    title = "已扫码",
                    subtitle = "请在手机微信上确认",
                    background = colors.primary.copy(alpha = 0.9f)
                )
            }
            // The refresh overlay appears on expiry, or on an error while nothing is loading.
            // During a retry it hides and the spinner shows. When the code is expired and an error
            // is also set, the expired title is the one shown.
            if (uiState.state == QrcodeLoginState.Expired || (uiState.errorMessage != null && !uiState.isLoading)) {
                QrRefreshOverlay(
                    title = if (uiState.state == QrcodeLoginState.Expired) "二维码已过期" else "二维码加载失败",
                    onRefreshClick = onRefreshClick,
                    refreshFocusRequester = refreshFocusRequester
                )
            }
        }

        Spacer(Modifier.height(16.dp))
        // An error message replaces the countdown line; the two never show together.
        if (uiState.errorMessage != null) {
            Text(
                text = "错误：${uiState.errorMessage}",
                color = colors.themeFocus,
                fontSize = 20.sp
            )
        } else {
            Text(
                text = countdownText(uiState.remainingSeconds),
                color = colors.textSecondary,
                fontSize = 20.sp
            )
        }
    }
}
// endregion

// region Shared Compose Pieces

@Composable
private fun LoginSmsPanel(
    uiState: LoginUiState,
    actions: SmsLoginActions,
    modifier: Modifier = Modifier
) {
    val colors = DanceTheme.colors
    // Validity is judged by length only: the mobile must be exactly 11 characters and the code
    // exactly 6. The content itself is not checked here.
    val mobileValid = uiState.smsMobile.length == 11
    val codeValid = uiState.smsCode.length == 6
    // Example: with a valid mobile and smsCooldown 42, sending is disabled and the label reads the
    // 42-second resend text. At 0 it is enabled again.
    val sendDisabled = !mobileValid || uiState.smsSending || uiState.smsCooldown > 0
    // The same condition gates both the login button and the keyboard Done action, so they cannot
    // disagree.
    val submitDisabled = !mobileValid || !codeValid || uiState.smsSubmitting
    // Sending takes priority over cooldown, so the label shows the sending text even if a cooldown
    // value is already set.
    val sendText = when {
        uiState.smsSending -> "发送中"
        uiState.smsCooldown > 0 -> "${uiState.smsCooldown} 秒后重发"
        else -> "获取验证码"
    }
    val shape = RoundedCornerShape(12.dp)
    Column(modifier = modifier) {
        Text("手机号", color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 56.dp)
                .background(White, shape)
                .border(1.dp, colors.divider, shape)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // BasicTextField has no placeholder, so a hint is drawn under the field in the same
            // Box and only while the value is empty.
            if (uiState.smsMobile.isEmpty()) {
                Text(
                    text = "请输入 11 位手机号",
                    color = colors.textSecondary,
                    fontSize = 20.sp
                )
            }
            // The field is fully controlled: it shows exactly uiState.smsMobile, so any filtering
            // or length limit has to happen in onMobileChange.
            BasicTextField(
                value = uiState.smsMobile,
                onValueChange = actions.onMobileChange,
                modifier = Modifier.fillMaxWidth().semantics { contentDescription = "手机号" },
                textStyle = TextStyle(color = colors.textPrimary, fontSize = 22.sp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                singleLine = true,
                cursorBrush = SolidColor(colors.primary)
            )
        }
        Spacer(Modifier.height(16.dp))
        Text("验证码", color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .defaultMinSize(minHeight = 56.dp)
                    .background(White, shape)
                    .border(1.dp, colors.divider, shape)
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                if (uiState.smsCode.isEmpty()) {
                    Text(
                        text = "6 位数字",
                        color = colors.textSecondary,
                        fontSize = 20.sp
                    )
                }
                // 键盘“完成”直接提交，条件与登录按钮一致
                val onCodeDone: KeyboardActionScope.() -> Unit = remember(submitDisabled, actions) {
                    { if (!submitDisabled) actions.onSubmit() }
                }
                // Number keyboard with a Done action. Pressing Done runs onCodeDone, which submits
                // only when the login button would be enabled.
                BasicTextField(
                    value = uiState.smsCode,
                    onValueChange = actions.onCodeChange,
                    modifier = Modifier.fillMaxWidth().semantics { contentDescription = "验证码" },
                    textStyle = TextStyle(color = colors.textPrimary, fontSize = 22.sp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = onCodeDone),
                    singleLine = true,
                    cursorBrush = SolidColor(colors.primary)
                )
            }
            // A Text made clickable acts as the send button. The Button role gives accessibility
            // services the same information a real button would, and the border and text colour
            // dim while it is disabled.
            Text(
                text = sendText,
                modifier = Modifier
                    .defaultMinSize(minWidth = 120.dp, minHeight = 56.dp)
                    .border(1.dp, if (sendDisabled) colors.divider else colors.primary, shape)
                    .clickable(enabled = !sendDisabled, onClick = actions.onSendCode)
                    .semantics { role = Role.Button }
                    .padding(horizontal = 12.dp, vertical = 16.dp),
                color = if (sendDisabled) colors.textSecondary else colors.primary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
        }
        Spacer(Modifier.height(20.dp))
        // The background turns the secondary text colour while disabled. The label changes during
        // submission, and clickable is disabled at the same time, so repeated taps cannot submit
        // twice.
        Text(
            text = if (uiState.smsSubmitting) "正在登录" else "登录",
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 56.dp)
                .background(if (submitDisabled) colors.textSecondary else colors.primary, shape)
                .clickable(enabled = !submitDisabled, onClick = actions.onSubmit)
                .semantics { role = Role.Button }
                .padding(vertical = 16.dp),
            color = White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(12.dp))
        // An error takes precedence over a notice, and a notice over the default hint. Only one
        // line is shown at a time.
        when {
            uiState.smsError != null -> Text(uiState.smsError, color = colors.themeFocus, fontSize = 16.sp, lineHeight = 22.sp)
            uiState.smsNotice != null -> Text(uiState.smsNotice, color = colors.textSecondary, fontSize = 16.sp, lineHeight = 22.sp)
            else -> Text(
                "点「获取验证码」后，短信会发到你填的手机号",
                color = colors.textSecondary,
                fontSize = 16.sp,
                lineHeight = 22.sp
            )
        }
    }
}

/**
 * A numbered circle of 40dp followed by the step text on one row.
 */
@Composable
private fun LoginStep(number: String, text: String) {
    val colors = DanceTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(colors.primary),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = number,
                color = colors.textOnPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.width(12.dp))
        Text(
            text = text, color = colors.textPrimary, fontSize = 24.sp,
        )
    }
}

/**
 * The refresh button here carries the requester that LoginScreen focuses on Expired. It also
 * exists while the overlay is shown for a load failure.
 */
@Composable
private fun QrRefreshOverlay(
    title: String,
    onRefreshClick: () -> Unit,
    refreshFocusRequester: FocusRequester,
) {
    val colors = DanceTheme.colors
    val dimens = DanceTheme.dimens
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(QrOverlayBg),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = title, color = White, fontSize = 24.sp, fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(16.dp))
        // focusRequester is placed before clickable and focusable so the requester targets this
        // element's focus node.
        Text(
            text = "刷新二维码",
            color = colors.textOnPrimary,
            fontSize = 22.sp,
            modifier = Modifier
                .sizeIn(minHeight = dimens.minClickHeight)
                .clip(RoundedCornerShape(28.dp))
                .background(colors.primary)
                .focusRequester(refreshFocusRequester)
                .clickable(onClick = onRefreshClick)
                .focusable()
                .padding(horizontal = 28.dp)
                .wrapContentHeight()
        )
    }
}

/**
 * A full-size coloured layer with a title and subtitle centred over the QR code.
 */
@Composable
private fun QrStateOverlay(title: String, subtitle: String, background: Color) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = title, color = White, fontSize = 28.sp, fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = subtitle, color = White, fontSize = 20.sp
        )
    }
}

/**
 * Above 60 seconds the value is rounded up to whole minutes. For example, 61 gives (61+59)/60 = 2
 * minutes, 120 gives 2, and 121 gives 3. From 60 down to 1 it shows seconds, and 0 or any negative
 * value returns the fixed status message instead.
 */
private fun countdownText(remainingSeconds: Int): String {
    val value = when {
        remainingSeconds > 60 -> (remainingSeconds + 59) / 60 to " 分钟"
        remainingSeconds > 0 -> remainingSeconds to " 秒"
        else -> return "正在确认二维码状态"
    }
    return "还剩 ${value.first}${value.second}"
}

/**
 * The touch target is MinTouch (64dp) with a 28dp icon. The icon has no content description.
 */
@Composable
private fun LoginCloseButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = DanceTheme.colors
    Box(
        modifier = modifier
            .size(MinTouch.dp)
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .semantics { role = Role.Button },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = colors.textSecondary
        )
    }
}

/**
 * Composable only because it reads theme colours. An error message or an expired code both use
 * themeFocus; every other case uses primary.
 */
@Composable
private fun loginFooterColor(state: LoginUiState): Color {
    val colors = DanceTheme.colors
    return when {
        state.errorMessage != null -> colors.themeFocus
        state.state == QrcodeLoginState.Expired -> colors.themeFocus
        else -> colors.primary
    }
}

/**
 * An error message wins over the QR state. The inner when has no else branch, so it compiles only
 * while it covers every QrcodeLoginState value, and a new value needs its own branch here.
 */
private fun loginFooterText(uiState: LoginUiState): String = when {
    uiState.errorMessage != null -> "登录遇到问题"
    else -> when (uiState.state) {
        QrcodeLoginState.Pending -> "等待扫码"
        QrcodeLoginState.Scanned -> "已扫码，请在手机上确认"
        QrcodeLoginState.Expired -> "二维码已过期"
        QrcodeLoginState.Confirmed -> "登录成功"
    }
}

/**
 * All layout constants are dp values stored as floats so they can be combined with the
 * BoxWithConstraints sizes.
 */
private const val OverlayPadding = 10f

// 整个登录弹窗外壳
private const val CardPaddingTop = 32f
private const val CardPaddingH = 28f
/**
 * Bottom padding is tied to the horizontal padding, so changing CardPaddingH also changes the
 * qrSize formula.
 */
private const val CardPaddingBottom = CardPaddingH
private const val ColumnGap = 28f
private const val GuideMinWidth = 256f
private const val QrMaxSize = 368f
private const val FooterMinHeight = 56f
/**
 * Height kept below the QR box in the qrSize formula. That is where the panel places a 16dp spacer
 * and one line of countdown or error text.
 */
private const val QrColumnOverhead = 42f
private const val MinTouch = 64f

/**
 * ARGB black with alpha 0x8C for the scrim; QrOverlayBg uses the more opaque 0xCC for the refresh
 * overlay.
 */
private val ScrimColor = Color(0x8C000000)
private val QrOverlayBg = Color(0xCC000000)

private const val SmsLoginEntryEnabled = false


/**
 * Returns null for null or empty input. substringAfter(",") returns the whole string when there is
 * no comma, so plain Base64 works as well as a prefixed string. A Base64 decoding exception is
 * caught and returns null, and decodeByteArray returns null for bytes that are not an image.
 */
fun decodeQrcodeBase64(qrcodeBase64: String?): ImageBitmap? {
    if (qrcodeBase64.isNullOrEmpty()) return null
    return try {
        // 去掉逗号之前的 data URL 前缀（若有）
        val bitmapBytes = Base64.decode(qrcodeBase64.substringAfter(","), Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.size)?.asImageBitmap()
    } catch (e: Exception) {
        null
    }
}

// endregion
