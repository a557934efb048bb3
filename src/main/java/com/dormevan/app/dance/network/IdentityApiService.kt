/*
 * Wraps the device identity endpoints of ApiService as blocking calls. Each method builds a
 * request model and runs execute() on the caller's own thread. HTTP errors, non-200 business codes
 * and exceptions are all logged and collapsed into null or false. Registration takes a
 * DeviceFingerprint, heartbeat takes the device token that registration returned, and binding
 * takes a non-blank real user id.
 */
package com.dormevan.app.dance.network

import android.util.Log
import com.dormevan.app.dance.identity.DeviceFingerprint
import com.dormevan.app.dance.identity.DeviceRegisterResponse
import com.dormevan.app.dance.model.DeviceModels

/**
 * 匿名身份 API（设备注册 + 心跳 + 绑定）。
 *
 * 所有方法均返回**同步**结果（阻塞式 `Call.execute()`），调用方负责决定是否在后台线程跑。
 */
open class IdentityApiService(private val api: ApiService) {

    /**
     * 同步调用设备注册接口。
     *
     * @return 成功返回 [DeviceRegisterResponse]；任何 HTTP / 业务失败或异常返回 null
     */
    open fun registerDeviceSync(fingerprint: DeviceFingerprint): DeviceRegisterResponse? {
        // Copies each fingerprint field one-to-one into the register request.
        val req = DeviceModels.DeviceRegisterReq().apply {
            this.androidId = fingerprint.androidId
            this.oaid = fingerprint.oaid
            this.deviceModel = fingerprint.deviceModel
            this.osVersion = fingerprint.osVersion
            this.appVersion = fingerprint.appVersion
            this.channel = fingerprint.channel
            this.installSource = fingerprint.installSource
        }
        return try {
            val resp = api.registerDevice(req).execute()
            val body = resp.body()
            // Success needs all four conditions: a 2xx HTTP status, a parsed body, business code
            // 200 and non-null data; for example, HTTP 200 with code 500 falls to the else branch
            // and yields null.
            if (resp.isSuccessful && body != null && body.code == CODE_OK && body.data != null) {
                val payload = body.data!!
                DeviceRegisterResponse(payload.anonymousUserId, payload.deviceToken, payload.isNew)
            } else {
                Log.w(TAG, "register failed: http=${resp.code()} code=${body?.code} msg=${body?.msg}")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "register exception", e)
            null
        }
    }

    /**
     * 同步调用心跳接口（Bearer 鉴权）。
     */
    open fun heartbeatSync(deviceToken: String, appVersion: String): Boolean {
        val req = DeviceModels.DeviceHeartbeatReq().apply { this.appVersion = appVersion }
        return try {
            // Sends the token with a "Bearer " prefix; true comes only from a 2xx status with code
            // 200, and unlike registration no data payload is required.
            val resp = api.heartbeatDevice("Bearer $deviceToken", req).execute()
            val body = resp.body()
            resp.isSuccessful && body != null && body.code == CODE_OK
        } catch (e: Exception) {
            Log.w(TAG, "heartbeat exception (ignored)", e)
            false
        }
    }

    /**
     * 同步调用绑定真实 user-id；id 为空白时直接返回 false。
     */
    open fun bindDeviceSync(realUserId: String): Boolean {
        // Empty or whitespace-only ids return false without making any network call.
        if (realUserId.isBlank()) return false
        return try {
            val resp = api.bindDevice(DeviceModels.DeviceBindReq(realUserId)).execute()
            val body = resp.body()
            val ok = resp.isSuccessful && body != null && body.code == CODE_OK
            if (!ok) {
                Log.w(TAG, "bind device failed: http=${resp.code()} code=${body?.code}")
            }
            ok
        } catch (e: Exception) {
            Log.w(TAG, "bind device exception (ignored)", e)
            false
        }
    }

    companion object {
        private const val TAG = "IdentityApi"

        /** 业务码成功 */
        private const val CODE_OK = 200
    }
}
