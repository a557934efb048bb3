/*
 * Launches a fixed host app Activity by explicit component and returns whether startActivity
 * returned without throwing. Failures are logged under the ThunderLicense tag rather than thrown.
 */
package com.dormevan.app.dance.channel

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * 打开宿主 ktv 应用。
 *
 * 固定包名与 Activity；找不到则记录日志并返回 false。
 */
object ThunderHostAppLauncher {

    private const val TAG = "ThunderLicense"

    const val HOST_PACKAGE = "com.thunder.ktvplayer"
    const val HOST_MAIN_ACTIVITY = "com.thunder.ktvplayer.MainActivity"

    /**
     * 启动宿主 MainActivity。
     *
     * @return true 表示已调用 startActivity；false 表示组件不存在或发生异常。
     */
    fun openHostApp(context: Context): Boolean {
        var launched = false
        try {
            val intent = Intent()
            intent.component = ComponentName(HOST_PACKAGE, HOST_MAIN_ACTIVITY)
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            Log.i(TAG, "openHostApp 已启动 $HOST_PACKAGE/$HOST_MAIN_ACTIVITY")
            // Set only after startActivity returns, so any exception leaves the result false.
            launched = true
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "openHostApp 宿主未安装或 Activity 不存在: ${e.message}")
        } catch (e: Exception) {
            Log.e(TAG, "openHostApp 启动失败: ${e.message}", e)
        }
        return launched
    }
}
