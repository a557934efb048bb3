/*
 * Splits a Java-style floating literal into significand, exponent and truncation pieces, and hands
 * them to abstract hooks that subclasses turn into a long result. parse checks bounds, skips
 * whitespace and a sign, and handles NaN and Infinity. It then takes a hex path after 0x, which
 * requires a p exponent, or a decimal path with an optional e exponent. Both paths accept one
 * trailing f, F, d or D plus whitespace, and throw NumberFormatException for anything else.
 */
package numeric.parse;

import d6.u0_2;

public abstract class DoubleParser extends NumberParserBase {
   public abstract long hexValue(CharSequence str, int end, boolean negative, long significand, int exponent, boolean truncated, int exponentIfTruncated);

   public abstract long decimalValue(CharSequence str, int end, boolean negative, long significand, int exponent, boolean truncated, int exponentIfTruncated);

   public abstract long negativeInfinity();

   public abstract long positiveInfinity();

   public abstract long nan();

   public final long parse(CharSequence str, int end) {
      // Only characters 0 to end are parsed; an end outside 0..str.length(), or above 2147483643,
      // throws IllegalArgumentException.
      if (end < 0 || end > str.length() || end > 2147483643) {
         throw new IllegalArgumentException("offset < 0 or length > str.length");
      }
      int index = skipWhitespace(str, 0, end);
      // An empty or all-whitespace range, and a lone sign, are syntax errors.
      if (index == end) {
         throw new NumberFormatException("illegal syntax");
      }
      char ch = str.charAt(index);
      boolean negative = ch == '-';
      if (negative || ch == '+') {
         index++;
         ch = NumberCharTable.charAtOrNul(str, index, end);
         if (ch == '\0') {
            throw new NumberFormatException("illegal syntax");
         }
      }
      // only "NaN" and "Infinity" start with a letter
      if (ch >= 'I') {
         // The sign is never passed to nan(), so -NaN and +NaN give the same result. Any other
         // letter, such as a leading e, fails the Infinity match and reaches the throw below.
         if (str.charAt(index) == 'N') {
            int last = index + 2;
            if (last < end && str.charAt(index + 1) == 'a' && str.charAt(last) == 'N') {
               index += 3;
               if (skipWhitespace(str, index, end) == end) {
                  return nan();
               }
            }
         } else {
            int last = index + 7;
            if (last < end
                    && str.charAt(index) == 'I'
                    && str.charAt(index + 1) == 'n'
                    && str.charAt(index + 2) == 'f'
                    && str.charAt(index + 3) == 'i'
                    && str.charAt(index + 4) == 'n'
                    && str.charAt(index + 5) == 'i'
                    && str.charAt(index + 6) == 't'
                    && str.charAt(last) == 'y') {
               index += 8;
               if (skipWhitespace(str, index, end) == end) {
                  return negative ? negativeInfinity() : positiveInfinity();
               }
            }
         }
         throw new NumberFormatException("illegal syntax");
      }
      boolean leadingZero = ch == '0';
      long value = 0L;
      // The leading zero is consumed here, which lets a bare 0 pass the later digit-count check;
      // 0x or 0X switches to the hex path.
      if (leadingZero) {
         int afterZero = index + 1;
         char next = NumberCharTable.charAtOrNul(str, afterZero, end);
         if (next == 'x' || next == 'X') {
            index += 2;
            int position = index;
            long significand = 0L;
            char c = '\0';
            boolean illegal = false;
            int pointIndex = -1;
            for (; position < end; position++) {
               c = str.charAt(position);
               int digit = NumberCharTable.digitValue(c);
               if (digit < 0) {
                  // -4 marks the point; the digits after it are read eight at a time
                  if (digit == -4) {
                     illegal |= pointIndex >= 0;
                     int swarIndex;
                     for (swarIndex = position; swarIndex < end - 8; swarIndex += 8) {
                        long eightDigits = u0_2.P1(swarIndex + 1, str);
                        if (eightDigits < 0L) {
                           break;
                        }
                        // Eight characters shift the significand by 32 bits, four bits per hex
                        // digit.
                        significand = (significand << 32) + eightDigits;
                     }
                     pointIndex = position;
                     // position is left on the last character consumed, and the loop's increment
                     // moves it to the next unread one.
                     position = swarIndex;
                     continue;
                  }
                  break;
               }
               significand = significand << 4 | digit;
            }
            int digitCount = position - index;
            int exponent;
            if (pointIndex < 0) {
               pointIndex = position;
               exponent = 0;
            } else {
               digitCount--;
               // Each hex digit after the point lowers the binary exponent by 4. For 0x1.8p1, one
               // digit follows the point, giving -4; the significand is 0x18 = 24, and p1 raises
               // the exponent to -3, so 24 * 2^-3 = 3.
               exponent = Math.min(pointIndex - position + 1, 1024) * 4;
            }
            // OR-ing with a space lowercases an ASCII letter, so both p and P match 112.
            boolean hasExponent = (c | ' ') == 112;
            int explicitExponent;
            int expIndex;
            if (hasExponent) {
               expIndex = position + 1;
               c = NumberCharTable.charAtOrNul(str, expIndex, end);
               boolean expNegative = c == '-';
               if (expNegative || c == '+') {
                  expIndex = position + 2;
                  c = NumberCharTable.charAtOrNul(str, expIndex, end);
               }
               // A sign with no following character accepted by u0_2.V0 is illegal. The do loop
               // still runs once, but the flag makes the later check throw.
               illegal = !u0_2.V0(c) | illegal;
               explicitExponent = 0;
               do {
                  // Growth stops once the value reaches 1024, so a huge exponent cannot overflow
                  // an int: p99999 stops at 9999.
                  if (explicitExponent < 1024) {
                     explicitExponent = explicitExponent * 10 + c - 48;
                  }
                  expIndex++;
                  c = NumberCharTable.charAtOrNul(str, expIndex, end);
               } while (u0_2.V0(c));
               if (expNegative) {
                  explicitExponent = -explicitExponent;
               }
               exponent += explicitExponent;
            } else {
               expIndex = position;
               explicitExponent = 0;
            }
            boolean hasSuffix = (c == 'F') | (c == 'd') | (c == 'D') | (c == 'f');
            int tail = skipWhitespace(str, hasSuffix ? expIndex + 1 : expIndex, end);
            // Unlike the decimal path, a hex literal without a p exponent is rejected.
            if (illegal || tail < end || digitCount == 0 || !hasExponent) {
               throw new NumberFormatException("illegal syntax");
            }
            boolean isTruncated;
            int skipped;
            // More than 16 hex digits can overflow the 64-bit significand. A prefix is therefore
            // rebuilt from the text, counting the point as skipped, and the binary exponent for
            // that prefix is passed as the last argument.
            if (digitCount > 16) {
               skipped = 0;
               for (; index < position; index++) {
                  int digit = NumberCharTable.digitValue(str.charAt(index));
                  if (digit >= 0) {
                     // stop once the value reaches 10^18 (unsigned comparison)
                     if (Long.compare(value ^ 0x8000000000000000L, -8223372036854775808L) >= 0) {
                        break;
                     }
                     value = digit | value << 4;
                  } else {
                     skipped++;
                  }
               }
               isTruncated = index < position;
            } else {
               index = tail;
               value = significand;
               skipped = 0;
               isTruncated = false;
            }
            return hexValue(str, end, negative, value, exponent, isTruncated, (pointIndex - index + skipped) * 4 + explicitExponent);
         }
         index = afterZero;
      }
      int position = index;
      long significand = 0L;
      char c = '\0';
      boolean illegal = false;
      int pointIndex = -1;
      for (; position < end; position++) {
         c = str.charAt(position);
         if (u0_2.V0(c)) {
            // Past 19 digits this long arithmetic can wrap; that case is rebuilt below.
            significand = significand * 10L + c - 48L;
         } else {
            if (c != '.') {
               break;
            }
            illegal |= pointIndex >= 0;
            pointIndex = position;
         }
      }
      int digitCount = position - index;
      int exponent;
      if (pointIndex < 0) {
         pointIndex = position;
         exponent = 0;
      } else {
         digitCount--;
         // The exponent is minus the count of digits after the point. For 12.5, point at 2 and
         // position 4 give -1, with significand 125.
         exponent = pointIndex - position + 1;
      }
      int explicitExponent;
      int expIndex;
      // 101 is e after lowercasing, so e and E both start an exponent, parsed as on the hex path.
      if ((c | ' ') == 101) {
         expIndex = position + 1;
         c = NumberCharTable.charAtOrNul(str, expIndex, end);
         boolean expNegative = c == '-';
         if (expNegative || c == '+') {
            expIndex = position + 2;
            c = NumberCharTable.charAtOrNul(str, expIndex, end);
         }
         illegal = !u0_2.V0(c) | illegal;
         explicitExponent = 0;
         do {
            if (explicitExponent < 1024) {
               explicitExponent = explicitExponent * 10 + c - 48;
            }
            expIndex++;
            c = NumberCharTable.charAtOrNul(str, expIndex, end);
         } while (u0_2.V0(c));
         if (expNegative) {
            explicitExponent = -explicitExponent;
         }
         exponent += explicitExponent;
      } else {
         expIndex = position;
         explicitExponent = 0;
      }
      boolean hasSuffix = (c == 'F') | (c == 'd') | (c == 'D') | (c == 'f');
      int tail = skipWhitespace(str, hasSuffix ? expIndex + 1 : expIndex, end);
      // A lone point, or a sign then a point, has no digits and fails; 0 and 0. pass because the
      // leading zero was consumed.
      if (illegal || tail < end || !leadingZero && digitCount == 0) {
         throw new NumberFormatException("illegal syntax");
      }
      boolean isTruncated;
      int exponentIfTruncated;
      // Past 19 digits the significand may have wrapped. At most 19 leading digits are rebuilt
      // from the text, and exponentIfTruncated is the decimal exponent that scales that prefix,
      // counting a skipped point.
      if (digitCount > 19) {
         int skipped = 0;
         for (; index < position; index++) {
            char digitChar = str.charAt(index);
            if (digitChar == '.') {
               skipped++;
            } else {
               // stop once the value reaches 10^18 (unsigned comparison)
               if (Long.compare(value ^ 0x8000000000000000L, -8223372036854775808L) >= 0) {
                  break;
               }
               value = value * 10L + digitChar - 48L;
            }
         }
         isTruncated = index < position;
         exponentIfTruncated = pointIndex - index + skipped + explicitExponent;
      } else {
         value = significand;
         isTruncated = false;
         exponentIfTruncated = 0;
      }
      return decimalValue(str, end, negative, value, exponent, isTruncated, exponentIfTruncated);
   }

   /**
    * Any character at or below space counts as whitespace, control characters included; returns
    * end when only such characters remain.
    */
   public static int skipWhitespace(CharSequence str, int index, int end) {
      while (index < end && str.charAt(index) <= ' ') {
         index++;
      }
      return index;
   }
}
