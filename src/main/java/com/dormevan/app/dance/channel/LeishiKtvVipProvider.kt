/*
 * VIP provider that offers no plans and no orders, and derives VIP status from a local license.
 * loadStatus reads the license, registers it through thunderRegister, then queries the API for the
 * expiry and maps it to a VipStatus. A non-empty expiry is also passed with the license to
 * externalRefreshUploader before the caller gets onSuccess.
 */
package com.dormevan.app.dance.channel

import com.dormevan.app.dance.model.VipOrderResult
import com.dormevan.app.dance.model.VipPlan
import com.dormevan.app.dance.model.VipStatus

class LeishiKtvVipProvider(
    private val apiClient: LeishiKtvApiClient,
    private val licenseReader: LicenseFileReader,
    private val thunderRegister: (String) -> String?,
    private val externalRefreshUploader: (String?, String) -> Unit,
    private val hostAppAvailabilityChecker: () -> Boolean,
) : VipProvider {

    override fun supportInAppPay(): Boolean = false

    override fun supportRedeemCode(): Boolean = true

    override fun loadPlans(callback: ChannelCallback<List<VipPlan>>) {
        callback.onSuccess(emptyList())
    }

    override fun createOrder(bearer: String, planId: String, callback: ChannelCallback<VipOrderResult>) {
        callback.onError("该渠道不支持自有支付，请使用兑换码激活 VIP")
    }

    override fun loadStatus(bearer: String, callback: ChannelCallback<VipStatus>) {
        val license = licenseReader.read()
        if (license == null) {
            // The message depends on hostAppAvailabilityChecker. True gives the short
            // license-missing text, and false tells the user to buy a license first.
            val msg = if (hostAppAvailabilityChecker()) {
                "License 缺失"
            } else {
                "本设备尚未开通授权，请前往雷石 KTV 购买 License 后重试"
            }
            callback.onError(msg)
            return
        }
        // Registration must succeed before any network call. A null result stops here with an
        // activation error, and getVipStatus is never called.
        val thunderCode = thunderRegister(license)
        if (thunderCode == null) {
            callback.onError("License 激活失败")
            return
        }
        apiClient.getVipStatus(license, object : ChannelCallback<LeishiVipStatusResult> {
            override fun onSuccess(data: LeishiVipStatusResult) {
                val expire = data.expireTime
                val vip = LeishiExpiry.isActive(expire)
                // A blank or null expiry gives isVip false and vipExpireAt null.
                val vipAt = expire?.takeIf { it.isNotBlank() }
                val status = VipStatus().apply {
                    isVip = vip
                    vipExpireAt = vipAt
                }
                // This check uses isNullOrEmpty, so a whitespace-only expiry is still uploaded
                // even though vipExpireAt was set to null.
                if (!expire.isNullOrEmpty()) {
                    externalRefreshUploader(expire, license)
                }
                callback.onSuccess(status)
            }

            // Only the one-argument onError is overridden here, so any status code from the client
            // is dropped by the default overload.
            override fun onError(message: String) {
                callback.onError(message)
            }
        })
    }
}
