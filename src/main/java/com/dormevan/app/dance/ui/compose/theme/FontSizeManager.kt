/*
 * Keeps the chosen font scale in a StateFlow that DanceTheme collects, and saves it by enum name
 * in private SharedPreferences. init(Context) loads the saved name and falls back to STANDARD.
 * Before init runs, setScale only updates the flow and saves nothing.
 */
package com.dormevan.app.dance.ui.compose.theme

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object FontSizeManager {

    private const val KEY_FONT_SCALE = "font_scale_level"
    private const val PREFS_NAME = "font_scale_prefs"

    private var prefs: SharedPreferences? = null

    private val _currentScale = MutableStateFlow(FontSizeScale.STANDARD)

    val currentScale: StateFlow<FontSizeScale> = _currentScale.asStateFlow()

    @Synchronized
    fun init(context: Context) {
        val appCtx = context.applicationContext
        val sharedPrefs = appCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs = sharedPrefs
        val saved = sharedPrefs.getString(KEY_FONT_SCALE, "STANDARD")
        _currentScale.value = FontSizeScale.fromName(saved)
    }

    fun setScale(scale: FontSizeScale) {
        // The flow is updated before saving, so collectors see the new scale even if the write
        // fails.
        _currentScale.value = scale
        // commit() 同步提交
        prefs?.edit()?.putString(KEY_FONT_SCALE, scale.name)?.commit()
    }

    /**
     * 测试用：直接写 StateFlow + prefs，无需先调用 init(Context)。
     */
    fun resetForTest(scale: FontSizeScale = FontSizeScale.STANDARD) {
        _currentScale.value = scale
        prefs?.edit()?.putString(KEY_FONT_SCALE, scale.name)?.commit()
    }

}
