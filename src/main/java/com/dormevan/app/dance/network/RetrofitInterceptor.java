/*
 * Hands every OkHttp request chain to RetrofitClient.interceptAndTrack and returns its response
 * unchanged.
 */
package com.dormevan.app.dance.network;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Retrofit 注册到 OkHttp 的拦截器 Java 适配层。
 */
public final class RetrofitInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws java.io.IOException {
        return RetrofitClient.interceptAndTrack(chain);
    }
}
