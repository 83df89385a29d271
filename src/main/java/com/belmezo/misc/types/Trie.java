/*
 * Holds shared static tables: a pattern matching regex metacharacters, a fixed-seed random source
 * and an alphanumeric character table filled once at class load.
 */
package com.belmezo.misc.types;

import java.util.Random;
import java.util.regex.Pattern;

public class Trie
{

	private final static Pattern regexMetaPattern = Pattern.compile("([.?*+\\[\\]\\\\(){}^$])");

	private static final Random seededRandom = new Random(1);

	private static final char[] alphanumerics;

	// fills the table with A-Z, a-z and 0-9
	static
	{
		// Sized 26 + 26 + 10 = 62, so the three loops fill every slot in order.
		alphanumerics = new char[62];
		char ch;
		int idx = 0;
		for (ch = 'A'; ch <= 'Z'; ch++)
			alphanumerics[idx++] = ch;
		for (ch = 'a'; ch <= 'z'; ch++)
			alphanumerics[idx++] = ch;
		for (ch = '0'; ch <= '9'; ch++)
			alphanumerics[idx++] = ch;
	}

}
