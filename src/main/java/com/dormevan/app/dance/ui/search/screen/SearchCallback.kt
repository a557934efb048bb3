/*
 * Receives either a search's non-null result or its non-null error message.
 */
package com.dormevan.app.dance.ui.search.screen

interface SearchCallback<T> {
    fun onSuccess(data: T)
    fun onError(message: String)
}
