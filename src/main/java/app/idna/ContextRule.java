package app.idna;

import jsonschema.validation.CodePointMatcher;

import java.util.function.BiPredicate;

/**
 * Checks the code point at an index of a label against one of the numbered context rules.
 */
public final class ContextRule implements BiPredicate<String, Integer> {

	private static final int VIRAMA = 0x094D;

	private static final int ZERO_WIDTH_JOINER = 0x200D;

	private static final int ZERO_WIDTH_NON_JOINER = 0x200C;

	private static final int MIDDLE_DOT = 0x00B7;

	private static final int LATIN_SMALL_LETTER_L = 'l';

	private static final int KATAKANA_MIDDLE_DOT = 0x30FB;

	private static final int GERESH = 0x05F3;

	private static final int GERSHAYIM = 0x05F4;

	private static final int GREEK_LOWER_NUMERAL = 0x0375;

	/**
	 * Number of the rule to check.
	 */
	public final int rule;

	/**
	 * Creates the rule with the given number.
	 *
	 * @param rule one of the predefined constants
	 */
	public ContextRule(final int rule) {
		this.rule = rule;
	}

	/**
	 * @return true if the code point at the given index satisfies the rule
	 */
	@Override
	public final boolean test(final String t, final Integer u) {
		// u is a char index into t. A case whose code point is not at u yields true, so the rule
		// passes in an and() chain.
		return switch (this.rule) {
			case IdnaContextRules.BIDI_RIGHT_TO_LEFT -> {
				final var directionality = Character.getDirectionality(t.codePointAt(u));
				yield directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
						directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC ||
						directionality == Character.DIRECTIONALITY_EUROPEAN_NUMBER ||
						directionality == Character.DIRECTIONALITY_EUROPEAN_NUMBER_SEPARATOR ||
						directionality == Character.DIRECTIONALITY_EUROPEAN_NUMBER_TERMINATOR ||
						directionality == Character.DIRECTIONALITY_ARABIC_NUMBER ||
						directionality == Character.DIRECTIONALITY_COMMON_NUMBER_SEPARATOR ||
						directionality == Character.DIRECTIONALITY_NONSPACING_MARK ||
						directionality == Character.DIRECTIONALITY_BOUNDARY_NEUTRAL ||
						directionality == Character.DIRECTIONALITY_OTHER_NEUTRALS;
			}
			case IdnaContextRules.ZERO_WIDTH_JOINER -> {
				final var codePoint = t.codePointAt(u);
				// The joiner passes only right after 0x094D. u != 0 keeps codePointAt from reading
				// index -1.
				yield ZERO_WIDTH_JOINER != codePoint || (u != 0 && VIRAMA == t.codePointAt(u - 1));
			}
			case IdnaContextRules.ZERO_WIDTH_NON_JOINER -> {
				final var index = u;
				if (ZERO_WIDTH_NON_JOINER == t.codePointAt(index)) {
					// precondition
					if (u == 0) yield false;

					// if preceded by virama, we're good
					if (VIRAMA != t.codePointBefore(index)) {
						// check context
						// skip transparent code points backwards
						int jointingStartIndex;
						// Walks back over code points of transparent joining type. The call
						// loads the tables on first use, or waits under its lock while another
						// thread loads them; the isEmpty tests after it then see them whole.
						for (jointingStartIndex = index; jointingStartIndex > 0; jointingStartIndex--) {
							final var charBack = t.codePointBefore(jointingStartIndex);
							JoiningTypeTables.loadJoiningTypes();
							if (!JoiningTypeTables.joiningTypeTransparent.get(charBack)) break;
						}

						// Only transparent code points precede the non-joiner, so there is no
						// joining code point before it.
						if (jointingStartIndex == 0) yield false;

						// check back
						final var charBack = t.codePointBefore(jointingStartIndex);
						if (JoiningTypeTables.joiningTypeLeft.isEmpty()) JoiningTypeTables.loadJoiningTypes();
						// The code point before the non-joiner must be in joiningTypeLeft
						// or joiningTypeDual.
						if (!JoiningTypeTables.joiningTypeLeft.get(charBack)) {
							if (JoiningTypeTables.joiningTypeDual.isEmpty()) JoiningTypeTables.loadJoiningTypes();
							if (!JoiningTypeTables.joiningTypeDual.get(charBack)) yield false;
						}

						// check forward
						final var jointingEndIndex = index + 1;
						final var length = t.length();
						// A non-joiner at the end of the label has nothing after it to join with.
						if (length == jointingEndIndex) yield false;
						int i;
						// Skips transparent code points forward.
						for (i = jointingEndIndex; i < length; i++) {
							final var charFwd = t.codePointAt(i);
							if (JoiningTypeTables.joiningTypeTransparent.isEmpty()) JoiningTypeTables.loadJoiningTypes();
							if (!JoiningTypeTables.joiningTypeTransparent.get(charFwd)) break;
						}
						if (length == i) yield false;
						final var charFwd = t.codePointAt(i);
						if (JoiningTypeTables.joiningTypeRight.isEmpty()) JoiningTypeTables.loadJoiningTypes();
						// The code point after the non-joiner must be in joiningTypeRight or
						// joiningTypeDual.
						if (!JoiningTypeTables.joiningTypeRight.get(charFwd)) {
							if (JoiningTypeTables.joiningTypeDual.isEmpty()) JoiningTypeTables.loadJoiningTypes();
							if (!JoiningTypeTables.joiningTypeDual.get(charFwd)) yield false;
						}
					}
				}
				// Reached for any other code point, a non-joiner after 0x094D, or a non-joiner
				// whose context passed both checks.
				yield true;
			}
			case IdnaContextRules.NOT_LISTED_RFC_5892 -> {
				final var codePoint = t.codePointAt(u);
				// the data is loaded on first use, and a thread waits under the lock while another
				// loads it
				IdnaContextRules.loadRfc5892Data();
				if (IdnaContextRules.disallowed.get(codePoint)) yield false;
				if (IdnaContextRules.unassigned.isEmpty()) IdnaContextRules.loadRfc5892Data();
				if (IdnaContextRules.unassigned.get(codePoint)) yield false;
				if (IdnaContextRules.contextJ.isEmpty()) IdnaContextRules.loadRfc5892Data();
				if (IdnaContextRules.contextJ.get(codePoint)) yield false;
				if (IdnaContextRules.contextO.isEmpty()) IdnaContextRules.loadRfc5892Data();
				yield !IdnaContextRules.contextO.get(codePoint);
			}
			case IdnaContextRules.KATAKANA_MIDDLE_DOT -> {
				final var index = u;
				final var ok = KATAKANA_MIDDLE_DOT == t.codePointAt(index);
				if (ok) {
					// the label must hold a Hiragana, Katakana or Han code point
					yield t.codePoints().anyMatch(cp -> {
						final var script = Character.UnicodeScript.of(cp);
						return script == Character.UnicodeScript.HIRAGANA ||
								script == Character.UnicodeScript.KATAKANA ||
								script == Character.UnicodeScript.HAN;
					});
				} else yield true;
			}
			case IdnaContextRules.MIDDLE_DOT -> {
				final var index = u;
				final var ok = MIDDLE_DOT == t.codePointAt(index);
				if (ok) {
					// preconditions
					if (index == 0) yield false;
					// The dot needs one code point on each side. Both must be 'l'.
					if (t.length() == index + 1) yield false;
					// must stand between two 'l'
					final var codePointAtMinus1 = t.codePointAt(index - 1);
					final var codePointAtPlus1 = t.codePointAt(index + 1);
					yield LATIN_SMALL_LETTER_L == codePointAtMinus1 && LATIN_SMALL_LETTER_L == codePointAtPlus1;
				} else yield true;
			}
			case IdnaContextRules.HEBREW_PUNCTUATION -> {
				final var index = u;
				final var codePoint = t.codePointAt(index);
				final var ok = GERESH == codePoint || GERSHAYIM == codePoint;
				if (ok) {
					if (index == 0) yield false;
					final var codePointAtMinus1 = t.codePointAt(index - 1);
					// Geresh and gershayim must follow a code point in 0x0590..0x05FF.
					yield JoiningTypeTables.hebrewBlock.get(codePointAtMinus1);
				} else yield true;
			}
			case IdnaContextRules.GREEK_LOWER_NUMERAL -> {
				final var index = u;
				final var ok = GREEK_LOWER_NUMERAL == t.codePointAt(index);
				if (ok) {
					// preconditions
					if (t.length() == index + 1) yield false;
					// check next char
					yield JoiningTypeTables.greekAndCypriot.get(t.codePointAt(index + 1));
				} else yield true;
			}
			case IdnaContextRules.ARABIC_INDIC_DIGITS -> {
				final var index = u;
				final var ok = JoiningTypeTables.arabicIndicDigits.get(t.codePointAt(index));
				if (ok) {
					// One digit in 0x0660..0x0669 makes the whole label fail if any of its code
					// points matches CodePointMatcher(7).
					yield !t.codePoints().anyMatch(new CodePointMatcher(7));
				} else yield true;
			}
			case IdnaContextRules.EXTENDED_ARABIC_INDIC_DIGITS -> {
				final var index = u;
				final var ok = JoiningTypeTables.extendedArabicIndicDigits.get(t.codePointAt(index));
				if (ok) {
					// Same as above for 0x06F0..0x06F9, with CodePointMatcher(8).
					yield !t.codePoints().anyMatch(new CodePointMatcher(8));
				} else yield true;
			}
			// Handles BIDI_LEFT_TO_RIGHT and any other rule number.
			default -> {
				// left-to-right labels
				final var directionality = Character.getDirectionality(t.codePointAt(u));
				yield directionality == Character.DIRECTIONALITY_LEFT_TO_RIGHT ||
						directionality == Character.DIRECTIONALITY_OTHER_NEUTRALS ||
						directionality == Character.DIRECTIONALITY_EUROPEAN_NUMBER ||
						directionality == Character.DIRECTIONALITY_EUROPEAN_NUMBER_SEPARATOR ||
						directionality == Character.DIRECTIONALITY_EUROPEAN_NUMBER_TERMINATOR ||
						directionality == Character.DIRECTIONALITY_COMMON_NUMBER_SEPARATOR ||
						directionality == Character.DIRECTIONALITY_NONSPACING_MARK ||
						directionality == Character.DIRECTIONALITY_BOUNDARY_NEUTRAL;
			}
		};
	}

}
