/*
 * Classifies only the integer codes 1004 and 1006 as session expiry.
 */
package com.dormevan.app.dance.identity

/**
 * 会话过期判定：响应码 1004 / 1006 视为会话过期。
 */
object SessionExpiry {

    private val EXPIRED_CODES: Set<Int> = setOf(1004, 1006)

    /** 是否是会话过期码。 */
    fun isExpired(code: Int): Boolean = code in EXPIRED_CODES
}
