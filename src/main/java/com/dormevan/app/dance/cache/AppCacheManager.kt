package com.dormevan.app.dance.cache

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import coil.Coil
import java.io.File
import java.util.Locale

/**
 * 应用缓存大小统计与一键清理。
 *
 * Counts bytes under the Context.cacheDir directory and the external
 * context.externalCacheDir directory. All IO runs on Dispatchers.IO, keeping
 * recursive cache scans off the main thread.
 */
object AppCacheManager {

    private const val MAX_DEPTH = 16     // guard against degenerate symlink loops
    private const val KB = 1024L
    private const val MB = KB * 1024
    private const val GB = MB * 1024

    /**
     * The cache roots the manager walks.
     */
    internal fun cacheRoots(context: Context): List<File> {
        val roots = mutableListOf<File>()
        roots.add(context.cacheDir)
        context.externalCacheDir?.let { roots.add(it) }
        // Dedup by canonical path (absolute path when that fails) so the same
        // directory is never listed twice.
        val seen = mutableSetOf<String>()
        return roots.asSequence().filterNotNull().filter { f ->
            val c = runCatching { f.canonicalPath }.getOrNull() ?: f.absolutePath
            // seen.add returns false for a path already present, so a duplicate root is dropped
            // and the first one (cacheDir) is kept.
            seen.add(c)
        }.toList()
    }

    /** Canonical path of [f] (best-effort), or null when unavailable. */
    private fun canonicalOf(f: File): String? = runCatching { f.canonicalPath }.getOrNull()

    /**
     * True when the canonical path of [f] is [rootCanonical] or beneath it.
     * Used to refuse following any symlink entry that escapes the cache root.
     */
    private fun isWithin(f: File, rootCanonical: String): Boolean {
        // An unresolvable path counts as outside, so deleteWithin removes it without recursing.
        val c = canonicalOf(f) ?: return false
        // Equal-to-root is allowed; descendants are allowed; anything else is not.
        return c == rootCanonical || c.startsWith(rootCanonical + File.separator)
    }

    /**
     * Walk [root] computing total byte size of every regular file. Recursive
     * symlinks are guarded by counting only regular files and skipping anything
     * more than [MAX_DEPTH] deep. Any IOException during enumeration is caught
     * and contributes 0 bytes — the caller should treat the reported size as a
     * lower bound.
     *
     * The walk is fenced to the canonical [root]: a symlinked cache entry that
     * resolves to a path *outside* the cache (e.g. /sdcard) contributes 0 bytes
     * and is never read for size.
     */
    internal fun sizeOf(root: File): Long {
        if (!root.exists()) return 0L
        val rootCanonical = canonicalOf(root) ?: return 0L
        var total = 0L
        // Files reached through a directory link that resolves outside the root are dropped by
        // isWithin, not counted.
        root.walkTopDown()
            .maxDepth(MAX_DEPTH)
            .onFail { _, _ -> /* swallow — partial count is acceptable */ }
            .forEach { f ->
                if (f.isFile && isWithin(f, rootCanonical)) {
                    // An unreadable length counts as 0, keeping the total a lower bound.
                    total += runCatching { f.length() }.getOrDefault(0L)
                }
            }
        return total
    }

    /**
     * Compute current cache size in bytes over the `cacheDir` and
     * `externalCacheDir` roots. Runs on Dispatchers.IO.
     */
    suspend fun calculateBytes(context: Context): Long = withContext(Dispatchers.IO) {
        // Roots are already deduplicated, so a shared directory is not counted twice.
        cacheRoots(context).sumOf { sizeOf(it) }
    }

    /**
     * 清空应用缓存（内部 + 外部）。单个文件删除失败会被忽略。
     *
     * Safe to call from the Main dispatcher (wraps in Dispatchers.IO).
     */
    suspend fun clear(context: Context) = withContext(Dispatchers.IO) {
        // 先清空该单例持有的内存缓存与磁盘缓存。
        try {
            val holder = Coil.imageLoader(context)
            holder.memoryCache?.clear()
            holder.diskCache?.clear()
        } catch (_: Throwable) {
            // 忽略失败，不影响后续删盘。
        }
        // Disk clearing still runs when the block above threw.
        for (root in cacheRoots(context)) {
            clearContents(root)
        }
    }

    /**
     * Human readable format helper for UI layers that need a button label.
     *
     *  - `<= 0`         → "0 MB"
     *  - `< 1 MB`       → "不足 1 MB"
     *  - `>= 1 MB`      → "12.3 MB"
     *  - `>= 1 GB`      → "4.2 GB"
     */
    fun format(bytes: Long): String = when {
        bytes <= 0 -> "0 MB"
        bytes < MB -> "不足 1 MB"
        // For example, 1,572,864 bytes gives "1.5 MB". 1,073,741,823 bytes gives "1024.0 MB",
        // because rounding happens after the GB cut.
        bytes < GB -> "%.1f MB".format(Locale.CHINA, bytes.toDouble() / MB)
        else -> "%.1f GB".format(Locale.CHINA, bytes.toDouble() / GB)
    }

    /**
     * Empty [file] without deleting it.
     *
     * Symlink guard: a crafted cache entry might be a symlink pointing outside
     * the app cache (e.g. /sdcard). Recursing into it would delete user files,
     * so the recursion is fenced to the canonical [file] root, mirroring [sizeOf].
     */
    internal fun clearContents(file: File) {
        if (!file.exists()) return
        val rootCanonical = canonicalOf(file) ?: return
        // The root directory itself is kept. A null listing (unreadable or not a directory) leaves
        // everything as is.
        file.listFiles()?.forEach { child -> deleteWithin(child, rootCanonical, depth = 0) }
    }

    /**
     * Delete [f] and everything beneath it, but only if it is a child of the
     * intended cache root ([rootCanonical]). Symlink entries whose canonical
     * path escapes the root are deleted WITHOUT being followed (their single
     * delete removes the link, not its target). Depth-bounded.
     */
    private fun deleteWithin(f: File, rootCanonical: String, depth: Int) {
        // Depth is 0 for the root's direct children, so entries below 17 levels stay; their
        // ancestors then fail to delete because they are not empty.
        if (depth > MAX_DEPTH) return
        if (!isWithin(f, rootCanonical)) {
            // Resolves outside the cache root (crafted symlink): remove the
            // link only — never recurse through it.
            runCatching { f.delete() }
            return
        }
        if (f.isDirectory) {
            f.listFiles()?.forEach { child -> deleteWithin(child, rootCanonical, depth + 1) }
        }
        // Children go first because File.delete fails on a non-empty directory. Failures are
        // ignored.
        runCatching { f.delete() }
    }
}
