package app.idna;

import java.util.BitSet;
import java.util.function.BiPredicate;

import handlers.LineHandler;

/**
 * Unicode character data from RFC 5892 appendix B, loaded on first use, and the context rules built on it.
 */
public abstract class IdnaContextRules {

	/**
	 * Internal constant: Builds up the large BitSet.
	 */
	static final int MAX_CODE_POINT = 0x10FFFF;

	/**
	 * Code points that RFC 5892 appendix B marks DISALLOWED.
	 */
	public static final BitSet disallowed;

	/**
	 * Code points that RFC 5892 appendix B marks UNASSIGNED.
	 */
	public static final BitSet unassigned;

	/**
	 * Code points that RFC 5892 appendix B marks CONTEXTJ, without the joiner and non-joiner.
	 */
	public static final BitSet contextJ;

	/**
	 * Code points that RFC 5892 appendix B marks CONTEXTO, without those that have their own context rule.
	 */
	public static final BitSet contextO;

	/**
	 * Rule for left-to-right labels.
	 */
	public static final ContextRule leftToRightRule;

	/**
	 * Rule for right-to-left labels.
	 */
	public static final ContextRule rightToLeftRule;

	/**
	 * All code point rules combined.
	 */
	public static final BiPredicate<String, Integer> contextRules;

	/**
	 * Rule numbers understood by {@link ContextRule}.
	 */
	static final int ARABIC_INDIC_DIGITS = 0;

	/**
	 * These numbers are the case labels in ContextRule.test and must stay distinct. An unknown
	 * number falls through to the left-to-right check.
	 */
	static final int BIDI_RIGHT_TO_LEFT = 1;

	static final int EXTENDED_ARABIC_INDIC_DIGITS = 2;

	static final int GREEK_LOWER_NUMERAL = 3;

	static final int HEBREW_PUNCTUATION = 4;

	static final int KATAKANA_MIDDLE_DOT = 5;

	static final int MIDDLE_DOT = 6;

	/**
	 * These constants mark position with the list of context tests.
	 */
	static final int ZERO_WIDTH_JOINER = 7, ZERO_WIDTH_NON_JOINER = 8, NOT_LISTED_RFC_5892 = 9;

	static final int BIDI_LEFT_TO_RIGHT = 10;

	static {

		// initialize data-structures
		disallowed = new BitSet(MAX_CODE_POINT + 1);
		// The sets start empty. Emptiness tells callers the data has not been loaded.
		contextJ = new BitSet(MAX_CODE_POINT + 1);
		contextO = new BitSet(MAX_CODE_POINT + 1);
		unassigned = new BitSet(MAX_CODE_POINT + 1);

		// build the rules
		final var arabicIndicDigitsRule = new ContextRule(ARABIC_INDIC_DIGITS);
		final var extendedArabicIndicDigitsRule = new ContextRule(EXTENDED_ARABIC_INDIC_DIGITS);
		final var greekLowerNumeralRule = new ContextRule(GREEK_LOWER_NUMERAL);
		final var hebrewPunctuationRule = new ContextRule(HEBREW_PUNCTUATION);
		final var katakanaMiddleDotRule = new ContextRule(KATAKANA_MIDDLE_DOT);
		final var middleDotRule = new ContextRule(MIDDLE_DOT);
		final var zeroWidthJoinerRule = new ContextRule(ZERO_WIDTH_JOINER);
		final var zeroWidthNonJoinerRule = new ContextRule(ZERO_WIDTH_NON_JOINER);
		final BiPredicate<String, Integer> predicate = new ContextRule(NOT_LISTED_RFC_5892);
		// The two bidi rules are kept apart and are not part of contextRules.
		leftToRightRule = new ContextRule(BIDI_LEFT_TO_RIGHT);
		rightToLeftRule = new ContextRule(BIDI_RIGHT_TO_LEFT);
		// and() stops at the first rule that yields false, so the order changes only cost, not the
		// result.
		contextRules = predicate.and(arabicIndicDigitsRule).and(extendedArabicIndicDigitsRule).and(greekLowerNumeralRule)
				.and(hebrewPunctuationRule).and(katakanaMiddleDotRule).and(middleDotRule).and(zeroWidthJoinerRule)
				.and(zeroWidthNonJoinerRule);

	}

	/**
	 * Initialize Unicode table.
	 */
	public static synchronized void loadRfc5892Data() {
		// Callers enter here before their first read, so a thread waits on the lock while another
		// loads. Only disallowed is tested, and it stands for all four sets.
		if (IdnaContextRules.disallowed.isEmpty()) {

			// read the file
			UnicodeDataLoader.load("/ucd/RFC5892-appendix-B.txt", new LineHandler(21));

			// special cases: Join controls
			IdnaContextRules.contextJ.clear(0x200D);
			IdnaContextRules.contextJ.clear(0x200C);

			// special cases: Arabic Digits
			IdnaContextRules.contextO.clear(0x0660, 0x066A);
			IdnaContextRules.contextO.clear(0x6F0, 0x6FA);

			// special cases: code points that have their own context rule
			IdnaContextRules.contextO.clear(0x375);
			IdnaContextRules.contextO.clear(0x5F3);
			IdnaContextRules.contextO.clear(0x5F4);
			IdnaContextRules.contextO.clear(0x30FB);
			IdnaContextRules.contextO.clear(0xB7);

		}
	}

}
