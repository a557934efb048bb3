/*
 * One report reason: an identifier code plus label and hint text.
 */
package com.dormevan.app.dance.report

data class ReportReasonOption(
    val code: String,
    val label: String,
    val hint: String,
)
