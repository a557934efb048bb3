/*
 * Submission lifecycle states; ReportUiState.canSubmit requires IDLE.
 */
package com.dormevan.app.dance.report

/** 提交流程阶段。 */
enum class ReportPhase {
    IDLE,
    SUBMITTING,
    SUCCESS,
}
