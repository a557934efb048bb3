/*
 * Adds an X-Channel header to every request, using ChannelConfig.channelId, or "default" when that
 * is blank. A header the caller already set is kept as it is.
 */
package com.dormevan.app.dance.network

import com.dormevan.app.dance.channel.ChannelConfig

import okhttp3.Interceptor
import okhttp3.Response

class ChannelInterceptor : Interceptor {

    companion object {
        private const val HEADER_CHANNEL = "X-Channel"
        private const val DEFAULT_CHANNEL = "default"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // A per-request value takes precedence over the global config.
        if (original.header(HEADER_CHANNEL) != null) {
            return chain.proceed(original)
        }

        val channel = ChannelConfig.channelId.ifBlank { DEFAULT_CHANNEL }

        val newRequest = original.newBuilder()
            .header(HEADER_CHANNEL, channel)
            .build()
        return chain.proceed(newRequest)
    }
}
