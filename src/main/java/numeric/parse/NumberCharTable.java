/*
 * Maps ASCII characters to hex digit values through a lookup table, and reads characters with a
 * NUL standing for positions at or past the range end.
 */
package numeric.parse;

import java.util.Arrays;

public abstract class NumberCharTable {
   // hex digit value per character, -1 for other characters and -4 for '.'
   public static final byte[] digitValues = new byte[256];

   static {
      Arrays.fill(digitValues, (byte) -1);
      for (char c = '0'; c <= '9'; c = (char) (c + 1)) {
         digitValues[c] = (byte) (c - '0');
      }
      for (char c = 'A'; c <= 'F'; c = (char) (c + 1)) {
         // Subtracting '7' (55) maps A to 10; below, subtracting 'W' (87) maps a to 10.
         digitValues[c] = (byte) (c - '7');
      }
      for (char c = 'a'; c <= 'f'; c = (char) (c + 1)) {
         digitValues[c] = (byte) (c - 'W');
      }
      for (char c = '.'; c <= '.'; c = (char) (c + 1)) {
         digitValues[c] = -4;
      }
   }

   public static char charAtOrNul(CharSequence charSequence, int index, int end) {
      return index < end ? charSequence.charAt(index) : (char) 0;
   }

   public static int digitValue(char c) {
      // Characters from 128 up give -1, so only the table's first half is ever read.
      if (c < 128) {
         return digitValues[c];
      }
      return -1;
   }

   public NumberCharTable() {
   }
}
