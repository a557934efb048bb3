package com.dormevan.app.dance.feedback

interface FeedbackDataSource {
    /**
     * By default both lists load page 1 with 20 items per page.
     */
    suspend fun listMyContentRequests(page: Int = 1, pageSize: Int = 20): List<ContentRequestItem>
    suspend fun listMyProductFeedback(page: Int = 1, pageSize: Int = 20): List<ProductFeedbackItem>
    suspend fun submitContentRequest(
        danceStyleTagId: String?,
        keyword: String?,
        note: String?,
        sourcePage: String?,
    ): SubmitContentRequestDto

    suspend fun submitProductFeedback(
        category: String?,
        detail: String?,
        snapshot: DiagnosticSnapshot,
    ): SubmitProductFeedbackDto

    suspend fun recallProductFeedback(id: String): ProductFeedbackRecallDto

    suspend fun loadDanceStyleTags(): List<DanceStyleTag>
}
