/*
 * Tracks one pending APK download in private shared preferences and turns its completion into a
 * verified install. rememberDownload stores the download id, expected MD5, version name and URL.
 * The completion broadcast, or resumePendingInstall from a foreground activity, reads that id
 * back, asks DownloadManager for its status and local file, and hands the file to
 * installIfVerified. A checksum mismatch deletes the file and starts the download again, up to
 * MAX_RETRY times. A missing install permission shows a settings prompt when an activity is at
 * hand and otherwise waits. clear wipes every key after a launch, failure or give-up, so later
 * callbacks find no pending id.
 */
package com.dormevan.app.dance.update

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import java.io.File

object UpdateInstallCoordinator {

    private const val TAG = "UpdateInstallCoordinator"
    private const val PREF_NAME = "update_install"
    private const val KEY_DOWNLOAD_ID = "download_id"
    private const val KEY_EXPECTED_MD5 = "expected_md5"
    private const val KEY_VERSION_NAME = "version_name"
    private const val KEY_DOWNLOAD_URL = "download_url"
    private const val KEY_RETRY_COUNT = "retry_count"

    /**
     * The retry count starts at 0 and only clear resets it, so mismatches at counts 0 and 1
     * trigger a fresh download and the next mismatch, at count 2, gives up.
     */
    private const val MAX_RETRY = 2

    /**
     * Checked once without the lock as a fast path and again inside synchronized, so concurrent
     * callers register a single receiver; volatile makes the flag write visible to the unlocked
     * check.
     */
    @Volatile
    private var receiverRegistered = false

    /**
     * Default returned by every preference read when no download is remembered; it equals the
     * default the receiver uses for a missing id extra.
     */
    private const val NO_DOWNLOAD_ID = -1L

    @JvmStatic
    fun noDownloadId(): Long = NO_DOWNLOAD_ID

    /**
     * Ignores other actions and broadcasts without an id, then passes the application context on;
     * onDownloadComplete further drops any id that is not the remembered one.
     */
    class DownloadCompleteReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            if (id == -1L) return
            Log.i(TAG, "download complete broadcast id=$id")
            onDownloadComplete(context.applicationContext, id)
        }
    }

    /**
     * Registers on the application context so the receiver is not tied to an activity, and it is
     * exported so the system download service can deliver to it. A failure is only logged and
     * leaves the flag false, so a later call tries again.
     */
    @JvmStatic
    fun registerReceiver(context: Context) {
        if (receiverRegistered) return
        synchronized(this) {
            if (receiverRegistered) return
            try {
                val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                ContextCompat.registerReceiver(
                    context.applicationContext,
                    DownloadCompleteReceiver(),
                    filter,
                    ContextCompat.RECEIVER_EXPORTED,
                )
                receiverRegistered = true
                Log.i(TAG, "download complete receiver registered")
            } catch (t: Throwable) {
                Log.e(TAG, "register receiver failed", t)
            }
        }
    }

    /**
     * Does not touch the stored retry count, so a re-download started after a mismatch keeps
     * counting attempts.
     */
    @JvmStatic
    fun rememberDownload(context: Context, downloadId: Long, info: UpdateInfo) {
        prefs(context).edit()
            .putLong(KEY_DOWNLOAD_ID, downloadId)
            .putString(KEY_EXPECTED_MD5, info.md5)
            .putString(KEY_VERSION_NAME, info.latestVersion)
            .putString(KEY_DOWNLOAD_URL, info.downloadUrl)
            .apply()
        Log.i(TAG, "remembered download id=$downloadId version=${info.latestVersion}")
    }

    /**
     * True only when the remembered version equals info.latestVersion and DownloadManager still
     * reports the id as running, pending or paused; finished, failed or unknown ids give false,
     * letting the caller start a new download.
     */
    @JvmStatic
    fun hasPendingDownload(context: Context, info: UpdateInfo): Boolean {
        val prefs = prefs(context)
        val savedVer = prefs.getString(KEY_VERSION_NAME, null)
        if (savedVer != info.latestVersion) return false
        val id = prefs.getLong(KEY_DOWNLOAD_ID, NO_DOWNLOAD_ID)
        if (id == NO_DOWNLOAD_ID) return false
        return when (queryStatus(context, id)) {
            DownloadManager.STATUS_RUNNING,
            DownloadManager.STATUS_PENDING,
            DownloadManager.STATUS_PAUSED -> true
            else -> false
        }
    }

    @JvmStatic
    fun pendingDownloadId(context: Context): Long =
        prefs(context).getLong(KEY_DOWNLOAD_ID, NO_DOWNLOAD_ID)

    /**
     * Compares against the saved id so completions of unrelated downloads are dropped.
     */
    @JvmStatic
    fun onDownloadComplete(context: Context, downloadId: Long) {
        val saved = prefs(context).getLong(KEY_DOWNLOAD_ID, NO_DOWNLOAD_ID)
        if (saved == NO_DOWNLOAD_ID || saved != downloadId) return
        handleCompletion(context, downloadId, activity = null)
    }

    /**
     * Lets a foreground activity run the completion step again, for example after returning from
     * settings; passing the activity allows the permission dialog to appear.
     */
    @JvmStatic
    fun resumePendingInstall(activity: Activity) {
        val id = prefs(activity).getLong(KEY_DOWNLOAD_ID, NO_DOWNLOAD_ID)
        if (id == NO_DOWNLOAD_ID) return
        handleCompletion(activity, id, activity = activity)
    }

    /**
     * Returns true only once the installer has launched, and state is cleared only then, so a
     * missing permission keeps the id for a later resumePendingInstall.
     */
    @JvmStatic
    fun installIfVerified(
        context: Context,
        apkFile: File,
        expectedMd5: String,
        activity: Activity?,
    ): Boolean {
        if (!UpdateDownloader.verifyMd5(apkFile, expectedMd5)) {
            onMd5Mismatch(context, apkFile)
            return false
        }
        if (!canInstallPackages(context)) {
            if (activity != null) {
                promptUnknownSourcePermission(activity)
            } else {
                Log.i(TAG, "install permission absent, waiting for foreground to guide user")
            }
            return false
        }
        Log.i(TAG, "md5 verified, launching installer: ${apkFile.absolutePath}")
        return try {
            // Prefers the activity as the launching context when one is given.
            UpdateDownloader.installApk(activity ?: context, apkFile)
            clear(context)
            true
        } catch (t: Throwable) {
            Log.e(TAG, "launch installer failed", t)
            false
        }
    }

    /**
     * Running, pending or paused downloads return with state kept; failed ones clear it. An id
     * DownloadManager no longer knows also reads as failed through queryStatus and is cleared.
     */
    private fun handleCompletion(context: Context, downloadId: Long, activity: Activity?) {
        val status = queryStatus(context, downloadId)
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            if (status == DownloadManager.STATUS_FAILED) {
                Log.w(TAG, "download failed id=$downloadId, clearing pending state")
                clear(context)
            }
            return
        }
        val file = resolveDownloadedFile(context, downloadId)
        if (file == null || !file.exists()) {
            Log.w(TAG, "downloaded file missing for id=$downloadId")
            clear(context)
            return
        }
        val expected = prefs(context).getString(KEY_EXPECTED_MD5, "") ?: ""
        installIfVerified(context, file, expected, activity)
    }

    /**
     * Reads COLUMN_LOCAL_URI from the first row and keeps only the URI path; gives null when the
     * service is absent, there is no row or column, the value or path is null, or the query
     * throws.
     */
    private fun resolveDownloadedFile(context: Context, downloadId: Long): File? {
        val manager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: return null
        return try {
            val query = DownloadManager.Query().setFilterById(downloadId)
            manager.query(query)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val idx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                    if (idx >= 0) {
                        cursor.getString(idx)?.let { uri ->
                            val path = android.net.Uri.parse(uri).path
                            path?.let(::File)
                        }
                    } else null
                } else null
            }
        } catch (t: Throwable) {
            Log.w(TAG, "resolve downloaded file failed", t)
            null
        }
    }

    /**
     * Every failure route, such as no service, a null cursor, no row, a missing column or an
     * exception, collapses to STATUS_FAILED, which the callers treat as final.
     */
    private fun queryStatus(context: Context, downloadId: Long): Int {
        val manager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
                ?: return DownloadManager.STATUS_FAILED
        return try {
            val query = DownloadManager.Query().setFilterById(downloadId)
            manager.query(query)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val idx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    if (idx >= 0) cursor.getInt(idx) else DownloadManager.STATUS_FAILED
                } else DownloadManager.STATUS_FAILED
            } ?: DownloadManager.STATUS_FAILED
        } catch (t: Throwable) {
            Log.w(TAG, "query status failed", t)
            DownloadManager.STATUS_FAILED
        }
    }

    private fun onMd5Mismatch(context: Context, apkFile: File) {
        Log.w(TAG, "md5 mismatch, discarding apk: ${apkFile.absolutePath}")
        runCatching { apkFile.delete() }
        val prefs = prefs(context)
        val retry = prefs.getInt(KEY_RETRY_COUNT, 0)
        val url = prefs.getString(KEY_DOWNLOAD_URL, null)
        val vn = prefs.getString(KEY_VERSION_NAME, null)
        val expectedMd5 = prefs.getString(KEY_EXPECTED_MD5, "") ?: ""
        // Gives up when attempts are used up or the URL or version needed to rebuild the request
        // is missing.
        if (retry >= MAX_RETRY || url.isNullOrEmpty() || vn.isNullOrEmpty()) {
            Log.e(TAG, "md5 mismatch retry exhausted (retry=$retry), give up")
            clear(context)
            return
        }
        prefs.edit().putInt(KEY_RETRY_COUNT, retry + 1).apply()
        // Carries the stored version name, URL and expected hash, so the new download is checked
        // against the same MD5.
        val minimalInfo =
            UpdateInfo(
                latestVersion = vn,
                latestCode = 0,
                minSupportedCode = 0,
                forceUpdate = false,
                updateStrategy = UpdateStrategy.SILENT,
                downloadUrl = url,
                apkSize = 0L,
                md5 = expectedMd5,
                releaseNotes = "",
                updatable = true,
            )
        // With retry 0 this logs attempt 1/2.
        Log.i(TAG, "re-downloading apk, attempt ${retry + 1}/$MAX_RETRY")
        try {
            UpdateDownloader.startDownload(context, minimalInfo)
        } catch (t: Throwable) {
            Log.e(TAG, "re-download failed", t)
            clear(context)
        }
    }

    /**
     * Removes every key, the retry count included.
     */
    @JvmStatic
    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
    }

    /**
     * Before Android O there is no per-app install permission, so it returns true; on later
     * versions an exception from PackageManager counts as not allowed.
     */
    @JvmStatic
    fun canInstallPackages(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        return runCatching { context.packageManager.canRequestPackageInstalls() }
            .getOrDefault(false)
    }

    /**
     * Skipped for a finishing or destroyed activity, which cannot host a dialog. The positive
     * button goes through UpdateDialogClickListener with this coordinator, and any failure to show
     * is only logged.
     */
    private fun promptUnknownSourcePermission(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        runCatching {
            AlertDialog
                .Builder(activity)
                .setTitle("还差一步就能更新")
                .setMessage(
                    "新版本已经下载好了。\n\n" +
                        "手机系统要求您先允许本应用安装更新包。\n" +
                        "点「去设置」后，把「允许来自此来源的应用」打开，再返回本应用即可。",
                ).setCancelable(true)
                .setPositiveButton("去设置", UpdateDialogClickListener(this, activity))
                .setNegativeButton("以后再说", null)
                .show()
        }.onFailure { Log.w(TAG, "prompt unknown source failed", it) }
    }

    /** 「去设置」按钮（[UpdateDialogClickListener] 模式 2）。 */
    @JvmStatic
    fun onUnknownSourceSettingsClicked(
        coordinator: UpdateInstallCoordinator,
        activity: Activity,
        dialog: DialogInterface,
        which: Int,
    ) = coordinator.openUnknownSourceSettings(activity)

    /**
     * Opens this package's unknown-sources screen. If that cannot start, it falls back to general
     * security settings, and a failure there is swallowed. Before Android O it does nothing.
     */
    private fun openUnknownSourceSettings(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val intent =
            Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${activity.packageName}"),
            )
        runCatching { activity.startActivity(intent) }
            .onFailure {
                Log.w(TAG, "open unknown source settings failed, falling back to security settings", it)
                runCatching { activity.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS)) }
            }
    }

    /**
     * Always uses the application context, so callers passing an activity or the receiver's
     * context share one preference file.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
}
