/*
 * An unchangeable record of one personal notification, with createdAt kept as unparsed text.
 */
package com.dormevan.app.dance.notification

data class PersonalMessage(
    val id: String,
    val eventType: String,
    val category: String,
    val title: String,
    val content: String,
    val createdAt: String,
    val isRead: Boolean
)
