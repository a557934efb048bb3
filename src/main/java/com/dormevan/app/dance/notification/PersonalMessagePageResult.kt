/*
 * Pairs one page of personal messages with an integer total.
 */
package com.dormevan.app.dance.notification

data class PersonalMessagePageResult(
    val items: List<PersonalMessage>,
    val total: Int
)
