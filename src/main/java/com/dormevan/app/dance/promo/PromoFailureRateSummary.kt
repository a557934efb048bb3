/*
 * Holds the counts and rates that summarize computes, and a rate is null when its denominator is
 * zero.
 */
package com.dormevan.app.dance.promo

data class PromoFailureRateSummary(
  val totalRequests: Int,
  val manifestSuccess: Int,
  val manifestFail: Int,
  val imageSuccess: Int,
  val imageFail: Int,
  val imageCancelled: Int,
  val manifestFailureRate: Double?,
  val imageFailureRate: Double?,
  val totalFailureRate: Double?,
)
