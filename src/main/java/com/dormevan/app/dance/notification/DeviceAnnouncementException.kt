/*
 * Carries only a message string for a failed announcement operation.
 */
package com.dormevan.app.dance.notification

class DeviceAnnouncementException(
    message: String,
) : Exception(message)
