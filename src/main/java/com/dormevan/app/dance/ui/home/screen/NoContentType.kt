/*
 * Supplies a content-type function that returns null for every item.
 */
package com.dormevan.app.dance.ui.home.screen

internal val NoContentType: (Any?) -> Any? = { null }
