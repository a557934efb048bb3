/*
 * Functional interface whose one method yields a token string, possibly null.
 */
package com.dormevan.app.dance.identity

/**
 * 令牌取值器。
 */
fun interface UserTokenSource {
    fun token(): String?
}
