/*
 * Builds the app's main Compose content and, on the channel flagged by
 * ChannelConfig.isLeishiChannel, puts it behind a license gate. setupMainContent holds a
 * licensePassed flag. While it is false, the gate screen is shown. Once it is true, MainViewModel
 * and CuratedViewModel are built and a startup overlay stays up until the curated load reaches
 * StartupPhase.Ready. While the license is valid, LicenseRuntimeRevalidator rechecks it on each
 * resume and on a timer. A denied result sets licensePassed back to false, which swaps the UI back
 * to the gate. All ViewModels come from the passed owner, so recomposition reuses them.
 */
package com.dormevan.app.dance.ui.main

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.channel.ChannelServiceLocator
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.gate.screen.LicenseGateScreen
import com.dormevan.app.dance.ui.gate.screen.LicenseGateViewModel
import com.dormevan.app.dance.ui.home.screen.CuratedViewModel
import com.dormevan.app.dance.ui.startup.StartupLoadingScreen
import com.dormevan.app.dance.ui.startup.StartupPhase
import com.dormevan.app.dance.ui.startup.resolveStartupPhase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

private const val TAG = "LicenseRuntime"

/** 运行中轻量复检间隔：每 15 分钟校验一次授权。 */
private const val RECHECK_INTERVAL_MS = 15 * 60 * 1000L

/**
 * Runs two separate rechecks only while enabled is true. A null auth result is treated as no
 * decision: the app is neither revoked nor activated. A thrown exception is only logged, so a
 * failing check never revokes access on its own.
 */
@Composable
private fun LicenseRuntimeRevalidator(
    enabled: Boolean,
    onRevoked: () -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current

    // 分支 1：ON_RESUME 复检（后台→前台时触发）。
    DisposableEffect(lifecycleOwner, enabled) {
        if (!enabled) {
            onDispose { }
        } else {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    // Each resume starts a new thread so the network check stays off the main
                    // thread that delivers lifecycle events. The revoke callback is posted back to
                    // the main looper before it changes Compose state.
                    Thread(
                        {
                            try {
                                val auth = ChannelServiceLocator.verifyLicenseAuth()
                                if (auth != null && !auth.allowEntry) {
                                    Handler(Looper.getMainLooper()).post {
                                        onRevoked()
                                    }
                                } else if (auth != null && auth.allowEntry) {
                                    ChannelServiceLocator.activateThunderVipAsync(auth)
                                }
                            } catch (e: Exception) {
                                Log.e(TAG, "ON_RESUME 复检异常: ${e.message}", e)
                            }
                        },
                        "license-resume-recheck",
                    ).start()
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }

    // 分支 2：周期轻量复检（Composition 存活期间定期触发）。
    // 使用 LaunchedEffect，确保 Composition 销毁时自动取消。
    LaunchedEffect(enabled) {
        if (!enabled) return@LaunchedEffect
        while (isActive) {
            delay(RECHECK_INTERVAL_MS)
            // An exception becomes null here, so it is handled the same as an empty result.
            val auth = withContext(Dispatchers.IO) {
                try {
                    ChannelServiceLocator.verifyLicenseAuth()
                } catch (e: Exception) {
                    // 周期复检失败时不立即踢出，保守处理。
                    Log.e(TAG, "周期复检异常: ${e.message}", e)
                    null
                }
            }
            // The loop ends after a revoke. Because onRevoked clears licensePassed, enabled also
            // turns false, and that would cancel this effect anyway.
            if (auth != null && !auth.allowEntry) {
                onRevoked()
                return@LaunchedEffect
            }
            // 授权有效时异步激活 VIP。
            if (auth != null && auth.allowEntry) {
                ChannelServiceLocator.activateThunderVipAsync(auth)
            }
        }
    }
}

/**
 * The owners are provided as composition locals so that viewModel() and back handling inside this
 * content resolve to them.
 */
fun setupMainContent(
    view: ComposeView,
    owner: ViewModelStoreOwner,
    backOwner: OnBackPressedDispatcherOwner,
    onExitApp: () -> Unit,
) {
    view.setContent {
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides owner,
            LocalOnBackPressedDispatcherOwner provides backOwner,
        ) {
            DanceTheme {
                // Saveable, so a dismissed startup overlay stays dismissed across recreation.
                // licensePassed uses plain remember, so it is recomputed from the snapshot
                // instead.
                var startupDismissed by rememberSaveable { mutableStateOf(false) }
                // 仅需授权的渠道启用 License 门禁：在 composition 层屏蔽 MainViewModel 构造。
                // 其他渠道跳过授权门禁，直接构造 MainViewModel。
                val isLeishi = com.dormevan.app.dance.channel.ChannelConfig.isLeishiChannel
                // On the flagged channel this starts true only if a snapshot exists and allows
                // entry. A null snapshot shows the gate.
                var licensePassed by remember {
                    // 其他渠道默认放行；需授权渠道由授权回调更新。
                    mutableStateOf(if (isLeishi) {
                        com.dormevan.app.dance.channel.ChannelServiceLocator.lastLicenseAuthSnapshot()?.allowEntry == true
                    } else {
                        true  // 其他渠道不需要 License 门禁
                    })
                }
                // enabled follows licensePassed, so no rechecks run while the gate is on screen.
                if (isLeishi) {
                    LicenseRuntimeRevalidator(
                        enabled = licensePassed,
                    ) {
                        Log.w("LicenseRuntime", "运行中复检：授权失效，踢回门禁")
                        licensePassed = false
                    }
                }
                // MainViewModel is not requested in this branch, so it is not built until the
                // license passes.
                if (isLeishi && !licensePassed) {
                    val licenseGateViewModel = viewModel<LicenseGateViewModel>(
                        viewModelStoreOwner = owner,
                    )
                    LicenseGateScreen(
                        viewModel = licenseGateViewModel,
                        onAllowed = {
                            licensePassed = true
                        },
                    )
                } else {
                    // MainViewModel 通过 Activity 级 ViewModelStore 共享，provide 显式取出
                    val viewModel = viewModel<MainViewModel>(
                        viewModelStoreOwner = owner,
                    )
                    val curatedViewModel = viewModel<CuratedViewModel>(
                        viewModelStoreOwner = owner,
                    )
                    val curatedState by curatedViewModel.uiState.collectAsState()
                    val phase = resolveStartupPhase(
                        hasCompletedInitialLoad = curatedState.hasCompletedInitialLoad,
                        isLoading = curatedState.isLoading,
                        errorMessage = curatedState.errorMessage,
                        dismissed = startupDismissed,
                    )
                    // Latches startupDismissed once Ready is reached. The flag is fed back as
                    // dismissed into later resolveStartupPhase calls.
                    androidx.compose.runtime.LaunchedEffect(phase) {
                        if (phase == StartupPhase.Ready) {
                            startupDismissed = true
                        }
                    }
                    Box(modifier = Modifier.fillMaxSize()) {
                        // MainScreen is composed under the overlay only at Ready. The overlay
                        // appears at once with no enter animation and fades out over 180 ms, so
                        // MainScreen shows through the fade.
                        if (phase == StartupPhase.Ready) {
                            MainScreen(
                                viewModel = viewModel,
                                onExitApp = onExitApp,
                            )
                        }
                        AnimatedVisibility(
                            visible = phase != StartupPhase.Ready,
                            enter = EnterTransition.None,
                            exit = fadeOut(animationSpec = tween(durationMillis = 180)),
                        ) {
                            // Retry calls load only when no load is running, which avoids starting
                            // a second one. Continue is offered only off the flagged channel.
                            StartupLoadingScreen(
                                phase = phase,
                                onRetry = {
                                    if (!curatedViewModel.uiState.value.isLoading) curatedViewModel.load()
                                },
                                onContinue = { startupDismissed = true },
                                allowContinue = !isLeishi,
                            )
                        }
                    }
                }
            }
        }
    }
}
