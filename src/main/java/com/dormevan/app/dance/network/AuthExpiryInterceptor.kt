/*
 * OkHttp interceptor that, after each call returns, reads the JSON body's code and runs onExpired
 * when the code is in AUTH_INVALID_CODES. By default onExpired logs out through UserManager. The
 * bearer lookup and the expiry action are both constructor lambdas, so tests can swap them out.
 */
package com.dormevan.app.dance.network

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Response

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

class AuthExpiryInterceptor(
    private val currentBearer: () -> String? = {
        runCatching { UserManager.getInstance().bearer() }.getOrNull()
    },
    private val onExpired: () -> Unit = { defaultHandleExpiry() },
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        val sentHeader = request.header("Authorization")
        // Only a request sent with the bearer that is still current can expire the session, so a
        // stale request finishing after a re-login leaves the new login alone.
        if (sentHeader.isNullOrBlank() || sentHeader != currentBearer()) {
            return response
        }

        val code = readBusinessCode(response)
        if (code != null && code in AUTH_INVALID_CODES) {
            onExpired()
            runCatching {
                Log.w(TAG, "登录态已失效（code=$code），已清理本地登录快照：${request.url.encodedPath}")
            }
        }

        return response
    }

    private fun readBusinessCode(response: Response): Int? {
        return runCatching {
            // peekBody copies at most 2048 bytes without consuming the response, so later readers
            // still get the full body. A longer body is cut off, the parse fails inside
            // runCatching, and the result is null.
            val peeked = response.peekBody(PEEK_LIMIT_BYTES).string()
            if (peeked.isBlank()) return@runCatching null
            val root = JsonParser.parseString(peeked)
            if (root !is JsonObject) return@runCatching null
            val codeEl = root.get("code") ?: return@runCatching null
            if (codeEl is JsonPrimitive && codeEl.isNumber) codeEl.asInt else null
        }.getOrNull()
    }

    companion object {
        private const val TAG = "AuthExpiry"
        private const val PEEK_LIMIT_BYTES: Long = 2048
        val AUTH_INVALID_CODES: Set<Int> = setOf(1004, 1006)

        internal fun defaultHandleExpiry() {
            val userManager = UserManager.getInstance()
            if (!userManager.getToken().isNullOrEmpty()) {
                userManager.logout()
            }
        }
    }
}
