package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * All three fields are required, and expireAt is carried as an unparsed string.
 */
data class ExternalVipRefreshReq(
    @JsonName("source") val source: String,
    @JsonName("expire_at") val expireAt: String,
    @JsonName("external_id") val externalId: String
)
