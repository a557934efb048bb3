/*
 * Holds a tab's id, name and kind. stableKey is "tag:<id>" for TAG tabs and otherwise "fixed:"
 * plus the lowercased kind name, ignoring id.
 */
package com.dormevan.app.dance.ui.main

data class MainTab(val id: String, val name: String, val kind: TabKind) {
    val stableKey: String
        get() = if (kind == TabKind.TAG) {
            "tag:$id"
        } else {
            "fixed:" + kind.name.lowercase()
        }
}
