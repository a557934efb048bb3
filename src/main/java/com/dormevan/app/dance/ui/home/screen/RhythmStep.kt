package com.dormevan.app.dance.ui.home.screen

/** RhythmList 的 5 档步骤。 */
internal enum class RhythmStep { NORMAL_1, MOSAIC_LEFT, NORMAL_2, MOSAIC_RIGHT, DUO_HERO }
