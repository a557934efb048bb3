package com.dormevan.app.dance.download

/**
 * 一个可供下载的画质档。
 *
 * @param tier  档位键。
 * @param label 用户可见画质名。
 * @param url   该档的下载直链。
 * @param sizeBytes 体积（可空）。
 */
data class DownloadTierOption(
    val tier: String,
    val label: String,
    val url: String,
    val sizeBytes: Long?,
)
