/*
 * Draws the two full-width buttons of the player overlay and can render a text string as a QR code
 * painter. Each button keeps its own focus flag in remembered state. onFocusChanged sets the flag,
 * and the next recomposition reads it to add or drop a focus border. The order of the modifier
 * chain decides what is clipped, what takes clicks and where semantics attach. The QR helper
 * encodes with ZXing, copies the module matrix into an ARGB pixel array and wraps the bitmap in a
 * painter, returning null when any step throws.
 */
package com.dormevan.app.dance.ui.player.screen

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.theme.OnVipGold
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign

private val PersistentErrorHeight = 84.dp

/**
 * Used for the clip, the gold fill and the focus ring of the primary button, so all three follow
 * the same 18 dp corners.
 */
private val PlayerOverlayButtonShape = RoundedCornerShape(18.dp)

private val PlayerOverlaySecondaryShape = RoundedCornerShape(16.dp)

@Composable
internal fun OverlayPrimaryButton(
    text: String,
    onClick: () -> Unit,
    tag: String? = null,
    modifier: Modifier = Modifier,
) {
    // Remembered without a key, so the flag survives recomposition but starts at false again
    // whenever the button re-enters composition.
    var focused by remember { mutableStateOf(false) }
    val minHeight = DanceTheme.dimens.minClickHeight
    // onFocusChanged sits before focusable so it sees that node's focus changes. Clickable comes
    // before padding, so the 28 by 14 dp padded margin also takes clicks. The test tag is added
    // only when tag is non-null.
    Box(
        modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .clip(PlayerOverlayButtonShape)
            .background(VipGoldDesign)
            .then(
                if (focused) {
                    // Because clip comes earlier in the chain, the 2 dp white ring is drawn inside
                    // the rounded outline, on top of the gold fill.
                    Modifier.border(2.dp, Color.White, PlayerOverlayButtonShape)
                } else {
                    Modifier
                },
            )
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(onClick = onClick)
            .padding(horizontal = 28.dp, vertical = 14.dp)
            .semantics(mergeDescendants = false) {
                // The role is set explicitly, and mergeDescendants = false leaves the inner Text
                // as its own semantics node.
                role = Role.Button
            }
            .then(if (tag != null) Modifier.testTag(tag) else Modifier),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = OnVipGold,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
internal fun OverlaySecondaryButton(
    text: String,
    onClick: () -> Unit,
    tag: String? = null,
    modifier: Modifier = Modifier,
) {
    // The focus flag works as in OverlayPrimaryButton. The ring here uses the theme focus color
    // instead of white.
    var focused by remember { mutableStateOf(false) }
    val colors = DanceTheme.colors
    val minHeight = DanceTheme.dimens.minClickHeight
    val shape = PlayerOverlaySecondaryShape
    // The 1 dp divider outline is always drawn. When focused, the 2 dp focus border is drawn after
    // it in the chain and covers it.
    Box(
        modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .clip(shape)
            .background(colors.bgMain)
            .border(1.dp, colors.divider, shape)
            .then(if (focused) Modifier.border(2.dp, colors.focus, shape) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 14.dp)
            .semantics(mergeDescendants = false) { role = Role.Button }
            .then(if (tag != null) Modifier.testTag(tag) else Modifier),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = colors.textSecondary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

private fun shareQrIcon(
    content: String,
    color: Color,
    bg: Color,
    size: Dp,
    density: androidx.compose.ui.unit.Density,
): Painter? {
    // Small sizes can round to 0 px, so the request is kept at least 1 pixel wide.
    val px = with(density) { size.roundToPx().coerceAtLeast(1) }
    // Any encoding or bitmap failure, such as empty or overlong content, yields null instead of
    // throwing. Callers must handle a missing icon.
    return runCatching {
        // A fresh writer is made on each call, so nothing is shared between calls.
        val writer = MultiFormatWriter()
        // Use a one-module quiet zone instead of the writer's larger default, so the code fills
        // more of the icon.
        val hints = mapOf(EncodeHintType.MARGIN to 1)
        // px is passed as both width and height, so the result is square. The writer scales
        // modules by a whole-number factor and pads the rest. For example, a 21-module code plus
        // the 1-module margin on each side is 23 modules. With px = 100 that gives a factor of 4,
        // so 92 px are drawn and the rest is padding.
        val matrix = writer.encode(content, BarcodeFormat.QR_CODE, px, px, hints)
        // Read the size from the matrix, not px, because the writer can return a larger matrix
        // than requested when px is smaller than the code itself.
        val w = matrix.width
        val h = matrix.height
        val pixels = IntArray(w * h)
        // Both colors are converted to packed ARGB ints once, outside the pixel loop.
        val onArgb = color.toArgb()
        val offArgb = bg.toArgb()
        var i = 0
        // Pixels are filled row by row, so index is y * w + x, the layout createBitmap expects.
        // For example, with w = 3, the cell (1, 2) is index 7.
        for (y in 0 until h) {
            for (x in 0 until w) {
                // matrix[x, y] is column first, then row. A set module gets the foreground color
                // and every other cell gets the background.
                pixels[i++] = if (matrix[x, y]) onArgb else offArgb
            }
        }
        // ARGB_8888 keeps the alpha of both colors, so a translucent background stays translucent
        // in the icon.
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).asImageBitmap()
    }.getOrNull()?.let { BitmapPainter(it) }
}
