/*
 * Finds the device's hardware MAC address, first from network interfaces and then from
 * WifiManager. The result is uppercase, colon-separated hex, or an empty string when neither
 * source gives a valid value. Both sources run through formatMac and the isValidMac check, so
 * callers get the same format either way. isValidMac and normalize also accept dash-separated or
 * bare hex input.
 */
package com.dormevan.app.dance.channel

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

/**
 * 读取设备硬件 MAC。
 * 优先 Wi‑Fi / 有线接口的 [NetworkInterface] 硬件地址；失败时再用 [WifiManager]。
 */
object DeviceMacAddressReader {
    private const val TAG = "ThunderMac"

    /**
     * Lowercase compact forms that isValidMac rejects. Input is compared only after compact()
     * strips colons and dashes and lowercases it.
     */
    private val INVALID_COMPACT = setOf(
        "000000000000",
        "ffffffffffff",
        "020000000000",
    )

    @JvmStatic
    fun read(context: Context): String {
        // Sources are tried in order and the first non-null result wins. Each reader catches its
        // own exceptions, logs them and returns null, so a failure falls through to the next
        // source.
        readFromNetworkInterfaces()?.let {
            Log.i(TAG, "MAC from NetworkInterface: $it")
            return it
        }
        readFromWifiManager(context)?.let {
            Log.i(TAG, "MAC from WifiManager: $it")
            return it
        }
        Log.w(TAG, "no valid hardware MAC found")
        return ""
    }

    /** 校验硬件 MAC（12 位十六进制，冒号/横线可省略），排除全 0、广播及 02:00:00:00:00:00 等虚假值 */
    @JvmStatic
    fun isValidMac(mac: String?): Boolean {
        if (mac.isNullOrBlank()) return false
        val compact = compact(mac)
        // Example: 00-1A-2b-3C-4d-5E compacts to 001a2b3c4d5e, which is 12 hex digits, so it
        // passes this check. It passes the final check too, because it is not in INVALID_COMPACT.
        if (compact.length != 12 || !compact.all { it in '0'..'9' || it in 'a'..'f' }) return false
        return compact !in INVALID_COMPACT
    }

    /** 统一为大写、冒号分隔；非法则返回 null */
    @JvmStatic
    fun normalize(mac: String?): String? {
        if (!isValidMac(mac)) return null
        // The !! is reached only after isValidMac has rejected null. Each pair of hex digits
        // becomes one byte, for example 1a becomes 26, and formatMac then prints it back as 1A.
        val compact = compact(mac!!)
        return formatMac(ByteArray(6) { i -> compact.substring(i * 2, i * 2 + 2).toInt(16).toByte() })
    }

    @JvmStatic
    fun formatMac(bytes: ByteArray): String {
        require(bytes.size == 6) { "MAC 必须为 6 字节，实际 ${bytes.size}" }
        // Masking with 0xff keeps bytes above 0x7F positive, so the byte -1 prints as FF rather
        // than as a sign-extended value.
        return bytes.joinToString(":") { "%02X".format(Locale.US, it.toInt() and 0xff) }
    }

    private fun compact(mac: String): String =
        mac.trim().lowercase(Locale.US).replace(":", "").replace("-", "")

    private val PREFERRED_IFACES = listOf("wlan0", "eth0", "wlan1", "eth1")

    private fun readFromNetworkInterfaces(): String? {
        return try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            // 先按首选接口名查找，再扫其他非 loopback 接口
            for (name in PREFERRED_IFACES) {
                // A preferred interface with no usable address is skipped, and the loop moves on
                // to the next name in list order.
                interfaces.find { it.name == name }?.let { nif ->
                    hardwareAddressOf(nif)?.let { return it }
                }
            }
            for (nif in interfaces) {
                // Preferred names are skipped here because the first loop already tried them.
                if (nif.isLoopback || nif.name in PREFERRED_IFACES) continue
                hardwareAddressOf(nif)?.let { return it }
            }
            null
        } catch (e: Exception) {
            Log.w(TAG, "NetworkInterface scan failed: ${e.message}")
            null
        }
    }

    private fun hardwareAddressOf(nif: NetworkInterface): String? {
        return try {
            val bytes = nif.hardwareAddress ?: return null
            // Addresses that are not six bytes long would make formatMac's require throw, so they
            // are dropped here.
            if (bytes.size != 6) return null
            formatMac(bytes).takeIf { isValidMac(it) }
        } catch (e: Exception) {
            Log.w(TAG, "read hardwareAddress ${nif.name} failed: ${e.message}")
            null
        }
    }

    @SuppressLint("HardwareIds")
    private fun readFromWifiManager(context: Context): String? {
        return try {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                ?: return null
            // connectionInfo or its address may be null. normalize(null) returns null, which leads
            // read to its empty-string fallback.
            val mac = wm.connectionInfo?.macAddress
            normalize(mac)
        } catch (e: Exception) {
            Log.w(TAG, "WifiManager MAC read failed: ${e.message}")
            null
        }
    }
}
