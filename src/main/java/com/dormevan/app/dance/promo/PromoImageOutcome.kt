/*
 * Final states of one image load, each carrying a lowercase string form.
 */
package com.dormevan.app.dance.promo

/** 单次图片加载完结态；CANCELLED 不计入失败率分母。 */
enum class PromoImageOutcome(
  val wireValue: String,
) {
  SUCCESS("success"),
  FAIL("fail"),
  CANCELLED("cancelled"),
}
