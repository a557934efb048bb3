/*
 * Seven tab kinds; their declaration order fixes each ordinal value.
 */
package com.dormevan.app.dance.ui.main

enum class TabKind {
    MY,
    TAG,
    HOME,
    SHUFFLE,
    CREATOR,
    MUSIC,
    CATEGORIES,
}
