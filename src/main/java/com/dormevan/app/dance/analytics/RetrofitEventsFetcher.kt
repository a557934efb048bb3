/*
 * Fetches tracking event definitions synchronously, sending the stored ETag, and maps the outcome
 * to a FetchResult. It returns NotModified on 304 and Failure on an HTTP error, a bad business
 * code, missing data or any exception. Otherwise it returns Success with the new ETag and the
 * events serialized back to JSON.
 */
package com.dormevan.app.dance.analytics

import android.util.Log
import com.dormevan.app.dance.model.DeviceModels
import com.dormevan.app.dance.network.RetrofitClient
import com.dormevan.app.dance.network.json.AppGson

/**
 * 通过 Retrofit 获取事件定义，并用 ETag 做条件请求。
 * gson 取自 AppGson 单例。
 */
object RetrofitEventsFetcher : EventsFetcher {

    private const val TAG = "RetrofitEventsFetcher"
    private const val CODE_OK = 200
    private const val HTTP_NOT_MODIFIED = 304

    private val gson = AppGson.get()

    override fun fetch(currentEtag: String): FetchResult {
        return try {
            val effectiveEtag = currentEtag.ifEmpty { null }
            val call = RetrofitClient.getInstance().apiService
                .getTrackingEvents(effectiveEtag)
            // execute blocks the calling thread until the response arrives.
            val resp = call.execute() // 同步调用

            // 304 Not Modified
            if (resp.code() == HTTP_NOT_MODIFIED) {
                // This is checked before isSuccessful, which is false for 304 because it covers
                // only 2xx codes.
                return FetchResult.NotModified
            }

            // HTTP error
            if (!resp.isSuccessful) {
                return FetchResult.Failure("http=${resp.code()}")
            }

            val body = resp.body()
            // 业务层 code 非 200 或 data 为空
            if (body == null || body.code != CODE_OK || body.data == null) {
                return FetchResult.Failure(
                    "code=${body?.code} data=null"
                )
            }

            // 先从响应头取 ETag，为空时退回 data.etag
            val responseEtag = (resp.headers()["ETag"] ?: "").trim('"')
                .ifEmpty { body.data.etag ?: "" }

            // The ETag is the header value with quotes trimmed, or data.etag when that value is
            // empty.
            val eventsJson: String = gson.toJson(body.data.events)
            FetchResult.Success(etag = responseEtag, eventsRaw = eventsJson)
        } catch (e: Exception) {
            Log.w(TAG, "fetch events.json failed", e)
            FetchResult.Failure(reason = e.message ?: "exception")
        }
    }
}
