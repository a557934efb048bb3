/*
 * Builds a PromoTracker whose sink passes each event name and parameter map unchanged to
 * Analytics.track.
 */
package com.dormevan.app.dance.promo

import com.dormevan.app.dance.analytics.Analytics

/** 创建将事件发往 [Analytics] 的 [PromoTracker]。 */
object PromoSlotTrackerFactory {
    fun create(
        sectionKey: String,
        scene: String,
    ): PromoTracker =
        PromoTracker(sectionKey, scene) { eventName, params ->
            Analytics.track(eventName, params)
        }
}
