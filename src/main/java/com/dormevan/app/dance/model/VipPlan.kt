package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * price and originalPrice are in cents; a null originalPrice disables basis-point discounts.
 */
data class VipPlan(
    @JsonName("id") val id: String,
    @JsonName("name") val name: String,
    @JsonName("duration_days") val durationDays: Int,
    @JsonName("price") val price: Int,
    @JsonName("original_price") val originalPrice: Int? = null,
    @JsonName("description") val description: String = "",
    @JsonName("sort_order") val sortOrder: Int = 0,
)
