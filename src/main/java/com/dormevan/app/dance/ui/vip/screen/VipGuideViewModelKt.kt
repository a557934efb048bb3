/*
 * Gates the coupon and coupon-status requests on a non-empty device id. When the id is empty, the
 * callback receives the fixed not-ready message and RemoteDataSource is never called.
 * shouldRetryForIdentity lets a caller keep polling for the id up to a fixed number of attempts.
 */
package com.dormevan.app.dance.ui.vip.screen

import com.dormevan.app.dance.model.FatefulCouponStatusInfo
import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.network.RemoteDataSource

private const val COUPON_IDENTITY_MAX_ATTEMPTS = 8
private const val COUPON_IDENTITY_RETRY_MS = 400L
private const val FATEFUL_IDENTITY_NOT_READY = "设备身份未就绪，暂不请求天降红包"

internal fun shouldFetchCouponWith(deviceId: String): Boolean =
    deviceId.isNotEmpty()

/**
 * True only while the id is still empty and attempt is below 8, so attempt 7 retries and attempt 8
 * does not.
 */
internal fun shouldRetryForIdentity(deviceId: String, attempt: Int): Boolean =
    deviceId.isEmpty() && attempt < COUPON_IDENTITY_MAX_ATTEMPTS

internal fun fetchFatefulCouponRemotely(
    deviceId: String,
    callback: RemoteDataSource.DataCallback<VipCouponInfo>
) {
    // Returning right after onError means no remote request starts without an id.
    if (!shouldFetchCouponWith(deviceId)) {
        callback.onError(FATEFUL_IDENTITY_NOT_READY)
        return
    }
    RemoteDataSource().getFatefulCoupon(deviceId, callback)
}

internal fun fetchFatefulCouponStatusRemotely(
    deviceId: String,
    callback: RemoteDataSource.DataCallback<FatefulCouponStatusInfo>
) {
    if (!shouldFetchCouponWith(deviceId)) {
        callback.onError(FATEFUL_IDENTITY_NOT_READY)
        return
    }
    RemoteDataSource().getFatefulCouponStatus(deviceId, callback)
}
