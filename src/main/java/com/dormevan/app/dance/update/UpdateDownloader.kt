/*
 * Fetches the update APK through the system DownloadManager into a single fixed-name file in the
 * app's external files Downloads directory, and offers separate helpers to install a file through
 * FileProvider and to check its MD5. startDownload first rejects blank URLs and versions that
 * UpdateInstallCoordinator already reports as pending. It then purges old APK files, enqueues the
 * request and records the returned id with the coordinator.
 */
package com.dormevan.app.dance.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * DownloadManager 下载最新版 APK，保存到应用专属下载目录。
 */
object UpdateDownloader {
    private const val TAG = "UpdateDownloader"
    /** APK 文件名（版本无关，单槽位） */
    private const val APK_FILE_NAME = "square_dance_update.apk"
    /** 未能入队下载时返回的无效下载 id */
    const val INVALID_DOWNLOAD_ID = -1L

    /**
     * 开始下载 APK 到应用私有目录（不依赖系统公共 Downloads 目录）。
     * 同一版本已在下载中时不重复创建下载任务，直接返回 [INVALID_DOWNLOAD_ID]。
     * 入队前会清理目录中残留的 apk。
     *
     * @return DownloadManager 下载 id，失败返回 -1
     */
    @JvmStatic
    fun startDownload(context: Context, info: UpdateInfo): Long {
        if (info.downloadUrl.isBlank()) {
            Log.w(TAG, "download url is blank, abort")
            return INVALID_DOWNLOAD_ID
        }
        // This is checked before purging, so a download already in progress for this version does
        // not have its target file deleted.
        if (UpdateInstallCoordinator.hasPendingDownload(context, info)) {
            Log.i(TAG, "same version already downloading, skip enqueue: ${info.latestVersion}")
            return INVALID_DOWNLOAD_ID
        }
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // 入队前清理单槽位下残留的 apk
        purgeStaleApk(context = context)
        val request = DownloadManager.Request(Uri.parse(info.downloadUrl)).apply {
            setTitle("广场舞 ${info.latestVersion}")
            setDescription("更新下载中…")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Every version uses the same file name, which is why stale copies are purged before
            // each enqueue.
            setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, APK_FILE_NAME)
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)
        }
        // Returns the DownloadManager id on success; on enqueue failure nothing is recorded and
        // INVALID_DOWNLOAD_ID is returned.
        return runCatching { dm.enqueue(request) }
            .onFailure { Log.e(TAG, "enqueue failed url=${info.downloadUrl}", it) }
            .onSuccess {
                UpdateInstallCoordinator.rememberDownload(context, it, info)
                Log.i(TAG, "download enqueued id=$it url=${info.downloadUrl}")
            }
            .getOrDefault(INVALID_DOWNLOAD_ID)
    }

    /**
     * 扫描应用私有 Downloads 目录，删除以 [APK_FILE_NAME] 去掉 `.apk` 后缀的 base 开头、
     * 以 `.apk` 结尾的文件（含 `${base}-1.apk` 这类变体）。
     */
    private fun purgeStaleApk(context: Context) {
        // When shared storage is unavailable the directory is null and nothing is purged.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return
        // With the constant above, base is "square_dance_update", so both
        // "square_dance_update.apk" and "square_dance_update-1.apk" match.
        val base = APK_FILE_NAME.removeSuffix(".apk")
        runCatching {
            dir.listFiles()
                ?.filter { file ->
                    file.isFile
                        && file.name.startsWith(base)
                        && file.name.endsWith(".apk")
                }
                ?.forEach { file ->
                    val deleted = file.delete()
                    Log.d(TAG, "purge stale apk ${file.name} deleted=$deleted")
                }
        }.onFailure { Log.w(TAG, "purge stale apk failed", it) }
    }

    /**
     * 用系统安装器安装 APK（通过 [FileProvider] 暴露 content URI）。
     */
    @JvmStatic
    fun installApk(context: Context, apkFile: File) {
        // The authority is the package name plus ".fileprovider", which must match a FileProvider
        // declared for this app.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", apkFile)
        Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // NEW_TASK lets a non-Activity context start the installer, and the read grant lets
            // the installer open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }.also { install ->
            context.startActivity(install)
        }
    }

    /**
     * 校验下载 APK 的 MD5（不区分大小写）。
     *
     * @return MD5 与期望值一致返回 true；期望值为空（后端未下发）直接返回 true（跳过校验）；
     *         文件不存在或读取异常返回 false
     */
    @JvmStatic
    fun verifyMd5(apkFile: File, expected: String): Boolean {
        // This is checked before the file's existence, so an empty expected value returns true
        // even when the file is missing.
        if (expected.isEmpty()) return true
        if (!apkFile.exists() || !apkFile.isFile) return false
        return runCatching {
            val md = MessageDigest.getInstance("MD5")
            FileInputStream(apkFile).use { input ->
                val buffer = ByteArray(8 * 1024)
                var read: Int
                // read returns -1 at end of stream, which ends the loop.
                while (input.read(buffer).also { read = it } > 0) {
                    md.update(buffer, 0, read)
                }
            }
            // Each byte becomes two lowercase hex digits, so byte -1 gives "ff" and the whole
            // digest gives 32 characters.
            val actual = md.digest().joinToString(separator = "") { "%02x".format(it) }
            actual.equals(expected, ignoreCase = true)
        }.getOrElse { Log.w(TAG, "md5 verify exception", it); false }
    }
}
