@file:JvmName("FeedbackRepositoryKt")

package com.dormevan.app.dance.feedback

import android.os.Build

/**
 * 采集诊断快照：appVersion（固定值）、deviceModel（Build.MANUFACTURER + Build.MODEL）、lastPage。
 */
fun collectDiagnosticSnapshot(lastPage: String): DiagnosticSnapshot = DiagnosticSnapshot(
    appVersion = "2.1.7.1",
    deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
    lastPage = lastPage
)
