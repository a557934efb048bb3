/*
 * Supplies powers of ten as BigInteger. Exponents below 16 come from a table. Larger ones come
 * from a caller's TreeMap of cached powers, with gaps combined through g_2.k. Without a map, the
 * fallback is 5^n shifted left by n. Also computes a full 64-by-64-bit unsigned product.
 */
package numeric.parse;

import java.math.BigInteger;
import java.util.Map;
import java.util.TreeMap;

import numeric.parse.g_2;
import u2.a0_2;

public abstract class PowerOfTenTables {
   public static final BigInteger FIVE;
   public static final BigInteger FIVE_TO_16;
   public static final BigInteger[] POWERS_OF_TEN;
   public static final BigInteger TEN_TO_16;

   static {
      FIVE = BigInteger.valueOf(5L);
      TEN_TO_16 = BigInteger.valueOf(10000000000000000L);
      // 5^16 is 152587890625.
      FIVE_TO_16 = BigInteger.valueOf(152587890625L);
      POWERS_OF_TEN = new BigInteger[]{BigInteger.ONE, BigInteger.TEN, BigInteger.valueOf(100L), BigInteger.valueOf(1000L), BigInteger.valueOf(10000L), BigInteger.valueOf(100000L), BigInteger.valueOf(1000000L), BigInteger.valueOf(10000000L), BigInteger.valueOf(100000000L), BigInteger.valueOf(1000000000L), BigInteger.valueOf(10000000000L), BigInteger.valueOf(100000000000L), BigInteger.valueOf(1000000000000L), BigInteger.valueOf(10000000000000L), BigInteger.valueOf(100000000000000L), BigInteger.valueOf(1000000000000000L)};
   }

   // full 128-bit product of two unsigned 64-bit values as (high, low)
   public static a0_2 multiply128(long x, long y) {
      long xLow = x & 4294967295L;
      long xHigh = x >>> 32;
      long yLow = y & 4294967295L;
      long yHigh = y >>> 32;
      long cross = yHigh * xLow;
      long low = xLow * yLow;
      // This sum cannot wrap: it is at most (2^32 - 1)^2 + 2(2^32 - 1) = 2^64 - 1 as an unsigned
      // value.
      long middle = xHigh * yLow + (low >>> 32) + (cross & 4294967295L);
      return new a0_2(xHigh * yHigh + (middle >>> 32) + (cross >>> 32), middle << 32 | low & 4294967295L);
   }

   public static void fillPowersOfTen(TreeMap map, int from, int to) {
      if (to - from <= 18) {
         return;
      }
      // Rounds the upper part's length up to a multiple of 16. From 0 to 100, the midpoint 50
      // leaves 50, which rounds to 64, so split is 36 and 10^64 is stored after ranges 0..36 and
      // 36..100 are filled.
      int split = to - (((to - ((from + to) >>> 1) + 15) >> 4) << 4);
      int exponent = to - split;
      if (!map.containsKey(Integer.valueOf(exponent))) {
         fillPowersOfTen(map, from, split);
         fillPowersOfTen(map, split, to);
         map.put(Integer.valueOf(exponent), powerOfTenFloor16(map, exponent));
      }
   }

   public static BigInteger powerOfTenFloor16(TreeMap map, int exponent) {
      // Rounds down to a multiple of 16, so 70 becomes 64. The map must already hold a key at or
      // below that value, because floorEntry otherwise returns null.
      int floor16 = exponent & (-16);
      Map.Entry entry = map.floorEntry(floor16);
      int key = ((Integer) entry.getKey()).intValue();
      BigInteger value = (BigInteger) entry.getValue();
      if (key == floor16) {
         return value;
      }
      int rest = floor16 - key;
      BigInteger restPower = (BigInteger) map.get(Integer.valueOf(rest));
      if (restPower == null) {
         // A missing remainder is computed the same way and cached in the map for later calls.
         restPower = powerOfTenFloor16(map, rest);
         map.put(Integer.valueOf(rest), restPower);
      }
      return g_2.k(value, restPower);
   }

   public static BigInteger powerOfTen(TreeMap map, int exponent) {
      BigInteger[] smallPowers = POWERS_OF_TEN;
      // Exponents 0 to 15 come from the table. With a map, the nearest key at or below the
      // exponent is combined with the power for the remainder.
      if (exponent < smallPowers.length) {
         return smallPowers[exponent];
      }
      if (map != null) {
         Map.Entry entry = map.floorEntry(Integer.valueOf(exponent));
         int key = ((Integer) entry.getKey()).intValue();
         if (key == exponent) {
            return (BigInteger) entry.getValue();
         }
         return g_2.k((BigInteger) entry.getValue(), powerOfTen(map, exponent - key));
      }
      // 10^n = 5^n * 2^n
      return FIVE.pow(exponent).shiftLeft(exponent);
   }
}
