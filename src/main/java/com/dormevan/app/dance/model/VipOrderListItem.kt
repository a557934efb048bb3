/*
 * Holds one row of a user's VIP order list, read by Gson from snake_case JSON keys.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and absent keys keep these
 * defaults.
 */
data class VipOrderListItem(
    @SerializedName("id") val id: String? = null,
    @SerializedName("plan_id") val planId: String? = null,
    @SerializedName("plan_name") val planName: String? = null,
    @SerializedName("amount_cents") val amountCents: Int = 0,
    /** pending / paid / activated / completed / … 终态 */
    @SerializedName("status") val status: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("paid_at") val paidAt: String? = null,
)
