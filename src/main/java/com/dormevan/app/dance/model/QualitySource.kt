/*
 * String constants naming the source a quality variant comes from, kept as plain values.
 */
package com.dormevan.app.dance.model

object QualitySource {
    const val CDN_FOP = "cdn_fop"
    const val ASSET = "asset"
    const val CLIENT_DOWNSCALE = "client_downscale"
}
