/*
 * Builds the manifest request URL by adding the user id, the prefixed device id and a timestamp as
 * query parameters to a base URL. It returns null when the trimmed base is not a valid http(s)
 * URL.
 */
package com.dormevan.app.dance.promo

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object PromoManifestUrl {

    const val PARAM_USER_ID = "user_id"

    const val PARAM_DEVICE_ID = "device_id"

    const val PARAM_TIMESTAMP = "t"

    const val DEVICE_ID_PREFIX = "D-"

    fun build(
        manifestUrl: String,
        userId: String?,
        deviceId: String?,
        nowMs: Long,
    ): String? {
        val base = manifestUrl.trim().toHttpUrlOrNull() ?: return null
        val url = base.newBuilder()
        if (!userId.isNullOrBlank()) {
            url.setQueryParameter(PARAM_USER_ID, userId.trim())
        }
        if (!deviceId.isNullOrBlank()) {
            // setQueryParameter replaces any existing value, so device id "abc" always ends up as
            // the single value device_id=D-abc.
            url.setQueryParameter(PARAM_DEVICE_ID, "$DEVICE_ID_PREFIX${deviceId.trim()}")
        }
        // The timestamp is always added, so calls with different nowMs values give different URLs.
        url.setQueryParameter(PARAM_TIMESTAMP, nowMs.toString())
        return url.build().toString()
    }
}
