/*
 * Suspends until CloudSyncNotifier's syncGeneration exceeds the generation captured at
 * construction, then returns that newer value.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.sync.CloudSyncNotifier
import kotlinx.coroutines.flow.first

internal class ForceRefreshSyncWait(
    private val startGen: Long
) {
    suspend fun await(): Long {
        return CloudSyncNotifier.syncGeneration.first { it > startGen }
    }
}
