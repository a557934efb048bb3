/*
 * Reads the OAID from msa_sdk purely by reflection: it loads the helper class, implements the SDK
 * listener interface with a dynamic proxy and passes it to InitSdk. It then blocks the calling
 * thread on a latch until the callback delivers a value or 500 ms pass. Only the latch and an
 * AtomicReference are shared between the callback and the caller, and every failure path returns
 * "".
 */
package com.dormevan.app.dance.identity

import android.content.Context
import android.util.Log
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * OAID provider（通过反射接入 msa_sdk）。
 *
 * - msa_sdk 类不存在时 [getOaid] 返回 ""（不崩）。
 * - 通过 `Class.forName` + `Method.invoke` 调用 SDK，异常由 Throwable 兜底吞掉。
 * - 回调为异步，最多阻塞等待 500ms。
 */
class MsaOaidProvider : OaidProvider {

    override fun getOaid(context: Context): String {
        // 反射探测 msa_sdk 类是否存在（全部限定名字符串反射，不写 import）。
        val helper = runCatching { Class.forName(MSA_HELPER_CLASS) }.getOrElse {
            Log.i(TAG, "msa_sdk not present, OAID=\"\" (Android ID 兜底)")
            return ""
        }

        // These let the callback, which may run on another thread, publish its value to the
        // waiting caller; result starts as "", so a timeout with no callback returns empty.
        val latch = CountDownLatch(1)
        val result = AtomicReference("")

        return try {
            // IIdentifierListener 是 msa_sdk 提供的接口，用动态代理实现。
            val iface = Class.forName(MSA_LISTENER_CLASS)
            // Only onSupport with a non-null first argument stores a value and counts down the
            // latch. getOAID is looked up on the supplier's runtime class, and a failure or a
            // non-String result is stored as "".
            val listener = Proxy.newProxyInstance(iface.classLoader, arrayOf(iface)) { _, method, args ->
                if (method.name == "onSupport" && args != null && args.isNotEmpty()) {
                    val supplier = args[0]
                    if (supplier != null) {
                        val oaid = runCatching {
                            val getOaid = supplier.javaClass.getMethod("getOAID")
                            getOaid.invoke(supplier) as? String
                        }.getOrNull()
                        result.set(oaid.orEmpty())
                        latch.countDown()
                    }
                }
                null
            }

            // InitSdk(Context, boolean, IIdentifierListener) 返回值忽略；异步回调走 listener。
            helper.getMethod(
                "InitSdk",
                Context::class.java,
                Boolean::class.java,
                iface,
            ).invoke(null, context.applicationContext, true, listener)

            // 超时 500ms，不阻塞主链路。
            if (!latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Log.w(TAG, "OAID timeout after ${TIMEOUT_MS}ms")
            }
            // After a timeout this still returns whatever result holds, normally "", unless the
            // callback ran between the await giving up and this read.
            result.get().orEmpty()
        } catch (e: NoSuchMethodException) {
            Log.w(TAG, "msa_sdk InitSdk signature mismatch (SDK version too old or too new): ${e.message}")
            ""
        } catch (e: Throwable) {
            // 兜底：任何反射/SDK 异常都不崩主链路。
            Log.w(TAG, "OAID acquisition failed", e)
            ""
        }
    }

    companion object {
        private const val TAG = "MsaOaidProvider"
        private const val MSA_HELPER_CLASS = "com.bun.miitmdid.core.MdidSdkHelper"
        private const val MSA_LISTENER_CLASS = "com.bun.miitmdid.interfaces.IIdentifierListener"
        private const val TIMEOUT_MS = 500L
    }
}
