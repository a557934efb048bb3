/*
 * Turns counts of failed manifest fetches and image load outcomes into failure ratios. of gives
 * one combined rate and summarize gives a breakdown. Both return null when any count is negative
 * or the denominator is zero.
 */
package com.dormevan.app.dance.promo

/** 运营监控失败率聚合；分母为 manifestFail + imageSuccess + imageFail。 */
object PromoFailureRate {
  /**
   * @param imageCancelled 已取消的图片加载；不计入失败率分子或分母。
   */
  fun of(
    manifestFail: Int,
    imageSuccess: Int,
    imageFail: Int,
    imageCancelled: Int = 0,
  ): Double? {
    if (manifestFail < 0 || imageSuccess < 0 || imageFail < 0 || imageCancelled < 0) {
      return null
    }
    // Cancelled loads are left out here, so 2 manifest failures, 6 image successes, 2 image
    // failures and 5 cancellations give 4 / 10 = 0.4.
    val totalRequests = manifestFail + imageSuccess + imageFail
    if (totalRequests == 0) {
      return null
    }
    return (manifestFail + imageFail).toDouble() / totalRequests.toDouble()
  }

  fun summarize(
    manifestFail: Int,
    imageSuccess: Int,
    imageFail: Int,
    imageCancelled: Int = 0,
  ): PromoFailureRateSummary? {
    if (manifestFail < 0 || imageSuccess < 0 || imageFail < 0 || imageCancelled < 0) {
      return null
    }
    val imageCompleted = imageSuccess + imageFail
    // Cancelled loads count toward totalRequests but not toward the image or total rate
    // denominators. With counts of 2, 6, 2 and 5, totalRequests is 15, the image rate is 2 / 8 and
    // the total rate is 4 / 10.
    val imageAttempts = imageCompleted + imageCancelled
    val totalRequests = manifestFail + imageAttempts
    if (totalRequests == 0) {
      return null
    }
    val manifestTotal = manifestFail + imageSuccess + imageFail
    return PromoFailureRateSummary(
      totalRequests = totalRequests,
      manifestSuccess = imageAttempts,
      manifestFail = manifestFail,
      imageSuccess = imageSuccess,
      imageFail = imageFail,
      imageCancelled = imageCancelled,
      manifestFailureRate =
        if (totalRequests > 0) {
          manifestFail.toDouble() / totalRequests.toDouble()
        } else {
          null
        },
      imageFailureRate =
        if (imageCompleted > 0) {
          imageFail.toDouble() / imageCompleted.toDouble()
        } else {
          null
        },
      totalFailureRate =
        if (manifestTotal > 0) {
          (manifestFail + imageFail).toDouble() / manifestTotal.toDouble()
        } else {
          null
        },
    )
  }
}
