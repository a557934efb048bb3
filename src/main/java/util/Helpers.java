package util;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.dormevan.app.dance.ui.compose.theme.DanceColors;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorKt;

import com.networknt.schema.JsonNodePath;

import common.ItemList;

import items.IndexedItem;
import items.Item;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import maps.FastHashMap;

import values.BooleanSource;

public abstract class Helpers {

  /** Returns the name of the given date-time unit constant. */
  public static String dateUnitName(int unit) {
    switch (unit) {
      case 1: return "YEAR";
      case 2: return "MONTH";
      case 3: return "DAY";
      case 4: return "HOUR";
      case 5: return "MINUTE";
      case 6: return "SECOND";
      case 7: return "NANO";
      // `throw null` raises NullPointerException for any unit outside 1–7.
      default: throw null;
    }
  }

  /** Returns the name of the given type constant (e.g. "STRING", "ARRAY"). */
  public static String jsonTypeName(int type) {
    switch (type) {
      case 1: return "ARRAY";
      case 2: return "BINARY";
      case 3: return "BOOLEAN";
      case 4: return "MISSING";
      case 5: return "NULL";
      case 6: return "NUMBER";
      case 7: return "OBJECT";
      case 8: return "POJO";
      case 9: return "STRING";
      // Any type outside 1–9 raises NullPointerException.
      default: throw null;
    }
  }

  /** Resolves a crossing constant to its name string. */
  public static String crossingName(int strategy) {
    switch (strategy) {
      case 1: return "CROSSED";
      case 2: return "NOT_CROSSED";
      case 3: return "COLLAPSED";
      // Outside 1–3 this returns the four-letter string "null", not a null reference.
      default: return "null";
    }
  }

  /** Resolves a side-position constant to its name string ("Left"/"Middle"/"Right"). */
  public static String sideName(int side) {
    switch (side) {
      case 1: return "Left";
      case 2: return "Middle";
      case 3: return "Right";
      // Outside 1–3 this returns the string "null", not a null reference.
      default: return "null";
    }
  }

  /** Computes {@code (Integer.hashCode(value) + seed) * multiplier}. */
  public static int combineHash(int value, int seed, int multiplier) {
    // Integer.hashCode(value) is value itself, and the arithmetic wraps on overflow. For example,
    // (5 + 31) * 17 = 612.
    return (Integer.hashCode(value) + seed) * multiplier;
  }

  /** Computes {@code (value.hashCode() + seed) * multiplier}. */
  public static int combineStringHash(String value, int seed, int multiplier) {
    // A null value throws NullPointerException.
    return (value.hashCode() + seed) * multiplier;
  }

  /** Lays out {@code background} sized by {@code horizontal}, then returns the color for {@code maxWidth}. */
  public static long applyPaddingColor(Modifier background, float horizontal, Composer composer, int maxWidth) {
    SpacerKt.Spacer(ComposeOutlines.height(background, horizontal), composer, 0);
    // The int passed as maxWidth is used only as the input to Color(int).
    return ColorKt.Color(maxWidth);
  }

  /** Lays out {@code background} sized by {@code horizontal}, then returns the secondary text color. */
  public static long applyPaddingDefault(Modifier background, float horizontal, Composer composer, DanceColors colors) {
    SpacerKt.Spacer(ComposeOutlines.height(background, horizontal), composer, 0);
    return colors.getTextSecondary_0d7_KjU();
  }

  /** Creates a location for {@code placeholder} under {@code tag}. */
  public static JsonNodePath withTag(
      JsonNodePath field, JsonNodePath tag, String placeholder) {
    return tag.append(placeholder);
  }

  /** Logs {@code message + value} under {@code tag}. */
  public static void logFormat(String message, String value, String tag) {
    // The tag goes first. The message and value are joined with no separator.
    androidx.media3.common.util.Log.w(tag, message + value);
  }

  /** Appends the error message to {@code format} and logs it as a warning. */
  public static void logThrowable(Throwable error, StringBuilder format, String message) {
    // Mutates the caller's builder. A null message appends the text "null".
    format.append(error.getMessage());
    Log.w(message, format.toString());
  }

  /** Adds four values to the set. */
  public static void addAllFour(HashSet set, String a, String b, String c, String d) {
    // Duplicates collapse, so the set grows by anywhere from zero to four entries.
    set.add(a);
    set.add(b);
    set.add(c);
    set.add(d);
  }

  /** Reads a boolean from the source and checks that it is not null. */
  public static boolean getBooleanOrFail(BooleanSource source, int fallback, String message) {
    Boolean value = source.get(fallback);
    Intrinsics.checkNotNullExpressionValue(value, message);
    // Returning unboxes value, so it must be non-null by this point.
    return value;
  }

  /** Always throws a {@link ClassCastException}. */
  public static void throwCast(Object frame) {
    throw new ClassCastException();
  }

  /** Records a boolean and an int in the composer and returns its remembered value. */
  public static Object rememberValue(
      Composer composer, boolean hasAlpha, int hasLossless) {
    composer.changed(hasAlpha);
    composer.changed(hasLossless);
    return composer.rememberedValue();
  }

  /** Concatenates two strings. */
  public static String concatTwo(String prefix, String suffix) {
    return new StringBuilder(prefix).append(suffix).toString();
  }

  /** Concatenates a string, a fragment and a string. */
  public static String concatFragment(String head, Fragment node, String tail) {
    // append(Object) uses String.valueOf, so a null fragment prints as "null".
    return new StringBuilder(head).append(node).append(tail).toString();
  }

  /** Concatenates five strings. */
  public static String concatFive(String a, String b, String c, String d, String e) {
    return new StringBuilder(a).append(b).append(c).append(d).append(e).toString();
  }

  /** Starts a builder with a string, an int and a string. */
  public static StringBuilder appendIntString(String head, int value, String tail) {
    // Returns the builder rather than a String, so callers can keep appending.
    return new StringBuilder(head).append(value).append(tail);
  }

  /** Concatenates strings and ints in alternating order. */
  public static String concatMixed(String head, int left, String middle, int right, String tail) {
    return new StringBuilder(head).append(left).append(middle).append(right).append(tail).toString();
  }

  /** Appends an int and then a char and returns the built string. */
  public static String appendIntChar(StringBuilder output, int count, char sep) {
    // Mutates the passed builder and returns its whole content, not just the appended part.
    output.append(count);
    output.append(sep);
    return output.toString();
  }

  /** Appends a boolean and then a string and returns the built string. */
  public static String appendBoolString(StringBuilder output, boolean value, String suffix) {
    output.append(value);
    output.append(suffix);
    return output.toString();
  }

  /** Formats the first {@code count} arguments and checks that the result is not null. */
  public static String formatArgs(Object[] args, int count, Locale locale, String format, String message) {
    // A count larger than args.length pads with nulls, which format as "null". A negative count
    // throws NegativeArraySizeException. Arguments past count are ignored.
    String result = String.format(locale, format, Arrays.copyOf(args, count));
    Intrinsics.checkNotNullExpressionValue(result, message);
    return result;
  }

  /** Starts a builder with three strings. */
  public static StringBuilder appendTwo(String head, String a, String b) {
    return new StringBuilder(head).append(a).append(b);
  }

  /** Records four booleans in the composer and ends the group. */
  public static ScopeUpdateScope requireBooleans(
      Composer composer, boolean a, boolean b, boolean c, boolean d) {
    // The four values are recorded in argument order before the group is closed, and the result of
    // changed is discarded.
    composer.changed(a);
    composer.changed(b);
    composer.changed(c);
    composer.changed(d);
    return composer.endRestartGroup();
  }

  /** Lays out {@code layout} sized by {@code maxWidth}, then derives a modifier from {@code padding}. */
  public static Modifier paddingLayout(Modifier layout, float maxWidth, Composer composer, Modifier padding, float frac) {
    SpacerKt.Spacer(ComposeOutlines.height(layout, maxWidth), composer, 0);
    // The layout step runs first. Only the padding-derived value is returned.
    return SizeKt.fillMaxWidth(padding, frac);
  }

  /** Puts two int entries into the map. */
  public static void putIntPair(int a, HashMap map, String keyA, int b, String keyB) {
    // Values are autoboxed. If keyA equals keyB, the second value overwrites the first.
    map.put(keyA, a);
    map.put(keyB, b);
  }

  /** Puts two int entries into the map. */
  public static void putIntPairFast(int a, FastHashMap map, String keyA, int b, String keyB) {
    // Same as putIntPair: if the keys are equal, b wins.
    map.put(keyA, a);
    map.put(keyB, b);
  }

  /** Adds an indexed item for {@code item} to the list at {@code step}. */
  public static void addIndexedItem(Item item, int d, ItemList list, int step) {
    // step is the insertion position in the list, and d is stored with the item.
    list.add(step, new IndexedItem(item, d));
  }

  /** Throws ClassCastException when a value is non-null. */
  public static void castCheck(Object value) {
    // Null passes silently. Any non-null value throws.
    if (value != null) throw new ClassCastException();
  }

}
