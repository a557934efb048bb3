/*
 * Re-registers the device through the shared identity repository and returns the new device token,
 * or null when throttled or failed.
 */
package com.dormevan.app.dance.identity

import android.content.Context

import com.dormevan.app.dance.network.IdentityApiService
import com.dormevan.app.dance.network.RetrofitClient

/**
 * [DeviceIdentitySelfHealer] 默认实现。
 *
 * 单次补偿重注册入口：复用 [AnonymousIdentityRepository.reRegisterAfterRejection]
 * （内含防抖），并把新落地的 deviceToken 返回给调用方；失败或被防抖跳过时返回 null。
 */
class DefaultDeviceIdentitySelfHealer(context: Context) : DeviceIdentitySelfHealer {

    private val appContext = context.applicationContext
    private val repo = AnonymousIdentityRepository.getInstance(appContext)

    override fun heal(): String? {
        val api = IdentityApiService(RetrofitClient.getInstance().apiService)
        val fingerprint = DeviceFingerprintCollector(appContext, MsaOaidProvider()).collect()
        // A heal within 60 seconds of the previous attempt is throttled, returning null without
        // any network call.
        return repo.reRegisterAfterRejection(api, fingerprint)?.deviceToken
    }
}
