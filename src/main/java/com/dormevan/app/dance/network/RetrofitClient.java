/*
 * Owns one lazily created OkHttpClient, Retrofit and ApiService per process, built on the first
 * getInstance call. The base URL comes from a system property when one is set, otherwise from the
 * built-in default. The client uses 15-second timeouts and resolves the service host names to one
 * fixed address. It accepts TLS hosts only when a dNSName entry in the server certificate matches
 * by sanMatches. Requests pass through logging, RetrofitInterceptor, ChannelInterceptor,
 * IdentityInterceptor (only if an app context exists at build time) and AuthExpiryInterceptor in
 * that order. interceptAndTrack is a static helper that turns each proceeded request into
 * analytics events.
 */
package com.dormevan.app.dance.network;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.dormevan.app.dance.App;
import com.dormevan.app.dance.analytics.Analytics;
import com.dormevan.app.dance.identity.IdentityInterceptor;
import com.dormevan.app.dance.network.json.AppGson;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static final String BASE_URL = "https://dance-api-pre.example/";
    /** 系统属性：设了就用它作接口地址（如本机的替身服务），否则用 BASE_URL。 */
    public static final String BASE_URL_PROPERTY = "dance.api.baseUrl";
    /**
     * One value serves connect, read and write. Each limit applies to its own phase, not to the
     * whole call.
     */
    private static final int TIMEOUT_SECONDS = 15;
    private static final String TAG = "RetrofitClient";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile RetrofitClient sInstance;
    private final Retrofit retrofit;
    private final ApiService apiService;
    private final OkHttpClient okHttpClient;

    private RetrofitClient() {
        // The client must exist before the Retrofit builder, which takes it.
        okHttpClient = buildOkHttpClient();

        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, BASE_URL))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(AppGson.get()))
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    /**
     * The unlocked check avoids synchronizing after the first call. The second check inside the
     * lock stops two racing threads from both constructing an instance.
     */
    public static RetrofitClient getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitClient.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitClient();
                }
            }
        }
        return sInstance;
    }

    public ApiService getApiService() {
        return apiService;
    }

    /**
     * Exposes the shared client so other code can reuse its connection pool, DNS mapping, hostname
     * check and interceptors.
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    private OkHttpClient buildOkHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d(TAG, message);
            }
        });
        // BASIC logs only the request line and the response status, so no headers or bodies are
        // written. The Authorization value would be replaced if headers were logged.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        loggingInterceptor.redactHeader("Authorization");

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                // 服务域名固定解析到指定 IP，其余走系统 DNS
                .dns(new Dns() {
                    @Override
                    public List<InetAddress> lookup(String host) throws java.net.UnknownHostException {
                        // The four service host names skip normal resolution and map to a single
                        // fixed address, and every other host goes through the system resolver.
                        // TLS still verifies the host name from the URL, not the address.
                        switch (host) {
                            case "www.dance-api.example":
                            case "dance-api.example":
                            case "dance_api_pre.example":
                            case "dance-api-pre.example":
                                return Collections.singletonList(InetAddress.getByName("203.0.113.10"));
                            default:
                                return Dns.SYSTEM.lookup(host);
                        }
                    }
                })
                // 按证书 SAN 中的 DNS 名称校验主机名
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        try {
                            Certificate[] certs = session.getPeerCertificates();
                            if (certs == null || certs.length == 0) return false;
                            // The first certificate in the peer chain is the server's own.
                            X509Certificate x509 = ((X509Certificate[]) certs)[0];
                            Collection<List<?>> sans = x509.getSubjectAlternativeNames();
                            if (sans == null) return false;
                            for (List<?> item : sans) {
                                // Each alternative-name entry is a list of the form [type, value],
                                // so a shorter entry cannot be read.
                                if (item.size() < 2) continue;
                                Integer type = (Integer) item.get(0);
                                // Type 2 is the X.509 dNSName kind, and all other kinds are
                                // skipped.
                                if (type == null || type != 2) continue;
                                String pattern = (String) item.get(1);
                                if (sanMatches(pattern, hostname)) {
                                    return true;
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                        return false;
                    }
                })
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new RetrofitInterceptor());
        builder.addInterceptor(new ChannelInterceptor());
        // The context is read only when the singleton is built. If it is null then,
        // IdentityInterceptor stays absent for the life of the process because the client is never
        // rebuilt.
        android.content.Context appCtx = App.getAppContext();
        if (appCtx != null) {
            builder.addInterceptor(new IdentityInterceptor(appCtx));
        }
        // Added last, so it sits innermost and sees each response before the earlier interceptors.
        builder.addInterceptor(new AuthExpiryInterceptor());
        return builder.build();
    }

    /**
     * Matches case-insensitively, and a wildcard may stand only for the whole leftmost label.
     * Example: for "*.example.com" and "a.example.com", the suffix is "example.com" (11 chars) and
     * suffixStart is 13-11=2. The char at index 1 is '.', the region matches and the first label
     * "a" has no dot, so the result is true. "a.b.example.com" fails because "a.b" contains a dot,
     * and "example.com" fails because suffixStart is 0.
     */
    public static boolean sanMatches(String pattern, String hostname) {
        if (pattern == null || hostname == null || pattern.isEmpty() || hostname.isEmpty()) {
            return false;
        }
        if (pattern.equalsIgnoreCase(hostname)) return true;
        if (!pattern.startsWith("*.")) return false;
        String suffix = pattern.substring(2);
        // Rejects a wildcard inside the suffix and a suffix with no dot, so "*.com" matches
        // nothing.
        if (suffix.indexOf('*') >= 0 || suffix.indexOf('.') < 0) return false;
        int suffixStart = hostname.length() - suffix.length();
        // suffixStart of at least 2 leaves room for a label of one or more characters plus its
        // separating dot.
        if (suffixStart < 2 || hostname.charAt(suffixStart - 1) != '.') return false;
        if (!hostname.regionMatches(true, suffixStart, suffix, 0, suffix.length())) return false;
        String firstLabel = hostname.substring(0, suffixStart - 1);
        return !firstLabel.isEmpty() && firstLabel.indexOf('.') < 0;
    }

    /**
     * Proceeds with the request and reports it. Every other path gets an api_request event, an
     * api_slow_request event above 2000 ms and api_error plus network_error events for HTTP 4xx
     * and 5xx. On an IOException it reports status 0 and rethrows, so the caller still sees the
     * failure.
     */
    public static Response interceptAndTrack(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // encodedPath starts with '/', which is why the comparisons include the leading slash.
        String apiPath = request.url().encodedPath();
        boolean isAnalytics = "/api/v1/analytics/batch".equals(apiPath);
        boolean isTracking = "/api/v1/tracking/events.json".equals(apiPath);

        // Skipping the analytics and tracking paths keeps reporting traffic from generating
        // reports about itself.
        if (isAnalytics || isTracking) {
            return chain.proceed(request);
        }

        // elapsedRealtime is monotonic, so a change to the wall clock cannot make the duration
        // negative.
        long startMs = SystemClock.elapsedRealtime();
        try {
            Response response = chain.proceed(request);
            long durationMs = SystemClock.elapsedRealtime() - startMs;
            int statusCode = response.code();

            HashMap<String, Object> apiReq = new HashMap<>();
            apiReq.put("method", request.method());
            apiReq.put("path", request.url().encodedPath());
            apiReq.put("status_code", statusCode);
            apiReq.put("duration_ms", durationMs);
            // contentLength returns -1 when the length is unknown, such as a chunked response. A
            // size field can therefore be -1, while 0 means there was no body at all.
            apiReq.put("request_size_bytes", request.body() != null ? request.body().contentLength() : 0L);
            apiReq.put("response_size_bytes", response.body() != null ? response.body().contentLength() : 0L);
            Analytics.track("api_request", apiReq);

            // The comparison is strict, so a request of exactly 2000 ms is not counted as slow.
            if (durationMs > 2000) {
                HashMap<String, Object> slow = new HashMap<>();
                slow.put("method", request.method());
                slow.put("path", request.url().encodedPath());
                slow.put("status_code", statusCode);
                slow.put("duration_ms", durationMs);
                Analytics.track("api_slow_request", slow);
            }

            // Error statuses only add events. The response is still returned unchanged, and 1xx to
            // 3xx responses produce no error events.
            if (statusCode >= 400 && statusCode < 600) {
                HashMap<String, Object> err = new HashMap<>();
                err.put("method", request.method());
                err.put("path", request.url().encodedPath());
                err.put("status_code", statusCode);
                err.put("error_code", statusCode);
                err.put("error_message", "HTTP " + statusCode);
                Analytics.track("api_error", err);

                HashMap<String, Object> netErr = new HashMap<>();
                netErr.put("url", request.url().encodedPath());
                netErr.put("code", statusCode);
                netErr.put("msg", "HTTP " + statusCode);
                Analytics.track("network_error", netErr);
            }

            return response;
        } catch (IOException e) {
            long durationMs = SystemClock.elapsedRealtime() - startMs;

            HashMap<String, Object> apiReq = new HashMap<>();
            apiReq.put("method", request.method());
            apiReq.put("path", request.url().encodedPath());
            apiReq.put("status_code", 0);
            apiReq.put("duration_ms", durationMs);
            apiReq.put("error_type", e.getClass().getSimpleName());
            Analytics.track("api_request", apiReq);

            HashMap<String, Object> netErr = new HashMap<>();
            netErr.put("url", request.url().encodedPath());
            netErr.put("code", 0);
            netErr.put("msg", e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
            Analytics.track("network_error", netErr);

            throw e;
        }
    }
}
