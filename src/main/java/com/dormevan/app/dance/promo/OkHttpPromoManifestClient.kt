/*
 * Runs a blocking GET through OkHttp and maps the outcome to ManifestFetchResult, parsing the body
 * only on 2xx responses.
 */
package com.dormevan.app.dance.promo

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class OkHttpPromoManifestClient(
  private val client: OkHttpClient,
) : PromoManifestClient {
  override fun fetch(requestUrl: String): ManifestFetchResult {
    val request =
      Request.Builder()
        .url(requestUrl)
        .get()
        .build()

    val response: Response
    // Any exception from execute, not only a timeout, becomes Timeout.
    try {
      response = client.newCall(request).execute()
    } catch (e: Exception) {
      return ManifestFetchResult.Timeout
    }

    return try {
      // use closes the response on every path, and a non-2xx status returns before the body is
      // read.
      response.use { resp ->
        if (!resp.isSuccessful) {
          return@use ManifestFetchResult.HttpError(resp.code)
        }
        val body = resp.body?.string()
        val manifest = PromoManifestParser.parse(body)
        if (manifest == null) {
          ManifestFetchResult.ParseFailed
        } else {
          ManifestFetchResult.Success(manifest)
        }
      }
    } catch (e: Exception) {
      ManifestFetchResult.Timeout
    }
  }
}
