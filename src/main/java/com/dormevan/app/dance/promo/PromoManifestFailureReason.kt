/*
 * Kinds of manifest fetch failure, each with a snake_case string form.
 */
package com.dormevan.app.dance.promo

/** Manifest 拉取失败类型。 */
enum class PromoManifestFailureReason(
  val wireValue: String,
) {
  TIMEOUT("timeout"),
  HTTP_ERROR("http_error"),
  PARSE_FAILED("parse_failed"),
  INVALID_BASE_URL("invalid_base_url"),
}
