package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Serialized with the snake_case key device_token in the JSON body.
 */
data class PlaylistClaimReq(
    @field:JsonKey("device_token")
    val deviceToken: String
)
