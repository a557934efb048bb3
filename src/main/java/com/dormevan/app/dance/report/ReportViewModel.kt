/*
 * Drives the report sheet: openFor or openForComment sets the target and resets the state to a
 * fresh ReportUiState, then selectReason and updateDetail edit it, and submit sends it. Target
 * fields live outside the state flow, so each submit uses whichever open call came last. The
 * submitting flag allows one request at a time, and failures are mapped to UI state by
 * applyFailure.
 */
package com.dormevan.app.dance.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 举报提交 ViewModel。
 * 调用 [openFor] 指定举报对象（资源 id + 标题，仅用于 UI 展示）；
 * [selectReason] 选举报原因码；[updateDetail] 同步补充说明（上限 200 字，客户端预截断）；[submit] 提交。
 */
class ReportViewModel(
    private val repository: ReportDataSource = ReportRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(ReportUiState())
    val uiState: StateFlow<ReportUiState> = _uiState.asStateFlow()

    /**
     * Set only by the open calls and read by submit, so these ids never reach the UI state.
     */
    private var resourceId: String = ""
    private var targetType: String? = null
    private var targetId: String? = null
    /**
     * Stops a second tap from starting a second request before the first one finishes.
     */
    private val submitting = AtomicBoolean(false)

    /** 打开举报面板：指定举报对象的资源 id 与展示标题。 */
    fun openFor(resourceId: String, resourceTitle: String) {
        this.resourceId = resourceId
        // Clears any comment target left over from a previous openForComment, so a resource report
        // is sent with a null target type and id.
        this.targetType = null
        this.targetId = null
        // Replacing the whole state drops any earlier reason, detail, phase and messages.
        _uiState.value = ReportUiState(
            resourceTitle = resourceTitle,
            reasons = REPORT_REASONS,
        )
    }

    /** 专供评论举报：指定被举报评论 id、所属资源 id 与展示用作者昵称。 */
    fun openForComment(commentId: String, resourceId: String, authorNickname: String) {
        this.resourceId = resourceId
        this.targetType = "comment"
        this.targetId = commentId
        _uiState.value = ReportUiState(
            resourceTitle = authorNickname,
            reasons = COMMENT_REPORT_REASONS,
        )
    }

    fun selectReason(code: String) {
        _uiState.update { it.copy(reasonCode = code, errorMessage = null) }
    }

    fun updateDetail(value: String) {
        // Counts UTF-16 chars, so a 250-char paste is kept as its first 200.
        _uiState.update { it.copy(detail = value.take(200)) }
    }

    fun dismissError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun submit() {
        val state = _uiState.value
        // Checks run in this order so that only a submit that will go ahead claims the flag.
        val reasonCode = state.reasonCode ?: return
        if (!state.canSubmit) return
        if (!submitting.compareAndSet(false, true)) return

        // Detail is read from the state captured above, not from this update.
        _uiState.update { it.copy(phase = ReportPhase.SUBMITTING, errorMessage = null) }
        viewModelScope.launch {
            runCatching {
                repository.submitReport(
                    resourceId = resourceId,
                    reasonCode = reasonCode,
                    detail = state.detail.trim(),
                    targetType = targetType,
                    targetId = targetId,
                )
            }.onSuccess { _ ->
                _uiState.update {
                    it.copy(phase = ReportPhase.SUCCESS, successMessage = SUBMITTED_MESSAGE)
                }
            }.onFailure { error ->
                _uiState.update { failed -> failed.applyFailure(error) }
            }
            // Runs after both success and failure, so a retry can claim the flag again.
            submitting.set(false)
        }
    }

    class Factory(
        private val repository: ReportDataSource = ReportRepository(),
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Throws IllegalArgumentException when asked for any other ViewModel class.
            require(modelClass.isAssignableFrom(ReportViewModel::class.java))
            return ReportViewModel(repository) as T
        }
    }

    companion object {
        /** 提交成功文案。 */
        const val SUBMITTED_MESSAGE = "已经收到，我们会尽快核实"
    }
}

/**
 * 异常分支：
 * - 9702：切到成功态，以错误消息作为成功文案；
 * - 9701：回 IDLE，清空已选原因并写 errorMessage；
 * - 其余：回 IDLE 并写 errorMessage，用户可修正或重试。
 */
internal fun ReportUiState.applyFailure(error: Throwable): ReportUiState {
    // A null or blank message, such as "  ", falls back to the default text.
    val message = error.message?.takeIf { it.isNotBlank() } ?: "提交失败，请稍后再试"
    // Any error that is not a ReportException has a null code and takes the else branch.
    return when ((error as? ReportException)?.code) {
        9702 ->
            copy(phase = ReportPhase.SUCCESS, errorMessage = null, successMessage = message)
        9701 ->
            copy(phase = ReportPhase.IDLE, reasonCode = null, errorMessage = message)
        else ->
            copy(phase = ReportPhase.IDLE, errorMessage = message)
    }
}
