package de.nortetro.sprnn.util;

import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;

import java.util.Iterator;

public final class CharMapUtils {
	/**
	 * Wandelt ein Char-Array in eine CharMap um.
	 * Beginnend wird 0 auf Char NaC abgebildet.
	 * 
	 * @param characterSet das zu rekonvertierende Char-Array
	 * @return erzeugte CharMap
	 */
	@Deprecated
	public static CharMap<Integer> toCharMap(char[] characterSet) {
		CharMap<Integer> res = new CharMap<>();
		// Key 0 is NaC, and the characters follow from key 1, so {'a','b'} gives 0=NaC, 1=a, 2=b.
		res.put(0, ConfMat.NaC.charValue());
		for(int i = 0;i < characterSet.length;i++) {
			char character = characterSet[i];
			res.put(i + 1, character);
		}
		return res;
	}

	/**
	 * Setzt eine CharMap in ein Char-Array um.
	 * Der 0-Key (NaC) wird dabei übersprungen.
	 * 
	 * @param characterSet die zu rekonvertierende CharMap
	 * @return das ermittelte Char-Array
	 */
	@Deprecated
	public static char[] toCharArray(CharMap<Integer> characterSet) {
		if(characterSet == null) {
			throw new NullPointerException("charmap is null");
		}
		
		// Keys must run from 0 to n with no gaps. Key k goes to index k-1, and only the first char
		// of each value is kept.
		char[] res = new char[characterSet.keySet().size() - 1]; // -1 wegen NaC, was nicht ins Array gehört
		Iterator<Integer> keys = characterSet.keySet().iterator();

		while(keys.hasNext()) {
			Integer key = keys.next();
			if(key.intValue() != 0) {
				res[key.intValue() - 1] = characterSet.get(key).charAt(0);
			}
		}
		return res;
	}	
}
