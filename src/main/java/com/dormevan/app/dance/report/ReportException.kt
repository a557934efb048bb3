package com.dormevan.app.dance.report

/**
 * 举报领域错误；[code] 为业务错误码、HTTP status 或兜底占位码。
 */
class ReportException(
    val code: Int,
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
