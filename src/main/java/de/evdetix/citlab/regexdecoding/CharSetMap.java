package de.evdetix.citlab.regexdecoding;

import com.belmezo.misc.logging.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * This class provides indices for character sets.
 */
public class CharSetMap {

  /**
   * mapping of characterSets to (arbitrary)keys
   */
  private static HashMap<String, Integer> keyIndex = new HashMap<String, Integer>();

  /**
   * List of keys to determine which key stands on which position
   */
  private static ArrayList<String> keys = new ArrayList<String>();

  private static HashMap<int[], Boolean> arrayFlags = new HashMap<int[], Boolean>();
  
  private static HashMap<int[], Integer> arrayIds = new HashMap<int[], Integer>();
  
  private static int[] scratch = new int[2];

    /** Logger */
  private static final Logger2 log = Logger2.forClass(CharSetMap.class);

  /**
   * Returns the character set stored at position index. Throws
   * ArrayIndexOutOfBoundsException for an index that is not part of the map.
   *
   * @param index index to retrieve chars of
   *
   * @return the stored character set
   */
  public static synchronized String keyAt(int index) {

    if (index >=0 && index < keys.size()) {
        return keys.get(index);
    }

    throw new ArrayIndexOutOfBoundsException("index not part of the Map");
  }

  /**
   * Canonicalizes a String or a Char represented by a String. 
   * Will return a minimalized characterSet.
   *
   * @returns a minimalized String of characters.
   */
  public static synchronized String canonicalize(String chars) {

    if (log.isTraceEnabled()) {
      Logger2.forTag(CharSetMap.class.getName()).log(Logger2.TRACE,
                                    "convert: chars before:'" + chars + "'");
    }

    // Goes through getKey, so the result is the sorted, de-duplicated form stored in keys.
    chars = keyAt(getKey(chars));

    if (log.isTraceEnabled()) {
      Logger2.forTag(CharSetMap.class.getName()).log(Logger2.TRACE,
                                    "convert: chars after:'" + chars + "'");
    }

    return String.valueOf(chars);
  }

  /**
   * Get the internal key for some character(s). Ranges like 'a-z' are
   * expanded, all characters are sorted and duplicates removed.
   * The keys get added to CharSetMap#keyIndex hashMap, the key of which is the
   * combination of the characters.
   *
   * @param chars Charset as String for which a key is needed.
   *
   * @return the globaly unique key for chars as given, even if
   * a different order or repeating letters were given.
   */
  public static synchronized Integer getKey(String chars) {

    if (log.isTraceEnabled()) {
      Logger2.forTag(CharSetMap.class.getName()).log(Logger2.TRACE,
                                    "getKey: chars before:'" + chars + "'");
    }


    // A string that is already a stored key is used as is; any other string is normalized first,
    // on every call.
    if(!keyIndex.containsKey(chars)) {

      Set<Character> charSet = new HashSet<Character>(chars.length());
      final int len = chars.length();
      
      // Look if ranges exist within the style 'a-z'.
      if (chars.contains("-")) {
            for (int j = 0; j < len; j++) {
              final char c = chars.charAt(j);
              // A dash at the first or last position is literal; anywhere else it forms a range
              // with its neighbours.
              if (c != '-' || j == 0 || j == (len - 1)) {
                charSet.add(c);
              } else {
                // Expand interval.
                if( chars.charAt(j+1)>chars.charAt(j-1) ) {
                    // The loop stops before the upper bound, which is then added as a literal when
                    // j+1 is visited; "a-d" gives a, b, c from the range and d itself.
                    for (char e = chars.charAt(j - 1); e < chars.charAt(j + 1); e++) {
                        charSet.add(e);
                    }
                } else {
                    // Reversed or equal bounds such as "z-a" or "a-a" are rejected.
                    throw new RuntimeException("unknown characterSet '" + chars + "'");
                }
              }
            }
            ArrayList<Character> out = new ArrayList<Character>(charSet);
            // A literal dash is sorted last, so "-ab" and "ab-" both map to the key "ab-".
            boolean handleDash = out.contains('-');
            if(handleDash){
              out.remove(new Character('-'));
            }
            Collections.sort(out);
            if(handleDash){
              out.add('-');
            }
            char[] cc = new char[out.size()];
            for(int p=0; p<cc.length; p++){
                cc[p] = out.get(p);
            }
            chars=String.copyValueOf(cc);
      } else {
        // Sort
        StringBuilder sb = new StringBuilder();
        char[] cc = chars.toCharArray();
        Arrays.sort(cc);

        // remove dupilcates
             char last='\uE000';
            for(int q=0; q<cc.length; q++){
                if(cc[q]!= last) {
                    sb.append(cc[q]);
                    last=cc[q];
                }
            }
        chars = sb.toString();
      }

    }


    // Search for matching key. If the key does not exist, create it
    if (!keyIndex.containsKey(chars)) {
      // Keys are handed out in first-seen order, so key n is keys.get(n); the numbers depend on
      // call order within this JVM and are not stable across runs.
      keyIndex.put(chars,keys.size());
      keys.add(chars);
    }

    if (log.isTraceEnabled()) {
      Logger2.forTag(CharSetMap.class.getName()).log(Logger2.TRACE,
                                    "getKey: chars after:'" + chars + "'");
    }

    return keyIndex.get(chars);
  }
}
