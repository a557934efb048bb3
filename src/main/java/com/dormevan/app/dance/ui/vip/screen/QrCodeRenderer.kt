package com.dormevan.app.dance.ui.vip.screen

import android.graphics.Bitmap

import android.graphics.Color

import com.google.zxing.EncodeHintType

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import com.google.zxing.BarcodeFormat

import com.google.zxing.qrcode.QRCodeWriter

/**
 * Renders QR codes into bitmaps using zxing.
 */
object QrCodeRenderer {
    /**
     * Renders [content] as a square QR image at [sizePx] pixels. Returns null on
     * empty input, a non-positive size, or if encoding fails.
     */
    fun render(content: String?, sizePx: Int): Bitmap? {
        if (content.isNullOrEmpty() || sizePx <= 0) return null
        // Any exception while encoding or building the bitmap becomes null instead of propagating.
        return runCatching {
            // Level H survives roughly 30% damage, UTF-8 keeps non-ASCII text intact, and a margin
            // of 1 keeps a one-module quiet zone.
            val hints = mapOf(
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.MARGIN to 1,
            )
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
            // Row-major layout: pixel (x, y) is at y * sizePx + x, so (3, 2) at size 205 is index
            // 413.
            val pixels = IntArray(sizePx * sizePx)
            for (y in 0 until sizePx) {
                val row = y * sizePx
                for (x in 0 until sizePx) {
                    pixels[row + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, sizePx, 0, 0, sizePx, sizePx)
            }
        }.getOrNull()
    }
}
