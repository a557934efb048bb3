/*
 * Sends showcase promo analytics through an injected sink and tags events with the section key and
 * scene given at construction. Each manifest success sends an impression carrying the manifest
 * revision. A manifest failure sends a generic resource_load_failed event instead. The three image
 * callbacks share one flag, so only the first of success, failure or disposal on a tracker
 * instance emits an image-result event, and later calls do nothing.
 */
package com.dormevan.app.dance.promo

/**
 * showcase 槽位的埋点：
 * `revision`：`onManifestSuccess` 时对当前槽位 manifest 记录一次 impression。
 * 图片结果：一次性 `result`；诊断位 `from_cache`。
 */
class PromoTracker(
        private val sectionKey: String,
        private val scene: String,
        private val sink: (eventName: String, params: Map<String, Any?>) -> Unit,
    ) {
        companion object {
            const val EVENT_IMPRESSION = "promo_banner_impression"
            const val EVENT_IMAGE_RESULT = "promo_banner_image_result"
            const val PARAM_SECTION_KEY = "section_key"
            const val PARAM_SCENE = "scene"
            const val PARAM_REVISION = "revision"
            const val PARAM_RESULT = "result"
            const val PARAM_FROM_CACHE = "from_cache"
        }

        /**
         * Set by whichever image callback runs first and never cleared, so a tracker reports at
         * most one image outcome over its lifetime.
         */
        @Volatile
        private var imageOutcomeSent = false

        /**
         * There is no deduplication here, so each call sends another impression.
         */
        fun onManifestSuccess(manifest: PromoManifest) {
            sink(
                EVENT_IMPRESSION,
                mapOf(
                    PARAM_SECTION_KEY to sectionKey,
                    PARAM_SCENE to scene,
                    PARAM_REVISION to manifest.revision,
                ),
            )
        }

        fun onManifestFailure(
            reason: PromoManifestFailureReason,
            httpStatus: Int? = null,
        ) {
            // Uses literal event and key names instead of the companion constants, and carries no
            // scene parameter.
            val params =
                buildMap<String, Any?> {
                    put("resource_type", "promo_manifest")
                    put("resource_name", sectionKey)
                    put("error_type", "manifest_fetch")
                    put("error_msg", reason.wireValue)
                    // When httpStatus is null the key is left out entirely rather than sent with a
                    // null value.
                    httpStatus?.let { put("http_status", it) }
                }
            sink("resource_load_failed", params)
        }

        fun onImageSuccess(fromCache: Boolean) {
            // A failure or disposal reported earlier also suppresses this event.
            if (imageOutcomeSent) return
            imageOutcomeSent = true
            sink(
                EVENT_IMAGE_RESULT,
                mapOf(
                    PARAM_SECTION_KEY to sectionKey,
                    PARAM_SCENE to scene,
                    PARAM_RESULT to PromoImageOutcome.SUCCESS.wireValue,
                    PARAM_FROM_CACHE to fromCache,
                ),
            )
        }

        fun onImageFailure(
            fromCache: Boolean,
            reason: String,
        ) {
            if (imageOutcomeSent) return
            imageOutcomeSent = true
            sink(
                EVENT_IMAGE_RESULT,
                mapOf(
                    PARAM_SECTION_KEY to sectionKey,
                    PARAM_SCENE to scene,
                    PARAM_RESULT to PromoImageOutcome.FAIL.wireValue,
                    PARAM_FROM_CACHE to fromCache,
                    "reason" to reason,
                ),
            )
        }

        /** 尚未发出 success/fail 时报 cancelled */
        fun onImageDisposed() {
            // Unlike success and failure, the cancellation event carries no from_cache flag.
            if (imageOutcomeSent) return
            imageOutcomeSent = true
            sink(
                EVENT_IMAGE_RESULT,
                mapOf(
                    PARAM_SECTION_KEY to sectionKey,
                    PARAM_SCENE to scene,
                    PARAM_RESULT to PromoImageOutcome.CANCELLED.wireValue,
                ),
            )
        }
    }
