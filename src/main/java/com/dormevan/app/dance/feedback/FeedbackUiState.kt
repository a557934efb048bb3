/*
 * Holds the feedback screen's state for both product and content modes, and derives the submit
 * gates from it. All gates also require phase IDLE, which blocks resubmission while a request
 * runs.
 */
package com.dormevan.app.dance.feedback

data class FeedbackUiState(
    val mode: FeedbackMode = FeedbackMode.PRODUCT,
    val phase: FeedbackPhase = FeedbackPhase.IDLE,
    val errorMessage: String? = null,
    /** 最近成功提交的模式。 */
    val succeededMode: FeedbackMode? = null,

    // 新增内容
    val tags: List<DanceStyleTag> = emptyList(),
    val selectedTagId: String? = null,
    val keyword: String = "",
    val note: String = "",

    // 产品反馈
    val category: String? = null,
    val detail: String = "",
) {
    /**
     * Trimming matters: "  salsa  " passes as length 5, but a blank keyword never passes.
     */
    val canSubmitContent: Boolean
        get() = keyword.isNotBlank() &&
            keyword.trim().length <= 40 &&
            phase == FeedbackPhase.IDLE

    val canSubmitProduct: Boolean
        get() = category != null &&
            !detailMissing &&
            phase == FeedbackPhase.IDLE

    /**
     * Detail becomes mandatory only for the "other" category.
     */
    val detailRequired: Boolean
        get() = category == "other"

    /**
     * For any other category, a blank detail still allows product submission.
     */
    val detailMissing: Boolean
        get() = detailRequired && detail.isBlank()

    val submitting: Boolean
        get() = phase == FeedbackPhase.SUBMITTING
}
