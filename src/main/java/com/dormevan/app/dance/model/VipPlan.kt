/*
 * Describes a purchasable VIP plan, whose duration and prices drive coupon pricing.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

/**
 * Only originalPrice is nullable; pricing treats a null as 0.
 */
data class VipPlan(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("duration_days") val durationDays: Int,
    @SerializedName("price") val price: Int,
    @SerializedName("original_price") val originalPrice: Int? = null,
    @SerializedName("description") val description: String = "",
    @SerializedName("sort_order") val sortOrder: Int = 0,
)
