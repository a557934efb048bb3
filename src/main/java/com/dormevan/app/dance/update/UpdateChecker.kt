/*
 * Asks the backend whether a newer build exists for this app's version code, the fixed platform
 * string and a channel, and turns the reply into an UpdateInfo. checkSync makes the Retrofit call
 * on the caller's thread and returns null on any HTTP or business failure. checkAsync starts a
 * worker thread that wraps checkSync and passes the result, or null, to the callback.
 */
package com.dormevan.app.dance.update

import android.util.Log
import com.dormevan.app.dance.BuildConfig
import com.dormevan.app.dance.network.RetrofitClient
import java.io.IOException

/**
 * 版本检测：[checkSync] 直接阻塞当前线程调 `checkAppVersion`，由调用方决定线程。
 *
 * [checkAsync] 在独立 worker 线程中检测，回调也在该 worker 线程上执行。
 */
object UpdateChecker {

    private const val TAG = "UpdateChecker"

    /** 上报给后端的平台标识。 */
    private const val PLATFORM = "android"

    /** 后端约定的成功码。 */
    private const val CODE_OK = 200

    /** 回调接口：[UpdateInfo] 非空 = 检测成功；空 = HTTP 失败、响应异常或检测抛错。 */
    fun interface Callback {
        fun onResult(info: UpdateInfo?)
    }

    /**
     * Both overloads without a channel pass the literal channel "default".
     */
    @JvmStatic
    fun checkAsync(
        callback: Callback
    ) = checkAsync("default", callback)

    @JvmStatic
    fun checkAsync(
        channel: String,
        callback: Callback
    ) {
        Thread({ runCheckAsync(callback, channel) }, "update-checker").start()
    }

    /** worker 线程体：抛错走 [runCatching] + 回调 null。 */
    private fun runCheckAsync(
        callback: Callback,
        channel: String
    ) {
        // runCatching catches any Throwable, not only IOException, so a failure while building or
        // running the request still reaches the callback as null; an exception thrown by the
        // callback itself is not caught.
        val result = runCatching { checkSync(channel) }
        result.onFailure { Log.w(TAG, "check exception", it) }
        callback.onResult(result.getOrNull())
    }

    /**
     * 同步检测版本（走当前调用线程）。调用方需自行确保不在主线程调用。
     */
    @JvmStatic
    @Throws(IOException::class)
    fun checkSync(): UpdateInfo? = checkSync("default")

    @JvmStatic
    @Throws(IOException::class)
    fun checkSync(channel: String): UpdateInfo? {
        val response = RetrofitClient.getInstance().getApiService()
            .checkAppVersion(BuildConfig.VERSION_CODE, PLATFORM, channel)
            .execute()

        val body = response.body()
        val data = body?.getData()

        // HTTP 失败、业务码非 200 或 data 为空 = 失败
        if (!response.isSuccessful || body == null || body.getCode() != CODE_OK || data == null) {
            Log.w(TAG, "check failed: http=${response.code()} code=${body?.getCode()} msg=${body?.getMsg()}")
            // For example, HTTP 200 with business code 500, or code 200 with no data, both log the
            // failure and return null.
            return null
        }

        // Nullable string fields become empty strings; an empty md5 later makes verifyMd5 skip the
        // check.
        return UpdateInfo(
            data.latestVersion ?: "",
            data.latestCode,
            data.minSupportedCode,
            data.forceUpdate,
            data.updateStrategy ?: "",
            data.downloadUrl ?: "",
            data.apkSize,
            data.md5 ?: "",
            data.releaseNotes ?: "",
            data.updatable
        )
    }
}
