/*
 * Composes a membership hub that switches between a member-center screen and a VIP purchase
 * screen, and binds it to a ComposeView. setupMembershipContent resolves both view models from an
 * optional ViewModelStoreOwner and passes them to MembershipHubScreen. The setupVipGuideContent
 * overloads always start on the purchase screen with entry token 0. Inside the hub, saveable state
 * holds the current target, a renewal flag and whether back may return to the member center. Back
 * presses and the screens' callbacks read and write that state, while two effects react to VIP
 * status and payment from the VIP view model.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.dormevan.app.dance.network.UserManager
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.vip.VipEntryTarget

@Composable
fun MembershipHubScreen(
    initialTarget: VipEntryTarget,
    onExit: () -> Unit,
    onLoginClick: () -> Unit,
    vipViewModel: VipGuideViewModel?,
    memberCenterViewModel: MemberCenterViewModel?,
    entryToken: Long = 0L,
    embedded: Boolean = false,
    explicitPurchase: Boolean = false
) {
    // Without a VIP view model, a locally remembered default VipGuideUiState is used, so the
    // effects below still have a state to read.
    val vipState = vipViewModel?.uiState?.collectAsState() ?: remember { mutableStateOf(VipGuideUiState()) }
    // Keying on entryToken resets the target, renewal flag and return flag whenever the caller
    // passes a new token; the same token keeps them across recomposition and saved-state restore.
    val target = rememberSaveable(entryToken) { mutableStateOf(initialTarget) }
    val isRenewalFlow = rememberSaveable(entryToken) {
        // Renewal starts true only for an explicit purchase by a user whom UserManager reports as
        // VIP at first composition.
        mutableStateOf(explicitPurchase && UserManager.getInstance().isVip)
    }
    val canReturnToMemberCenter = rememberSaveable(entryToken) {
        // Going back to the member center is allowed from the start only when entry began there.
        mutableStateOf(initialTarget == VipEntryTarget.MEMBER_CENTER)
    }

    // System back on the purchase screen steps back to the member center and clears renewal when
    // that is allowed; otherwise it calls onExit. Each screen's back callback repeats this rule.
    BackHandler {
        if (target.value == VipEntryTarget.PURCHASE && canReturnToMemberCenter.value) {
            target.value = VipEntryTarget.MEMBER_CENTER
            isRenewalFlow.value = false
        } else {
            onExit()
        }
    }

    // An active member without a pending payment lands in the member center.
    LaunchedEffect(vipState.value.vipStatus?.isVip, vipState.value.payment, isRenewalFlow.value, explicitPurchase) {
        // Example: VIP is true, payment is null, not renewing, not an explicit purchase. A hub
        // opened on PURCHASE is switched to MEMBER_CENTER, and a later purchase can return here.
        if (vipState.value.vipStatus?.isVip == true && vipState.value.payment == null && !isRenewalFlow.value && !explicitPurchase) {
            target.value = VipEntryTarget.MEMBER_CENTER
            canReturnToMemberCenter.value = true
        }
    }

    // False when there is no payment; true only when resolvePaymentStage maps the payment to PAID.
    val paymentPaid = vipState.value.payment?.let { resolvePaymentStage(it) == PaymentStage.PAID } == true

    // An explicit purchase by an active member that is not yet paid counts as a renewal.
    LaunchedEffect(vipState.value.vipStatus?.isVip, paymentPaid, target.value, explicitPurchase) {
        // This effect only ever sets the flag to true; the back paths, openPurchase and
        // onViewMemberCenter are what change it afterwards.
        if (!explicitPurchase) return@LaunchedEffect
        if (target.value == VipEntryTarget.PURCHASE &&
            vipState.value.vipStatus?.isVip == true &&
            !paymentPaid
        ) {
            isRenewalFlow.value = true
        }
    }

    when (target.value) {
        VipEntryTarget.MEMBER_CENTER -> {
            // openPurchase reads VIP status from UserManager at click time, so a VIP user going
            // from here to purchase is treated as renewing and can come back.
            val openPurchase = {
                isRenewalFlow.value = UserManager.getInstance().isVip
                canReturnToMemberCenter.value = true
                target.value = VipEntryTarget.PURCHASE
            }
            // The branches differ only in passing the view model; when none is given,
            // MemberCenterScreen's own parameter default applies.
            if (memberCenterViewModel != null) {
                // While this screen shows, target is MEMBER_CENTER, so this back callback ends up
                // calling onExit.
                MemberCenterScreen(
                    onBack = {
                        if (target.value == VipEntryTarget.PURCHASE && canReturnToMemberCenter.value) {
                            target.value = VipEntryTarget.MEMBER_CENTER
                            isRenewalFlow.value = false
                        } else {
                            onExit()
                        }
                    },
                    onOpenVipPurchase = openPurchase,
                    embedded = embedded,
                    viewModel = memberCenterViewModel
                )
            } else {
                MemberCenterScreen(
                    onBack = {
                        if (target.value == VipEntryTarget.PURCHASE && canReturnToMemberCenter.value) {
                            target.value = VipEntryTarget.MEMBER_CENTER
                            isRenewalFlow.value = false
                        } else {
                            onExit()
                        }
                    },
                    onOpenVipPurchase = openPurchase,
                    embedded = embedded
                )
            }
        }
        VipEntryTarget.PURCHASE -> {
            VipGuideScreen(
                onBackClick = {
                    if (target.value == VipEntryTarget.PURCHASE && canReturnToMemberCenter.value) {
                        target.value = VipEntryTarget.MEMBER_CENTER
                        isRenewalFlow.value = false
                    } else {
                        onExit()
                    }
                },
                onLoginClick = onLoginClick,
                isRenewalFlow = isRenewalFlow.value,
                onViewMemberCenter = {
                    target.value = VipEntryTarget.MEMBER_CENTER
                    canReturnToMemberCenter.value = true
                    isRenewalFlow.value = false
                },
                onExitApp = onExit,
                showBackButton = !embedded || canReturnToMemberCenter.value,
                embedded = embedded,
                viewModel = vipViewModel
            )
        }
    }
}

@JvmOverloads
fun setupMembershipContent(
    view: ComposeView,
    onExit: () -> Unit,
    viewModelStoreOwner: ViewModelStoreOwner?,
    onLoginClick: () -> Unit,
    startInMemberCenter: Boolean,
    entryToken: Long,
    explicitPurchase: Boolean = false
) {
    // With a null owner, both view models are null and the hub falls back as above; otherwise each
    // is the owner's shared instance for its class.
    val viewModel = viewModelStoreOwner?.let { ViewModelProvider(it)[VipGuideViewModel::class.java] }
    val memberCenterViewModel = viewModelStoreOwner?.let { ViewModelProvider(it)[MemberCenterViewModel::class.java] }
    view.setContent {
        DanceTheme {
            MembershipHubScreen(
                initialTarget = if (startInMemberCenter) VipEntryTarget.MEMBER_CENTER else VipEntryTarget.PURCHASE,
                onExit = onExit,
                onLoginClick = onLoginClick,
                vipViewModel = viewModel,
                memberCenterViewModel = memberCenterViewModel,
                entryToken = entryToken,
                explicitPurchase = explicitPurchase
            )
        }
    }
}

/**
 * Login clicks do nothing here, and explicitPurchase keeps its default of false.
 */
fun setupVipGuideContent(
    view: ComposeView,
    onBackClick: () -> Unit,
    viewModelStoreOwner: ViewModelStoreOwner? = null
) {
    setupMembershipContent(
        view = view,
        onExit = onBackClick,
        viewModelStoreOwner = viewModelStoreOwner,
        onLoginClick = {},
        startInMemberCenter = false,
        entryToken = 0L
    )
}

/**
 * Same as above, but the caller supplies the login action.
 */
fun setupVipGuideContent(
    view: ComposeView,
    onBackClick: () -> Unit,
    viewModelStoreOwner: ViewModelStoreOwner?,
    onLoginClick: () -> Unit
) {
    setupMembershipContent(
        view = view,
        onExit = onBackClick,
        viewModelStoreOwner = viewModelStoreOwner,
        onLoginClick = onLoginClick,
        startInMemberCenter = false,
        entryToken = 0L
    )
}
