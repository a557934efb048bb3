/*
 * Stateless singleton callback; calling it performs no work and returns Unit.
 */
package com.dormevan.app.dance.ui.playlist.screen

internal object PlaylistDetailNoop1 : () -> Unit { override fun invoke() {} }
