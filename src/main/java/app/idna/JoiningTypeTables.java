package app.idna;

import java.util.BitSet;

import handlers.LineHandler;

/**
 * Code point sets used by the {@link ContextRule}s. The joining types are read on first use from
 * DerivedJoiningType.txt.
 */
public abstract class JoiningTypeTables {

	/**
	 * Bit vector to store information about joining classes.
	 */
	public static final BitSet joiningTypeRight, joiningTypeLeft, joiningTypeJoinCausing, joiningTypeDual, joiningTypeTransparent;

	public final static BitSet arabicIndicDigits;

	public final static BitSet extendedArabicIndicDigits;

	public final static BitSet greekAndCypriot;

	public final static BitSet hebrewBlock;

	public final static BitSet cjkIdeographs;

	static {

		// These five sets stay empty until loadJoiningTypes reads the file.
		joiningTypeJoinCausing = new BitSet(IdnaContextRules.MAX_CODE_POINT + 1);
		joiningTypeDual = new BitSet(IdnaContextRules.MAX_CODE_POINT + 1);
		joiningTypeLeft = new BitSet(IdnaContextRules.MAX_CODE_POINT + 1);
		joiningTypeRight = new BitSet(IdnaContextRules.MAX_CODE_POINT + 1);
		joiningTypeTransparent = new BitSet(IdnaContextRules.MAX_CODE_POINT + 1);

		// The sets below are filled here and need no load. The end index is exclusive, so this
		// covers 0x0660..0x0669.
		arabicIndicDigits = new BitSet(0x11000);
		arabicIndicDigits.set(0x0660, 0x066A);

		extendedArabicIndicDigits = new BitSet(0x11000);
		extendedArabicIndicDigits.set(0x6F0, 0x6FA);

		greekAndCypriot = new BitSet(0x2000);
		// Covers 0x0370..0x03FF and 0x1F00..0x1FFF.
		greekAndCypriot.set(0x0370, 0x0400);
		greekAndCypriot.set(0x1F00, 0x2000);

		hebrewBlock = new BitSet(0x600);
		hebrewBlock.set(0x0590, 0x0600);

		// CJK, Hiragana and Katakana ranges
		cjkIdeographs = new BitSet(0x33000);
		// Ranges end exclusive, and adjacent ones share a boundary, e.g. 0x2F00 begins where the
		// first range ends.
		cjkIdeographs.set(0x2E80, 0x2F00);
		cjkIdeographs.set(0x2F00, 0x2FE0);
		cjkIdeographs.set(0x3000, 0x3040);
		cjkIdeographs.set(0x3040, 0x30A0);
		cjkIdeographs.set(0x30a0, 0x3100);
		cjkIdeographs.set(0x3400, 0x4DC0);
		cjkIdeographs.set(0x4E00, 0xA000);
		cjkIdeographs.set(0xF900, 0xFB00);
		cjkIdeographs.set(0x16FE0, 0x17000);
		cjkIdeographs.set(0x20000, 0x2A6E0);
		cjkIdeographs.set(0x2A700, 0x2B740);
		cjkIdeographs.set(0x2B740, 0x2B820);
		cjkIdeographs.set(0x2B820, 0x2CEB0);
		cjkIdeographs.set(0x2CEB0, 0x2EBF0);
		cjkIdeographs.set(0x2F800, 0x2FA20);
		cjkIdeographs.set(0x30000, 0x31350);
		cjkIdeographs.set(0x31350, 0x323B0);

	}

	public synchronized static void loadJoiningTypes() {
		// Only joiningTypeDual decides whether the file is read. Callers that test other
		// sets enter here, but the file is read again only while this set is empty.
		if (joiningTypeDual.isEmpty()) {
			// read DerivedJoiningType.txt
			UnicodeDataLoader.load("/ucd/extracted/DerivedJoiningType.txt", new LineHandler(22));
		}
	}

}
