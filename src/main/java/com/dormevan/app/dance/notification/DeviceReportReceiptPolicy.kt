/*
 * Whitelist of event types shown as report receipts; accepts returns false for null or any other
 * type string.
 */
package com.dormevan.app.dance.notification

/** 报告回执允许展示的事件类型 */
object DeviceReportReceiptPolicy {
    const val EVENT_REPORT_RESOLVED = "content_report_resolved"
    const val EVENT_COMMENT_TAKEDOWN = "resource_comment_takedown_by_report"

    private val ALLOWED: Set<String> = setOf(EVENT_REPORT_RESOLVED, EVENT_COMMENT_TAKEDOWN)

    @JvmStatic
    fun accepts(eventType: String?): Boolean =
        eventType != null && eventType in ALLOWED
}
