/*
 * A shared action that does nothing when invoked, usable as a default callback.
 */
package com.dormevan.app.dance.ui.search.screen

val noOpAction: () -> Unit = {}
