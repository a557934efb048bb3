/*
 * Calls a karaoke VIP HTTP API through OkHttp. Each public method builds a URL from baseUrl, fixed
 * path segments and query parameters, then hands the request to executeAndParse. That helper runs
 * the call synchronously, routes HTTP, IO and JSON failures to callback.onError, and gives the
 * parsed object to a per-method success lambda. Only redemption also checks the business errcode.
 */
package com.dormevan.app.dance.channel

import com.dormevan.app.dance.network.json.AppGson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.google.gson.FieldNamingPolicy
import java.io.IOException

class OkHttpLeishiKtvApiClient(
    private val baseUrl: String,
    private val company: String,
    private val appName: String,
    private val fr: String,
    private val httpClient: OkHttpClient = OkHttpClient()
) : LeishiKtvApiClient {

    private val gson = AppGson.newBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    private val jsonMediaType = "application/json".toMediaTypeOrNull()

    private fun <T> executeAndParse(
        request: Request,
        callback: ChannelCallback<T>,
        clazz: Class<T>,
        onSuccess: (T) -> Unit
    ) {
        try {
            // execute() blocks until the response arrives, so callbacks fire on the calling
            // thread. The returns inside use leave the whole method while still closing the
            // response.
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    callback.onError("HTTP ${response.code}")
                    return
                }
                // A missing body becomes an empty string, which Gson turns into null, so it
                // reaches the empty-response error below.
                val body = response.body?.string().orEmpty()
                // Exceptions from fromJson go to onError with their message. The outer handler catches
                // only IOException.
                val result = try {
                    gson.fromJson(body, clazz)
                } catch (e: Exception) {
                    callback.onError(e.message ?: "JSON 解析失败")
                    return
                }
                if (result != null) {
                    onSuccess(result)
                } else {
                    callback.onError("响应体为空或字段缺失")
                }
            }
        } catch (e: IOException) {
            callback.onError(e.message ?: "网络 IO 异常")
        }
    }

    override fun getVipStatus(license: String, callback: ChannelCallback<LeishiVipStatusResult>) {
        // toHttpUrl throws on a malformed baseUrl before executeAndParse's try block is entered,
        // so that error reaches the caller instead of the callback.
        val url = baseUrl.toHttpUrl().newBuilder()
            .addPathSegments("karaoke_sdk/get_vip_status")
            .addQueryParameter("license", license)
            .build()
        executeAndParse(
            request = Request.Builder().url(url).get().build(),
            callback = callback,
            clazz = LeishiVipStatusResult::class.java,
            onSuccess = { callback.onSuccess(it) }
        )
    }

    override fun redeemGiftcard(license: String, macid: String, code: String, callback: ChannelCallback<LeishiRedeemResult>) {
        val url = baseUrl.toHttpUrl().newBuilder()
            .addPathSegments("karaoke_sdk/giftcard/use")
            .addQueryParameter("license", license)
            .addQueryParameter("macid", macid)
            .addQueryParameter("code", code)
            .addQueryParameter("company", company)
            .addQueryParameter("fr", fr)
            .build()
        // Every input travels in the query string; the empty JSON object only gives the POST a
        // body.
        val body = "{}".toRequestBody(jsonMediaType)
        executeAndParse(
            request = Request.Builder().url(url).post(body).build(),
            callback = callback,
            clazz = LeishiRedeemResult::class.java,
            onSuccess = {
                if (it.errcode != 200) {
                    callback.onError(it.errmsg)
                } else {
                    callback.onSuccess(it)
                }
            }
        )
    }
}
