/*
 * Handles the mirror-mode switch. VIP users flip the current mirror flag. Other users have the
 * settings panel closed, see a short toast and are sent to the VIP guide screen.
 */
package com.dormevan.app.dance.ui.player.screen

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.State
import com.dormevan.app.dance.ui.vip.VipGuideActivity

internal class MirrorToggleAction(
    private val viewModel: PlayerViewModel,
    private val context: Context,
    private val uiState: State<PlayerUiState>,
) : () -> Unit {
    // 镜面跟跳仅限会员：非会员关闭设置面板并引导开通。最后总是重置自动隐藏。
    override fun invoke() {
        // uiState.value is read at click time, so the VIP check and mirror flag reflect the latest
        // state.
        if (uiState.value.isVipUser) {
            // For example, isMirror false becomes true.
            viewModel.setMirrorMode(!uiState.value.isMirror)
        } else {
            viewModel.toggleSettingsPanel(false)
            Toast.makeText(context, "镜面跟跳为会员专享功能", Toast.LENGTH_SHORT).show()
            context.startActivity(Intent(context, VipGuideActivity::class.java))
        }
        viewModel.resetAutoHide()
    }
}
