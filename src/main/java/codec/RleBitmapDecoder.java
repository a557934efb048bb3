/*
 * Holds a four-entry color table and decodes run-length coded rows into a caller-supplied pixel
 * array. Each call fills every second row of the given rectangle, so two calls with opposite
 * oddRow values together cover every row.
 */
package codec;

import android.graphics.Rect;

import androidx.media3.common.util.ParsableBitArray;

import java.util.Arrays;

/*
 * Decodes a (potentially RLE encoded) interlaced bitmap.
 */
public final class RleBitmapDecoder {

  public final int[] colorTable = new int[4];
  public boolean transparent;
  public boolean interlaced;

  public int[] pixels;
  public int lastCode = -1;
  public int lastRow = -1;
  public int frameWidth;
  public int frameHeight;
  public Rect clipRect;

  public static int colorAt(int[] colors, int index) {
    return index >= 0 && index < colors.length ? colors[index] : colors[0];
  }

  public static int withAlpha(int color, int alpha) {
    // Alpha is a four-bit value scaled by 17 so that 0 to 15 spans 0 to 255; for example, alpha 15
    // puts 255 in the top byte.
    return (color & 0xFFFFFF) | (alpha * 17 << 24);
  }

  public final void decodeRow(ParsableBitArray reader, boolean oddRow, Rect rect, int[] pixels) {
    int from = rect.width();
    int by = rect.height();
    // If oddRow is true, decoding starts at row 0; otherwise it starts at row 1. Later rows
    // advance by two.
    int i = oddRow ? 0 : 1;
    int l = i * from;
    int x = 0;
    while (true) {
      int code = 0;
      int shift = 1;
      int color;

      // Read a variable-length run code, four bits at a time.
      while (true) {
        // A code ends once its value reaches the threshold (1, 4, 16 or 64 after 0 to 3 nibbles)
        // or after four nibbles. Its low two bits pick the color and the remaining bits give the
        // run length; a length of 0 means "fill to the row end". For example, the single nibble
        // 0x5 gives color 1 with a run of 1.
        if (code >= shift || shift > 64) {
          color = code & 3;
          code = code < 4 ? from : code >> 2;
          break;
        }

        // If fewer than four bits remain, decoding stops silently and the rest of the pixels are
        // left untouched.
        if (reader.bitsLeft() < 4) {
          color = -1;
          code = 0;
          break;
        }

        code = (code << 4) | reader.readBits(4);
        shift <<= 2;
      }

      if (color < 0) {
        return;
      }

      // Runs are clipped here, so a run never spills into the next row.
      code = Math.min(code, from - x);

      if (code > 0) {
        Arrays.fill(pixels, l, l + code, this.colorTable[color]);
        l += code;
        x += code;
      }

      if (x >= from) {
        i += 2;
        if (i >= by) {
          break;
        }

        l = i * from;
        // Each row starts on a byte boundary, so any leftover bits from the previous row are
        // skipped.
        reader.byteAlign();
        x = 0;
      }
    }
  }

}
