/*
 * Exposes the top-level fetchFatefulCouponStatusRemotely as a singleton function value that takes
 * a token and a status callback.
 */
package com.dormevan.app.dance.ui.vip.screen

import com.dormevan.app.dance.model.FatefulCouponStatusInfo
import com.dormevan.app.dance.network.RemoteDataSource

/**
 * 以函数引用的形式转发到 [fetchFatefulCouponStatusRemotely]：取结缘券状态。
 */
internal object VipGuideViewModelFatefulStatusFetcher : (String, RemoteDataSource.DataCallback<FatefulCouponStatusInfo>) -> Unit {
    override fun invoke(token: String, callback: RemoteDataSource.DataCallback<FatefulCouponStatusInfo>) {
        // The token is passed through untouched, and the outcome arrives only through callback.
        fetchFatefulCouponStatusRemotely(token, callback)
    }
}
