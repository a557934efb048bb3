/*
 * Reads the license code from license/LICENSE_CODE under the app's external files directory. It
 * returns null when that directory or file is missing, the read throws IOException, or the text is
 * blank after trimming.
 */
package com.dormevan.app.dance.channel

import android.content.Context
import java.io.File
import java.io.IOException

class AndroidExternalFilesLicenseReader(private val context: Context) : LicenseFileReader {
    override fun read(): String? {
        val dir = context.getExternalFilesDir(null) ?: return null
        val file = File(dir, "license/LICENSE_CODE")
        if (!file.exists()) return null
        return try {
            file.readText().trim().ifEmpty { null }
        } catch (_: IOException) {
            null
        }
    }
}
