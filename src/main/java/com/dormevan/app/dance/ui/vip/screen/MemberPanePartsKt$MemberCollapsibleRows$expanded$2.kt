/*
 * Each invoke creates a new Compose MutableState starting at false, so the expanded flag begins
 * collapsed.
 */
package com.dormevan.app.dance.ui.vip.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MemberCollapsibleRowsExpanded : Function0<MutableState<Boolean>> {
  override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
