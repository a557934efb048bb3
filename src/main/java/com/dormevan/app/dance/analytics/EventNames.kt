/*
 * Names every analytics event as a string constant whose value is the lowercase form of the
 * constant's name. The constants are grouped under section headings: application, user, error,
 * conversion, VIP conversion and entitlements, and search and discovery. EventRegistry copies all
 * of them, in this order, into its hardcoded fallback whitelist. A name added here therefore
 * passes isAllowed under the fallback only if it is also added to that list.
 */
package com.dormevan.app.dance.analytics

/**
 * Values are compile-time constants inlined at each use, so a changed value takes effect only in
 * recompiled callers.
 */
object EventNames {

    // 应用级
    const val APP_LAUNCH = "app_launch"
    const val APP_TERMINATE = "app_terminate"

    // 用户级
    const val PAGE_VIEW = "page_view"
    const val PAGE_LEAVE = "page_leave"
    const val VIDEO_PLAY_START = "video_play_start"
    const val VIDEO_PLAY_PAUSE = "video_play_pause"
    const val VIDEO_PLAY_RESUME = "video_play_resume"
    const val VIDEO_PLAY_COMPLETE = "video_play_complete"
    const val VIDEO_PLAY_QUIT = "video_play_quit"
    const val VIDEO_SEEK = "video_seek"
    const val BUTTON_CLICK = "button_click"
    const val CATEGORY_SWITCH = "category_switch"

    // 错误级
    const val CRASH = "crash"
    const val NETWORK_ERROR = "network_error"
    const val PLAYBACK_ERROR = "playback_error"

    // 转化级
    const val USER_LOGIN = "user_login"
    const val ONBOARDING_COMPLETE = "onboarding_complete"
    const val FIRST_VIDEO_WATCH = "first_video_watch"
    const val RETURN_VISIT = "return_visit"

    // VIP 转化与权益
    const val VIP_PLAN_VIEW = "vip_plan_view"
    const val VIP_ORDER_CREATE = "vip_order_create"
    const val VIP_ORDER_PAY_SUCCESS = "vip_order_pay_success"
    const val VIP_ORDER_REFUND = "vip_order_refund"
    const val VIP_STATUS_CHANGE = "vip_status_change"
    const val VIP_FEATURE_BLOCKED = "vip_feature_blocked"
    const val VIP_GATE_SHOWN = "vip_gate_shown"
    const val VIP_REDEEM_SUCCESS = "vip_redeem_success"
    const val VIP_REDEEM_FAIL = "vip_redeem_fail"

    // 搜索发现
    const val SEARCH_PERFORMED = "search_performed"
    const val SEARCH_RESULT_CLICK = "search_result_click"
    const val SEARCH_HOT_VIEW = "search_hot_view"
    const val VIDEO_RECOMMEND_IMPRESSION = "video_recommend_impression"
    const val VIDEO_SEARCH = "video_search"
    const val HOT_SEARCH_CLICK = "hot_search_click"
    const val VIDEO_FAVORITE = "video_favorite"
    const val VIDEO_DOWNLOAD_START = "video_download_start"
    const val VIDEO_REPLAY = "video_replay"
    const val VIDEO_REPEAT_SEGMENT = "video_repeat_segment"
    const val VIDEO_PROGRESS_MILESTONE = "video_progress_milestone"
    const val VIDEO_LIST_SCROLL_DEPTH = "video_list_scroll_depth"
    /**
     * PAGE_STAY_DURATION and PAGE_DWELL_TIME, like PAGE_LOAD_PERFORMANCE and PAGE_LOAD_DURATION,
     * are distinct strings, so the whitelist treats each one separately.
     */
    const val PAGE_STAY_DURATION = "page_stay_duration"
    const val PAGE_DWELL_TIME = "page_dwell_time"
    const val SESSION_QUALITY = "session_quality"
    const val API_REQUEST = "api_request"
    const val PAGE_LOAD_PERFORMANCE = "page_load_performance"
    const val VIDEO_LOAD_DURATION = "video_load_duration"
    const val VIDEO_BUFFER_START = "video_buffer_start"
    const val VIDEO_BUFFER_END = "video_buffer_end"
    const val PAGE_LOAD_DURATION = "page_load_duration"
    const val APP_STARTUP_PERFORMANCE = "app_startup_performance"
    const val VIDEO_HEARTBEAT = "video_heartbeat"
    const val API_ERROR = "api_error"
    const val API_SLOW_REQUEST = "api_slow_request"
    const val BUSINESS_EXCEPTION = "business_exception"
    const val RESOURCE_LOAD_FAILED = "resource_load_failed"
    const val PROMO_BANNER_IMPRESSION = "promo_banner_impression"
    const val PROMO_BANNER_IMAGE_RESULT = "promo_banner_image_result"
    /**
     * These two differ in form (changed versus change), and whitelist lookup is an exact set
     * match, so callers must use the constant rather than retyping the string.
     */
    const val NETWORK_STATE_CHANGED = "network_state_changed"
    const val NETWORK_QUALITY_CHANGE = "network_quality_change"
    const val DEVICE_PERFORMANCE_SNAPSHOT = "device_performance_snapshot"
    const val DEVICE_INFO_REPORT = "device_info_report"
    const val CACHE_HIT_RATE = "cache_hit_rate"
    const val SESSION_START = "session_start"
    const val SESSION_END = "session_end"
    const val SESSION_HEARTBEAT = "session_heartbeat"
    const val SESSION_RESUME = "session_resume"
    const val ANOMALY_DETECTION_ALERT = "anomaly_detection_alert"
    const val EVENT_VALIDATION_FAIL = "event_validation_fail"
    const val EVENT_SEQUENCE_ANOMALY = "event_sequence_anomaly"
    const val EVENT_DEDUP_DETECTED = "event_dedup_detected"
    const val EVENT_BUFFER_FLUSH = "event_buffer_flush"
    const val EVENT_LOCAL_PERSIST = "event_local_persist"
    const val EVENT_UPLOAD_BATCH = "event_upload_batch"
    const val EVENT_UPLOAD_RETRY = "event_upload_retry"
    const val EVENT_UPLOAD_FINAL_FAIL = "event_upload_final_fail"
    const val EVENT_TRIGGER_TO_UPLOAD_LATENCY = "event_trigger_to_upload_latency"
    const val CROSS_PLATFORM_FORMAT_CHECK = "cross_platform_format_check"
    const val AUTH_LOGIN_ANOMALY = "auth_login_anomaly"
    const val THIRD_PARTY_SDK_INIT = "third_party_sdk_init"
}
