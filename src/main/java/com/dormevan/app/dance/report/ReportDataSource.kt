/*
 * Suspend contract for submitting a report on a resource, with optional target type and id
 * defaulting to null.
 */
package com.dormevan.app.dance.report

/**
 * 举报数据源契约。
 */
interface ReportDataSource {
    suspend fun submitReport(
        resourceId: String,
        reasonCode: String,
        detail: String,
        /** 被举报对象类型，可为 null */
        targetType: String? = null,
        /** 对应被举报对象 id，可为 null */
        targetId: String? = null,
    ): SubmitReportDto
}
