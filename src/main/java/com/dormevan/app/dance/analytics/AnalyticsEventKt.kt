/*
 * Declares one module-internal set of eight lowercase parameter key names.
 */
@file:JvmName("AnalyticsEventKt")

package com.dormevan.app.dance.analytics

internal val SENSITIVE_KEYS = setOf("id_card", "phone", "phone_number", "mobile", "latitude", "longitude", "contacts", "password")
