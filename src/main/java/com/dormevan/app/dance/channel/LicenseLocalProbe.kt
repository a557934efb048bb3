/*
 * Records how a local license read ended, with diagnostic detail.
 */
package com.dormevan.app.dance.channel

/**
 * 本地读取授权串的结果与原因。
 */
data class LicenseLocalProbe(
    val reason: LicenseLocalFailReason,
    val hostAvailable: Boolean,
    val license: String? = null,
    val licenseLength: Int = 0,
    /** 列名，仅诊断用 */
    val columnNames: String = "",
    val exceptionType: String? = null,
    val exceptionMessage: String? = null,
) {
    /**
     * Both must hold: an OK reason with a null or empty license still reads false.
     */
    val ok: Boolean get() = reason == LicenseLocalFailReason.OK && !license.isNullOrEmpty()
}
