/*
 * Integer business error codes for failed report submissions, such as duplicates or overlong
 * detail.
 */
package com.dormevan.app.dance.report

/** 举报业务错误码。 */
object ReportErrCode {
    const val REASON_INVALID = 9701
    const val DUPLICATED = 9702
    const val NOT_FOUND = 9703
    const val DETAIL_TOO_LONG = 9704
    const val TOO_FREQUENT = 9705
    const val DETAIL_REQUIRED = 9706
}
