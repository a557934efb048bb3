/*
 * Selects which token IdentityInterceptor attaches for a matched request path.
 */
package com.dormevan.app.dance.identity

internal enum class Scope { DEVICE_ONLY, USER_PREFERRED }
