/*
 * Holds the process-wide view quota in two state flows and calls the quota endpoints through
 * Retrofit's blocking execute on the IO dispatcher. refresh replaces the whole quota and marks it
 * loaded, while consume submits one play with an idempotency key and, on success, patches only the
 * remaining count. Both calls first need a bearer from SyncIdentity, and they turn any thrown
 * error into a plain result (false or Unknown), so callers get no exceptions. A 7101 reply becomes
 * an exhausted guide through parseGuide, which falls back to local copy picked by login state and
 * channel switches. reset returns both flows to their defaults.
 */
package com.dormevan.app.dance.quota

import android.content.Context
import android.util.Log

import com.dormevan.app.dance.channel.ChannelConfig
import com.dormevan.app.dance.model.ConsumeQuotaReq
import com.dormevan.app.dance.model.QuotaExhaustedGuide
import com.dormevan.app.dance.model.ViewQuota
import com.dormevan.app.dance.network.RetrofitClient
import com.dormevan.app.dance.network.UserManager
import com.dormevan.app.dance.network.json.AppGson
import com.dormevan.app.dance.sync.SyncIdentity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

import java.util.UUID

/**
 * 看视频资格：[refresh] 拉取当前剩余次数，[consume] 在点击播放时提交一次扣减。
 *
 * 资格层失败**只跳过提交、不拦截**：异常或非预期响应一律收敛为 [Outcome.Unknown]。
 *
 * 状态为进程级单例。
 */
object ViewQuotaManager {

    private const val TAG = "ViewQuotaManager"

    /**
     * Starts as a default ViewQuota, so readers should check loaded before trusting its numbers.
     */
    private val _quota = MutableStateFlow(ViewQuota())
    val quota: StateFlow<ViewQuota> = _quota.asStateFlow()

    /** 是否拉取过：false 时不展示占位数字，避免「0/0」这种并不真实的状态。 */
    private val _loaded = MutableStateFlow(false)
    val loaded: StateFlow<Boolean> = _loaded.asStateFlow()

    /** 共用 [AppGson] 的 Gson 实例。 */
    private val gson = AppGson.get()

    /**
     * consume 的三类收敛结果：
     * - [Allowed]：已放行。
     * - [Exhausted]：免费次数用完，未放行；[Exhausted.guide] 是服务端下发的话术（7101 的 `data`），
     *   拿不到时端侧兜底。
     * - [Unknown]：网络异常 / 非预期 code，不知道放不放。
     */
    sealed class Outcome {
        /** 已放行。 */
        data class Allowed(val playUrl: String, val message: String, val unlimited: Boolean) : Outcome()
        /** 免费次数用完，未放行；guide 服务端话术为空时端侧兜底文案。 */
        data class Exhausted(val guide: QuotaExhaustedGuide) : Outcome()
        /** 网络异常 / 响应解析不了 / 非预期 code：不知道放不放。 */
        object Unknown : Outcome()
    }

    /**
     * 提交一次点击。
     *
     * [idempotencyKey] 调用方生成、透传；缺省为随机 UUID。
     *
     * 响应 code 收敛：7101 → [Outcome.Exhausted]；200 → [Outcome.Allowed]（同时更新本地 remaining）；
     * 其余 / 异常 → [Outcome.Unknown]。
     */
    suspend fun consume(
        context: Context,
        videoId: String,
        idempotencyKey: String = UUID.randomUUID().toString()
    ): Outcome = withContext(Dispatchers.IO) {
        // 拿不到 Bearer：不打请求。
        val authorization = SyncIdentity.bearer(context) ?: return@withContext Outcome.Unknown
        // runCatching also catches the IOException that execute throws on a network failure and
        // turns it into Unknown.
        runCatching {
            // execute is synchronous, which is why the whole call runs inside
            // withContext(Dispatchers.IO).
            val response = RetrofitClient.getInstance().apiService
                .consumeViewQuota(authorization, ConsumeQuotaReq(videoId, idempotencyKey))
                .execute()
            val body = response.body()
            // The Allowed branch needs HTTP success, code 200 and non-null data together. A code
            // of 200 with null data falls through past the 7101 check to Unknown.
            when {
                // 放行 → 按服务端返回的 remaining 更新本地资格。
                response.isSuccessful && body?.code == 200 && body.data != null -> {
                    val r = body.data
                    // Only remaining is copied. Unlimited, the guest flag and the other fields
                    // keep their values from the last refresh, and loaded is not touched.
                    _quota.value = _quota.value.copy(remaining = r.remaining)
                    Outcome.Allowed(r.playUrl, r.message, r.unlimited)
                }
                // 免费次数用完，未放行。data 是服务端下发的 guide 话术。
                body?.code == 7101 -> Outcome.Exhausted(parseGuide(body.data))
                else -> {
                    Log.w(TAG, "consume 未成功: http=${response.code()} code=${body?.code}")
                    Outcome.Unknown
                }
            }
        }.getOrElse {
            // Reached when anything in the block throws, such as execute failing on the network.
            Log.w(TAG, "consume 失败", it)
            Outcome.Unknown
        }
    }

    /** 把 7101 的 guide `data` 解析成 [QuotaExhaustedGuide]，拿不到/无 title 时按当前身份兜底。 */
    internal fun parseGuide(
        raw: Any?,
        loggedIn: Boolean = UserManager.getInstance().isLoggedIn(),
        // 登录 / 会员开关，默认读渠道配置。
        loginAvailable: Boolean = ChannelConfig.enableLogin,
        vipAvailable: Boolean = ChannelConfig.enableVip
    ): QuotaExhaustedGuide {
        val parsed = runCatching {
            // Round-trips raw through JSON so that whatever shape Gson first decoded data into,
            // such as a map, is read again as a QuotaExhaustedGuide. A null raw gives a null
            // result, and a parse error also leaves parsed null.
            gson.fromJson(gson.toJson(raw), QuotaExhaustedGuide::class.java)
        }.getOrNull()
        // A server guide is used unchanged only when its title is non-blank. Its other fields are
        // not checked.
        if (parsed != null && !parsed.title.isNullOrBlank()) return parsed
        // 兜底顺序：可登录的游客引导登录 > 可开通会员 > 纯陈述（开关全关时）。
        return when {
            // Example: a guest with both login and VIP enabled gets the login guide, because this
            // check comes first.
            !loggedIn && loginAvailable -> QuotaExhaustedGuide(
                nextAction = "login",
                title = "这支舞要登录后才能看",
                message = "登录之后，每天可以免费看 10 支会员舞曲。",
                primaryButton = "去登录"
            )
            // Reached by logged-in users whenever VIP is enabled, and by guests only when login is
            // disabled.
            vipAvailable -> QuotaExhaustedGuide(
                nextAction = "vip",
                title = "今天的免费次数用完了",
                message = "开通会员，天天不限次数，想跳几支跳几支。",
                primaryButton = "去开通会员"
            )
            // A guest with both switches off gets an empty action and empty button text.
            !loggedIn -> QuotaExhaustedGuide(
                nextAction = "",
                title = "这支舞要登录后才能看",
                message = "这台设备上暂时无法登录。",
                primaryButton = ""
            )
            // 已登录却没得买：只能陈述。
            else -> QuotaExhaustedGuide(
                nextAction = "",
                title = "今天的免费次数用完了",
                message = "明天再来，又有新的免费次数。",
                primaryButton = ""
            )
        }
    }

    /** 拉取看视频资格。拿不到 Bearer 时不调接口、返回 false；成功时更新 [quota] 并置 [loaded]。 */
    suspend fun refresh(context: Context): Boolean = withContext(Dispatchers.IO) {
        // 拿不到 Bearer：不调接口。
        val authorization = SyncIdentity.bearer(context) ?: return@withContext false
        runCatching {
            val response = RetrofitClient.getInstance().apiService
                .getViewQuota(authorization).execute()
            val body = response.body()
            // This is the same triple check as in consume. A failed check leaves both flows
            // unchanged.
            if (response.isSuccessful && body?.code == 200 && body.data != null) {
                // Replaces the whole quota, unlike consume, which only patches remaining.
                _quota.value = body.data
                _loaded.value = true
                true
            } else {
                // 非预期：不翻 loaded，资格线保留上一次的值。
                Log.w(TAG, "refresh 未成功: http=${response.code()} code=${body?.code}")
                false
            }
        }.getOrElse {
            Log.w(TAG, "refresh 失败", it)
            false
        }
    }

    /** 测试用：直接发布一份资格并标记为已拉取。 */
    internal fun publishForTest(quota: ViewQuota) {
        // Skips bearer and network entirely, and sets the same two flows in the same order as a
        // successful refresh.
        _quota.value = quota
        _loaded.value = true
    }

    /** 恢复为默认资格，并标记为未拉取。 */
    fun reset() {
        // After this, a caller passing loaded to viewQuotaLine gets null until the next successful
        // refresh.
        _quota.value = ViewQuota()
        _loaded.value = false
    }

}
