/*
 * Builds a DeviceFingerprint in one synchronous collect call from build constants,
 * Settings.Secure, a pluggable OaidProvider and a private preferences file. The Android ID and
 * install source reads fall back to "" or "officialWeb" rather than failing, so collect yields a
 * value even when a source is unavailable.
 */
package com.dormevan.app.dance.identity

import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * 匿名设备身份层：收集设备指纹。
 *
 * - ANDROID_ID：Settings.Secure，失败返回 ""（调用方不阻断注册）。
 * - OAID：由 [OaidProvider] 提供，默认 [EmptyOaidProvider] 返回 ""。
 * - deviceModel：`${Build.MANUFACTURER} ${Build.MODEL}`；osVersion：`Android ${Build.VERSION.RELEASE}`；
 *   channel：固定 "officialWeb"；installSource：安装来源（默认 "officialWeb"）。
 */
class DeviceFingerprintCollector @JvmOverloads constructor(
    private val context: Context,
    private val oaidProvider: OaidProvider = EmptyOaidProvider,
) {

    /**
     * The OAID provider runs on the calling thread, so collect blocks as long as it does
     * (MsaOaidProvider waits up to 500 ms). installSource is passed explicitly, so the data class
     * default of channel is never used here.
     */
    fun collect(): DeviceFingerprint {
        return DeviceFingerprint(
            androidId = readAndroidId(),
            oaid = oaidProvider.getOaid(context),
            deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
            osVersion = "Android ${Build.VERSION.RELEASE}",
            appVersion = "2.1.7.1",
            channel = readChannel(),
            installSource = readInstallSource(),
        )
    }

    /** Android ID：读取失败返回 ""（调用方不阻断注册）。 */
    private fun readAndroidId(): String = try {
        // orEmpty maps a null ANDROID_ID to "", the same result as a thrown exception.
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    } catch (_: Exception) {
        ""
    }

    /** 渠道：当前固定为 officialWeb。 */
    private fun readChannel(): String {
        return "officialWeb"
    }

    /** 安装来源：读 SharedPreferences，缺失或为空时默认 "officialWeb"。 */
    private fun readInstallSource(): String {
        val sp = context.getSharedPreferences(PREFS_INSTALL, Context.MODE_PRIVATE)
        // An empty stored value is treated like a missing key, so both yield "officialWeb".
        return sp.getString(KEY_INSTALL_SOURCE, null)?.takeIf { it.isNotEmpty() } ?: "officialWeb"
    }

    companion object {
        private const val PREFS_INSTALL = "install_source"
        private const val KEY_INSTALL_SOURCE = "source"
    }
}
