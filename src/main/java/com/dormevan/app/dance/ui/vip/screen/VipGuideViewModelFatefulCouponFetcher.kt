/*
 * Exposes the top-level fetchFatefulCouponRemotely as a singleton function value that takes a
 * coupon ID and a callback.
 */
package com.dormevan.app.dance.ui.vip.screen

import com.dormevan.app.dance.model.VipCouponInfo
import com.dormevan.app.dance.network.RemoteDataSource

/**
 * 以函数引用的形式转发到 [fetchFatefulCouponRemotely]：按券 ID 取结缘券。
 */
internal object VipGuideViewModelFatefulCouponFetcher : (String, RemoteDataSource.DataCallback<VipCouponInfo>) -> Unit {
    override fun invoke(couponId: String, callback: RemoteDataSource.DataCallback<VipCouponInfo>) {
        // Results and errors come back only through callback. invoke itself returns nothing.
        fetchFatefulCouponRemotely(couponId, callback)
    }
}
