/*
 * Tracks whether one video is a favorite and adds or removes it through the repository on the
 * given scope, reporting results via the notice and toast callbacks. isFavorite stays null until
 * refresh() succeeds, and toggle() does nothing while it is null. The working flag blocks
 * overlapping writes from double-tap and toggle. Every write's Result goes through applyOutcome,
 * which changes isFavorite only when the repository returns true.
 */
package com.dormevan.app.dance.ui.shuffle.screen

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.dormevan.app.dance.data.FavoriteRepository
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.favoriteResultText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 单条视频的收藏状态，以及双击收藏、切换收藏的动作，收口在这里。 */
@Stable
internal class ShuffleFavoriteState(
    private val item: VideoInfo,
    private val repo: FavoriteRepository,
    private val scope: CoroutineScope,
    private val onNotice: (String?) -> Unit,
    private val onToast: (String) -> Unit,
) {
    var isFavorite by mutableStateOf<Boolean?>(null)
        private set
    var working by mutableStateOf(false)
        private set

    /**
     * True only after a refresh has produced a value and no write is in flight.
     */
    val ready: Boolean get() = isFavorite != null && !working

    /** 把一次写入结果落到状态与提示上：成功则记为 [target]，返回 false 视为未登录。 */
    private fun applyOutcome(outcome: Result<Boolean>, target: Boolean, onConfirmed: (() -> Unit)?) {
        outcome.onSuccess { success ->
            if (success) {
                isFavorite = target
                onNotice(null)
                onToast(favoriteResultText(target))
                onConfirmed?.invoke()
            } else {
                // A false result leaves isFavorite unchanged.
                onNotice("登录后才能收藏和建舞单，换台设备也还在。请到「我的」里登录")
            }
        }.onFailure {
            onNotice("没能收藏成功，可以再点一次试试")
        }
    }

    /** 双击：确保入收藏；[onConfirmed] 在确认入库后调用。 */
    fun addByDoubleTap(onConfirmed: () -> Unit) {
        if (working) return
        if (!shouldWriteFavoriteOnDoubleTap(isFavorite)) {
            onConfirmed() // 无需写入，直接确认
            return
        }
        working = true
        scope.launch {
            val result = runCatching { repo.add(item) }
            // Cleared before handling the outcome, so a failed write also unblocks further taps.
            working = false
            applyOutcome(result, true, onConfirmed)
        }
    }

    suspend fun refresh() {
        // A failed lookup resets to null, which makes ready false and disables toggle().
        isFavorite = runCatching { repo.isFavorite(item.id) }.getOrNull()
    }

    fun toggle() {
        val current = isFavorite ?: return
        if (working) return
        working = true
        scope.launch {
            val result = runCatching {
                if (current) {
                    repo.remove(item.id)
                    // Finishing remove without throwing counts as success, so applyOutcome records
                    // !current, which is false.
                    true
                } else {
                    repo.add(item)
                }
            }
            working = false
            applyOutcome(result, !current, null)
        }
    }
}
