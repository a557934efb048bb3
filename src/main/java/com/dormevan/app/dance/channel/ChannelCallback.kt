/*
 * Callback for channel operations. By default, the status-code form of onError drops the code and
 * calls onError(message).
 */
package com.dormevan.app.dance.channel

interface ChannelCallback<T> {
    fun onSuccess(data: T)
    fun onError(message: String)
    fun onError(message: String, statusCode: Int) {
        onError(message)
    }
}
