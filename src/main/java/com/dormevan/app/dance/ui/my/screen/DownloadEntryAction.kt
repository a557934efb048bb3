/*
 * Handles a tap on a download entry according to its local state. An absent entry goes through the
 * quality flow and then starts a redownload. A completed entry plays offline, gated by the VIP
 * check. Any other state opens the downloads section. Results and errors reach the user as toasts
 * on the held context.
 */
package com.dormevan.app.dance.ui.my.screen

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.download.DownloadEntry
import com.dormevan.app.dance.download.DownloadQualityFlow
import com.dormevan.app.dance.download.LocalDownloadState
import com.dormevan.app.dance.network.UserManager
import com.dormevan.app.dance.ui.vip.VipGuideActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DownloadEntryAction(
    private val downloadFlow: DownloadQualityFlow,
    private val context: Context,
    private val scope: CoroutineScope,
    private val viewModel: MyViewModel,
) : (DownloadEntry) -> Unit {

    override fun invoke(entry: DownloadEntry) {
        when (entry.localState) {
            LocalDownloadState.ABSENT -> downloadFlow.request(
                entry.video.toJava(),
                "",
                false,
                { fresh, tier ->
                    scope.launch {
                        // startRedownload returns an error message or null, and only a non-null
                        // message is toasted; refresh runs in both cases.
                        viewModel.startRedownload(fresh, tier)?.let { error ->
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                        }
                        viewModel.refresh()
                    }
                },
                { msg -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() },
            )

            LocalDownloadState.COMPLETED -> when {
                // When VIP is disabled for the channel, a completed download plays without
                // checking membership.
                !ChannelConfig.enableVip -> context.navigateToPlayer(entry.offlinePlayable())
                UserManager.getInstance().isVip -> context.navigateToPlayer(entry.offlinePlayable())
                else -> {
                    // A non-VIP user gets a long toast, and the VIP guide opens only if the
                    // context is an Activity.
                    Toast.makeText(context, "播放已下载视频需开通 VIP 会员", Toast.LENGTH_LONG).show()
                    (context as? Activity)?.let { VipGuideActivity.start(it) }
                }
            }

            else -> context.openSection(MySection.DOWNLOADS)
        }
    }
}
