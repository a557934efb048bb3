/*
 * Coupon draw flags, both false by default, telling whether drawing is allowed and whether login
 * is needed.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

data class FatefulCouponStatusInfo(
    @SerializedName("can_draw") val canDraw: Boolean = false,
    @SerializedName("login_required") val loginRequired: Boolean = false
)
