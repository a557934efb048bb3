/*
 * Holds a file-private empty action that does nothing when invoked.
 */
package com.dormevan.app.dance.ui.vip.screen

private val VipGuideScreenNoOpAction4: () -> Unit = {}
