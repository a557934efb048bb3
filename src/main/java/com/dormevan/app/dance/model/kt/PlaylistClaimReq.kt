/*
 * Request body that sends a device token under the device_token key.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class PlaylistClaimReq(
    @field:SerializedName("device_token")
    val deviceToken: String
)
