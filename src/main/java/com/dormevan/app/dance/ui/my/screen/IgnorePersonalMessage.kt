/*
 * Singleton no-op handler, usable wherever a (PersonalMessage) -> Unit callback is required.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.PersonalMessage

// 个人消息详情的默认回调：什么也不做。
internal object IgnorePersonalMessage : (PersonalMessage) -> Unit {
    override fun invoke(it: PersonalMessage) = Unit
}
