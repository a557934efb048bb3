/*
 * Derives a key for each video from its id string alone.
 */
package com.dormevan.app.dance.ui.home.screen

import com.dormevan.app.dance.model.kt.VideoInfo

internal val VideoIdKey: (VideoInfo) -> String = { it.id }
