/*
 * Names what a report receipt points at, by kind and id.
 */
package com.dormevan.app.dance.notification

data class ReportReceiptTarget(
    val kind: String,
    val id: String,
)
