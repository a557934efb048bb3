/*
 * Turns a crash into a delayed relaunch of a start activity, capped so repeated crashes stop
 * restarting. tryRecover checks a crash-count window kept in SharedPreferences, commits the new
 * count and a pending-notice flag, then asks AlarmManager for the relaunch, returning false
 * whenever the default handler should take over. consumeRecoveryNotice later reports that flag
 * once and clears it, and killSelf kills the current process.
 */
package com.dormevan.app.dance.crash;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

/**
 * 全局崩溃自动恢复。
 */
public final class CrashRecovery {

    private static final String TAG = "CrashRecovery";
    private static final String PREF = "crash_recovery";
    private static final String KEY_RECOVER_COUNT = "recover_count";
    private static final String KEY_LAST_RECOVER_AT = "last_recover_at";
    private static final String KEY_PENDING_NOTICE = "pending_notice";

    /**
     * The window is measured from the last recorded recovery, not the first, because each
     * successful recovery moves last_recover_at forward.
     */
    private static final long CRASH_WINDOW_MS = 60_000L;
    /**
     * Two restarts per window; the next crash within 60 s of the previous recovery gives up.
     */
    private static final int MAX_RECOVERIES_IN_WINDOW = 2;
    private static final long RESTART_DELAY_MS = 400L;

    private CrashRecovery() {
    }

    // 读取并清除"自动恢复"提示标记，不抛出。
    public static boolean consumeRecoveryNotice(Context context) {
        try {
            android.content.SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            if (!sp.getBoolean(KEY_PENDING_NOTICE, false)) {
                return false;
            }
            // apply updates the in-memory value at once, so a second call returns false even
            // before the disk write finishes.
            sp.edit().putBoolean(KEY_PENDING_NOTICE, false).apply();
            return true;
        } catch (Throwable error) {
            return false;
        }
    }

    public static void killSelf() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    // 通过 AlarmManager 在短暂延迟后重新启动入口 Activity；任一异常返回 false。
    private static boolean scheduleRestart(Application application, Class<?> resolvedStartActivity) {
        try {
            Intent intent = new Intent(application, resolvedStartActivity);
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
            // drops the crashed task's remaining activities.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    application,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmManager = (AlarmManager) application.getSystemService(Application.ALARM_SERVICE);
            if (alarmManager == null) {
                Log.w(TAG, "AlarmManager unavailable, fallback to system handler");
                return false;
            }

            // ELAPSED_REALTIME uses the same boot-relative clock as elapsedRealtime, so wall-clock
            // changes don't shift the 400 ms delay, though the alarm does not wake a sleeping
            // device.
            long triggerAt = SystemClock.elapsedRealtime() + RESTART_DELAY_MS;
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAt, pendingIntent);
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "restart scheduling failed, fallback to system handler", e);
            return false;
        }
    }

    /**
     * 尝试主动恢复。
     *
     * @param resolvedStartActivity 重启时启动的入口 Activity
     * @return true=已安排重启；false=应降级走系统默认 handler
     */
    public static boolean tryRecover(Application application, Class<?> resolvedStartActivity, boolean autoCrashRestartEnabled) {
        if (!autoCrashRestartEnabled) {
            return false;
        }

        try {
            android.content.SharedPreferences sp = application.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            // 单调时钟：不受墙钟调整影响。
            long now = SystemClock.elapsedRealtime();

            long lastAt = sp.getLong(KEY_LAST_RECOVER_AT, 0L);
            int count = sp.getInt(KEY_RECOVER_COUNT, 0);

            // 超出窗口 / 时钟回退：重置计数，开启新风暴窗口。
            if (lastAt <= 0L || now - lastAt > CRASH_WINDOW_MS || now < lastAt) {
                // Example: lastAt 100000 and now 170000 give a gap of 70000 > 60000, so the count
                // restarts at 0; now below lastAt happens after a reboot, because elapsedRealtime
                // restarts from zero.
                count = 0;
            }

            // Example: recoveries at 100000 and 130000 leave count 2; a crash at 150000 falls
            // inside the window, so auto-restart stops and all three keys reset, letting a later
            // crash start fresh.
            if (count >= MAX_RECOVERIES_IN_WINDOW) {
                Log.w(TAG, "crash storm detected (count=" + count + "), give up auto-restart");
                sp.edit()
                        .putInt(KEY_RECOVER_COUNT, 0)
                        .putLong(KEY_LAST_RECOVER_AT, 0L)
                        .putBoolean(KEY_PENDING_NOTICE, false)
                        .apply();
                return false;
            }

            // 须先同步写入恢复状态再安排重启；写入失败走系统默认。
            if (!sp.edit()
                    .putInt(KEY_RECOVER_COUNT, count + 1)
                    .putLong(KEY_LAST_RECOVER_AT, now)
                    .putBoolean(KEY_PENDING_NOTICE, true)
                    .commit()) {
                Log.w(TAG, "recovery state could not be persisted, fallback to system handler");
                return false;
            }

            // 安排失败时回滚恢复状态。
            if (!scheduleRestart(application, resolvedStartActivity)) {
                // Restores the values read before the write, so a failed alarm does not use up one
                // of the window's restarts; this commit's result is not checked.
                sp.edit()
                        .putInt(KEY_RECOVER_COUNT, count)
                        .putLong(KEY_LAST_RECOVER_AT, lastAt)
                        .putBoolean(KEY_PENDING_NOTICE, false)
                        .commit();
                return false;
            }
            Log.i(TAG, "auto-restart scheduled (recovery #" + (count + 1) + ")");
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "tryRecover failed, fallback to system handler", e);
            return false;
        }
    }
}
