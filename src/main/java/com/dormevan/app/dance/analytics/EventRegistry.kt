/*
 * Holds the process-wide whitelist of event names, with optional JSON schema text per name and the
 * etag of the list it came from. loadFromCacheOrFallback fills it from SharedPreferences or from
 * the hardcoded names. refreshSync, or refreshAsync on a background thread, asks an EventsFetcher
 * for a newer list using the current etag; on success it swaps the in-memory state and persists
 * the raw JSON. A failed, empty or not-modified refresh never clears a non-empty whitelist.
 */
package com.dormevan.app.dance.analytics

import android.content.Context
import android.util.Log

import com.google.gson.JsonParser
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject

object EventRegistry {
  const val KEY_ETAG = "etag"
  const val KEY_EVENTS_RAW = "events_raw"
  const val PREFS_NAME = "tracking_registry"
  private const val TAG = "EventRegistry"
  /**
   * These fields are replaced wholesale and never mutated, but the three are written one after
   * another, so another thread may briefly see new names with the old schemas or etag.
   */
  @Volatile private var allowedNames: Set<String> = emptySet()
  @Volatile private var schemas: Map<String, String> = emptyMap()
  @Volatile private var etag: String = ""
  /**
   * Holds all 79 EventNames constants in declaration order, used when neither the cache nor the
   * server yields any named event.
   */
  private val FALLBACK_EVENT_NAMES: Set<String> =
    linkedSetOf(
      EventNames.APP_LAUNCH,
      EventNames.APP_TERMINATE,
      EventNames.PAGE_VIEW,
      EventNames.PAGE_LEAVE,
      EventNames.VIDEO_PLAY_START,
      EventNames.VIDEO_PLAY_PAUSE,
      EventNames.VIDEO_PLAY_RESUME,
      EventNames.VIDEO_PLAY_COMPLETE,
      EventNames.VIDEO_PLAY_QUIT,
      EventNames.VIDEO_SEEK,
      EventNames.BUTTON_CLICK,
      EventNames.CATEGORY_SWITCH,
      EventNames.CRASH,
      EventNames.NETWORK_ERROR,
      EventNames.PLAYBACK_ERROR,
      EventNames.USER_LOGIN,
      EventNames.ONBOARDING_COMPLETE,
      EventNames.FIRST_VIDEO_WATCH,
      EventNames.RETURN_VISIT,
      EventNames.VIP_PLAN_VIEW,
      EventNames.VIP_ORDER_CREATE,
      EventNames.VIP_ORDER_PAY_SUCCESS,
      EventNames.VIP_ORDER_REFUND,
      EventNames.VIP_STATUS_CHANGE,
      EventNames.VIP_FEATURE_BLOCKED,
      EventNames.VIP_GATE_SHOWN,
      EventNames.VIP_REDEEM_SUCCESS,
      EventNames.VIP_REDEEM_FAIL,
      EventNames.SEARCH_PERFORMED,
      EventNames.SEARCH_RESULT_CLICK,
      EventNames.SEARCH_HOT_VIEW,
      EventNames.VIDEO_RECOMMEND_IMPRESSION,
      EventNames.VIDEO_SEARCH,
      EventNames.HOT_SEARCH_CLICK,
      EventNames.VIDEO_FAVORITE,
      EventNames.VIDEO_DOWNLOAD_START,
      EventNames.VIDEO_REPLAY,
      EventNames.VIDEO_REPEAT_SEGMENT,
      EventNames.VIDEO_PROGRESS_MILESTONE,
      EventNames.VIDEO_LIST_SCROLL_DEPTH,
      EventNames.PAGE_STAY_DURATION,
      EventNames.PAGE_DWELL_TIME,
      EventNames.SESSION_QUALITY,
      EventNames.API_REQUEST,
      EventNames.PAGE_LOAD_PERFORMANCE,
      EventNames.VIDEO_LOAD_DURATION,
      EventNames.VIDEO_BUFFER_START,
      EventNames.VIDEO_BUFFER_END,
      EventNames.PAGE_LOAD_DURATION,
      EventNames.APP_STARTUP_PERFORMANCE,
      EventNames.VIDEO_HEARTBEAT,
      EventNames.API_ERROR,
      EventNames.API_SLOW_REQUEST,
      EventNames.BUSINESS_EXCEPTION,
      EventNames.RESOURCE_LOAD_FAILED,
      EventNames.PROMO_BANNER_IMPRESSION,
      EventNames.PROMO_BANNER_IMAGE_RESULT,
      EventNames.NETWORK_STATE_CHANGED,
      EventNames.NETWORK_QUALITY_CHANGE,
      EventNames.DEVICE_PERFORMANCE_SNAPSHOT,
      EventNames.DEVICE_INFO_REPORT,
      EventNames.CACHE_HIT_RATE,
      EventNames.SESSION_START,
      EventNames.SESSION_END,
      EventNames.SESSION_HEARTBEAT,
      EventNames.SESSION_RESUME,
      EventNames.ANOMALY_DETECTION_ALERT,
      EventNames.EVENT_VALIDATION_FAIL,
      EventNames.EVENT_SEQUENCE_ANOMALY,
      EventNames.EVENT_DEDUP_DETECTED,
      EventNames.EVENT_BUFFER_FLUSH,
      EventNames.EVENT_LOCAL_PERSIST,
      EventNames.EVENT_UPLOAD_BATCH,
      EventNames.EVENT_UPLOAD_RETRY,
      EventNames.EVENT_UPLOAD_FINAL_FAIL,
      EventNames.EVENT_TRIGGER_TO_UPLOAD_LATENCY,
      EventNames.CROSS_PLATFORM_FORMAT_CHECK,
      EventNames.AUTH_LOGIN_ANOMALY,
      EventNames.THIRD_PARTY_SDK_INIT,
    )

  /**
   * A stored list that fails to parse or has no names is ignored in favour of the fallback. The
   * cached etag is adopted only together with its list; otherwise etag keeps its current value.
   */
  @JvmStatic
  fun loadFromCacheOrFallback(context: Context) {
    val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, 0)
    val cachedEtag = prefs.getString(KEY_ETAG, "").orEmpty()
    val cachedEventsRaw = prefs.getString(KEY_EVENTS_RAW, "").orEmpty()

    if (cachedEventsRaw.isNotEmpty()) {
      val parsed = runCatching { parseEvents(cachedEventsRaw) }.getOrNull()
      if (parsed != null && parsed.first.isNotEmpty()) {
        allowedNames = parsed.first
        schemas = parsed.second
        etag = cachedEtag
        Log.i(TAG, "loaded ${allowedNames.size} events from cache (etag=$cachedEtag)")
        return
      } else {
        Log.w(TAG, "cached events_raw unparsable, fall back to EventNames")
      }
    }

    applyFallback()
  }

  @JvmStatic
  fun refreshAsync(context: Context) {
    // Any exception, including one from persist, is logged and dropped. Each call starts a new
    // daemon thread, which does not keep the process alive.
    val appContext = context.applicationContext
    val t =
      Thread(
        {
          runCatching { refreshSync(appContext, RetrofitEventsFetcher) }
            .onFailure { Log.w(TAG, "refreshAsync failed (ignored)", it) }
        },
        "tracking-registry-refresh",
      ).apply { isDaemon = true }
    t.start()
  }

  @JvmStatic
  fun refreshSync(context: Context, fetcher: EventsFetcher) {
    // Sends the current etag so the server can reply not-modified; an exception from fetch becomes
    // a Failure carrying its message.
    when (val result: FetchResult = runCatching { fetcher.fetch(etag) }.getOrElse { e -> FetchResult.Failure(e.message ?: "fetcher threw") }) {
      is FetchResult.Success -> {
        val parsed =
          runCatching { parseEvents(result.eventsRaw) }.getOrNull()
        // A malformed or nameless Success counts as a failure: memory and the stored copy stay
        // unchanged, and the fallback is applied only if nothing is loaded yet.
        if (parsed == null || parsed.first.isEmpty()) {
          Log.w(TAG, "refreshSync: events_raw unparsable or empty, keep existing cache")
          ensureNonEmpty()
          return
        }
        allowedNames = parsed.first
        schemas = parsed.second
        etag = result.etag
        // Persisted after memory is updated, so the next loadFromCacheOrFallback starts from this
        // list and etag.
        persist(context, result.etag, result.eventsRaw)
        Log.i(TAG, "refreshSync: updated ${allowedNames.size} events (etag=${result.etag})")
      }
      is FetchResult.NotModified -> {
        Log.d(TAG, "refreshSync: 304 not modified, cache unchanged")
      }
      is FetchResult.Failure -> {
        Log.w(TAG, "refreshSync: fetch failed (${result.reason}), keep existing cache")
        ensureNonEmpty()
      }
    }
  }

  @JvmStatic
  fun isAllowed(eventName: String): Boolean {
    // False for every name while the set is empty, that is, before any load or after resetForTest.
    return allowedNames.contains(eventName)
  }

  @JvmStatic
  fun allowedNamesSnapshot(): Set<String> = allowedNames

  @Suppress("unused")
  @JvmStatic
  fun schemaOf(eventName: String): String? = schemas[eventName]

  @JvmStatic
  fun currentEtag(): String = etag

  @Suppress("unused")
  @JvmStatic
  fun resetForTest() {
    allowedNames = emptySet()
    schemas = emptyMap()
    etag = ""
  }

  // Returns the event names and, per name, the non-empty json_schema as a string.
  private fun parseEvents(eventsRaw: String): Pair<Set<String>, Map<String, String>> {
    // Throws on malformed JSON, on a root that is not an array, or on an element that is not an
    // object; both callers catch this and treat it as unparsable. Example:
    // [{event_name:a,json_schema:{type:object}},{event_name:""},{event_name:b,json_schema:{}}]
    // yields names {a, b} and a schema only for a.
    val parsedElement = JsonParser.parseString(eventsRaw)
    val listElement = parsedElement as? JsonArray
      ?: throw IllegalStateException("Not a JSON Array: $parsedElement")
    val names = LinkedHashSet<String>(listElement.size())
    val schemas = HashMap<String, String>()
    listElement.forEach { element ->
      val o = element.asJsonObject
      val nameElement = o.get("event_name")
      // Entries with no event_name, with a JsonNull one, or with an empty name are skipped entirely.
      if (nameElement == null || nameElement is JsonNull) return@forEach
      val name = nameElement.asString
      if (name.isEmpty()) return@forEach
      // A repeated name keeps its first position; a later non-empty schema for it replaces the
      // earlier one, while a missing or empty one leaves it in place.
      names.add(name)
      // Only a non-empty JSON object counts as a schema; a string, array, null or {} stores
      // nothing.
      val schemaStr = when (val sa = o.get("json_schema")) {
        is JsonObject -> {
          val schemaObject = sa.asJsonObject
          if (schemaObject.size() > 0) schemaObject.toString() else null
        }
        else -> null
      }
      if (schemaStr != null) {
        schemas[name] = schemaStr
      }
    }
    return Pair(names, schemas)
  }

  private fun persist(context: Context, etagValue: String, eventsRaw: String) {
    context.applicationContext.getSharedPreferences(PREFS_NAME, 0)
      .edit()
      .putString(KEY_ETAG, etagValue)
      .putString(KEY_EVENTS_RAW, eventsRaw)
      .apply()
  }

  private fun applyFallback() {
    // Leaves etag untouched, so later refreshes still send whatever etag was last adopted.
    allowedNames = FALLBACK_EVENT_NAMES
    schemas = emptyMap()
    Log.i(TAG, "fallback to ${allowedNames.size} hardcoded EventNames")
  }

  private fun ensureNonEmpty() {
    if (allowedNames.isEmpty()) applyFallback()
  }
}
