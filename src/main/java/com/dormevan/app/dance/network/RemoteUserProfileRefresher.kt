/*
 * Adapts RemoteDataSource's two-method profile callback to the single nullable result that
 * UserProfileRefresher expects.
 */
package com.dormevan.app.dance.network

import com.dormevan.app.dance.model.UserInfo

/**
 * 真实实现：走 [RemoteDataSource.getProfile]，失败时回调 null。
 */
class RemoteUserProfileRefresher(
    private val remote: RemoteDataSource = RemoteDataSource()
) : UserProfileRefresher {

    override fun refresh(bearer: String, onResult: (UserInfo?) -> Unit) {
        remote.getProfile(bearer, object : RemoteDataSource.DataCallback<UserInfo> {
            override fun onSuccess(data: UserInfo) = onResult(data)
            // The error message is dropped, so callers see null for every failure.
            override fun onError(message: String) = onResult(null)
        })
    }
}
