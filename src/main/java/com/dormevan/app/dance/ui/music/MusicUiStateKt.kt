/*
 * Shared layout constants for the music grid and its cover images.
 */
@file:JvmName("MusicUiStateKt")

package com.dormevan.app.dance.ui.music

const val MUSIC_GRID_COLUMNS = 3

/** 封面宽高比 16:9 */
const val MUSIC_COVER_ASPECT_RATIO = 16f / 9f

/** 封面可见部分所占比例 */
const val MUSIC_COVER_VISIBLE_FRACTION = 0.76f
