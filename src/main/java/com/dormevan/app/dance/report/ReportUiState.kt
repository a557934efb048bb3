/*
 * Immutable state for the report screen, with getters that derive validation from the chosen
 * reason and the detail text.
 */
package com.dormevan.app.dance.report

/**
 * 举报页 UI 状态及其派生属性。
 */
data class ReportUiState(
    val phase: ReportPhase = ReportPhase.IDLE,
    val resourceTitle: String = "",
    val reasonCode: String? = null,
    val detail: String = "",
    val errorMessage: String? = null,
    val successMessage: String = "",
    /** 当前展示的原因列表（视频或评论）。 */
    val reasons: List<ReportReasonOption> = REPORT_REASONS,
) {
    val detailRequired: Boolean get() = reasonCode == REPORT_REASON_OTHER
    val detailMissing: Boolean get() = detailRequired && detail.isBlank()
    /**
     * Example: reasonCode "other" with detail "  " makes detailMissing true, so canSubmit is
     * false; it is also false during SUBMITTING or SUCCESS.
     */
    val canSubmit: Boolean
        get() = reasonCode != null &&
            !detailMissing &&
            phase == ReportPhase.IDLE
    val submitting: Boolean get() = phase == ReportPhase.SUBMITTING
}
