/*
 * Numeric business error codes for content requests, kept as compile-time constants.
 */
package com.dormevan.app.dance.feedback

/** 业务错误码。 */
object ContentRequestErrCode {
    const val TAG_NOT_FOUND = 9901
    const val KEYWORD_REQUIRED = 9902
    const val KEYWORD_TOO_LONG = 9903
    const val NOT_FOUND = 9904
    const val TOO_FREQUENT = 9905
}
