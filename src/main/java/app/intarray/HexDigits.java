package app.intarray;

import java.util.Arrays;

/**
 * Table mapping ASCII characters to their digit value in bases up to 36, or -1 for non-digits.
 */
public abstract class HexDigits {

	public static final byte[] DIGIT_VALUES;

	static {
		// Indexed by char, so only chars below 128 fit. Example: 'F' and 'f' both map to 15.
		DIGIT_VALUES = new byte[128];
		Arrays.fill(DIGIT_VALUES, (byte) -1);
		for (var i = 0; i < 10; i++)
			DIGIT_VALUES['0' + i] = (byte) i;
		for (var i = 0; i < 26; i++) {
			DIGIT_VALUES['A' + i] = (byte) (i + 10);
			DIGIT_VALUES['a' + i] = (byte) (i + 10);
		}
	}

}
