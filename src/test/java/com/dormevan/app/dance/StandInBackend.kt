package com.dormevan.app.dance

import android.content.Context
import com.dormevan.app.dance.identity.AnonymousIdentityRepository
import com.dormevan.app.dance.identity.DeviceFingerprintCollector
import com.dormevan.app.dance.identity.MsaOaidProvider
import com.dormevan.app.dance.network.IdentityApiService
import com.dormevan.app.dance.network.RetrofitClient
import stub.backend.StubBackend

/** One stand-in backend per test JVM: RetrofitClient reads its base URL once. */
object StandInBackend {
    val server: StubBackend by lazy {
        StubBackend.start(0).also {
            System.setProperty(RetrofitClient.BASE_URL_PROPERTY, it.baseUrl())
            // App built the client at start; the next one reads the stand-in's address.
            RetrofitClient::class.java.getDeclaredField("sInstance").run { isAccessible = true; set(null, null) }
        }
    }

    /** Registers this device, as App does at start, so calls carry a device token. */
    fun registerDevice(context: Context) {
        server
        AnonymousIdentityRepository.resetForTest()
        AnonymousIdentityRepository.getInstance(context).registerIfNeeded(
            IdentityApiService(RetrofitClient.getInstance().apiService),
            DeviceFingerprintCollector(context, MsaOaidProvider()).collect(),
        )
    }
}
