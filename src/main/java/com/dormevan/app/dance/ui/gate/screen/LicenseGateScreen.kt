/*
 * Draws a license gate from the latest state that LicenseGateViewModel emits, and feeds user
 * actions back through the view model and an onAllowed callback. During Loading it shows the
 * shared startup loading screen and returns early. During Blocked it shows a title, a message,
 * optional scrollable diagnostics, an optional button that launches the host app, and a re-verify
 * button. During Allowed it shows a spinner while a phase-keyed effect calls onAllowed.
 */
package com.dormevan.app.dance.ui.gate.screen

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dormevan.app.dance.channel.ThunderHostAppLauncher
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.startup.StartupLoadingScreen
import com.dormevan.app.dance.ui.startup.StartupPhase

/**
 * 授权门槛页：校验中显示加载页；未授权时展示拦截说明；已授权时回调 [onAllowed]。
 */
@Composable
fun LicenseGateScreen(
    modifier: Modifier = Modifier,
    viewModel: LicenseGateViewModel = viewModel(),
    onAllowed: () -> Unit = {},
) {
    // collectAsState subscribes to the view model's state flow, so each new state recomposes this
    // function with the newest value in ui.
    val ui by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // Keyed on phase, so the block reruns only when the phase changes, not on every recomposition.
    // onAllowed fires once each time the phase becomes Allowed, and again if it leaves Allowed and
    // later returns.
    LaunchedEffect(ui.phase) {
        if (ui.phase == LicenseGateUiState.Phase.Allowed) {
            onAllowed()
        }
    }

    // Handling Loading before the Column keeps the gate background and padding off the loading
    // screen.
    when (ui.phase) {
        LicenseGateUiState.Phase.Loading -> {
            StartupLoadingScreen(
                StartupPhase.Loading,
                modifier,
                "正在校验设备授权",
            )
            // Returning here means the Loading branch inside the Column below is never reached and
            // is there only to keep that when complete.
            return
        }

        else -> Unit
    }

    // Theme colors are used only for the primary button and the spinner. Everything else uses the
    // fixed gate colors below.
    val c = DanceTheme.colors
    // 门槛页自有配色，不取自主题
    val gateBackground = Color(0xFFF0EDE8)
    val gateTextPrimary = Color(0xFF1A1A20)
    val gateTextSecondary = Color(0xFF5A5A64)

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(gateBackground)
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        when (ui.phase) {
            LicenseGateUiState.Phase.Loading -> Unit

            LicenseGateUiState.Phase.Blocked -> {
                val snapshot = ui.snapshot
                // Each snapshot field falls back to built-in text when the snapshot itself is null
                // or the field is null.
                val title = snapshot?.title ?: "设备未获得授权"
                val message = snapshot?.message
                    ?: "本设备尚未开通授权。请前往北辰点歌购买 License，开通后返回本应用重新验证"
                // orEmpty turns a null snapshot or a null list into an empty list, which hides the
                // whole diagnostics block.
                val detailLines: List<String> = snapshot?.detailLines.orEmpty()
                Text(
                    text = title,
                    color = gateTextPrimary,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = message,
                    color = gateTextSecondary,
                    fontSize = 22.sp,
                    textAlign = TextAlign.Center,
                )
                if (detailLines.isNotEmpty()) {
                    Spacer(Modifier.height(20.dp))
                    // weight with fill = false lets a long diagnostics list take at most the
                    // height left in the parent Column and scroll inside it, so the buttons stay
                    // on screen, while a short list keeps its natural height.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f, fill = false)
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = "诊断信息",
                            color = gateTextPrimary,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.height(8.dp))
                        // Each line is drawn as its own bulleted Text, in list order.
                        detailLines.forEach { line ->
                            Text(
                                text = "· $line",
                                modifier = Modifier.padding(vertical = 2.dp),
                                color = gateTextSecondary,
                                fontSize = 20.sp,
                            )
                        }
                    }
                }
                Spacer(Modifier.height(28.dp))
                // A null label hides both the launch button and its trailing spacer. A null
                // snapshot also yields null here, so only the re-verify button shows.
                val actionLabel = snapshot?.primaryActionLabel()
                if (actionLabel != null) {
                    Button(
                        onClick = {
                            if (!ThunderHostAppLauncher.openHostApp(context)) {
                                Toast.makeText(
                                    context,
                                    "无法打开北辰点歌，请确认设备已安装该应用后重试",
                                    Toast.LENGTH_LONG,
                                ).show()
                            }
                        },
                        modifier = Modifier.sizeIn(minWidth = 240.dp, minHeight = 64.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = c.primary),
                    ) {
                        Text(
                            text = actionLabel,
                            color = c.textOnPrimary,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Spacer(Modifier.height(16.dp))
                }
                // This only calls verify on the view model. Whatever phase the view model emits
                // next is what redraws this screen.
                OutlinedButton(
                    onClick = { viewModel.verify() },
                    modifier = Modifier.sizeIn(minWidth = 200.dp, minHeight = 64.dp),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text(
                        text = "重新验证",
                        color = gateTextPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            // The spinner fills the time between reaching Allowed and the caller acting on
            // onAllowed.
            LicenseGateUiState.Phase.Allowed -> {
                CircularProgressIndicator(color = c.primary)
            }

            else -> Unit
        }
    }
}

/**
 * The preview calls LicenseGateScreen with its defaults, so it gets a view model from viewModel()
 * and a no-op onAllowed, wrapped in DanceTheme so DanceTheme.colors resolves.
 */
@Preview
@Composable
private fun LicenseGateScreenPreview() {
    DanceTheme {
        LicenseGateScreen()
    }
}
