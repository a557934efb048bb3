/*
 * Holds at most one fetched PromoSlot in a process-wide volatile field. get returns it only while
 * its key matches and it is younger than the throttle. put overwrites it regardless.
 */
package com.dormevan.app.dance.promo

/**
 * 单条抽签缓存：key 不一致或超过节流时长时作废。
 */
object PromoSlotCache {
    data class Entry(
        val key: String,
        val slot: PromoSlot,
        val fetchedAtMs: Long,
    )

    @Volatile
    private var entry: Entry? = null

    fun get(
        key: String,
        nowMs: Long,
        throttleSeconds: Int,
    ): PromoSlot? {
        val current = entry ?: return null
        if (current.key != key) return null
        val ageMs = nowMs - current.fetchedAtMs
        // A throttle of 0 or less means the entry never expires; with 30 seconds, an entry expires
        // once it is 30000 ms old.
        if (throttleSeconds > 0 && ageMs >= throttleSeconds * 1000L) return null
        return current.slot
    }

    fun put(
        key: String,
        slot: PromoSlot,
        fetchedAtMs: Long,
    ) {
        entry = Entry(key = key, slot = slot, fetchedAtMs = fetchedAtMs)
    }

    fun resetForTest() {
        entry = null
    }
}
