/*
 * Holds one report receipt. isNavigable is true only when the target kind equals resource_comments
 * and the target id is non-blank, so a null target yields false.
 */
package com.dormevan.app.dance.notification

data class DeviceReportReceipt(
    val id: String,
    val eventType: String,
    val title: String,
    val createdAt: String,
    val target: ReportReceiptTarget?
) {
    val isNavigable: Boolean
        get() = target?.kind == TARGET_KIND_RESOURCE_COMMENTS && target.id.isNotBlank()

    companion object {
        const val TARGET_KIND_RESOURCE_COMMENTS = "resource_comments"
    }
}
