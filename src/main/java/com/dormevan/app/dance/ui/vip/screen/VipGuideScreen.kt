/*
 * Builds the VIP purchase page from the uiState of a VipGuideViewModel: a benefits column on the
 * left and, on the right, plan cards, the checkout button and entries for redeem codes and the
 * member centre. Taps go to view model methods or to the navigation callbacks. The same state
 * drives every overlay and dialog, and these are stacked over the page in one Box, so later ones
 * draw above earlier ones. A lifecycle observer tells the view model when the page is visible, and
 * two effects react to a successful redeem and to a login request raised by the view model. Small
 * helpers read and write the redeem-code input and cut an expiry time down to its date part.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dormevan.app.dance.ui.compose.component.DanceBackButton
import com.dormevan.app.dance.ui.compose.component.DanceConfirmDialog
import com.dormevan.app.dance.ui.compose.component.DancePrimaryButton
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.vip.FatefulGuestCoverDialog
import com.dormevan.app.dance.ui.vip.FatefulGuestNoticeDialog

/** Text of the redeem-code input held in [state]. */
internal fun readRedeemCodeInput(state: MutableState<TextFieldValue>): TextFieldValue = state.value

/**
 * Writing to the MutableState makes any composable that read it through readRedeemCodeInput
 * recompose with the new text and selection.
 */
internal fun updateRedeemCodeInput(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

/** Date part (first 10 characters, yyyy-MM-dd) of a VIP expiry time. */
internal fun formatVipExpireDate(raw: String): String = raw.take(10)

/** The delivered VIP benefits as a grid of icon, title and description. */
@Composable
fun VipBenefitGrid(modifier: Modifier = Modifier) {
    val colors = DanceTheme.colors
    Column(
        modifier = modifier.semantics(properties = VipBenefitGridSemantics),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // chunked splits the benefits into rows of benefitGridColumns, so five benefits in two
        // columns give rows of 2, 2 and 1. The column count must be positive, because chunked
        // rejects a size of zero or less.
        VipBenefits.delivered.chunked(VipGuideLayout.benefitGridColumns).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                row.forEach { benefit ->
                    Column(modifier = Modifier.weight(1f)) {
                        // The null content description marks the icon as decorative; the title and
                        // description texts next to it carry the meaning for accessibility
                        // services.
                        Image(painterResource(benefitIconRes(benefit.icon)), null, Modifier.size(36.dp))
                        Text(benefit.title, color = colors.textPrimary, fontWeight = FontWeight.Bold)
                        Text(benefit.description, color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // Pads a short last row with weighted spacers. In the five-benefit, two-column
                // example the last row gets one spacer, so its single benefit keeps half the width
                // instead of stretching across the row.
                repeat(VipGuideLayout.benefitGridColumns - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * The purchase page: benefits, plan cards and the checkout button; the payment sheet, the
 * success celebration, the redeem dialog and the red-packet dialogs sit on top.
 */
@Composable
fun VipGuideScreen(
    onBackClick: () -> Unit,
    onLoginClick: () -> Unit,
    isRenewalFlow: Boolean = false,
    onViewMemberCenter: () -> Unit = {},
    onExitApp: () -> Unit = onBackClick,
    showBackButton: Boolean = true,
    embedded: Boolean = false,
    viewModel: VipGuideViewModel? = null,
) {
    // A view model passed in by the caller is used first. Otherwise one is obtained from the
    // nearest ViewModelStoreOwner, which lets a caller or a test supply its own instance.
    val vm = viewModel ?: androidx.lifecycle.viewmodel.compose.viewModel<VipGuideViewModel>()
    val state by vm.uiState.collectAsState()
    val colors = DanceTheme.colors
    val copy = vipPurchaseCopy(isRenewalFlow)
    val lifecycleOwner = LocalLifecycleOwner.current
    // Order polling runs only while the page is visible.
    DisposableEffect(lifecycleOwner, vm) {
        // Only resume and pause are handled; every other lifecycle event is ignored, so visibility
        // changes only at those two points.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> vm.setPageVisible(true)
                Lifecycle.Event.ON_PAUSE -> vm.setPageVisible(false)
                else -> Unit
            }
        }
        // A LifecycleRegistry replays events up to the current state when an observer is added, so
        // a page that is already resumed reports itself visible straight away.
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    val haptics = LocalHapticFeedback.current
    // A successful redeem is confirmed with a double pulse.
    LaunchedEffect(state.redeemSuccessMessage) {
        // Keyed on the message, so this runs each time the message changes and gives feedback only
        // when it is non-null. The same message arriving twice in a row does not repeat the
        // feedback.
        if (state.redeemSuccessMessage != null) redeemCodeFeedback(null, haptics)
    }
    LaunchedEffect(state.fatefulLoginRequested) {
        // The request is consumed before navigating so the flag returns to false. Otherwise it
        // would stay true, a later request could not change the key, and this effect would not run
        // again.
        if (state.fatefulLoginRequested) {
            vm.consumeFatefulLoginRequest()
            onLoginClick()
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(colors.bgMain)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = VipGuideLayout.screenHorizontalPadding)
                .padding(top = VipGuideLayout.screenTopPadding),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (showBackButton) DanceBackButton(onClick = onBackClick)
                Text(copy.screenTitle, color = colors.textPrimary, style = MaterialTheme.typography.titleLarge)
            }
            // Two equal-weight columns split the width in half, each with its own scroll state, so
            // scrolling the benefits does not move the plans.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(VipGuideLayout.columnGap),
            ) {
                Column(
                    modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).semantics(properties = BenefitIntroSemantics),
                ) {
                    benefitGridContent()
                }
                Column(
                    modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(VipGuideLayout.sectionGap),
                ) {
                    Column(Modifier.semantics(properties = PlanSectionSemantics)) {
                        VipPlanRow(
                            plans = state.plans,
                            selectedPlanId = state.selectedPlanId,
                            onSelect = vm::selectPlan,
                            coupon = state.coupon,
                        )
                    }
                    // When there is an error, its text also works as a retry button and calls
                    // vm.retry on tap.
                    state.error?.let {
                        Text(it, color = colors.textSecondary, modifier = Modifier.clickable { vm.retry() })
                    }
                    // Logged-in users see a label built from the selected plan, which may be null,
                    // and the tap starts checkout. Other users see a login label and are sent to
                    // onLoginClick instead. The test tag is the same in both cases.
                    DancePrimaryButton(
                        text = if (state.isLoggedIn) planCheckoutLabel(vm.getSelectedPlan(), isRenewalFlow) else "登录后开通",
                        onClick = if (state.isLoggedIn) vm::confirmPurchase else onLoginClick,
                        modifier = Modifier.fillMaxWidth().testTag("vip_guide_confirm"),
                    )
                    Text(
                        copy.confirmDetail,
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.semantics(properties = AgreementLinkSemantics),
                    )
                    if (state.enableRedeemCode) {
                        Text(
                            "使用兑换码",
                            color = colors.primary,
                            modifier = Modifier
                                .clickable(onClick = vm::showRedeemDialog)
                                .semantics(properties = RedeemCodeEntryButtonSemantics),
                        )
                    }
                    // Comparing with true treats a missing vipStatus as not VIP. The link is also
                    // hidden when the page is embedded.
                    if (state.vipStatus?.isVip == true && !embedded) {
                        Text("查看会员中心", color = colors.primary, modifier = Modifier.clickable(onClick = onViewMemberCenter))
                    }
                }
            }
        }

        if (state.isInitiatingPayment) PaymentPreparingOverlay()
        // A payment session shows one of two overlays: the celebration once resolvePaymentStage
        // reports PAID, otherwise the scan sheet, whose retry starts checkout again through
        // confirmPurchase.
        state.payment?.let { session ->
            if (resolvePaymentStage(session) == PaymentStage.PAID) {
                // With no selected plan the plan name is empty. Both actions call dismissPayment
                // before navigating, so the session is cleared whichever way the user leaves.
                VipSuccessCelebration(
                    planName = vm.getSelectedPlan()?.let(::planDisplayName).orEmpty(),
                    amountCents = session.amountCents,
                    outOrderNo = session.outOrderNo,
                    vipExpireAt = state.vipStatus?.vipExpireAt,
                    isRenewal = isRenewalFlow,
                    onStartDancing = { vm.dismissPayment(); onExitApp() },
                    onBackToMemberCenter = { vm.dismissPayment(); onViewMemberCenter() },
                )
            } else {
                Box(Modifier.semantics(properties = PaymentHintSemantics)) {
                    PaymentScanSheet(
                        session = session,
                        vipExpireDate = state.vipStatus?.vipExpireAt?.let(::formatVipExpireDate),
                        onDismiss = vm::dismissPayment,
                        onRetry = vm::confirmPurchase,
                    )
                }
            }
        }
        // The redeem dialog shows only while showRedeemDialog is set. Its confirm passes the
        // entered code to submitRedeemCode, and any redeemError is shown inside it.
        if (state.showRedeemDialog) RedeemCodeDialog(state.redeemError, vm::submitRedeemCode, vm::dismissRedeemDialog)
        state.hostAppMissingPrompt?.let {
            // Confirm and dismiss both call the same method, so the prompt is closed the same way
            // whichever button is used.
            DanceConfirmDialog(
                title = "提示", message = it, confirmText = "知道了", dismissText = "关闭",
                onConfirm = vm::dismissHostAppMissingPrompt, onDismiss = vm::dismissHostAppMissingPrompt,
            )
        }
        state.redeemSuccessMessage?.let {
            DanceConfirmDialog(
                title = "兑换成功", message = it, confirmText = "知道了", dismissText = "关闭",
                onConfirm = vm::clearError, onDismiss = vm::clearError,
            )
        }
        if (state.fatefulGuestCoverVisible) {
            FatefulGuestCoverDialog(
                canDraw = state.fatefulGuestCoverCanDraw,
                onGrab = vm::onFatefulGuestGrab,
                onDismiss = vm::dismissFatefulGuestCover,
            )
        }
        state.fatefulGuestNotice?.let { FatefulGuestNoticeDialog(message = it, onDismiss = vm::dismissFatefulGuestNotice) }
    }
}

@Composable
private fun RedeemCodeDialog(error: String?, onConfirm: (String) -> Unit, onDismiss: () -> Unit) {
    // The input is remembered inside the dialog's composition, so it starts empty each time the
    // dialog is removed and then shown again.
    val input = remember { mutableStateOf(TextFieldValue("")) }
    val haptics = LocalHapticFeedback.current
    AlertDialog(
        onDismissRequest = RedeemCodeDismissAction(onDismiss),
        modifier = Modifier.semantics(properties = RedeemCodeDialogSemanticsA),
        title = { Text("输入兑换码") },
        text = {
            Column(Modifier.semantics(properties = RedeemCodeDialogSemanticsB)) {
                // The field reads and writes its value through the two helpers above; singleLine
                // keeps the code on one line.
                OutlinedTextField(value = readRedeemCodeInput(input), onValueChange = RedeemCodeInputHandler(input), singleLine = true)
                if (error != null) {
                    Spacer(Modifier.height(8.dp))
                    Text(error, color = DanceTheme.colors.textSecondary, textAlign = TextAlign.Start)
                }
            }
        },
        confirmButton = { TextButton(onClick = RedeemCodeConfirmAction(haptics, onConfirm, input)) { Text("兑换") } },
        dismissButton = { TextButton(onClick = RedeemCodeDismissAction(onDismiss)) { Text("取消") } },
    )
}
