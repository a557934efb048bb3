/*
 * Request body for refreshing external VIP status. All three strings have no defaults, so callers
 * must supply each one.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

data class ExternalVipRefreshReq(
    @SerializedName("source") val source: String,
    @SerializedName("expire_at") val expireAt: String,
    @SerializedName("external_id") val externalId: String
)
