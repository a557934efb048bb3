/*
 * One promo image entry with its scene, revision, image URL, size and MIME type.
 */
package com.dormevan.app.dance.promo

data class PromoManifest(
  val schemaVersion: Int,
  val scene: String,
  val revision: Int,
  val imageUrl: String,
  val width: Int,
  val height: Int,
  val mime: String,
)
