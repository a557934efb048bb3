/*
 * Compose state that picks a section carrying a promo, fetches its manifest on the IO dispatcher
 * and exposes the resulting PromoSlot, or null. A cached slot for the same section, URL, label and
 * throttle is reused. Without a cached slot, a shared impression throttle decides whether a fetch
 * happens, and a PromoTracker records the success or the kind of failure. A successful slot is
 * cached before it is published.
 */
package com.dormevan.app.dance.promo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.dormevan.app.dance.analytics.Analytics
import com.dormevan.app.dance.identity.AnonymousIdentityRepository
import com.dormevan.app.dance.model.kt.SectionInfo
import com.dormevan.app.dance.network.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Created on first use and shared by every fetch; the 3-second connect and read timeouts bound how
 * long a promo can take to appear.
 */
private val promoHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.SECONDS)
        .build()
}

/**
 * Joins the identifying fields with '|', so changing any one of them, for example throttle 30 to
 * 60, misses the cache; a null label and an empty label give the same key.
 */
fun promoSlotCacheKey(
    sectionKey: String,
    manifestUrl: String,
    adLabel: String?,
    throttleSeconds: Int,
): String = "$sectionKey|$manifestUrl|${adLabel.orEmpty()}|$throttleSeconds"

@Composable
fun rememberPromoSlot(
    sections: List<SectionInfo>,
    nowMs: () -> Long = { System.currentTimeMillis() },
): PromoSlot? {
    val context = LocalContext.current.applicationContext
    // Preferred promo section first, then any section carrying a promo.
    val section = remember(sections) {
        sections.firstOrNull { it.key == "editor_picks_android" && it.promo != null }
            ?: sections.firstOrNull { it.kind == "hero_spotlight" && it.promo != null }
            ?: sections.firstOrNull { it.kind == "promo_banner" && it.promo != null }
            ?: sections.firstOrNull { it.promo != null }
    } ?: return null

    val promo = section.promo ?: return null
    val baseUrl = promo.manifestUrl?.takeIf { it.isNotBlank() } ?: return null

    // The keys restart the producer when the section, URL, throttle or label changes; the value
    // starts as null and failure paths leave it unchanged.
    val slot by produceState<PromoSlot?>(null, section.key, baseUrl, promo.throttleSeconds, promo.adLabel) {
        val now = nowMs()
        val cacheKey = promoSlotCacheKey(
            sectionKey = section.key,
            manifestUrl = baseUrl,
            adLabel = promo.adLabel,
            throttleSeconds = promo.throttleSeconds,
        )
        // A cache hit returns without touching the throttle, the tracker or the network.
        val cached = PromoSlotCache.get(cacheKey, now, promo.throttleSeconds)
        if (cached != null) {
            value = cached
            return@produceState
        }

        // When the throttle refuses, nothing is fetched or tracked and the slot keeps its current
        // value.
        if (!PromoImpressionThrottle.tryAcquire(now, promo.throttleSeconds)) {
            return@produceState
        }

        val tracker = PromoTracker(section.key, "square_dance", Analytics::track)
        val userId = UserManager.getInstance().getCurrentUser()?.getId()
        val deviceId = AnonymousIdentityRepository.getInstance(context).anonymousUserId()
        // nowMs is read again here, so the URL timestamp can differ slightly from the time used
        // for the cache and the throttle.
        val url = PromoManifestUrl.build(baseUrl, userId, deviceId, nowMs())
        if (url == null) {
            tracker.onManifestFailure(PromoManifestFailureReason.INVALID_BASE_URL)
            return@produceState
        }

        // Runs the blocking fetch on the IO dispatcher so composition is not held up.
        val result = withContext(Dispatchers.IO) {
            OkHttpPromoManifestClient(promoHttpClient).fetch(url)
        }
        when (result) {
            is ManifestFetchResult.Success -> {
                tracker.onManifestSuccess(result.manifest)
                // A blank or missing adLabel falls back to the fixed default label.
                val frame = ShowcaseFrame.Promo(
                    result.manifest.imageUrl,
                    promo.adLabel?.takeIf { it.isNotBlank() } ?: "广告",
                )
                val newSlot = PromoSlot(frame, tracker)
                // Stores the slot with a timestamp taken after the fetch, before publishing it, so
                // later lookups with this key find it.
                PromoSlotCache.put(cacheKey, newSlot, nowMs())
                value = newSlot
            }
            is ManifestFetchResult.Timeout -> {
                tracker.onManifestFailure(PromoManifestFailureReason.TIMEOUT)
            }
            is ManifestFetchResult.HttpError -> {
                tracker.onManifestFailure(
                    PromoManifestFailureReason.HTTP_ERROR,
                    result.statusCode,
                )
            }
            is ManifestFetchResult.ParseFailed -> {
                tracker.onManifestFailure(PromoManifestFailureReason.PARSE_FAILED)
            }
        }
    }

    return slot
}
