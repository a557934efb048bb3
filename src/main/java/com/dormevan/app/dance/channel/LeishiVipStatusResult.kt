/*
 * Status response. LeishiKtvVipProvider reads only expireTime, and both fields default to null.
 */
package com.dormevan.app.dance.channel

data class LeishiVipStatusResult(
    val expireTime: String? = null,
    val expireTimeGeci: String? = null,
)
