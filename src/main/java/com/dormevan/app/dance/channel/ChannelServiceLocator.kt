/*
 * Wires the app's OEM channel: it builds VIP, redeem-code and payment providers lazily from
 * ChannelConfig, and for the leishi channel it gates app entry on a license file. init must run
 * first, because the license reader, the mac provider and thunderRegister all read appContext.
 * verifyLicenseAuth stores its snapshot and, when entry is allowed, sets the shared
 * licenseVerifiedCache, so shouldBlockAppEntry and isLicenseVerified stop rereading the file.
 * activateThunderVipAsync takes that snapshot to a worker thread, gets a token (the logged-in one,
 * or a new one from thunderRegister), then either posts the expiry directly or falls back to
 * loadStatus.
 */
package com.dormevan.app.dance.channel

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.dormevan.app.dance.model.LoginData
import com.dormevan.app.dance.model.VipStatus
import com.dormevan.app.dance.network.RemoteDataSource
import com.dormevan.app.dance.network.UserManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * OEM 渠道 Provider 注册点。
 */
object ChannelServiceLocator {

    /**
     * Only the application context is ever stored (see init), so this static field holds no
     * Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private var appContext: Context? = null

    /**
     * 测可注入缝（test-only）—— 默认 null，生产走 [leishiLicenseReader]。
     */
    @VisibleForTesting
    internal var licenseReaderOverrideForTest: LicenseFileReader? = null

    @Volatile
    private var licenseVerifiedCache: Boolean = false

    /**
     * Overwritten by every leishi-channel verifyLicenseAuth call and used as the default argument
     * of activateThunderVipAsync.
     */
    @Volatile
    private var lastAuthSnapshot: LicenseAuthSnapshot? = null

    @JvmStatic
    fun init(context: Context) {
        // Later calls replace the stored context, but lazy values already built from the old one
        // keep it.
        appContext = context.applicationContext
    }

    /**
     * 测内部缝：替换授权文件 reader，并清空授权缓存。
     */
    @JvmStatic
    fun setLicenseReaderForTest(reader: LicenseFileReader?) {
        licenseReaderOverrideForTest = reader
        // Both caches are dropped so the next isLicensePresent asks the new reader instead of
        // returning an earlier true.
        licenseVerifiedCache = false
        lastAuthSnapshot = null
    }

    /**
     * 授权门控入口。
     *
     * 流程：
     *   1. 非雷石渠道 → null
     *   2. 委托 [LicenseAuthCoordinator.verify] 校验授权
     *   3. allowEntry → 缓存 [licenseVerifiedCache]，[shouldBlockAppEntry] 随后直接放行
     *
     * @return 授权校验结果；非雷石渠道为 null
     */
    @JvmStatic
    fun verifyLicenseAuth(): LicenseAuthSnapshot? {
        if (!ChannelConfig.isLeishiChannel) return null
        // On first use the coordinator is built from the test override if set, otherwise the real
        // reader, plus the mac provider and the shared api client.
        val snapshot = licenseAuthCoordinator.verify()
        lastAuthSnapshot = snapshot
        // A denied result leaves licenseVerifiedCache untouched, so an earlier true from a present
        // license file still lets entry through.
        if (snapshot.allowEntry) {
            licenseVerifiedCache = true
        }
        return snapshot
    }

    /** 最近一次 [verifyLicenseAuth] 的结果（可空）。 */
    @JvmStatic
    fun lastLicenseAuthSnapshot(): LicenseAuthSnapshot? = lastAuthSnapshot

    /** VIP 异步激活互斥标志，防止并发重复激活。 */
    private val vipActivationInFlight = AtomicBoolean(false)

    /**
     * 用 [LicenseAuthSnapshot] 在后台线程激活 VIP：thunderRegister 换 token →
     * external-refresh 直传 expireAt；缺 expireAt 或状态不符时走 loadStatus 兜底。
     *
     * 与 [vipActivationInFlight] 互斥，并发调用只放行第一条。
     */
    @JvmStatic
    fun activateThunderVipAsync(snapshot: LicenseAuthSnapshot? = lastAuthSnapshot) {
        if (!ChannelConfig.isLeishiChannel) return
        // With no argument the last stored snapshot is used; a null or denied snapshot ends here
        // without logging.
        val snap = snapshot ?: return
        if (!snap.allowEntry) return
        val license = snap.local.license
        if (license.isNullOrBlank()) {
            Log.w("ChannelServiceLocator", "activateThunderVip 跳过：无 license")
            return
        }
        // compareAndSet lets exactly one caller flip false to true; others return here until the
        // worker's finally clears the flag, after which a new call starts a fresh activation.
        if (!vipActivationInFlight.compareAndSet(false, true)) {
            Log.i("ChannelServiceLocator", "activateThunderVip 跳过：已在进行中")
            return
        }
        // A dedicated thread is used because the body blocks on latches: up to 30 s in
        // doThunderRegister, then up to 30 s (loadStatus) or 15 s (refresh).
        Thread({
            try {
                activateThunderVipAfterAuth(snap)
            } finally {
                vipActivationInFlight.set(false)
            }
        }, "thunder-vip-activate").start()
    }

    private fun activateThunderVipAfterAuth(snap: LicenseAuthSnapshot) {
        val license = snap.local.license
        if (license.isNullOrBlank()) {
            Log.w("ChannelServiceLocator", "activateThunderVip 跳过：无 license")
            return
        }
        try {
            // 1. thunderRegister 换 token（已登录则复用）
            var bearer = UserManager.getInstance().getToken()
            // Registration runs only when no token is stored; doThunderRegister blocks until it
            // answers or times out, and saves the login on success.
            if (bearer.isNullOrBlank()) {
                bearer = doThunderRegister(license)
            }
            if (bearer.isNullOrBlank()) {
                Log.w("ChannelServiceLocator", "activateThunderVip: thunder-register 失败")
                return
            }
            // The direct refresh below authenticates with this value, while the loadStatus
            // fallback uses the token from step 1.
            val bearer2 = UserManager.getInstance().bearer()
            if (bearer2.isNullOrBlank()) {
                Log.w("ChannelServiceLocator", "activateThunderVip: bearer 仍为空")
                return
            }

            val expireAt = snap.expireTime
            // Only status 2 or -2 with a non-blank expireTime takes the direct path; for example
            // status 1, or a blank expireTime, asks vipProvider for the status instead.
            if (expireAt.isNullOrBlank() || snap.status !in listOf(2, -2)) {
                // The latch keeps the worker alive until a callback fires. Until then
                // vipActivationInFlight stays set, so other activations are refused.
                val latch = CountDownLatch(1)
                vipProvider.loadStatus(bearer, object : ChannelCallback<VipStatus> {
                    override fun onSuccess(data: VipStatus) {
                        Log.i(
                            "ChannelServiceLocator",
                            "activateThunderVip OK(loadStatus) isVip=${data.isVip} expire=${data.vipExpireAt}"
                        )
                        latch.countDown()
                    }

                    override fun onError(message: String) {
                        Log.w("ChannelServiceLocator", "activateThunderVip loadStatus: $message")
                        latch.countDown()
                    }
                })
                // await's boolean result is ignored, so a 30 s timeout ends the method just like a
                // success or an error.
                latch.await(30, TimeUnit.SECONDS)
                return
            }

            // Example: a plain date "YYYY-MM-DD" is posted as "YYYY-MM-DDT23:59:59Z".
            val expire = toRfc3339ExpireAt(expireAt) ?: expireAt
            val latch = CountDownLatch(1)
            RemoteDataSource().postExternalVipRefresh(
                bearer2,
                "leishi",
                expire,
                license,
                object : RemoteDataSource.DataCallback<VipStatus> {
                    override fun onSuccess(data: VipStatus) {
                        Log.i(
                            "ChannelServiceLocator",
                            "activateThunderVip OK(direct) isVip=${data.isVip} expire=${data.vipExpireAt}"
                        )
                        latch.countDown()
                    }

                    override fun onError(message: String) {
                        Log.w("ChannelServiceLocator", "activateThunderVip external-refresh: $message")
                        latch.countDown()
                    }
                }
            )
            // Success, error and the 15 s timeout all end the worker the same way; the flag is
            // cleared by the finally in activateThunderVipAsync.
            latch.await(15, TimeUnit.SECONDS)
        } catch (e: Exception) {
            // Exceptions from UserManager, from the lazy provider lookup (an unregistered key) or
            // from waiting are logged, not rethrown. The thread ends normally and the in-flight
            // flag is still released.
            Log.e("ChannelServiceLocator", "activateThunderVip 异常: ${e.message}", e)
        }
    }

    /**
     * 雷石渠道下授权文件未读到（[LicenseFileReader.read] 为空）时阻止进入。
     *
     * **不校验**：license 合法 / 绑定当前设备 / 未过期 / token 真实存在。
     */
    @JvmStatic
    fun shouldBlockAppEntry(): Boolean {
        // Non-leishi channels are never blocked; for leishi, the cache or a non-empty reader
        // result lets entry through.
        if (!ChannelConfig.isLeishiChannel) return false
        return !isLicensePresent()
    }

    /**
     * [ChannelConfig.isLeishiChannel] && [isLicensePresent]。
     */
    @JvmStatic
    fun isLicenseVerified(): Boolean {
        if (!ChannelConfig.isLeishiChannel) return false
        return isLicensePresent()
    }

    private fun isLicensePresent(): Boolean {
        // Checked before any file access, so after the first positive result the reader is not
        // called again.
        if (licenseVerifiedCache) return true
        val reader = licenseReaderOverrideForTest ?: leishiLicenseReader
        // Both a null and an empty read result count as absent; only a positive result is cached,
        // so an absent file is reread on every call.
        val present = !reader.read().isNullOrEmpty()
        if (present) {
            licenseVerifiedCache = true
        }
        return present
    }

    /**
     * The first access resolves ChannelConfig.vipProvider through the registry; an unknown key
     * throws there, and since a failed lazy is not cached, the next access throws again.
     */
    val vipProvider: VipProvider by lazy {
        lookupVipEntry(ChannelConfig.vipProvider).vipProvider()
    }

    /**
     * Payment ignores the registry; only enableInAppPay chooses the implementation.
     */
    val paymentProvider: PaymentProvider by lazy {
        if (ChannelConfig.enableInAppPay) SelfHostedPaymentProvider() else NoopPaymentProvider()
    }

    /**
     * Looks up the same key separately; each lazy invokes its own factory once.
     */
    val redeemCodeProvider: RedeemCodeProvider by lazy {
        lookupVipEntry(ChannelConfig.vipProvider).redeemCodeProvider()
    }

    // ===== 雷石 KTV : leishi 渠道接入 =====

    /**
     * vipProvider 渠道键 → [VipEntry] 注册表。
     */
    private val registry: Map<String, VipEntry> = mapOf(
        "leishi" to leishiVipEntry(),
        "self" to VipEntry(
            vipProvider = { SelfHostedVipProvider() },
            redeemCodeProvider = { DisabledRedeemCodeProvider() },
        )
    )


    /**
     * 雷石 KTV [VipEntry] —— 为 [LeishiKtvVipProvider] 装配 api client、license reader、
     * thunderRegister、external-refresh 上报与宿主 App 可用性检查；为 [LeishiRedeemCodeProvider]
     * 装配 api client、license reader、mac provider 与兑换后刷新。
     *
     * external-refresh 上报延迟读取 [UserManager] 的 bearer（登录后才有）。
     */
    private fun leishiVipEntry(): VipEntry = VipEntry(
        vipProvider = {
            LeishiKtvVipProvider(
                apiClient = leishiApiClient,
                licenseReader = leishiLicenseReader,
                thunderRegister = { license -> doThunderRegister(license) },
                externalRefreshUploader = { expireAt, licenseStr ->
                    val bearer = UserManager.getInstance().bearer()
                    if (bearer.isNullOrBlank()) {
                        // The bearer is read on each invocation, so before login the expiry is
                        // dropped, not queued.
                        Log.w("ChannelServiceLocator", "externalRefreshUploader 跳过：bearer 为空")
                    } else {
                        val expire = toRfc3339ExpireAt(expireAt) ?: expireAt
                        // Fire-and-forget: nothing waits for this call, and a success result is
                        // discarded.
                        RemoteDataSource().postExternalVipRefresh(
                            bearer,
                            "leishi",
                            expire,
                            licenseStr,
                            /* callback */ object : RemoteDataSource.DataCallback<VipStatus> {
                                override fun onSuccess(data: VipStatus) { /* no-op */ }
                                override fun onError(message: String) {
                                    Log.w("ChannelServiceLocator", "external-refresh 上报失败: $message")
                                }
                            }
                        )
                    }
                },
                hostAppAvailabilityChecker = {
                    // 非 ThunderKtvPlayerLicenseReader 时视为宿主可用
                    (leishiLicenseReader as? ThunderKtvPlayerLicenseReader)?.isHostAppAvailable() ?: true
                },
            )
        },
        redeemCodeProvider = {
            LeishiRedeemCodeProvider(
                apiClient = leishiApiClient,
                licenseReader = leishiLicenseReader,
                macidProvider = leishiMacidProvider,
                statusRefresher = {
                    // 兑换成功 → 重新调 vipProvider 拉取最新 VIP 状态
                    // 仅在 UserManager 有 bearer 时才走；失败吞
                    val bearer = UserManager.getInstance().bearer()
                    if (bearer != null) {
                        // Runs asynchronously with its result discarded; errors are only logged
                        // and never reach the redeem flow.
                        vipProvider.loadStatus(bearer, object : ChannelCallback<VipStatus> {
                            override fun onSuccess(data: VipStatus) { /* no-op */ }
                            override fun onError(message: String) {
                                Log.w("ChannelServiceLocator", "兑换后刷新 VIP 状态失败: $message")
                            }
                        })
                    }
                },
            )
        },
    )

    /**
     * leishi HTTP 客户端（[OkHttpLeishiKtvApiClient]）。
     *
     * baseUrl 来自 [ChannelConfig.leishiBaseUrl]；vip 与兑换两个 provider 共享同一实例。
     */
    private val leishiApiClient: LeishiKtvApiClient by lazy {
        // Built on first use from ChannelConfig values; the coordinator uses this same instance.
        OkHttpLeishiKtvApiClient(
            baseUrl = ChannelConfig.leishiBaseUrl,
            company = ChannelConfig.leishiCompany,
            appName = ChannelConfig.leishiAppName,
            fr = ChannelConfig.leishiFr,
        )
    }

    /**
     * 雷石 KTV license 文件读取实现 [ThunderKtvPlayerLicenseReader]，首次访问时构造；
     * appContext 未注入时抛 [IllegalStateException]。
     *
     * 测可注入缝：[setLicenseReaderForTest] 可替换授权文件读取。
     */
    private val leishiLicenseReader: LicenseFileReader by lazy {
        // Throws while init has not run; since lazy does not cache the failure, an access after
        // init succeeds.
        val ctx = checkNotNull(appContext) {
            "ChannelServiceLocator.init(context) 未调用——请在 Application.onCreate 中注入"
        }
        ThunderKtvPlayerLicenseReader(ctx)
    }

    /**
     * 雷石 KTV mac 地址 provider —— 每次调用经 [DeviceMacAddressReader] 读取；
     * appContext 未注入时抛 [IllegalStateException]。
     */
    private val leishiMacidProvider: () -> String = {
        val ctx = checkNotNull(appContext) {
            "ChannelServiceLocator.init(context) 未调用——请在 Application.onCreate 中注入"
        }
        DeviceMacAddressReader.read(ctx)
    }

    private val licenseAuthCoordinator: LicenseAuthCoordinator by lazy {
        // The test override is read only when the coordinator is first built;
        // setLicenseReaderForTest afterwards does not change the reader it holds.
        LicenseAuthCoordinator(
            licenseReaderOverrideForTest ?: leishiLicenseReader,
            leishiMacidProvider,
            leishiApiClient,
        )
    }

    /**
     * 查注册集合；未注册的键抛 [IllegalStateException]。
     */
    internal fun lookupVipEntry(providerKey: String): VipEntry {
        // Unknown keys fail with the list of registered keys instead of falling back to a default
        // entry.
        return registry[providerKey]
            ?: throw IllegalStateException(
                "ChannelServiceLocator: 未注册的 vipProvider='$providerKey'——已注册白名单=${registry.keys.joinToString()}。" +
                    "通常为 build.gradle 拼写错或新增 OEM 未注册到注册表。" +
                    "ChannelServiceLocator 拒绝 silent fallback 以遵守 ADR §三 R1 （业务代码禁 if (channel == 'xxx')）。"
            )
    }

    /**
     * thunderRegister（license 换 token），成功后保存登录态。
     *
     * @return 注册成功返 token，失败或超时返 null
     */
    private fun doThunderRegister(license: String): String? {
        // Without a context the mac cannot be read, so registration is skipped and null is
        // returned, which callers treat as a failed register.
        val ctx = appContext ?: run {
            Log.w("ChannelServiceLocator", "thunderRegister 跳过：appContext 为空（init 未调用）")
            return null
        }
        val mac = DeviceMacAddressReader.read(ctx)
        // The callback may run on another thread, so the result goes through an AtomicReference
        // and this thread waits on the latch.
        val latch = CountDownLatch(1)
        val tokenRef = AtomicReference<String?>(null)
        RemoteDataSource().thunderRegisterWithLicense(
            mac,
            license,
            object : RemoteDataSource.DataCallback<LoginData> {
                override fun onSuccess(data: LoginData) {
                    try {
                        // The login is saved before the token is published; if saving throws, null
                        // is returned even though the server answered.
                        UserManager.getInstance().saveLogin(data.token, data.user)
                        tokenRef.set(data.token)
                    } catch (e: Exception) {
                        Log.w("ChannelServiceLocator", "thunderRegister saveLogin 失败: ${e.message}")
                        tokenRef.set(null)
                    }
                    latch.countDown()
                }

                override fun onError(message: String) {
                    Log.w("ChannelServiceLocator", "thunderRegister 失败: $message")
                    latch.countDown()
                }
            }
        )
        // After a 30 s timeout tokenRef is still null, so null is returned; a later success would
        // still save the login, but its token is not returned here.
        latch.await(30, TimeUnit.SECONDS)
        return tokenRef.get()
    }

    /**
     * 将 expireAt 规范为 RFC3339：无时区的日期时间补 Z，纯日期补 T23:59:59Z；空白返 null。
     */
    @JvmStatic
    fun toRfc3339ExpireAt(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        val t = raw.trim()
        // The date-time branch needs at least 19 chars ("YYYY-MM-DD HH:MM:SS" is exactly 19) and a
        // 'T' or space separator.
        if (t.length >= 19 && (t.contains('T') || t.contains(' '))) {
            // Returned unchanged when a zone is present: a trailing Z, a '+' offset, or a '-'
            // after index 10 (date hyphens sit at 4 and 7, so a later one is a negative offset
            // like "-05:00").
            if (t.endsWith("Z") || t.contains('+') ||
                t.indexOf('-', 10) > 10) return t
            // Example: "YYYY-MM-DD HH:MM:SS" becomes "YYYY-MM-DDTHH:MM:SSZ"; every space is
            // replaced, not just the separator.
            return t.replace(' ', 'T') + "Z"
        }
        // Any other value with hyphens at indexes 4 and 7 is treated as a date: only its first 10
        // chars are kept and end of day UTC is appended.
        if (t.length >= 10 && t[4] == '-' && t[7] == '-') {
            return t.substring(0, 10) + "T23:59:59Z"
        }
        // Anything else, for example a string of digits, is returned trimmed but otherwise
        // unchanged.
        return t
    }

    @JvmStatic
    fun reset() {
        // Only these fields and the context are cleared; lazy providers, the api client, the
        // reader and the coordinator already built stay, and so does vipActivationInFlight.
        appContext = null
        licenseReaderOverrideForTest = null
        licenseVerifiedCache = false
        lastAuthSnapshot = null
    }

    /**
     * Holds factories rather than instances, so building the registry creates no provider; the
     * lazy properties call them on first access.
     */
    data class VipEntry(
        val vipProvider: () -> VipProvider,
        val redeemCodeProvider: () -> RedeemCodeProvider,
    )
}
