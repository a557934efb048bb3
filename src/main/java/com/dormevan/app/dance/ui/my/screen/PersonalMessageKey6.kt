/*
 * Builds a key by prefixing the message id; for example, id 42 gives "personal-42".
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.notification.PersonalMessage

private object PersonalMessageKey6 : (PersonalMessage) -> Any {
    override fun invoke(message: PersonalMessage): Any = "personal-${message.id}"
}
