/*
 * Decides which quality variants the player offers and which one it starts on. visibleTiers
 * narrows the list to renderable asset variants, keeping a locked one only if it is reachable
 * after unlock; pickTier then chooses among unlocked variants with their own stream by exact tier,
 * nearest nominal height, or membership.
 */
package com.dormevan.app.dance.ui.player

import com.dormevan.app.dance.model.VideoQualityVariant

/** 清晰度档位裁决：可见窗口过滤 + 首次进入默认档。 */
object QualityPolicy {

    /** 锁定档按高度判断解锁后是否可达时的像素容差。 */
    const val HEIGHT_TOLERANCE_PX = 32

    /**
     * 可见档位：
     *  - variants 为空 / sourceHeight ≤ 0 → 空
     *  - 只保留可渲染的素材档（锁定档需解锁后可达，未锁定档需有独立流）
     *  - 其中无任何未锁定档，或不足 2 档 → 空
     *  - 否则返回过滤后的档位
     */
    @JvmStatic
    fun visibleTiers(variants: List<VideoQualityVariant>?, sourceHeight: Int): List<VideoQualityVariant> {
        if (variants.isNullOrEmpty() || sourceHeight <= 0) return emptyList()
        val available = variants.filter {
            it.isRenderable && it.source == "asset" &&
                (if (it.locked) it.reachableAfterUnlock(sourceHeight, HEIGHT_TOLERANCE_PX) else it.hasOwnStream)
        }
        // Empty comes back when every kept tier is locked or only one remains; one hd plus one
        // reachable locked fhd still passes.
        if (available.none { !it.locked }) return emptyList()
        if (available.size < 2) return emptyList()
        return available
    }

    // 档位 → 规范名义高度（与 VideoQualityVariant.height 同口径）
    private val TIER_NOMINAL_HEIGHT = mapOf("sd" to 480, "hd" to 720, "fhd" to 1080)

    /**
     * 解析档位到具体兄弟（仅在可渲染、有独立流且未锁定的档位中选）：
     *  - preferredTier 非空 → 精确 tier 命中则返回之；否则若该 tier 有名义高度，取高度最接近者。
     *  - 其余情况 → VIP 默认最高档，非 VIP 默认最低档。
     */
    @JvmStatic
    @JvmOverloads
    fun pickTier(visible: List<VideoQualityVariant>, preferredTier: String?, isVip: Boolean = false): VideoQualityVariant? {
        if (visible.isEmpty()) return null
        val available = visible.filter { it.isRenderable && it.hasOwnStream && !it.locked }
        if (available.isEmpty()) return null
        if (!preferredTier.isNullOrBlank()) {
            available.firstOrNull { it.tier == preferredTier }?.let { return it }
            val nominal = TIER_NOMINAL_HEIGHT[preferredTier]
            if (nominal != null) {
                // An unmatched tier with a known height takes the nearest, so preferring fhd
                // (1080) among 720 and 480 yields 720, and ties go to the first listed.
                return available.minByOrNull { kotlin.math.abs(it.height - nominal) }
            }
        }
        return if (isVip) available.maxByOrNull { it.height } else available.minByOrNull { it.height }
    }
}
