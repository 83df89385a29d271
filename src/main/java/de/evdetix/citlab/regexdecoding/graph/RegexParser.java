/*
 * Turns a regex string into a flat token array for RegexNfaBuilder in one left-to-right pass.
 * parse classifies each character through toToken, whose result depends on the previous token, the
 * next character and the bracket depth. It hands "(?" prefixes to parseGroupName and "[[" openers
 * to parseDictName; both consume extra characters and return the new index with a replacing token.
 * parse also inserts CycleDetector.concatOperator for implicit concatenation, drops backslashes
 * and lets expandEscape replace \d, \s and \w with bracket expressions, while bracket and brace
 * depths suppress operators and concatenation inside [...] and {...}.
 */
package de.evdetix.citlab.regexdecoding.graph;

import com.belmezo.misc.types.Pair;
import com.belmezo.misc.util.Equality;

import de.evdetix.citlab.regexdecoding.graph.types.CharacterDflt;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterDict;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterGroupName;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Parses a given regex expression into a sequence of IMyCharacter.
 */
public final class RegexParser {

   /**
    * Must stay sorted, because it is searched with Arrays.binarySearch.
    */
   private static final char[] escapeLetters = "dsw".toCharArray();

   public static IMyCharacter[] parse(final String regex) {
      final LinkedList<IMyCharacter> arr = new LinkedList();
      // Starting from pipe means the first character is never treated as escaped, as a group
      // prefix or as part of a dictionary opener.
      IMyCharacter last = RegexNfaBuilder.pipe;
      final char[] regexCharArray = regex.toCharArray();
      // Both depths rise one iteration after the opening token, since they test last, but fall as
      // soon as the closing token is current; so the opening [ or { still counts as outside and
      // the closing one as inside.
      int brackDepth = 0;
      int accoDepth = 0;

      for (int i = 0; i < regexCharArray.length; i++) {
         if (Equality.nullSafeEquals(last, RegexNfaBuilder.openBrace)) {
            accoDepth++;
         }
         if (Equality.nullSafeEquals(last, RegexNfaBuilder.openBracket)) {
            brackDepth++;
         }
         final char c = regexCharArray[i];
         /// parse next character
         IMyCharacter current;
         // At the last character a space is passed as next, so the lookahead in toToken sees no [
         // or ].
         if (i < regexCharArray.length - 1) {
            current = toToken(last, c, regexCharArray[i + 1], brackDepth);
         } else {
            current = toToken(last, c, ' ', brackDepth);
         }
         // After an opening parenthesis, parseGroupName may move i past a "(?<name>" or "(?:"
         // prefix and return the token of the first character after it.
         if (Equality.nullSafeEquals(last, RegexNfaBuilder.openParen)) {
            Pair<Integer, IMyCharacter> retVal = parseGroupName(arr, regexCharArray, current, last, brackDepth, i);
            current = retVal.second;
            i = retVal.first;
         }
         // A [[ opener is replaced by the CharacterDict of the whole [[:name:]] sequence, with i
         // left on its final ].
         if (current.equals(RegexNfaBuilder.section)) {
            Pair<Integer, IMyCharacter> retVal = parseDictName(regexCharArray, current, brackDepth, i);
            current = retVal.second;
            i = retVal.first;
         }
         /// implicit regex concatenation: insert a concatOperator between
         // a token that may end an expression and one that may start one,
         // but only outside of braces and brackets
         if (!arr.isEmpty()
                 && (isLiteral(last)
                 || Equality.nullSafeEquals(last, RegexNfaBuilder.closeBrace)
                 || isClosingBracket(last)
                 || Equality.nullSafeEquals(last, RegexNfaBuilder.closeParen)
                 || Equality.nullSafeEquals(last, RegexNfaBuilder.star)
                 || Equality.nullSafeEquals(last, RegexNfaBuilder.plus)
                 || Equality.nullSafeEquals(last, RegexNfaBuilder.question))
                 && (isLiteral(current)
                 || Equality.nullSafeEquals(current, RegexNfaBuilder.openBracket)
                 || Equality.nullSafeEquals(current, RegexNfaBuilder.openParen)
                 || Equality.nullSafeEquals(current, RegexNfaBuilder.backslash))
                 && accoDepth == 0
                 && brackDepth == 0) {
            // Example: two plain characters a and b that match no entry of operators become a,
            // concatOperator, b. Before an escape the operator is added while the backslash is
            // current, because the backslash itself is never stored.
            arr.add(CycleDetector.concatOperator);
         }

         // The escaped letter itself is not stored, yet last becomes its literal token, so a
         // following character is still concatenated after the expansion.
         if (Equality.nullSafeEquals(last, RegexNfaBuilder.backslash)
                 && Arrays.binarySearch(escapeLetters, c) >= 0) {
            expandEscape(c, brackDepth, arr);
         } else {

            // Backslashes only mark the next character; any other escaped character arrives here
            // already as a CharacterDflt.
            if (!current.equals(RegexNfaBuilder.backslash)) {
               arr.add(current);
            }
            if (Equality.nullSafeEquals(current, RegexNfaBuilder.closeBrace)) {
               accoDepth--;
            }
            if (isClosingBracket(current)) {
               brackDepth--;
            }
         }
         last = current;
      }
      return arr.toArray(new IMyCharacter[arr.size()]);
   }

   /**
    * Returns an operator token only where the context allows it and a CharacterDflt of c
    * otherwise; most operators are recognised only at bracket depth 0, so inside [...] they stay
    * plain characters.
    */
   private static IMyCharacter toToken(final IMyCharacter last,
           final Character c, final Character next,
           final int bracketDepth) {
      IMyCharacter current = null;
      // "(?" is reported as lessThan so that parse routes it to parseGroupName.
      if (Equality.nullSafeEquals(last, RegexNfaBuilder.openParen)
              && c == '?') {
         current = RegexNfaBuilder.lessThan;
      } else if (Equality.nullSafeEquals(last, RegexNfaBuilder.backslash)) {
         // Left null so that the escaped character becomes a literal below.
         current = null;
      } else {
         // map operator characters to their tokens
         switch (c) {
            case '$':
               if (bracketDepth == 0) {
                  current = RegexNfaBuilder.returnChar;
               }
               break;
            // Both brackets of a doubled [[ yield section, the dictionary-name opener: the first
            // by looking ahead, the second by looking back; a single [ opens a bracket expression.
            case '[':
               if (next != '[' && !Equality.nullSafeEquals(last, RegexNfaBuilder.section)) {
                  current = RegexNfaBuilder.openBracket;
               } else {
                  current = RegexNfaBuilder.section;
               }
               break;
            case ']':
               // Mirrors the [[ rule: both brackets of ]] yield percent, which isClosingBracket
               // treats like closeBracket.
               if (next != ']' && !Equality.nullSafeEquals(last, RegexNfaBuilder.percent)) {
                  current = RegexNfaBuilder.closeBracket;
               } else {
                  current = RegexNfaBuilder.percent;
               }
               break;
            case '(':
               if (bracketDepth == 0) {
                  current = RegexNfaBuilder.openParen;
               }
               break;
            case '|':
               if (bracketDepth == 0) {
                  current = RegexNfaBuilder.pipe;
               }
               break;
            case ')':
               if (bracketDepth == 0) {
                  current = RegexNfaBuilder.closeParen;
               }
               break;
            case '?':
               if (bracketDepth == 0) {
                  current = RegexNfaBuilder.question;
               }
               break;
            case '*':
               if (bracketDepth == 0) {
                  current = RegexNfaBuilder.star;
               }
               break;
            case '{':
               if (bracketDepth == 0) {
                  current = RegexNfaBuilder.openBrace;
               }
               break;
            case '}':
               if (bracketDepth == 0) {
                  current = RegexNfaBuilder.closeBrace;
               }
               break;
            case '+':
               if (bracketDepth == 0) {
                  current = RegexNfaBuilder.plus;
               }
               break;
            case '.':
               if (bracketDepth == 0) {
                  current = CycleDetector.anyChar;
               }
               break;
            case '"':
               // Quotes become operators even inside brackets.
               current = RegexNfaBuilder.quote;
               break;
            case '^':
               if (bracketDepth == 0) {
                  // Both ^ and $ map to returnChar.
                  current = RegexNfaBuilder.returnChar;
               }
               break;
            case '\\':
               // Inside brackets a backslash is an operator only before [, ], a quote or an escape
               // letter; otherwise it stays a literal backslash.
               if (bracketDepth == 0 || next == '[' || next == ']' || next == '"') {
                  current = RegexNfaBuilder.backslash;
               }
               if (bracketDepth != 0) {
                  if (Arrays.binarySearch(escapeLetters, next) >= 0) {
                     current = RegexNfaBuilder.backslash;
                  }
               }
         }
      }
      // no operator matched: plain character
      if (current == null) {
         current = new CharacterDflt(c.charValue());
      }
      return current;
   }

   /**
    * Outside brackets the letters are wrapped in openBracket and closeBracket; inside an existing
    * bracket expression they are appended directly. The hyphens are emitted as plain characters in
    * range notation, so \d at depth 0 yields [, 0, -, 9, ].
    */
   private static LinkedList<IMyCharacter> expandEscape(
           final Character next, final int brackDepth,
           final LinkedList<IMyCharacter> arr) {
      // expands an escaped class letter (\d, \s, \w) into a bracket expression
      char[] chars;
      if (brackDepth == 0) {
         arr.add(RegexNfaBuilder.openBracket);
      }

      switch (next) {
         case 's':
            chars = (" \t" + RegexNfaBuilder.returnChar).toCharArray();
            for (final Character c : chars) {
               arr.add(new CharacterDflt(c.charValue()));
            }
            break;
         case 'd':
            chars = "0-9".toCharArray();
            for (final Character c : chars) {
               arr.add(new CharacterDflt(c.charValue()));
            }
            break;
         case 'w':
            chars = "A-Za-z0-9".toCharArray();
            for (final Character c : chars) {
               arr.add(new CharacterDflt(c.charValue()));
            }
            break;
      }
      if (brackDepth == 0) {
         arr.add(RegexNfaBuilder.closeBracket);
      }
      return arr;
   }

   /**
    * percent counts as closing too, so ]] also lowers the depth and permits concatenation after
    * it.
    */
   private static boolean isClosingBracket(final IMyCharacter tok) {
      return Equality.nullSafeEquals(tok, RegexNfaBuilder.closeBracket)
              || Equality.nullSafeEquals(tok, RegexNfaBuilder.percent);
   }

   /**
    * Literal means equal to no entry of RegexNfaBuilder.operators, found by a linear scan.
    */
   private static boolean isLiteral(final IMyCharacter characterElement) {
      boolean equalsOperator = false;
      for (final IMyCharacter op : RegexNfaBuilder.operators) {
         if (Equality.nullSafeEquals(characterElement, op)) {
            equalsOperator = true;
            break;
         }
      }
      return equalsOperator ? false : true;
   }

   /**
    * Acts only when current is the identical lessThan token made for "(?". It emits lessThan, then
    * a CharacterGroupName for "(?<name>" or colon for "(?:", and tokenizes the character after the
    * prefix with last still the opening parenthesis. Example: with i on the ? of "(?<id>x)", the
    * name id is read, i ends on x and the literal x is returned. Running off the end before >
    * becomes an IllegalArgumentException, and any other prefix character is rejected.
    */
   private static Pair<Integer, IMyCharacter> parseGroupName(
           final LinkedList<IMyCharacter> arr, final char[] regexCharArray,
           IMyCharacter current, IMyCharacter last, int depth, int i) {
      /// parse name of autom. named capturing group
      if (current == RegexNfaBuilder.lessThan) {
         /// write everything till '>' into name array
         arr.add(current);
         switch (regexCharArray[++i]) {
            case '<':
               try {
                  final StringBuilder sb = new StringBuilder();
                  while ('>' != regexCharArray[++i]) {
                     sb.append(regexCharArray[i]);
                  }
                  arr.add(new CharacterGroupName(sb.toString()));
                  break;
               } catch (final Exception e) {
                  throw new IllegalArgumentException(
                          "Not a valid regular Expression. No closing \\'>\\' found.",
                  e);
               }
            case ':':
               arr.add(RegexNfaBuilder.colon);
               break;
            default:
               throw new IllegalArgumentException(
                       "Not a valid regular Expression. Error at group name.",
               new Exception());
         }
         // Steps past > or the colon to the first character of the group body.
         i += 1;
         final char c = regexCharArray[i];
         /// parse next token after the group prefix
         if (i < regexCharArray.length - 1) {
            current = toToken(last, c, regexCharArray[i + 1], depth);
         } else {
            current = toToken(last, c, ' ', depth);
         }
      }
      return new Pair(i, current);
   }

   /**
    * Expects exactly [[:name:]] starting at i, reads the name up to the next colon and returns the
    * index of the final ] with a CharacterDict; any other shape throws RuntimeException, and input
    * cut off early fails with an index error. Example: with i on the first [ of "[[:city:]]", the
    * result is CharacterDict("city") with i moved forward by nine.
    */
   private static Pair<Integer, IMyCharacter> parseDictName(
           final char[] regexCharArray, final IMyCharacter last, final int depth, int i) {
      final char c = regexCharArray[++i];
      final char next = regexCharArray[i + 1];
      final IMyCharacter current = toToken(last, c, next, depth);
      if (current.equals(RegexNfaBuilder.section)) {
         final char openName = regexCharArray[++i];
         if (openName == ':') {
            final StringBuilder sb = new StringBuilder();
            while (':' != regexCharArray[++i]) {
               sb.append(regexCharArray[i]);
            }
            ///// create new dictionary with this name
            ///// and go to closing sequence
            final CharacterDict imc = new CharacterDict(sb.toString());
            ////// advance other expected brackets
            if (regexCharArray[i] == ':') {
               if (regexCharArray[++i] == ']') {
                  if (regexCharArray[++i] == ']') {
                     return new Pair(i, imc);
                  }
               }
            }
         }
      }
      throw new RuntimeException("Format error in Dictname.");
   }
}
