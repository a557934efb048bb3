/*
 * Redeem response. LeishiRedeemCodeProvider treats errcode 200 as success and passes errmsg on in
 * both cases.
 */
package com.dormevan.app.dance.channel

data class LeishiRedeemResult(
    val errcode: Int,
    val errmsg: String,
)
