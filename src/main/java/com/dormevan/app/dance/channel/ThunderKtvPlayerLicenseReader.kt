/*
 * Reads a license string from a host app's ContentProvider by querying its root content URI and
 * taking the trimmed "license" column of the first row. read() is the LicenseFileReader entry
 * point and turns every failure into null with a log line. probe() walks the same steps but
 * returns a LicenseLocalProbe whose reason names the step that stopped it. Both call
 * isHostAppAvailable() first; read() only logs that result, while probe() stops there when it is
 * false. The class holds no state besides the Context.
 */
package com.dormevan.app.dance.channel

import android.content.Context
import android.net.Uri
import android.util.Log

/**
 * 通过宿主 ContentProvider 读取本机 License。
 *
 * | 属性 | 值 |
 * |---|---|
 * | Authority | `com.thunder.ktvplayer.licenseprovider` |
 * | 返回列 | `license`（String） |
 * | 触发 URI | `content://com.thunder.ktvplayer.licenseprovider` |
 *
 * 本读取器只做主动 query，不注册监听。
 *
 * 异常边界：
 *
 * - 不捕 `Throwable`（不吞 Error）。
 * - 查询与读取过程中的 `Exception`（如 `SecurityException`、`IllegalArgumentException`）
 *   记日志后返回 `null`。
 * - Cursor 为 null / 无数据行 / 列不存在 / 字符串为空均返回 `null`。
 */
internal class ThunderKtvPlayerLicenseReader(
    private val context: Context,
) : LicenseFileReader {

    companion object {
        private const val TAG = "ThunderLicense"
        /** License 提供方 ContentProvider 的 authority。 */
        private const val AUTHORITY = "com.thunder.ktvplayer.licenseprovider"
    }

    override fun read(): String? {
        val uri = Uri.parse("content://$AUTHORITY")
        // The resolve result is only logged here, and the query below runs even when it is false,
        // so the outcome depends on the query itself.
        val canResolve = isHostAppAvailable()
        Log.i(TAG, "read() 开始: uri=$uri, 宿主Provider可达=$canResolve")
        val cursor = try {
            context.contentResolver.query(uri, null, null, null, null)
        } catch (e: Exception) {
            // 权限名不对 / 未授予 / authority 未知等均归并为不可用
            Log.e(TAG, "read() 抛异常(${e::class.java.simpleName}: ${e.message}) -> " +
                    "SecurityException=权限名不符/未授予; IllegalArgumentException=authority 未知。返回 null", e)
            return null
        }
        // A null cursor arrives without an exception, so it needs its own check apart from the
        // catch above.
        if (cursor == null) {
            Log.w(TAG, "read() query 返回 null 游标 -> authority 不匹配 / 包可见性(<queries>)未生效 / Provider 未导出。返回 null")
            return null
        }
        return try {
            // use closes the cursor on every exit, including the early returns inside the lambda,
            // which return from read() itself because use is inline.
            cursor.use { c ->
                Log.i(TAG, "read() 游标就绪: 行数=${c.count}, 列=[${c.columnNames.joinToString()}]")
                if (!c.moveToFirst()) {
                    Log.w(TAG, "read() 游标无数据行(moveToFirst=false)。返回 null")
                    return null
                }
                // getColumnIndex yields -1 for an absent column instead of throwing, which is what
                // the check below relies on.
                val col = c.getColumnIndex("license")
                if (col < 0) {
                    Log.w(TAG, "read() 游标缺少 'license' 列 -> " +
                            "真机实际列=[${c.columnNames.joinToString()}]" +
                            "。很可能列名与同事方案不一致。返回 null")
                    return null
                }
                val raw = c.getString(col)
                // A null, empty or whitespace-only value becomes null; for example "  ABC \n"
                // yields "ABC" with length 3, while "   " yields null.
                val taken = raw?.trim()?.takeIf { it.isNotEmpty() }
                Log.i(TAG, "read() 完成: license 非空=${taken != null}, 长度=${taken?.length ?: 0}")
                taken
            }
        } catch (e: Exception) {
            Log.e(TAG, "read() 抛异常(${e::class.java.simpleName}: ${e.message}) -> " +
                    "SecurityException=权限名不符/未授予; IllegalArgumentException=authority 未知。返回 null", e)
            null
        }
    }

    /**
     * Resolves the authority through PackageManager with flags 0, and any exception while
     * resolving counts as false.
     */
    fun isHostAppAvailable(): Boolean {
        return try {
            val hit = context.packageManager.resolveContentProvider(AUTHORITY, 0)
            Log.i(TAG, "isHostAppAvailable: resolveContentProvider($AUTHORITY)=" +
                    (hit?.packageName ?: "null(未找到该 authority 的 Provider)"))
            hit != null
        } catch (e: Exception) {
            Log.e(TAG, "isHostAppAvailable 异常: ${e.message}", e)
            false
        }
    }

    fun probe(): LicenseLocalProbe {
        // Unlike read(), probe() returns here without querying, so HOST_UNAVAILABLE is the only
        // result whose hostAvailable is false.
        if (!isHostAppAvailable()) {
            return LicenseLocalProbe(
                reason = LicenseLocalFailReason.HOST_UNAVAILABLE,
                hostAvailable = false,
            )
        }
        val uri = Uri.parse("content://$AUTHORITY")
        val cursor = try {
            context.contentResolver.query(uri, null, null, null, null)
        } catch (e: SecurityException) {
            Log.e(TAG, "probe() SecurityException: ${e.message}", e)
            return LicenseLocalProbe(
                reason = LicenseLocalFailReason.PERMISSION_DENIED,
                hostAvailable = true,
                exceptionType = e::class.java.simpleName,
                exceptionMessage = e.message,
            )
        } catch (e: Exception) {
            Log.e(TAG, "probe() 异常: ${e.message}", e)
            return LicenseLocalProbe(
                reason = LicenseLocalFailReason.READ_EXCEPTION,
                hostAvailable = true,
                exceptionType = e::class.java.simpleName,
                exceptionMessage = e.message,
            )
        }
        if (cursor == null) {
            Log.w(TAG, "probe() query 返回 null 游标")
            return LicenseLocalProbe(
                reason = LicenseLocalFailReason.QUERY_NULL,
                hostAvailable = true,
            )
        }
        return try {
            cursor.use { c ->
                val columnNamesJoined = c.columnNames.joinToString()
                if (!c.moveToFirst()) {
                    return LicenseLocalProbe(
                        reason = LicenseLocalFailReason.EMPTY_CURSOR,
                        hostAvailable = true,
                        columnNames = columnNamesJoined,
                    )
                }
                val col = c.getColumnIndex("license")
                if (col < 0) {
                    return LicenseLocalProbe(
                        reason = LicenseLocalFailReason.MISSING_COLUMN,
                        hostAvailable = true,
                        columnNames = columnNamesJoined,
                    )
                }
                val raw = c.getString(col)
                val taken = raw?.trim()?.takeIf { it.isNotEmpty() }
                // The trim-and-empty rule is the same as in read(), but here an empty value gets
                // its own EMPTY_VALUE reason.
                if (taken == null) {
                    return LicenseLocalProbe(
                        reason = LicenseLocalFailReason.EMPTY_VALUE,
                        hostAvailable = true,
                        columnNames = columnNamesJoined,
                    )
                }
                Log.i(TAG, "probe() OK licenseLength=${taken.length}")
                // Only the OK result carries the license text, and licenseLength is the length
                // after trimming.
                LicenseLocalProbe(
                    reason = LicenseLocalFailReason.OK,
                    hostAvailable = true,
                    license = taken,
                    licenseLength = taken.length,
                    columnNames = columnNamesJoined,
                )
            }
        } catch (e: SecurityException) {
            Log.e(TAG, "probe() SecurityException: ${e.message}", e)
            LicenseLocalProbe(
                reason = LicenseLocalFailReason.PERMISSION_DENIED,
                hostAvailable = true,
                exceptionType = e::class.java.simpleName,
                exceptionMessage = e.message,
            )
        } catch (e: Exception) {
            Log.e(TAG, "probe() 异常: ${e.message}", e)
            LicenseLocalProbe(
                reason = LicenseLocalFailReason.READ_EXCEPTION,
                hostAvailable = true,
                exceptionType = e::class.java.simpleName,
                exceptionMessage = e.message,
            )
        }
    }
}
