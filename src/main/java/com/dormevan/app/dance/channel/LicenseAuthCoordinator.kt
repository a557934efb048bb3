/*
 * Decides whether the app may be entered by reading a License locally and then asking the member
 * API for its expiry time. The result is a LicenseAuthSnapshot carrying a title, a message, detail
 * lines, an entry flag and a suggested host action. verify drives the whole flow:
 * probeLocalWithRetry and probeOnce yield a LicenseLocalProbe, getVipStatusSync turns the
 * callback-based client into a blocking call, and small helpers mask the License and MAC and turn
 * failure reasons into text. The calling thread blocks during retry sleeps and for up to
 * API_TIMEOUT_SEC while waiting for the API. The MAC is only reported and never decides entry.
 */
package com.dormevan.app.dance.channel

import android.util.Log

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * 授权校验协调器：读取本地 License → 雷石会员接口查询到期时间。
 */
class LicenseAuthCoordinator(
    private val licenseReader: LicenseFileReader,
    private val macidProvider: () -> String,
    private val apiClient: LeishiKtvApiClient,
    private val localRetryTimes: Int = 3,
    private val localRetryDelayMs: Long = 400,
) {
    /**
     * Returns early after a local failure or an API failure. Only the success path sets tokenOk to
     * true and fills status and expireTime, and allowEntry is true only when the expiry is active.
     */
    fun verify(): LicenseAuthSnapshot {
        Log.i(TAG, "verify() 开始")
        val local = probeLocalWithRetry()
        val macid = macidProvider().trim()
        val macValid = DeviceMacAddressReader.isValidMac(macid)
        Log.i(TAG, "verify() local.ok=${local.ok} reason=${local.reason} macidValid=$macValid macLen=${macid.length}")

        // Detail lines build up in display order, and the same list goes into whichever snapshot
        // is returned, so earlier lines always appear.
        val att = mutableListOf<String>()
        att.add("宿主播放器：${if (local.hostAvailable) "已检测到" else "未检测到"}")
        att.add(
            "本地 License：" + when {
                local.ok -> maskLicense(local.license!!)
                else -> localReasonText(local)
            },
        )
        att.add("设备 MAC：" + if (macValid) maskMac(macid) else "未读取（不影响授权校验）")

        if (!local.ok) {
            // Only PERMISSION_DENIED gets its own message. Every other local failure reason shows
            // the purchase hint.
            val gateDetail = when (local.reason) {
                LicenseLocalFailReason.PERMISSION_DENIED ->
                    "无法读取授权（权限被拒）。请先打开雷石 KTV 确认授权后返回重试"
                else ->
                    "本设备尚未开通授权。请前往雷石 KTV 购买 License，开通后返回本应用重新验证"
            }
            return LicenseAuthSnapshot(
                local = local,
                macid = macid,
                macidValid = macValid,
                title = "设备未获得授权",
                message = gateDetail,
                detailLines = att,
                allowEntry = false,
                rawError = local.exceptionMessage,
                primaryAction = LicenseGatePrimaryAction.OPEN_HOST_TO_PURCHASE,
            )
        }

        val license = local.license!!
        Log.i(TAG, "verify() 调用 getVipStatus licenseLen=${license.length}")
        val apiResult = getVipStatusSync(license)
        Log.i(TAG, "verify() getVipStatus failure=${apiResult.isFailure} msg=${apiResult.exceptionOrNull()?.message}")

        if (apiResult.isFailure) {
            val msg = apiResult.exceptionOrNull()?.message ?: "会员状态查询失败"
            att.add("雷石会员接口：失败（$msg）")
            return LicenseAuthSnapshot(
                local = local,
                macid = macid,
                macidValid = macValid,
                tokenOk = false,
                title = "授权校验失败",
                message = humanizeApiError(msg),
                detailLines = att,
                allowEntry = false,
                rawError = msg,
                primaryAction = LicenseGatePrimaryAction.OPEN_HOST_TO_PURCHASE,
            )
        }

        val status = apiResult.getOrThrow()
        val expireRaw = status.expireTime?.takeIf { it.isNotBlank() }
        att.add("雷石会员接口：成功")
        // Example: a non-blank expiry that is no longer active gives -2, the title "授权已过期" and the
        // RENEW action. A null or blank expiry gives -99, the title "设备未获得授权" and the PURCHASE
        // action.
        val active = LeishiExpiry.isActive(expireRaw)
        // 状态码仅由到期时间推导：有效 2，已过期 -2，无到期时间 -99
        val vipStatus = when {
            active -> 2
            expireRaw != null -> -2
            else -> -99
        }
        att.add("授权状态：${statusLabel(vipStatus)}")
        if (expireRaw != null) {
            att.add("到期时间：$expireRaw")
        }
        // dateExpired holds the same condition as vipExpired and is only written to the log.
        val dateExpired = expireRaw != null && !active
        val vipExpired = vipStatus == -2

        val gateTitle = when {
            vipExpired -> "授权已过期"
            active -> "授权校验通过"
            else -> "设备未获得授权"
        }
        // When the expiry is active, the first two branches fail and vipStatus is 2, so the
        // message shows the VIP line with the expiry.
        val gateDetail = when {
            vipExpired -> {
                val exp = expireRaw ?: "无到期时间"
                "授权已过期（$exp）。请前往雷石 KTV 续签 License，完成后返回本应用重新验证"
            }
            !active -> "本设备授权未激活。请前往雷石 KTV 购买 License，开通后返回本应用重新验证"
            vipStatus == 2 -> "VIP 有效，到期 ${expireRaw ?: "未知"}"
            else -> "校验完成：${statusLabel(vipStatus)}"
        }
        // No action is suggested when entry is allowed. Otherwise the code suggests renewing an
        // expired License or buying a new one.
        val purchaseAction = when {
            active -> null
            vipExpired -> LicenseGatePrimaryAction.OPEN_HOST_TO_RENEW
            else -> LicenseGatePrimaryAction.OPEN_HOST_TO_PURCHASE
        }
        Log.i(
            TAG,
            "verify() 完成 allow=$active status=$vipStatus expire=$expireRaw dateExpired=$dateExpired",
        )

        return LicenseAuthSnapshot(
            local = local,
            macid = macid,
            macidValid = macValid,
            tokenOk = true,
            status = vipStatus,
            expireTime = expireRaw,
            title = gateTitle,
            message = gateDetail,
            detailLines = att,
            allowEntry = active,
            rawError = null,
            primaryAction = purchaseAction,
        )
    }

    /**
     * The callback stores the result in ref before counting down the latch. A successful await
     * therefore sees the stored value, and a callback that arrives after the timeout is ignored.
     */
    private fun getVipStatusSync(license: String): Result<LeishiVipStatusResult> {
        val latch = CountDownLatch(1)
        val ref = AtomicReference<Result<LeishiVipStatusResult>?>(null)
        apiClient.getVipStatus(
            license,
            object : ChannelCallback<LeishiVipStatusResult> {
                override fun onSuccess(data: LeishiVipStatusResult) {
                    ref.set(Result.success(data))
                    latch.countDown()
                }
                override fun onError(message: String) {
                    ref.set(Result.failure(IllegalStateException(message)))
                    latch.countDown()
                }
            },
        )
        // If the latch is not released within 20 seconds, this returns a timeout failure.
        // humanizeApiError then maps that message through its "超时" check.
        if (!latch.await(API_TIMEOUT_SEC, TimeUnit.SECONDS)) {
            return Result.failure(IllegalStateException("会员状态查询超时"))
        }
        // This fallback covers a latch that was released without any result being stored.
        return ref.get() ?: Result.failure(IllegalStateException("会员状态查询无响应"))
    }

    private fun localReasonText(local: LicenseLocalProbe): String = when (local.reason) {
        LicenseLocalFailReason.HOST_UNAVAILABLE -> "宿主不可达（需打开雷石 KTV 完成购买）"
        LicenseLocalFailReason.PERMISSION_DENIED -> "权限拒绝${local.exceptionMessage?.let { "：$it" } ?: ""}"
        LicenseLocalFailReason.QUERY_NULL -> "查询无结果（包可见性/authority）"
        LicenseLocalFailReason.EMPTY_CURSOR -> "授权数据为空行"
        LicenseLocalFailReason.MISSING_COLUMN -> "数据列名不匹配（列=${local.columnNames}）"
        LicenseLocalFailReason.EMPTY_VALUE -> "授权值为空（未购买或未写入）"
        LicenseLocalFailReason.READ_EXCEPTION -> "读取异常（${local.exceptionType}）"
        LicenseLocalFailReason.OK -> "已读取"
    }

    /**
     * Checks run in order and the first match wins. "HTTP 500" gives the network text, while a
     * message containing both "mac" and "license" is reported as a MAC failure.
     */
    private fun humanizeApiError(err: String): String {
        val lower = err.lowercase()
        return when {
            lower.contains("mac") -> "MAC 地址校验未通过：$err"
            lower.contains("license") -> "License 校验未通过：$err"
            lower.startsWith("http ") -> "网络异常（$err），请检查设备联网后重试"
            lower.contains("timeout") || lower.contains("超时") -> "校验超时，请稍后重试"
            else -> err
        }
    }

    /**
     * Codes 0 and 1 are labelled here, but verify only ever produces 2, -2 or -99.
     */
    private fun statusLabel(status: Int): String = when (status) {
        -99 -> "未激活 / 错误"
        -2 -> "VIP 已过期"
        0 -> "试用"
        1 -> "已激活（非 VIP）"
        2 -> "VIP 有效"
        else -> "状态码 $status"
    }

    /**
     * "ABCDEFGH" becomes "AB****GH". For a length of 5 the star count is raised to 2, so "ABCDE"
     * becomes "AB**DE". Strings of 4 characters or fewer are returned unmasked.
     */
    private fun maskLicense(license: String): String {
        val t = license.trim()
        if (t.length <= 4) return t
        return t.take(2) + "*".repeat((t.length - 4).coerceAtLeast(2)) + t.takeLast(2)
    }

    /**
     * "AA:BB:CC:DD:EE:FF" becomes "AA:BB:**:**:**:FF". Any string that does not split into exactly
     * six parts is returned unchanged.
     */
    private fun maskMac(mac: String): String {
        val parts = mac.split(":")
        if (parts.size != 6) return mac
        return "${parts[0]}:${parts[1]}:**:**:**:${parts[5]}"
    }

    /**
     * This makes up to localRetryTimes probes in total and returns the first successful one or the
     * last failure. With the defaults that is 3 probes with two sleeps of 400 ms each. A value of
     * 1 or less gives a single probe.
     */
    private fun probeLocalWithRetry(): LicenseLocalProbe {
        var last = probeOnce()
        if (last.ok) return last
        repeat(localRetryTimes - 1) { i ->
            try {
                Thread.sleep(localRetryDelayMs)
            } catch (_: InterruptedException) {
                // This restores the interrupt flag and continues with the next probe instead of
                // aborting.
                Thread.currentThread().interrupt()
            }
            Log.i(TAG, "本地 License 重试 #${i + 2}/$localRetryTimes")
            last = probeOnce()
            if (last.ok) return last
        }
        return last
    }

    /**
     * ThunderKtvPlayerLicenseReader supplies its own detailed probe. Any other reader goes through
     * a plain read. In that branch the cast gives null, so host is true and an empty read maps to
     * EMPTY_VALUE.
     */
    private fun probeOnce(): LicenseLocalProbe =
        licenseReader.let { reader ->
            if (reader is ThunderKtvPlayerLicenseReader) {
                reader.probe()
            } else {
                try {
                    val host = (reader as? ThunderKtvPlayerLicenseReader)?.isHostAppAvailable() ?: true
                    val license = reader.read()
                    if (!license.isNullOrEmpty()) {
                        LicenseLocalProbe(
                            reason = LicenseLocalFailReason.OK,
                            hostAvailable = host,
                            license = license,
                            licenseLength = license.length,
                        )
                    } else {
                        LicenseLocalProbe(
                            reason = if (!host) LicenseLocalFailReason.HOST_UNAVAILABLE
                            else LicenseLocalFailReason.EMPTY_VALUE,
                            hostAvailable = host,
                        )
                    }
                } catch (e: Exception) {
                    // Any exception from read becomes READ_EXCEPTION. The exception's simple class
                    // name and message are kept for the detail line and rawError.
                    LicenseLocalProbe(
                        reason = LicenseLocalFailReason.READ_EXCEPTION,
                        hostAvailable = false,
                        exceptionType = e.javaClass.simpleName,
                        exceptionMessage = e.message,
                    )
                }
            }
        }

    companion object {
        private const val TAG = "ThunderLicense"
        private const val API_TIMEOUT_SEC = 20L
    }
}
