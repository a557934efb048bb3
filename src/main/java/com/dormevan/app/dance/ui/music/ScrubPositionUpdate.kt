/*
 * Writes each scrub position, or null, into the shared scrubPositionMs state.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.runtime.MutableState

private class ScrubPositionUpdate(private val scrubPositionMs: MutableState<Long?>) : (Long?) -> Unit {
  override fun invoke(value: Long?) {
    scrubPositionMs.value = value
  }
}
