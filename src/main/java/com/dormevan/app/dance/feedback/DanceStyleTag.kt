/*
 * A dance style tag pairing its id with its name.
 */
package com.dormevan.app.dance.feedback

data class DanceStyleTag(val id: String, val name: String)
