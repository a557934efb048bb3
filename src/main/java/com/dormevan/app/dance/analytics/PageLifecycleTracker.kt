/*
 * Turns activity lifecycle callbacks into page analytics events sent through Analytics.track. A
 * creation time stored on create is used up by that instance's first resume to report load time.
 * Each resume stores an entry time that the next pause uses up to report dwell time. The last
 * resumed page name is shared across activities, so each page view names the page it came from,
 * and destroying MainActivity also reports a session end.
 */
package com.dormevan.app.dance.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import com.dormevan.app.dance.ui.MainActivity
import java.util.WeakHashMap

/**
 * Activity-level lifecycle tracker emitting standardized page events.
 */
object PageLifecycleTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Weak keys let an activity that is referenced nowhere else be collected, even if its entry is
     * never removed.
     */
    private val enterTime = WeakHashMap<Activity, Long>()
    @Volatile
    private var lastPageName: String = ""
    private val createTime = WeakHashMap<Activity, Long>()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        createTime[activity] = SystemClock.elapsedRealtime()
    }

    override fun onActivityResumed(activity: Activity) {
        val page = pageNameOf(activity)
        val now = SystemClock.elapsedRealtime()
        enterTime[activity] = now

        // from_page is the name stored by the previous resume, because lastPageName is only
        // replaced at the end of this method.
        Analytics.track(
            "page_view",
            mapOf(
                "page_name" to page,
                "from_page" to lastPageName
            )
        )

        // The createTime entry is removed on the first resume, so only that resume of this
        // instance reports time measured from its creation.
        createTime.remove(activity)?.let { created ->
            val loadDurationMs = now - created
            // Both events carry the same value; for example, created at 10_000 and resumed at
            // 10_450 gives 450 ms.
            Analytics.track(
                "page_load_performance",
                mapOf(
                    "page_name" to page,
                    "load_duration_ms" to loadDurationMs,
                    "load_phase" to "created_to_resumed"
                )
            )
            Analytics.track(
                "page_load_duration",
                mapOf(
                    "page_name" to page,
                    "duration_ms" to loadDurationMs
                )
            )
        }

        lastPageName = page
    }

    override fun onActivityPaused(activity: Activity) {
        val page = pageNameOf(activity)
        // Removing the entry pairs each pause with one resume, and a pause with no stored resume
        // time emits nothing.
        val start = enterTime.remove(activity) ?: return
        val duration = SystemClock.elapsedRealtime() - start
        if (duration < 0L) return

        Analytics.track(
            "page_leave",
            mapOf(
                "page_name" to page,
                "duration_ms" to duration
            )
        )

        // The comparison is strictly greater, so exactly 30_000 ms gives false and 30_001 ms gives
        // true.
        val thresholdExceeded = duration > 30_000L
        Analytics.track(
            "page_stay_duration",
            mapOf(
                "page_name" to page,
                "duration_ms" to duration,
                "threshold_exceeded" to thresholdExceeded
            )
        )

        Analytics.track(
            "page_dwell_time",
            mapOf(
                "page_name" to page,
                "dwell_duration_ms" to duration
            )
        )
    }

    override fun onActivityDestroyed(activity: Activity) {
        enterTime.remove(activity)
        if (activity is MainActivity) {
            Analytics.track(
                "session_end",
                mapOf(
                    "session_id" to Analytics.sessionId,
                    "end_reason" to "activity_destroyed"
                )
            )
        }
    }

    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    /**
     * The simple class name is used, so every instance of one activity class shares a page name.
     */
    private fun pageNameOf(activity: Activity): String = activity.javaClass.simpleName
}
