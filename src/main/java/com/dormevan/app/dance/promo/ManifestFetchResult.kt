/*
 * Closed set of outcomes a manifest fetch can report, one subtype per success or failure kind.
 */
package com.dormevan.app.dance.promo

sealed class ManifestFetchResult {
  data class Success(val manifest: PromoManifest) : ManifestFetchResult()

  object Timeout : ManifestFetchResult()

  data class HttpError(
    val statusCode: Int,
  ) : ManifestFetchResult()

  object ParseFailed : ManifestFetchResult()
}
