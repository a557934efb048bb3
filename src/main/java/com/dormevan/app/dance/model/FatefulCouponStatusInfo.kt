package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Both flags default to false when the object is built without arguments.
 */
data class FatefulCouponStatusInfo(
    @JsonName("can_draw") val canDraw: Boolean = false,
    @JsonName("login_required") val loginRequired: Boolean = false
)
