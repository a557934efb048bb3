/*
 * Fetches the manifest at a URL and returns a ManifestFetchResult.
 */
package com.dormevan.app.dance.promo

/** Manifest 拉取契约。 */
interface PromoManifestClient {
  fun fetch(requestUrl: String): ManifestFetchResult
}
