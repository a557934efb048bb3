/*
 * Returns true when the user's VIP flag, read from the UserManager singleton on each call,
 * resolves to the MEMBER_CENTER entry target.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.network.UserManager
import com.dormevan.app.dance.ui.vip.VipEntryTarget
import com.dormevan.app.dance.ui.vip.resolveVipEntryTarget

private object StartInMemberCenterCheck : () -> Boolean {
    override fun invoke(): Boolean {
        return resolveVipEntryTarget(UserManager.getInstance().isVip) == VipEntryTarget.MEMBER_CENTER
    }
}
