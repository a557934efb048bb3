/*
 * String values naming how an update is delivered; re-downloads use SILENT.
 */
package com.dormevan.app.dance.update

object UpdateStrategy {
    const val SILENT = "silent"
    const val PROMPT = "prompt"
    const val FORCE = "force"
}
