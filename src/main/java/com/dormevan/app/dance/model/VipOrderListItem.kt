package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field defaults to null or 0; amountCents is in cents.
 */
data class VipOrderListItem(
    @JsonName("id") val id: String? = null,
    @JsonName("plan_id") val planId: String? = null,
    @JsonName("plan_name") val planName: String? = null,
    @JsonName("amount_cents") val amountCents: Int = 0,
    /** pending / paid / activated / completed / … 终态 */
    @JsonName("status") val status: String? = null,
    @JsonName("created_at") val createdAt: String? = null,
    @JsonName("paid_at") val paidAt: String? = null,
)
