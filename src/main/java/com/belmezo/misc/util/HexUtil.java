package com.belmezo.misc.util;

import java.util.ArrayList;

/**
 * A class for converting bytes into hexadecimal representations.
 * 
 * 
 */
public final class HexUtil {
	final static int[] DIGIT_VALUES;

	private final static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
			'E', 'F' };

	static {
		DIGIT_VALUES = new int[128];
		DIGIT_VALUES['0'] = 0;
		DIGIT_VALUES['1'] = 1;
		DIGIT_VALUES['2'] = 2;
		DIGIT_VALUES['3'] = 3;
		DIGIT_VALUES['4'] = 4;
		DIGIT_VALUES['5'] = 5;
		DIGIT_VALUES['6'] = 6;
		DIGIT_VALUES['7'] = 7;
		DIGIT_VALUES['8'] = 8;
		DIGIT_VALUES['9'] = 9;
		DIGIT_VALUES['a'] = 10;
		DIGIT_VALUES['A'] = 10;
		DIGIT_VALUES['b'] = 11;
		DIGIT_VALUES['B'] = 11;
		DIGIT_VALUES['c'] = 12;
		DIGIT_VALUES['C'] = 12;
		DIGIT_VALUES['d'] = 13;
		DIGIT_VALUES['D'] = 13;
		DIGIT_VALUES['e'] = 14;
		DIGIT_VALUES['E'] = 14;
		DIGIT_VALUES['f'] = 15;
		DIGIT_VALUES['F'] = 15;
	}

	/**
	 * Creates a String representation of the given byte serialized in hexadecimal with an uppercase alpha character.
	 * 
	 * @param b
	 *            the byte to be represented in hexadecimal format
	 */
	public static String toHex(byte b) {
		return BYTE_STRINGS[b & 0xFF];
	}
	
	public static final String[] BYTE_STRINGS;
	static {
		ArrayList<String> strings = new ArrayList<String>();
		for (char c4 : HEX_DIGITS) {
			for (char c5 : HEX_DIGITS) {
				char[] cs = { c4, c5 };
				strings.add(new String(cs));
			}
		}
		BYTE_STRINGS = strings.toArray(new String[strings.size()]);
	}
}
