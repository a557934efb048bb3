/*
 * Adds a Bearer Authorization header to requests whose path matches one of two substring lists.
 * Device-only paths get the repository's device token; user-preferred paths get the user token
 * when it is non-blank and the device token otherwise. After sending a device-token request, the
 * interceptor peeks at the body for rejection codes. On a match it asks the self-healer for a new
 * token and replays the original request once.
 */
package com.dormevan.app.dance.identity

import android.content.Context
import android.util.Log
import com.dormevan.app.dance.network.UserManager
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 匿名身份拦截器：
 * - DEVICE_ONLY 路径：携带设备令牌（deviceToken）。
 * - USER_PREFERRED 路径：优先携带用户令牌，无用户令牌时携带设备令牌。
 * - 其他路径不注入；请求已带 Authorization 不覆盖；令牌缺失时跳过附着（不阻断请求）。
 * - 设备令牌被拒时触发自愈重登记，并用新令牌重放同一请求一次。
 */
class IdentityInterceptor @JvmOverloads constructor(
    context: Context,
    private val userTokenSource: UserTokenSource = UserTokenSource {
        /**
         * Any exception from UserManager becomes null, which proceedWithIdentity treats as a
         * missing user token and answers with the device token.
         */
        runCatching { UserManager.getInstance().token }.getOrNull()
    },
    private val selfHealer: DeviceIdentitySelfHealer = DefaultDeviceIdentitySelfHealer(context),
) : Interceptor {
    private val repo = AnonymousIdentityRepository.getInstance(context)

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val path = original.url.encodedPath

        val scope = scopeOf(path) ?: return chain.proceed(original) // 非我们端点，不注入身份
        if (original.header(HEADER_AUTH) != null) return chain.proceed(original) // 调用方显式带鉴权则不覆盖

        return proceedWithIdentity(chain, original, path, scope)
    }

    private fun proceedWithIdentity(
        chain: Interceptor.Chain,
        original: Request,
        path: String,
        scope: Scope,
    ): Response {
        // Example: on /api/v1/videos with a blank user token, injected is DEVICE and repo.token()
        // is used; on /api/v1/device/bind the user token source is never consulted.
        val userToken = if (scope == Scope.USER_PREFERRED) userTokenSource.token() else null
        val injected = if (userToken.isNullOrBlank()) Injected.DEVICE else Injected.USER
        val token = if (injected == Injected.USER) userToken else repo.token()
        if (token.isNullOrEmpty()) return chain.proceed(original) // 令牌缺失，跳过附着（不阻断）

        val request = original.newBuilder()
            .header(HEADER_AUTH, BEARER + token)
            .build()
        val response = chain.proceed(request)

        // 设备令牌被拒 → 自愈重登记 + 重放一次。
        if (injected == Injected.DEVICE && isDeviceIdentityRejected(response)) {
            Log.w(TAG, "device identity rejected (9103) on $path, try re-register")
            val fresh = selfHealer.heal()
            // A replay happens only when the healer returns a different non-empty token. The
            // replayed response is returned without another rejection check, so each request is
            // retried at most once. The first response is closed before the second proceed so its
            // connection is released.
            if (!fresh.isNullOrEmpty() && fresh != token) {
                response.close()
                return chain.proceed(original.newBuilder().header(HEADER_AUTH, BEARER + fresh).build())
            }
            return response
        }
        return response
    }

    /** 识别设备令牌被拒：peek 响应体前 512B，包含任一拒绝码即判定被拒；读取失败按正常响应处理。 */
    private fun isDeviceIdentityRejected(response: Response): Boolean = try {
        // peekBody copies up to PEEK_BYTES without consuming the real body, so downstream code can
        // still read it; a code appearing after the first 512 bytes is not detected.
        val body = response.peekBody(PEEK_BYTES).string()
        REJECTION_CODES.any { body.contains(it) }
    } catch (e: Exception) {
        Log.d(TAG, "peek response failed, treat as normal", e)
        false
    }

    /** 实际注入的令牌类型。 */
    enum class Injected { DEVICE, USER }

    companion object {
        private const val TAG = "IdentityInterceptor"
        private const val HEADER_AUTH = "Authorization"
        private const val BEARER = "Bearer "
        private const val PEEK_BYTES = 512L

        // 设备令牌被拒的响应码（按子串匹配响应体）
        private val REJECTION_CODES = listOf("\"code\":9103", "\"code\":1004", "\"code\":1006")

        // 只携带设备令牌的路径（按子串匹配）
        private val DEVICE_ONLY_PATHS = listOf(
            "/api/v1/device/heartbeat",
            "/api/v1/device/bind",
            "/api/v1/device/announcements",
            "/api/v1/device/report-receipts",
            "/api/v1/analytics/batch",
            "/api/v1/tracking/events.json",
        )

        // 优先携带用户令牌的路径（按子串匹配）
        private val USER_PREFERRED_PATHS = listOf(
            "/api/v1/favorites",
            "/api/v1/history",
            "/api/v1/playlists",
            "/api/v1/notifications",
            "/api/v1/home",
            "/api/v1/videos",
            "/api/v1/search",
            "/api/v1/content-requests",
            "/api/v1/product-feedback",
            "/api/v1/reports",
            "/api/v1/resources",
            "/api/v1/comments",
        )

        /** 该 path 是否只携带设备令牌（DEVICE_ONLY）。 */
        @JvmStatic
        fun attachesDeviceToken(path: String): Boolean =
            scopeOf(path) == Scope.DEVICE_ONLY

        /**
         * Device-only paths are checked first, so a path containing entries from both lists is
         * DEVICE_ONLY; substring matching means /api/v1/videos also covers paths such as
         * /api/v1/videos/42.
         */
        private fun scopeOf(path: String): Scope? = when {
            DEVICE_ONLY_PATHS.any { path.contains(it) } -> Scope.DEVICE_ONLY
            USER_PREFERRED_PATHS.any { path.contains(it) } -> Scope.USER_PREFERRED
            else -> null
        }
    }
}
