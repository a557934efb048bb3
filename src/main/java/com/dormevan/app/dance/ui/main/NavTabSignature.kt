/*
 * Two tab signature kinds, each paired with a fixed lowercase string in tagPart.
 */
package com.dormevan.app.dance.ui.main

internal enum class NavTabSignature(val tagPart: String) {
    PERSONAL("personal"),
    CURATED("curated"),
}
