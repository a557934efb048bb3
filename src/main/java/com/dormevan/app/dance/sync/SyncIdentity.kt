package com.dormevan.app.dance.sync

import android.content.Context
import com.dormevan.app.dance.identity.AnonymousIdentityRepository
import com.dormevan.app.dance.network.UserManager

/**
 * 云同步身份解析。两套身份：
 *  - 真登录用户：[UserManager] 持有的 bearer；
 *  - 匿名用户：[AnonymousIdentityRepository] 持有的 token。
 *
 * 优先真登录 bearer；未登录则用匿名 token。
 */
object SyncIdentity {

    /** 解析有效的云同步 bearer（形如 `Bearer <token>`）；两者都没有时为 null。 */
    @JvmStatic
    fun bearer(context: Context): String? = UserManager.getInstance().bearer()
        ?.takeIf { it.isNotBlank() }
        ?: AnonymousIdentityRepository.getInstance(context).token()
            .takeIf { it.isNotEmpty() }
            ?.let { "Bearer $it" }

    /** 是否有可用身份（云同步门禁）。 */
    @JvmStatic
    fun hasIdentity(context: Context): Boolean = bearer(context) != null

    /** 是否已真登录。 */
    @JvmStatic
    fun isRealUser(): Boolean = UserManager.getInstance().bearer()?.isNotBlank() == true
}
