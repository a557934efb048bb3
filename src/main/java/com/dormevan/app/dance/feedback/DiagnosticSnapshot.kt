package com.dormevan.app.dance.feedback

/** 诊断快照。 */
data class DiagnosticSnapshot(
    val appVersion: String = "",
    val deviceModel: String = "",
    val lastPage: String = "",
)
